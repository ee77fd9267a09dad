/*
 * Tokenizes streamed XML one character at a time. Text outside a tag goes to the element buffer
 * only while depth is above zero, and tag text is buffered until an unquoted '>', after which
 * onTag sorts the tag. Stream tags go straight to the listener; other tags join the element buffer
 * and change depth, and when depth returns to zero the buffered element is emitted and cleared.
 * State carries across write calls, so a tag split between writes is still completed.
 */
package xml.stream;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the characters of an XML stream as they come and tells the listener its parts: the
 * opening stream tag (its id and attributes), each complete top-level element inside it (as its
 * XML text), and the closing stream tag. Text outside elements (whitespace keep-alives) is dropped.
 */
public class ListenerWriter extends Writer {
  private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

  private final StreamListener listener;
  private final StringBuilder tag = new StringBuilder();
  private final StringBuilder element = new StringBuilder();
  private boolean inTag;
  private char quote;
  private int depth;

  public ListenerWriter(StreamListener listener) {
    this.listener = listener;
  }

  @Override
  public void write(char[] chars, int offset, int length) {
    for (int i = offset; i < offset + length; i++) {
      accept(chars[i]);
    }
  }

  private void accept(char c) {
    if (!inTag) {
      if (c == '<') {
        inTag = true;
        tag.setLength(0);
        tag.append(c);
      } else if (depth > 0) {
        element.append(c);
      }
      return;
    }
    tag.append(c);
    // A '>' inside a quoted attribute value does not end the tag; quote holds the opening quote
    // character until its match arrives.
    if (quote != 0) {
      if (c == quote) {
        quote = 0;
      }
    } else if (c == '"' || c == '\'') {
      quote = c;
    } else if (c == '>') {
      inTag = false;
      onTag(tag.toString());
    }
  }

  private void onTag(String text) {
    // Processing instructions and declarations are dropped without changing depth.
    if (text.startsWith("<?") || text.startsWith("<!")) {
      return;
    }
    boolean closing = text.startsWith("</");
    boolean selfClosing = text.endsWith("/>");
    String name = text.substring(closing ? 2 : 1).split("[\\s/>]", 2)[0];
    if (name.equals("stream:stream") || name.equals("stream")) {
      if (closing) {
        listener.streamClosed();
      } else {
        Map<String, String> attributes = attributes(text);
        listener.streamOpened(attributes.get("id"), attributes);
      }
      return;
    }
    element.append(text);
    if (closing) {
      depth--;
    } else if (!selfClosing) {
      depth++;
    }
    // For <message><body/></message>, depth goes to 1, stays at 1 and drops back to 0, so the
    // whole text is emitted once.
    if (depth == 0) {
      listener.onCompleteElement(element.toString());
      element.setLength(0);
    }
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> result = new HashMap<>();
    Matcher m = ATTRIBUTE.matcher(text);
    while (m.find()) {
      result.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
    }
    return result;
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() {
  }
}
