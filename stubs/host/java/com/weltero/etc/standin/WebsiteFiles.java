// Stand-in for the toll website's hosts (the www. and uat. hosts of AppDefine's website domains), which can't be
// reached here, for the files the app fetches itself rather than through a WebView: the home ad list and its images,
// the refill home's first-ad dialog list and its image. An https URL stream handler that Start installs once in the
// JVM: a GET to one of those hosts gets the file under website/ in stubs/host/resources at the URL's path, or 404
// when there is none; https to any other host fails as it does offline.
package com.weltero.etc.standin;

import com.weltero.etc.AppDefine;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

class WebsiteFiles extends URLStreamHandler {
    private static final List<String> HOSTS = Arrays.asList(URI.create(AppDefine.FETC_WEBSITE_DOMAIN_PROD).getHost(),
            URI.create(AppDefine.FETC_WEBSITE_DOMAIN_UAT).getHost());

    /** Once in the JVM: the handler factory can be set only once, and it serves every sandbox after that. */
    static synchronized void install() {
        if (System.getProperty(WebsiteFiles.class.getName()) == null) {
            System.setProperty(WebsiteFiles.class.getName(), "installed");
            URL.setURLStreamHandlerFactory(strProtocol -> "https".equals(strProtocol) ? new WebsiteFiles() : null);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new Connection(url);
    }

    private static class Connection extends HttpsURLConnection {
        private byte[] m_arFile;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            if (!HOSTS.contains(url.getHost())) {
                throw new UnknownHostException(url.getHost());
            }
            if (!connected) {
                try (InputStream in = WebsiteFiles.class.getResourceAsStream("/website" + url.getPath())) {
                    m_arFile = in == null ? null : in.readAllBytes();
                }
                connected = true;
            }
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return m_arFile != null ? HTTP_OK : HTTP_NOT_FOUND;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            return new ByteArrayInputStream(m_arFile);
        }

        @Override
        public long getContentLengthLong() {
            return m_arFile != null ? m_arFile.length : -1;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            return null;
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return null;
        }
    }
}
