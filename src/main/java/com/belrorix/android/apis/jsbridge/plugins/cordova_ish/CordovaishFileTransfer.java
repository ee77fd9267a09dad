/*
 * Uploads a local file over HttpURLConnection and returns the response body and status wrapped in
 * HttpRetcode. Unless the caller's headers set Content-Type, the body is multipart/form-data: one
 * part per text param, then the file part, then a closing boundary. When the caller does set
 * Content-Type, only the raw file bytes are sent. The content length is the file size plus the
 * preamble and postamble, which allows fixed-length streaming. Chunked mode is used only on
 * request or when the length is unknown. RequestParams carries the options with fallback values
 * filled in.
 */
package com.belrorix.android.apis.jsbridge.plugins.cordova_ish;

import streams.InputStreamKtKt;

import com.belrorix.android.apis.model.transport.HttpRetcode;
import com.belrorix.android.apis.utils.logcat.Log;

import app.http.headers.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaishFileTransfer {

    private static final String LOG_TAG = "CordovaishFileTransfer";
    /**
     * The body delimiter is LINE_START plus BOUNDARY, so each part opens with "--+++++" and the
     * body closes with "--+++++--". BOUNDARY must match the boundary named in the Content-Type
     * header.
     */
    private static final String LINE_START = "--";
    private static final String LINE_END = "\r\n";
    private static final String BOUNDARY = "+++++";
    /**
     * This caps both the read buffer and the chunk size used in chunked mode.
     */
    private static final int MAX_BUFFER_SIZE = 64 * 1024;

    /**
     * Reports how many raw bytes have been pulled from the underlying stream, which can differ
     * from the number of bytes handed to the reader.
     */
    private abstract static class TrackingInputStream extends FilterInputStream {
        public TrackingInputStream(final InputStream in) {
            super(in);
        }

        public abstract long getTotalRawBytesRead();
    }

    private static class ExposedGZIPInputStream extends GZIPInputStream {
        public ExposedGZIPInputStream(final InputStream in) throws IOException {
            super(in);
        }

        /**
         * Exposes the inflater that GZIPInputStream keeps in its protected field, so the
         * compressed byte count can be read.
         */
        public Inflater getInflater() {
            return inf;
        }
    }

    private static class TrackingGZIPInputStream extends TrackingInputStream {
        private ExposedGZIPInputStream gzin;

        public TrackingGZIPInputStream(final ExposedGZIPInputStream gzin) throws IOException {
            super(gzin);
            this.gzin = gzin;
        }

        @Override
        public long getTotalRawBytesRead() {
            // Inflater.getBytesRead counts compressed input consumed, so the total reflects bytes
            // on the wire, not decompressed bytes.
            return gzin.getInflater().getBytesRead();
        }
    }

    private static class SimpleTrackingInputStream extends TrackingInputStream {
        private long bytesRead;

        public SimpleTrackingInputStream(final InputStream in) {
            super(in);
            bytesRead = 0L;
        }
        private int updateBytesRead(final int newBytesRead) {
            // -1 means end of stream and is not added. For example, reads returning 10, 5 and then
            // -1 leave bytesRead at 15.
            if (newBytesRead != -1) {
                bytesRead += newBytesRead;
            }
            return newBytesRead;
        }

        @Override
        public int read() throws IOException {
            return updateBytesRead(super.read());
        }

        @Override
        public int read(final byte[] bytes, final int offset, final int count) throws IOException {
            return updateBytesRead(super.read(bytes, offset, count));
        }
        @Override
        public long getTotalRawBytesRead(){
            return bytesRead;
        }
    }

    /**
     * For each header, the first value replaces any existing property and the later values are
     * appended. For example, {"X-A":["1","2"]} sets X-A to 1 and then adds X-A: 2.
     */
    private static void addHeadersToRequest(final URLConnection connection, final JSONObject headers) {
        try {
            for (Iterator<?> iter = headers.keys(); iter.hasNext();) {
                final String headerKey = iter.next().toString();

                // Strip line breaks, whitespace, colons and non-printable characters from the header name
                final String canonicalHeaderKey = headerKey
                        .replaceAll("\\n", "")
                        .replaceAll("\\s+", "")
                        .replaceAll(":", "")
                        .replaceAll("[^\\x20-\\x7e]+", "");

                JSONArray headerValues = headers.optJSONArray(headerKey);
                if (headerValues == null) {
                    // For a single-string value, runs of whitespace, CR and LF included, collapse
                    // to one space and non-printable characters become spaces, so the value stays
                    // on one header line.
                    final String headerValue = headers.getString(headerKey)
                            .replaceAll("\\s+", " ").replaceAll("\\n", " ").replaceAll("[^\\x20-\\x7e]+", " ");
                    headerValues = new JSONArray();
                    headerValues.put(headerValue);
                }
                // An empty array makes getString(0) throw a JSONException, which ends the loop and
                // leaves the remaining headers unset.
                connection.setRequestProperty(canonicalHeaderKey, headerValues.getString(0));
                for (int i = 1; i < headerValues.length(); ++i) {
                    final String headerValue = headerValues.getString(i);
                    connection.addRequestProperty(headerKey, headerValue);
                }
            }
        } catch (final JSONException e) {
            // The remaining headers are skipped
        }
    }

    /**
     * Returns the body and status on success. Any exception, including a missing file or a null
     * params object, becomes an HttpRetcode carrying the last status code seen, which is 0 if no
     * response arrived.
     */
    public HttpRetcode uploadFile(final String path, final String urlString, RequestParams params) {

        final String fileKey = params.fileKey;
        final String fileName = params.fileName;
        final String mimeType = params.mimeType;
        final JSONObject jsonParamsCopy = params.params;
        final boolean trustEveryone = params.trustEveryone;
        final boolean useChunkedMode = params.chunkedMode;
        final JSONObject headersCopy = params.headers;
        final String httpMethod = params.httpMethod;

        Log.logDebug(LOG_TAG, "fileKey: " + fileKey);
        Log.logDebug(LOG_TAG, "fileName: " + fileName);
        Log.logDebug(LOG_TAG, "mimeType: " + mimeType);
        Log.logDebug(LOG_TAG, "params: " + jsonParamsCopy);
        Log.logDebug(LOG_TAG, "trustEveryone: " + trustEveryone);
        Log.logDebug(LOG_TAG, "chunkedMode: " + useChunkedMode);
        // Only the header names are logged, values may carry credentials
        Log.logDebug(LOG_TAG, "headers: " + (headersCopy != null ? headersCopy.names() : null));
        Log.logDebug(LOG_TAG, "httpMethod: " + httpMethod);

        int fixedLength = 0;
        int bytesRead = 0;
        int bytesAvailable = 0;
        int bufferSize = 0;
        int responseCode = 0;

        byte[] buffer;
        byte[] matchingPreambleBytes = null;
        byte[] matchingPostambleBytes = null;
        boolean chunkedMode = useChunkedMode;
        boolean shouldSendMultipartBody = false;

        try {
            final HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();


            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(params.httpMethod);

            // Allow Inputs
            conn.setDoInput(true);

            // Allow Outputs
            conn.setDoOutput(true);

            // Don't use a cached copy.
            conn.setUseCaches(false);

            // Use the requested method.
            conn.setRequestMethod(httpMethod);

            // The check uses JSONObject.has, which matches case-sensitively, so only the exact key
            // "Content-Type" turns off the multipart wrapping.
            shouldSendMultipartBody = headersCopy == null || !headersCopy.has("Content-Type");
            if (shouldSendMultipartBody) {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            }

            if (headersCopy != null) {
                addHeadersToRequest(conn, headersCopy);
            }

            // Write the text params preamble:
            final StringBuilder textParamsPreamble = new StringBuilder();


            // params is dereferenced without a check, so a null params object fails here and is
            // returned through the outer catch.
            final Iterator<String> params_iter = jsonParamsCopy.keys();
            final String headers_key = "headers";
            try {
                while (params_iter.hasNext()) {
                    final Object keyObj = params_iter.next();
                    final String keyString = String.valueOf(keyObj);

                    // we don't want to add headers to the json params object
                    if (!keyString.equals(headers_key)) {
                        textParamsPreamble.append(LINE_START).append(BOUNDARY).append(LINE_END);
                        textParamsPreamble.append("Content-Disposition: form-data; name=\"");
                        textParamsPreamble.append(keyObj.toString());
                        textParamsPreamble.append('"').append(LINE_END).append(LINE_END);
                        textParamsPreamble.append(jsonParamsCopy.getString(keyObj.toString())).append(LINE_END);
                    }
                }
            } catch (JSONException e) {
                // A failing param ends the text params
                Log.logError(LOG_TAG, e.getMessage() + ' ' + e);
            }

            if (shouldSendMultipartBody) {
                // The file part follows the text params in the same preamble
                final StringBuilder formPrefix = textParamsPreamble;
                // The file part's own headers are appended after the text parts, so the text
                // params only reach the server in multipart mode.
                formPrefix.append(LINE_START).append(BOUNDARY).append(LINE_END);
                formPrefix.append("Content-Disposition: form-data; name=\"");
                formPrefix.append(fileKey).append("\";");
                formPrefix.append(" filename=\"").append(fileName).append('"').append(LINE_END);
                formPrefix.append("Content-Type: ").append(mimeType).append(LINE_END).append(LINE_END);


                matchingPreambleBytes = formPrefix.toString().getBytes("UTF-8");
                // The postamble is CRLF + "--+++++--" + CRLF, which is 13 bytes.
                matchingPostambleBytes = (LINE_END + LINE_START + BOUNDARY + LINE_START + LINE_END).getBytes("UTF-8");
            }


            final File file = new File(path);
            final FileInputStream fis = new FileInputStream(file);

            // Example: a 1000-byte file with a 200-byte preamble gives 1000 + 13 + 200 = 1213. In
            // raw mode the length is the file size alone.
            Long totalLength = file.length();
            if (matchingPostambleBytes != null && matchingPreambleBytes != null) {
                totalLength += matchingPostambleBytes.length + matchingPreambleBytes.length;
            }

            if (totalLength >= 0) {
                fixedLength = totalLength.intValue();
            } else {
                fixedLength = -1;
            }

            Log.logDebug(LOG_TAG, "Content Length: " + fixedLength);
            if (!chunkedMode && fixedLength == -1) {
                //Unknown input stream length, must force chunking
                chunkedMode = true;
            }
            // In fixed-length mode, HttpURLConnection expects exactly fixedLength bytes, which is
            // why the preamble and postamble are counted above. Chunked mode sends 64 KB chunks
            // and needs no total.
            if (chunkedMode) {
                conn.setChunkedStreamingMode(MAX_BUFFER_SIZE);
                conn.setRequestProperty("Transfer-Encoding", "chunked");
            } else {
                conn.setFixedLengthStreamingMode(fixedLength);
            }

            conn.connect();

            OutputStream sendOs = null;
            int totalBytes = 0;
            try {
                // If getOutputStream throws, sendOs is still null, so the close in finally throws
                // a NullPointerException that is swallowed and the original exception propagates.
                sendOs = conn.getOutputStream();

                if (shouldSendMultipartBody) {
                    sendOs.write(matchingPreambleBytes);
                    totalBytes += matchingPreambleBytes.length;
                }

                // create a buffer of maximum size
                bytesAvailable = fis.available();
                // Example: a 200 KB file gets a 64 KB buffer and a 10-byte file gets a 10-byte
                // buffer. An empty file gives a zero-length buffer, the read returns 0, and the
                // loop is skipped.
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = fis.read(buffer, 0, bufferSize);

                // The loop stops on -1 (end of file) and also on a 0-byte read.
                while (bytesRead > 0) {
                    totalBytes += bytesRead;

                    sendOs.write(buffer, 0, bytesRead);

                    bytesRead = fis.read(buffer, 0, bufferSize);
                }
                if (shouldSendMultipartBody) {

                    sendOs.write(matchingPostambleBytes);
                    totalBytes += matchingPostambleBytes.length;
                }
                sendOs.flush();
            } finally {
                try {
                    sendOs.close();
                } catch (final Exception ignored) {
                }
                try {
                    fis.close();
                } catch (final Exception ignored) {
                }
            }

            // totalBytes counts the preamble, file bytes and postamble, so in fixed-length mode it
            // should equal fixedLength.
            Log.logDebug(LOG_TAG, "Sent " + totalBytes + " of " + fixedLength);

            // For error statuses, getInputStream throws an IOException, so the catch below reports
            // the exception with this status attached.
            responseCode = conn.getResponseCode();
            Log.logDebug(LOG_TAG, "response code: " + responseCode);
            Log.logDebug(LOG_TAG, "response headers: " + conn.getHeaderFields());

            return new HttpRetcode(InputStreamKtKt.readText(conn.getInputStream()), responseCode);

        } catch (final Exception e) {
            // responseCode keeps 0 when the failure happened before a response was read.
            return new HttpRetcode(e).setHttpStatus(responseCode);
        }
    }

    /**
     * Immutable upload options. fileKey, fileName, mimeType and httpMethod go through
     * Strings.orDefault with the shown fallback, while params and headers are kept exactly as
     * passed.
     */
    public static class RequestParams {
        final String fileKey;
        final String fileName;
        final String mimeType;
        final JSONObject params;
        final boolean trustEveryone;
        final boolean chunkedMode;
        final JSONObject headers;
        final String httpMethod;

        public RequestParams(String fileKey, String fileName, String mimeType, JSONObject params, boolean trustEveryone, boolean chunkedMode, JSONObject headers, String httpMethod) {
            this.fileKey = Strings.INSTANCE.orDefault(fileKey, "file");
            this.fileName = Strings.INSTANCE.orDefault(fileName, "image.jpg");
            this.mimeType = Strings.INSTANCE.orDefault(mimeType, "image/jpeg");
            this.params = params;
            this.trustEveryone = trustEveryone;
            this.chunkedMode = chunkedMode;

            this.headers = headers;
            this.httpMethod = Strings.INSTANCE.orDefault(httpMethod, "POST");
        }


    }
}
