/*
 * Wraps Android's Base64 for callers that need the encoded bytes rather than a String.
 */
package unnamed;

import android.util.Base64;

public class Base64Encoder {

    /**
     * Base64编码(不换行)
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
