package com.eltelor.utils.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 encryption of sensitive fields, as base64 text: card number and PIN for the
 * card load, and the text of offline SMS requests. Each use has its own key; the receiving side
 * holds the same keys.
 */
public class AES {

    private static final String CARD_KEY = "wa11et-card-k3y!";
    private static final String SMS_KEY = "wa11et-sms-k3y!!";
    private static final String IV = "wa11et-init-vec!";

    public static String encryptCard(String text) throws Exception {
        return encrypt(text, CARD_KEY);
    }

    public static String encryptSms(String text) throws Exception {
        return encrypt(text, SMS_KEY);
    }

    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
