/*
 * Stand-in for the maker's own library (com.belsaro.android.lib), which is not served:
 * a working replacement with only the members that the app calls.
 */
package com.belsaro.android.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-CBC keyed by the SHA-256 of a passphrase; the random IV leads the Base64 text. */
public final class Security {

    private static final int IV_SIZE = 16;

    private Security() {
    }

    private static Cipher cipher(int mode, String passphrase, byte[] iv) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    public static String encryptMsg(String passphrase, String msg) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        byte[] enc = cipher(Cipher.ENCRYPT_MODE, passphrase, iv).doFinal(msg.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_SIZE + enc.length);
        System.arraycopy(enc, 0, out, IV_SIZE, enc.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Throws when the text is not one that encryptMsg made with this passphrase. */
    public static String decryptMsg(String passphrase, String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        if (in.length <= IV_SIZE) {
            throw new IllegalArgumentException("not an encrypted message");
        }
        byte[] dec = cipher(Cipher.DECRYPT_MODE, passphrase, Arrays.copyOf(in, IV_SIZE))
                .doFinal(in, IV_SIZE, in.length - IV_SIZE);
        return new String(dec, StandardCharsets.UTF_8);
    }
}
