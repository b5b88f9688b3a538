package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the server protocol: the server sends its base URLs as hex strings, encrypted with
 * a secret that the app rebuilds (the response's "data" followed by a fixed suffix).
 * AES/CBC/PKCS5Padding with a 256-bit key, the SHA-256 of the secret; the hex holds the 16-byte IV
 * followed by the cipher text. A wrong secret or text that was not made this way throws.
 */
public class EncryptDecrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private String mSecretKey;

    public void SetSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    public String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : iv) {
            hex.append(String.format("%02x", b));
        }
        for (byte b : cipherText) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public byte[] decrypt(String hexText) throws Exception {
        byte[] data = new byte[hexText.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private SecretKeySpec getKey() throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(mSecretKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
