/*
 * Produces lowercase hexadecimal MD5 digests of UTF-8 text; sign hashes the content followed
 * directly by the key.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * MD5签名: md5(content + key), 小写十六进制
 */
public class Md5Signer {

    public static String sign(String content, String key) {
        return md5Hex(content + key);
    }

    public static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex digits per byte, high half first. Masking with 0xf undoes sign
                // extension, so byte -1 gives "ff", and 16 bytes give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
