package com.talrotor.bataapplication.payment;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {

    /**
     * Encrypts with RSA/ECB/PKCS1Padding under the public key, given as Base64 of its X.509
     * encoding (line breaks allowed). Returns the Base64 ciphertext on one line, or null when the
     * key cannot be read.
     */
    public static String encrypt(String plainText, String key) {
        try {
            byte[] keyBytes = Base64.decode(key.trim(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
