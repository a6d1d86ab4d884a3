// Stand-in for the web engine behind WebView, which Robolectric leaves out: there a WebView loads
// nothing and its progress stays 0. This shadow (listed under shadows= in robolectric.properties)
// keeps what a page was asked to post, and lets the host play a navigation of the page to its end
// (the client may take the URL; else the page starts, reaches progress 100 and finishes), as an
// outside page (a bank's card page, a 3-D Secure page) ends on the URL its server redirects to.
package com.weltero.etc.standin;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    @RealObject
    private WebView m_webView;
    private int m_iProgress = 0;
    private String m_strPostedUrl = null;
    private byte[] m_arPostedData = null;

    @Implementation
    protected void postUrl(String strUrl, byte[] arPostData) {
        m_strPostedUrl = strUrl;
        m_arPostedData = arPostData;
        m_iProgress = 0;
    }

    @Implementation
    protected int getProgress() {
        return m_iProgress;
    }

    /** The URL last posted to, or null. */
    public String getPostedUrl() {
        return m_strPostedUrl;
    }

    /** The body last posted (UTF-8), or null. */
    public String getPostedData() {
        return m_arPostedData == null ? null : new String(m_arPostedData, StandardCharsets.UTF_8);
    }

    /** The page goes to a URL (a redirect or a link): the client may take it, else it loads to its end. */
    public void navigate(String strUrl) {
        WebViewClient client = getWebViewClient();
        if (client != null && client.shouldOverrideUrlLoading(m_webView, strUrl)) {
            return;
        }
        m_iProgress = 10;
        if (client != null) {
            client.onPageStarted(m_webView, strUrl, null);
        }
        m_iProgress = 100;
        if (client != null) {
            client.onPageFinished(m_webView, strUrl);
        }
    }
}
