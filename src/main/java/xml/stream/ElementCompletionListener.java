/*
 * Callback that receives each completed element as a string.
 */
package xml.stream;

public interface ElementCompletionListener {
  void onCompleteElement(String element);
}
