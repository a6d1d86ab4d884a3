package com.weltero.etc.util;

import com.weltero.etc.AppDefine;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET.
 */
public class HttpUtil
{
    /**
     * The response body as UTF-8 text. Throws for a failed connection or a status other than 200.
     */
    public static String getData(String strURL) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(strURL).openConnection();
        try
        {
            conn.setConnectTimeout(AppDefine.CONNECTION_TIMEOUT_MS);
            conn.setReadTimeout(AppDefine.CONNECTION_SO_TIMEOUT_MS);
            conn.setRequestMethod("GET");

            int iCode = conn.getResponseCode();
            if (iCode != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + iCode + " for " + strURL);

            try (InputStream is = conn.getInputStream())
            {
                return IOUtil.readText(is);
            }
        }
        finally
        {
            conn.disconnect();
        }
    }
}
