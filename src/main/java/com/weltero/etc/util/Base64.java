package com.weltero.etc.util;

/**
 * Base64 decoding (standard alphabet) that gives null instead of throwing on bad input.
 */
public class Base64
{
    public static byte[] decode(String strData)
    {
        if (strData == null)
            return null;

        try
        {
            return android.util.Base64.decode(strData, android.util.Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
