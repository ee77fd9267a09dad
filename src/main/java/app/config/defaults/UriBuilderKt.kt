package app.config.defaults

import android.net.Uri

// Splits the query on '?' and '&' and appends every name=value pair as a query parameter.
fun Uri.Builder.appendQueryParams(query: String?): Uri.Builder {
    if (query != null) {
        // Pieces without exactly one '=' ("a", "a=b=c") are skipped, while "x=" is kept with an
        // empty value.
        query.split(*arrayOf("?", "&"))
            .map { q: String ->
                q.split(
                    *arrayOf("=")
                )
            }
            .filter { s: List<String> -> s.size == 2 }
            .forEach { (name, value): List<String> ->
                appendQueryParameter(name, value)
            }
    }
    return this
}
