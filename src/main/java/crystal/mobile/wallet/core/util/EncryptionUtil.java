package crystal.mobile.wallet.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the stored password and the base URL and session handed to sibling apps through
 * WalletHRService. Every app with the package prefix must read what another wrote, so the key is
 * derived from that prefix rather than kept per install. AES-GCM with a random IV: the text is
 * Base64 of IV + cipher text + tag, and Decrypt throws on any text Encrypt did not make, such as a
 * plain URL.
 */
public class EncryptionUtil {
    private static final String KEY_SEED = "crystal.mobile.wallet";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static SecretKeySpec key;

    public static String Encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String Decrypt(String cipherText) throws Exception {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        if (in.length < IV_LENGTH + TAG_BITS / 8) {
            throw new GeneralSecurityException("Not an encrypted text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static synchronized SecretKeySpec getKey() throws Exception {
        if (key == null) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, "AES");
        }
        return key;
    }
}
