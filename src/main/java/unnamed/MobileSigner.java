/*
 * Hashes a mobile number to its 32-character lowercase MD5 hex string.
 */
package unnamed;

/**
 * 由手机号生成的标识(32位小写十六进制的MD5), 用于校验本地保存的支付标识位
 */
public class MobileSigner {

    public static String sign(String mobile) {
        return Md5Signer.md5Hex(mobile);
    }
}
