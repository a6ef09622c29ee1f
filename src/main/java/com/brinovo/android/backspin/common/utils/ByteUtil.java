/*
 * Reads a stream fully into memory or copies it into a file. Neither method throws; failures are
 * printed and show up only as a null result or a partially written file.
 */
package com.brinovo.android.backspin.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteUtil {

    /**
     * Reads chunks of up to 0xFFFF bytes until end of stream. The stream is left open for the
     * caller, and any read error yields null rather than the bytes read so far.
     */
    public static byte[] getBytesFromInputStream(final InputStream is) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[0xFFFF];

            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            os.flush();

            return os.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies until read returns 0 or -1. Both streams are closed, also after an error, and errors
     * are printed, not thrown.
     */
    public static void writeInputStreamToFile(final InputStream inputStream, final File file) {
        // Declaring the caller's stream as a resource is what closes it on every path.
        try (final InputStream input = inputStream;
             final OutputStream output = new FileOutputStream(file)) {
            final byte[] bytes = new byte[1024];

            int read;
            while ((read = inputStream.read(bytes)) > 0) {
                output.write(bytes, 0, read);
            }
            output.close();
            inputStream.close();

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
