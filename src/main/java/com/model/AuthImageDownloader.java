/*
 * Image downloader for Universal Image Loader that fetches network images with OkHttp in place of
 * the base class's connection code. Each call builds its own OkHttpClient with the downloader's
 * timeouts, the platform default hostname check and an in-memory per-host cookie jar, then runs
 * the request synchronously and returns the body stream. createSslContext wraps TrustAllManager,
 * whose checks all go to the platform's default X509 trust manager, and its socket factory is
 * stored when the object is created.
 */
package com.model;

import android.content.Context;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 处理鉴权
 */
public class AuthImageDownloader extends BaseImageDownloader {

    /**
     * Field initializers run before the constructor body, so every new instance calls
     * createSslContext.
     */
    private SSLSocketFactory sslSocketFactory=createSslContext().getSocketFactory();

    public AuthImageDownloader(Context context) {
        super(context);

    }

    /**
     * The timeout values go to the base class and are read back as connectTimeout and readTimeout
     * in getStreamFromNetwork.
     */
    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {

        // The client and cookie jar are new on each call, so cookies saved during one download,
        // such as across its redirects, are not seen by the next. Both timeouts are applied with
        // TimeUnit.SECONDS.
        OkHttpClient client=new OkHttpClient.Builder().connectTimeout(connectTimeout,TimeUnit.SECONDS) //设置连接超时时间
                .readTimeout(readTimeout, TimeUnit.SECONDS) //设置读取超时时间
                .hostnameVerifier(hostnameVerifier)
                .cookieJar(new CookieJar() {
                    // Cookies are kept per host. A later save for the same host
                    // replaces the whole list rather than merging with it.
                    private final HashMap<String, List<Cookie>> cookies=new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        cookies.put(url.host(),list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Unknown hosts get an empty list rather than null.
                        List<Cookie> cookieList=cookies.get(url.host());
                        return cookieList!=null?cookieList : new ArrayList<Cookie>();

                    }
                })
                .build();

        Request request=new Request.Builder()
                .url(imageUri)
                .build();

        // execute blocks the calling thread; network failures propagate to the loader as
        // IOException.
        Response response=client.newCall(request).execute();

        // The body stream is wrapped in a 32768-byte buffer, and the caller must close it, which
        // also releases the response body.
        return new BufferedInputStream(response.body().byteStream(),32768);

    }

    /**
     * Delegates to the platform's default HttpsURLConnection check, so host names are verified the
     * same way they would be without this verifier.
     */
    final HostnameVerifier hostnameVerifier=new HostnameVerifier() {

        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    /**
     * Uses the SSL protocol name with no key managers and the default random source. If either
     * exception occurs it is printed and null is returned.
     */
    public SSLContext createSslContext() {

        TrustManager[] trustManager=new TrustManager[]{new TrustAllManager()};


            SSLContext sslContext=null;
        try {
            sslContext=SSLContext.getInstance("SSL");
            sslContext.init(null, trustManager, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        return  sslContext;
    }

    /**
     * Every trust decision goes to the platform default X509 manager, which is looked up afresh on
     * each call.
     */
    class TrustAllManager implements TrustManager, X509TrustManager {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // If the platform manager cannot be found, this reports no accepted issuers instead of
            // throwing.
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(certs, authType);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(certs, authType);
        }

        /**
         * Initializing the factory with a null KeyStore loads the system default trust store, and
         * the first X509 manager found is used. Lookup errors surface as CertificateException,
         * which the check methods pass on.
         */
        private X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No X509TrustManager available");
        }

        /**
         * Returns true for any input, null included.
         */
        public boolean acceptChain(X509Certificate[] chain) {
            return true;
        }

        public boolean acceptIssuers(X509Certificate[] chain) {
            return true;
        }
    }
}
