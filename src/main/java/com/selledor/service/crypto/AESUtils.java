/*
 * Static helper that turns Base64 text into plaintext with AES using a caller-supplied password.
 */
package com.selledor.service.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密工具
 */
public class AESUtils {

    /**
     * 解密Base64编码的AES密文，密钥为密码的UTF-8字节（AES/ECB/PKCS5Padding）
     */
    public static String decryptBase64(String data, String password) throws Exception {
        // The raw UTF-8 bytes are used directly as the key. Cipher.init rejects any length other
        // than 16, 24 or 32 bytes with InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // doFinal throws BadPaddingException when the key or the data is wrong. That failure
        // passes to the caller through the throws clause.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
