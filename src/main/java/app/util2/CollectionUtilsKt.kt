/*
 * Provides List helpers that walk the list by index: filterNotNull copies the non-null elements
 * into a new list, and joinToString builds a string through joinTo, which writes each element via
 * appendElement.
 */
package app.util2

private fun <T> appendElement(appendable: Appendable, element: T, transform: ((T) -> CharSequence)?) {
  when {
    transform != null -> appendable.append(transform(element))
    // Null elements go through the CharSequence overload of append rather than toString.
    element == null || element is CharSequence -> appendable.append(element as CharSequence?)
    element is Char -> appendable.append(element)
    else -> appendable.append(element.toString())
  }
}

fun <T:Any>List<T?>.filterNotNull(): List<T> {
  val result = ArrayList<T>(this.size)
  for (index in indices) {
    val element = this[index]
    if (element != null) result.add(element)
  }
  return result
}

private fun <T, A : Appendable> List<T>.joinTo(
  buffer: A,
  separator: CharSequence,
  prefix: CharSequence,
  postfix: CharSequence,
  limit: Int,
  truncated: CharSequence,
  transform: ((T) -> CharSequence)?): A
{
  buffer.append(prefix)
  var count = 0

  for (index in indices) {
    val element = this[index]
    // With limit 2 and [a, b, c], the third element still adds a separator before the loop breaks,
    // so the result is "a, b, ..." followed by the postfix.
    if (++count > 1) buffer.append(separator)
    if (limit < 0 || count <= limit) {
      appendElement(buffer, element, transform)
    } else break
  }
  if (limit >= 0 && count > limit) buffer.append(truncated)
  buffer.append(postfix)
  return buffer
}

fun <T> List<T>.joinToString(separator: CharSequence = ", ", prefix: CharSequence = "", postfix: CharSequence = "", limit: Int = -1, truncated: CharSequence = "...", transform: ((T) -> CharSequence)? = null): String
  = joinTo(StringBuilder(), separator, prefix, postfix, limit, truncated, transform).toString()
