package com.weltero.etc.util;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the keys and values kept in the app's preferences: AES with the local key of the native
 * module (its SHA-256 as a 256-bit key), then Base64. The same text always encodes to the same
 * result, so an encoded key can be looked up again.
 */
public class EncodeUtil
{
    private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec s_keySpec = null;

    /**
     * Without a key nothing can be stored or read, so a missing key throws.
     */
    private static synchronized SecretKeySpec getKey(Context context)
    {
        if (s_keySpec == null)
        {
            String strKey = JniUtil.native_getLocalAesKey(context);
            if (TextUtils.isEmpty(strKey))
                throw new IllegalStateException("no local AES key");

            try
            {
                byte[] bKey = MessageDigest.getInstance("SHA-256").digest(strKey.getBytes(StandardCharsets.UTF_8));
                s_keySpec = new SecretKeySpec(bKey, "AES");
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
        return s_keySpec;
    }

    public static String encodeLocalData(Context context, String strData)
    {
        SecretKeySpec key = getKey(context);
        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bEncrypted = cipher.doFinal(strData.getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(bEncrypted, android.util.Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("encodeLocalData failed", e);
        }
    }

    /**
     * "" for text that was not made by encodeLocalData with this key.
     */
    public static String decodeLocalData(Context context, String strData)
    {
        SecretKeySpec key = getKey(context);
        try
        {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bDecrypted = cipher.doFinal(android.util.Base64.decode(strData, android.util.Base64.NO_WRAP));
            return new String(bDecrypted, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            LogUtil.log("decodeLocalData failed: " + e);
        }
        return "";
    }
}
