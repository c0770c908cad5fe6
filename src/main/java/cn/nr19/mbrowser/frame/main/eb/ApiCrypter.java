/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using a key and IV fixed in fields, and
 * converts between byte arrays and hex strings. encrypt returns raw cipher bytes, while decrypt
 * takes a hex string and turns it into bytes through hexToBytes, so a round trip goes encrypt,
 * bytesToHex, decrypt. One Cipher is kept and re-initialised at the start of every call.
 */
package cn.nr19.mbrowser.frame.main.eb;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypter {

    private String iv = "YOUR_16BYTE_IV!!"; // IV
    private String secretkey = "YOUR_16BYTE_KEY!"; //密钥

    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    public ApiCrypter() {

        // Key and IV are the strings' bytes in the platform default charset; init later rejects a
        // key that is not 16, 24 or 32 bytes, or an IV that is not 16 bytes.
        ivspec = new IvParameterSpec(iv.getBytes());
        keyspec = new SecretKeySpec(secretkey.getBytes(), "AES");

        try {
            // If this throws, the trace is printed and cipher stays null, so later encrypt or
            // decrypt calls fail inside their try and rethrow.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0)
            throw new Exception("Empty string");

        try {
            // 初始化加密算法为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            // 对字符串进行加密
            return cipher.doFinal(text.getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            // Any failure, including an init error, is rethrown as a plain Exception that keeps
            // only the original message.
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        try {
            // 初始化加密算法为解密模式
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            // 对字符串进行解密
            return cipher.doFinal(hexToBytes(code));
        }
        catch (Exception e)
        {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    public static String bytesToHex(byte[] b) {
        if (b == null) {
            return null;
        }

        String result = "";
        for (int i=0; i < b.length; i++) {
            // Masking maps the signed byte into 0–255, so -1 becomes 255 and prints "ff"; values
            // under 16 get a leading zero, so 10 prints "0a" and every byte is two lowercase
            // digits.
            int de = b[i] & 0xFF;
            if (de < 16) {
                result += "0" + Integer.toHexString((b[i] & 0xFF));
            }
            else {
                result += Integer.toHexString((b[i] & 0xFF));
            }
        }
        return result;
    }

    public static byte[] hexToBytes(String hexString) {

        if (hexString == null) {
            return null;
        }

        if (hexString.length() < 2) {
            return null;
        }
        else {
            // Each pair of characters becomes one byte: "0aff" gives {10, -1}, since 255 cast to
            // byte is -1. An odd final character is dropped, and a non-hex pair throws
            // NumberFormatException from parseInt.
            byte[] bytes = new byte[hexString.length() / 2];
            int i = 0;
            while (i < (hexString.length() / 2)) {
                bytes[i] = (byte) Integer.parseInt(hexString.substring( i * 2, (i * 2) + 2 ), 16);
                i += 1;
            }
            return bytes;
        }
    }

}
