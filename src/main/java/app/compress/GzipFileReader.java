/*
 * Turns one file into a report attachment. toResource reads the file through openStream, gzips all
 * of it in memory and wraps the bytes in a FileEntry named with tag; key is only exposed through
 * getKey. A missing, non-regular or unreadable file makes openStream or readGzipped return null.
 * toResource then returns null instead of an entry.
 */
package app.compress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import app.report.ReportModel;

class GzipFileReader implements ResourceSource {
    private final String tag;
    private final String key;
    private final File file;

    GzipFileReader(String tag, String key, File file) {
        this.tag = tag;
        this.key = key;
        this.file = file;
    }

    @Override
    public ReportModel.Payload.FileEntry toResource() {
        byte[] gzippedData = readGzipped();
        // The entry is named with tag, not with key or the file's own name.
        return gzippedData != null ? ReportModel.Payload.FileEntry.builder().setContents(gzippedData).setName(tag).build() : null;
    }

    // Returns the file's contents gzip-compressed, or null if the file is missing or cannot be read.
    private byte[] readGzipped() {
        byte[] buffer = new byte[8192];
        // try-with-resources closes all three streams; a null inputStream is simply skipped when
        // closing.
        try (InputStream inputStream = openStream();
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream)) {
            // The GZIP stream already exists by this check, so its header bytes are produced and
            // then thrown away with the null result.
            if (inputStream == null) {
                return null;
            }
            while (true) {
                int bytesRead = inputStream.read(buffer);
                // read returns -1 at end of file, which ends the loop.
                if (bytesRead <= 0) {
                    break;
                }
                gzipOutputStream.write(buffer, 0, bytesRead);
            }
            // finish writes the gzip trailer now, because the streams are closed only after
            // toByteArray has already copied the buffer.
            gzipOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public InputStream openStream() {
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
