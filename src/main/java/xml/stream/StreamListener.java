/*
 * Extends the element callback with notices for a stream opening, with its id and attributes, and
 * for its closing; Utf8StreamDecoder accepts one and wraps it in a ListenerWriter.
 */
package xml.stream;

import java.util.Map;

public interface StreamListener  extends ElementCompletionListener {
  void streamOpened(String id, Map<String, String> attributes);
  void streamClosed();
}
