/*
 * Checks the app's shared AES cipher: text encrypted with the app's own key and IV decrypts back,
 * hex decoding follows set rules, and bad input fails with known messages.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenveno.hoopoe.Global;

import java.lang.reflect.Field;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {

    /**
     * Reads a private String field of Global through reflection on the running application and
     * returns its bytes, used below as the AES key and IV.
     */
    private static byte[] secret(String name) throws Exception {
        Field f = Global.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((String) f.get(RuntimeEnvironment.getApplication())).getBytes();
    }

    private static String error(String content) {
        return assertThrows(Exception.class, () -> Global.cipher.decrypt(content)).getMessage();
    }

    @Test
    public void appCipherDecryptsTextMadeWithItsKeyAndIv() throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret("secretPassword"), "AES"),
                new IvParameterSpec(secret("secretSalt")));
        // Turns the ciphertext into lowercase two-digit hex, the form that decrypt takes.
        StringBuilder hex = new StringBuilder();
        for (byte b : c.doFinal("frames/page 2 of 7".getBytes())) {
            hex.append(String.format("%02x", b));
        }
        assertEquals("frames/page 2 of 7", new String(Global.cipher.decrypt(hex.toString())));
        // Upper-case hex must decrypt as well.
        assertEquals("frames/page 2 of 7",
                new String(Global.cipher.decrypt(hex.toString().toUpperCase())));
    }

    @Test
    public void hexToBytesTakesPairsAndDropsAnOddLastDigit() {
        // Each pair of digits becomes one signed byte: "0a" is 10, "FF" is -1 and "7f" is 127.
        // Case does not matter.
        assertArrayEquals(new byte[]{10, -1, 0x7f}, AesCipher.hexToBytes("0aFF7f"));
        assertArrayEquals(new byte[]{10, -1}, AesCipher.hexToBytes("0aff7"));
        // A single digit makes no full pair, so the result is null.
        assertNull(AesCipher.hexToBytes("7"));
        assertNull(AesCipher.hexToBytes(null));
    }

    @Test
    public void emptyBadHexAndBadCiphertextGiveCheckedErrors() {
        assertEquals("Empty string", error(""));
        assertEquals("Empty string", error(null));
        // "zz00" is not hex and "a" decodes to null. "00ff" decodes to one byte, which is not a
        // whole 16-byte AES block, so decryption fails.
        assertTrue(error("zz00").startsWith("[decrypt] "));
        assertTrue(error("a").startsWith("[decrypt] "));
        assertTrue(error("00ff").startsWith("[decrypt] "));
    }
}
