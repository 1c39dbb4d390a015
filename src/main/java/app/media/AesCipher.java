/*
 * Decrypts hex-encoded AES/CBC/PKCS5Padding ciphertext with a key and IV fixed at construction.
 * Both strings become bytes in the platform default charset, so the IV must give 16 bytes and the
 * key 16, 24 or 32. decrypt reinitialises the one shared Cipher on every call, so an instance can
 * decrypt repeatedly, but calls must not overlap.
 */
package app.media;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private IvParameterSpec iv;
    private SecretKeySpec key;
    private Cipher cipher;

    public AesCipher(String iv, String key){
        this.iv = new IvParameterSpec(iv.getBytes());
        this.key = new SecretKeySpec(key.getBytes(), "AES");
        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }//end constructor

    /**
     * Reads two hex digits per byte, so "0aff" gives {10, -1}. Null or fewer than 2 characters
     * returns null, an odd trailing digit is dropped, and non-hex text throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String data) {
        if (data == null) {
            return null;
        }

        int len = data.length();

        if (len < 2) {
            return null;
        }

        byte[] bytes = new byte[len / 2];

        for (int i = 0; i < bytes.length; i++) {
            int start = i * 2;

            bytes[i] = (byte) Integer.parseInt(data.substring(start, start + 2), 16);
        }

        return bytes;
    }//end hexToBytes

    public byte[] decrypt(String content) throws Exception{
        if(content == null || content.length() == 0){
            throw new Exception("Empty string");
        }//end if

        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
            return this.cipher.doFinal(hexToBytes(content));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }//end Decrypt
}
