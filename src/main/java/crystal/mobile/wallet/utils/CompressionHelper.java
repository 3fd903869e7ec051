package crystal.mobile.wallet.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Unpacks the compressed "data" payload of push messages: Base64 text holding GZIP data, with or
 * without a 4-byte length prefix before it, or zlib data. The result is the UTF-8 JSON text.
 */
public class CompressionHelper {

    /**
     * Throws when the text is not Base64 or the bytes are in none of the formats above.
     */
    public static String decompress(String compressed) throws IOException {
        byte[] bytes = Base64.decode(compressed, Base64.DEFAULT);
        InputStream in;
        if (isGzipAt(bytes, 0)) {
            in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        } else if (isGzipAt(bytes, 4)) {
            in = new GZIPInputStream(new ByteArrayInputStream(bytes, 4, bytes.length - 4));
        } else {
            in = new InflaterInputStream(new ByteArrayInputStream(bytes));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static boolean isGzipAt(byte[] bytes, int offset) {
        return bytes.length > offset + 1 && (bytes[offset] & 0xff) == 0x1f && (bytes[offset + 1] & 0xff) == 0x8b;
    }
}
