/*
 * encrypt and decrypt are inverses built on one private cipher factory: encrypt turns UTF-8 text
 * into Base64 ciphertext, and decrypt reverses it. Every failure, such as a wrong key or bad
 * padding, is rethrown as a RuntimeException.
 */
package unnamed;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 与服务端通信时字段的加密和解密: DES(ECB, PKCS5填充), 密钥取key的UTF-8编码的前8个字节,
 * 密文以Base64(不换行)表示
 */
public class Crypto {

    private static final String ALGORITHM = "DES";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    public static String encrypt(String key, String plain) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(String key, String encrypted) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec reads the first 8 bytes and throws InvalidKeyException when fewer exist, so a
        // 7-byte key fails on both encrypt and decrypt.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        // A new Cipher is created for each call, because Cipher instances are not thread-safe and
        // these static methods may run concurrently.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec));
        return cipher;
    }
}
