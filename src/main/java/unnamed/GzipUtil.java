/*
 * Inflates a complete gzip byte array in memory and returns the uncompressed bytes, copying them
 * through a 1024-byte buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtil {

    /**
     * 解压gzip数据
     */
    public static byte[] unzip(byte[] data) throws IOException {
        // The GZIPInputStream constructor reads the gzip header, so input that is not gzip fails
        // with IOException here, before the try block.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
