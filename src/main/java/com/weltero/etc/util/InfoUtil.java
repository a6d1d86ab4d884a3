package com.weltero.etc.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device, app and link helpers.
 */
public class InfoUtil
{
    private static final String SCHEME_TEL = "tel:";
    private static final String SCHEME_MAILTO = "mailto:";
    private static final String SCHEME_INTENT = "intent:";

    public static String getPackageName(Context context)
    {
        return context.getPackageName();
    }

    /**
     * "" when the package manager does not know this package.
     */
    public static String getAppVersionName(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null)
                return info.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceModel(Context context)
    {
        return Build.MODEL;
    }

    /**
     * "" when the system holds no Android ID.
     */
    public static String getAndroidID(Context context)
    {
        String strID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (strID == null) ? "" : strID;
    }

    /**
     * A UUID made from the Android ID, so it stays the same for this device and app signing key.
     */
    public static String getDeviceID(Context context)
    {
        return UUID.nameUUIDFromBytes(getAndroidID(context).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Only http and https links with a host count as valid.
     */
    public static boolean isValidURL(String url)
    {
        if (TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url))
            return false;

        return !TextUtils.isEmpty(Uri.parse(url).getHost());
    }

    public static boolean isTel(String url)
    {
        return url != null && url.toLowerCase().startsWith(SCHEME_TEL);
    }

    public static boolean isMailTo(String url)
    {
        return url != null && url.toLowerCase().startsWith(SCHEME_MAILTO);
    }

    public static boolean isIntent(String url)
    {
        return url != null && url.toLowerCase().startsWith(SCHEME_INTENT);
    }

    public static boolean isGooglePlayURL(String url)
    {
        if (url == null)
            return false;

        String strURL = url.toLowerCase();
        return strURL.startsWith("market:") || strURL.startsWith("https://play.google.com")
                || strURL.startsWith("http://play.google.com");
    }

    public static boolean isLineURL(String url)
    {
        if (url == null)
            return false;

        String strURL = url.toLowerCase();
        return strURL.startsWith("line:") || strURL.startsWith("https://line.me")
                || strURL.startsWith("http://line.me") || strURL.startsWith("https://lin.ee");
    }

    /**
     * An "intent:" link gives the intent it describes (with its browser_fallback_url extra); any
     * other link gives a VIEW intent on it. Null when the link does not parse.
     */
    public static Intent parseIntent(String url)
    {
        if (TextUtils.isEmpty(url))
            return null;

        try
        {
            return Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isXHDPIAndAbove(Context context)
    {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }
}
