/*
 * Wraps android.util.JsonReader around a FilterReader that adds up every character the parser
 * pulls from the input, so getContentLength can report how much of the answer has been read.
 * Callers walk the JSON through the delegating methods and use expect to step over brackets or to
 * check the kind of the next value. The parser reads its input in blocks, so the count can run
 * ahead of the tokens returned so far.
 */
package json;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.Closeable;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads a server's JSON answer token by token (android.util.JsonReader) and counts the characters
 * read, for the content length in the log.
 */
public class ServerResponseReader implements Closeable {
    private final JsonReader reader;
    /**
     * Starts at 0 and is changed only by the two read overrides below.
     */
    private long contentLength;

    public ServerResponseReader(Reader input) {
        reader = new JsonReader(new FilterReader(input) {
            @Override
            public int read() throws IOException {
                int c = super.read();
                // A result of -1 marks the end of the stream and is not counted.
                if (c >= 0) {
                    contentLength++;
                }
                return c;
            }

            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                int n = super.read(buffer, offset, length);
                // A result of -1 (end of stream) or 0 adds nothing; a block of 512 characters adds
                // 512.
                if (n > 0) {
                    contentLength += n;
                }
                return n;
            }
        });
    }

    /** Characters read so far. */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * Consumes the opening or closing bracket the token names; throws when the next token is
     * another one.
     */
    public void expect(JsonToken token) throws IOException {
        switch (token) {
            // If the next token is a different one, the JsonReader method throws on its own.
            case BEGIN_OBJECT: reader.beginObject(); break;
            case END_OBJECT: reader.endObject(); break;
            case BEGIN_ARRAY: reader.beginArray(); break;
            case END_ARRAY: reader.endArray(); break;
            // Other token kinds are only peeked, not consumed, so the caller still has to read the
            // value itself.
            default:
                if (reader.peek() != token) {
                    throw new IOException("Expected " + token + " but was " + reader.peek());
                }
        }
    }

    public boolean hasNext() throws IOException {
        return reader.hasNext();
    }

    public String nextName() throws IOException {
        return reader.nextName();
    }

    public String nextString() throws IOException {
        return reader.nextString();
    }

    public int nextInt() throws IOException {
        return reader.nextInt();
    }

    public boolean nextBoolean() throws IOException {
        return reader.nextBoolean();
    }

    public void skipValue() throws IOException {
        reader.skipValue();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
