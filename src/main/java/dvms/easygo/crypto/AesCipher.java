/*
 * Encrypts strings with AES-CBC under a key and IV fixed per instance, and converts between bytes
 * and lowercase hex. encrypt returns raw cipher bytes but decrypt takes a hex string, so a round
 * trip is encrypt, toHex, decrypt. Text is space-padded to a 16-character boundary before the
 * cipher adds PKCS5 padding, and decrypt returns those spaces with the text.
 */
package dvms.easygo.crypto;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private String iv = "YOUR_AES_IV_16CH";

    private String key = "YOUR_AES_KEY_16C";

    private IvParameterSpec ivSpec;

    private SecretKeySpec keySpec;

    private Cipher cipher;

    /**
     * Builds both specs once from the fields' default-charset bytes; AES-128 needs 16 bytes for
     * each. A failing getInstance is only logged.
     */
    public AesCipher() {
        this.ivSpec = new IvParameterSpec(iv.getBytes());
        this.keySpec = new SecretKeySpec(key.getBytes(), "AES");

        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (GeneralSecurityException e) {
            Log.d("TAG", e.getMessage());
        }
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }

        String r = "";

        for (int i = 0, len = data.length; i < len; ++i) {
            // Masking with 0xFF maps signed bytes to 0..255, and values below 16 get a leading
            // zero so each byte is two digits: 10 gives "0a", -1 gives "ff".
            if ((data[i] & 0xFF) < 16) {
                r = r + "0" + Integer.toHexString(data[i] & 0xFF);
            } else {
                r = r + Integer.toHexString(data[i] & 0xFF);
            }
        }

        return r;
    }

    public static byte[] fromHex(String str) {
        byte[] r = null;

        if (str != null && str.length() >= 2) {
            // An odd trailing character is ignored, and input shorter than two characters gives
            // null; a non-hex pair throws NumberFormatException.
            int len = str.length() / 2;
            r = new byte[len];

            for (int i = 0; i < len; ++i) {
                r[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
        }

        return r;
    }

    // Appends spaces so the length becomes a multiple of 16 (always at least one).
    private static String padText(String text) {
        int length = text.length();
        // For 5 characters this adds 11 spaces to reach 16; for 16 characters it adds 16 to reach
        // 32.
        int amountToPad = 16 - (length % 16);

        for (int i = 0; i < amountToPad; i++) {
            text += " ";
        }

        return text;
    }

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }

        byte[] encrypted = null;

        try {
            // The one cipher is re-initialized on each call, so an instance must not be shared
            // across threads.
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            encrypted = cipher.doFinal(padText(text).getBytes());
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
            throw new Exception("[encrypt] " + e.getMessage());
        }

        return encrypted;
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            throw new Exception("Empty string");
        }

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            decrypted = cipher.doFinal(fromHex(code));
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
            throw new Exception("[decrypt] " + e.getMessage());
        }

        return decrypted;
    }


}
