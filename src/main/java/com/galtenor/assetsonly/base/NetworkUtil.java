/*
 * Sends simple GET requests and builds connections for downloads, choosing between plain HTTP,
 * HTTPS with the platform trust store, and HTTPS that trusts one CA certificate stored as an app
 * asset. request picks fetchHttp or fetchHttps from the URL scheme. It also derives a short source
 * name from the URL, and that name selects which certificate asset gets loaded. When HTTP is
 * refused as cleartext, fetchHttp sets the shared USE_HTTP_OR_HTTPS setting to 1 and retries over
 * HTTPS, so later fetchHttps calls take the bundled-certificate path. The remaining helpers report
 * connectivity and whether the current network counts as unmetered Wi-Fi.
 */
package com.galtenor.assetsonly.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.assetsonly.TlsSocketFactory;
import com.galtenor.assetsonly.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class NetworkUtil {
    public static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * Only gates one debug log line in openConnection.
     */
    public static boolean verboseLog;

    public static NetworkResponse request(String url, Context ctx) {
        String str = url.substring(url.indexOf(".") + 1);
        if (url.indexOf("aishengji") != -1) {
            str = "aishengji";
        } else {
            str = str.substring(0, 4);
        }

        // The prefix check is case-sensitive, so any other scheme, including an uppercase one,
        // goes to fetchHttp.
        boolean isHttps = url.startsWith("https://");
        if (isHttps) {
            return fetchHttps(url, ctx, str);
        } else {
            return fetchHttp(url, ctx, str);
        }
    }

    public static NetworkResponse fetchHttp(String urlStr, Context context, String str) {
        NetworkResponse response = new NetworkResponse();
        // -1 remains when the connection fails before a status code is read.
        response.code = -1;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);
            // getResponseCode performs the request; only 200 reads a body, and other codes return
            // with body left unset.
            response.code = conn.getResponseCode();
            Logger.debug(TAG, "responseCode=%d, url=%s", response.code, url);
            if (response.code == HttpURLConnection.HTTP_OK) {
                byte[] buf = new byte[1024];
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                while (true) {
                    len = is.read(buf);
                    if (len != -1) {
                        baos.write(buf, 0, len);
                    } else {
                        // The body is decoded with the platform default charset.
                        response.body = new String(baos.toByteArray());

                        Logger.debug(TAG, "response=%s", response.body);
                        is.close();
                        baos.close();
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "url=%s", urlStr);
            String errStr = e.toString();
            // The cleartext refusal is recognised only by its exception message text. The URL is
            // rewritten to https with one fixed host suffix swapped for another, and the retry
            // goes through fetchHttps.
            if (errStr.contains("Cleartext HTTP traffic")
                    && errStr.contains("not permitted")) {
                String replace1 = "http://";
                String replace2 = urlStr.replace(replace1, "https://");
                String replace3 = ".updates-a.example";
                String host = replace2.replace(replace3, ".updates-b.example");
                // Writes the shared setting, so from now on fetchHttps calls in this process use
                // the bundled certificate while fetchHttp still tries plain HTTP first.
                SettingsReader.setIntSetting(context, "USE_HTTP_OR_HTTPS", 1);
                Logger.debug(TAG, "reqHttp: change url to https");

                return fetchHttps(host, context, str);
            }
        } finally {
            // Also runs on the early return inside the read loop, so the connection is released on
            // every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    public static NetworkResponse fetchHttps(String urlStr, Context context, String str) {
        NetworkResponse response = new NetworkResponse();
        response.code = -1;
        HttpsURLConnection conn = null;
        try {
            URL url;
            // Setting value 1 selects the bundled certificate. Any other value, or the default 0
            // when the lookup fails, uses platform trust, adding TlsSocketFactory below API 21.
            if (SettingsReader.getInt(context, "USE_HTTP_OR_HTTPS", 0) == 1) {
                Log.d(TAG, "reqHttps: HTTPS_SELF");
                SSLContext sslContext = createSslContext(context, str);
                // The thrown exception is caught below, so the caller gets a response with code
                // -1.
                if (sslContext == null) {
                    throw new RuntimeException("Self Certificate Error");
                }

                url = new URL(urlStr);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setSSLSocketFactory(sslContext.getSocketFactory());

                String host = url.getHost();
                HostnameVerifier verifier = createHostnameVerifier(host);
                conn.setHostnameVerifier(verifier);
            } else {
                url = new URL(urlStr);
                conn = (HttpsURLConnection) url.openConnection();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    conn.setSSLSocketFactory(new TlsSocketFactory());
                }
            }
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(60000);

            response.code = conn.getResponseCode();
            Logger.debug(TAG, "responseCode=%d, url=%s", response.code, url);
            if (response.code == HttpURLConnection.HTTP_OK) {
                byte[] buf = new byte[1024];
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = 0;
                while (true) {
                    len = is.read(buf);
                    if (len != -1) {
                        baos.write(buf, 0, len);
                    } else {
                        response.body = new String(baos.toByteArray());

                        Logger.debug(TAG, "response=%s", response.body);
                        is.close();
                        baos.close();
                        return response;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "url=%s", urlStr);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    /**
     * The verifier accepts a hostname only when it equals the captured host exactly, using
     * case-sensitive String.equals.
     */
    private static HostnameVerifier createHostnameVerifier(final String host) {
        HostnameVerifier verifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return host.equals(hostname);
            }
        };
        return verifier;
    }

    /**
     * Reads asset lebian/crt/<source>.bin, XOR-decodes it and parses it as one X.509 certificate;
     * e.g. source "bcde" reads lebian/crt/bcde.bin. Any failure is logged and null is returned.
     */
    private static SSLContext createSslContext(Context context, String source) {
        SSLContext sslContext = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            String crt = "crt" + File.separator + source + ".bin";
            InputStream caInput = context.getAssets().open("lebian/" + crt);

            byte[] data;
            try {
                data = readAll(caInput);
            } finally {
                caInput.close();
            }
            data = xorDecode(data);
            caInput = toStream(data);
            // The .crt name is used only in the log line below.
            crt = "crt" + File.separator + source + ".crt";
            Log.d(TAG, "getSSL: crt=" + crt);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty in-memory store, which must happen before
            // setCertificateEntry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            // The store holds only a certificate entry, so these key managers have no private key
            // to present.
            keyManagerFactory.init(keyStore, null);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            sslContext.init(keyManagers, trustManagers, null);
        } catch (Exception e) {
            Log.d(TAG, "getSSL: " + e);
        }
        return sslContext;
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    private static InputStream toStream(byte[] data) {
        InputStream input = new ByteArrayInputStream(data);
        return input;
    }

    /**
     * Repeating-key XOR: byte i is combined with key byte i mod key length, the output length
     * equals the input length, and applying it twice restores the input.
     */
    private static byte[] xorDecode(byte[] data) {
        // placeholder for the certificate asset key
        byte[] kdata = "KEY_PLACEHOLDER".getBytes();

        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ kdata[i % kdata.length]);
        }
        return out;
    }

    /**
     * Reports false when there is no active network.
     */
    public static boolean isConnected(Context context) {
        final ConnectivityManager mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * True only for a connected Wi-Fi or Ethernet network that isMetered does not flag and whose
     * SSID is not one of two excluded names. getSSID returns names wrapped in double quotes, so
     * the compared literals include them.
     */
    public static boolean isWifi(Context context) {
        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected() &&
                (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                        mNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
                && !isMetered(context)) {
            // a few known SSIDs are never treated as wifi
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            if (!wifiinfo.getSSID().equals("\"OfficeNet128\"") &&
                    !wifiinfo.getSSID().equals("\"labnet\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * On devices below API 21, for https URLs outside one excluded host suffix, TlsSocketFactory
     * is installed as the process-wide default. The instanceof check keeps it from being installed
     * again. The connection is then opened and passed through applySsl.
     */
    public static HttpURLConnection openConnection(URL url, Context context) throws IOException {
        String protocol = url.getProtocol();
        // The substring evaluates to "https", so this branch is taken only for https URLs.
        if (protocol.startsWith("https://".substring(0, "https://".indexOf("://")))
                && !url.getHost().contains(".packages.example")
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && !(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory)) {
            if (verboseLog) {
                Logger.debug(TAG, HttpsURLConnection.getDefaultSSLSocketFactory().getClass().toString());
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
        }

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        String httpsPrefix = "https://".substring(0, "https://".indexOf("://"));
        if (url.getProtocol().startsWith(httpsPrefix)) {
            boolean needTlsSocket = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
            conn = applySsl(conn, needTlsSocket);
        }
        return conn;
    }

    /**
     * Plain HTTP connections come back unchanged. HTTPS ones get TlsSocketFactory when requested
     * and always a verifier bound to the URL's own host.
     */
    public static HttpURLConnection applySsl(HttpURLConnection conn, boolean needTlsSocket) {
        if (conn instanceof HttpsURLConnection) {
            if (needTlsSocket) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(new TlsSocketFactory());
            }
            String host = conn.getURL().getHost();
            ((HttpsURLConnection) conn).setHostnameVerifier(createHostnameVerifier(host));
        }
        return conn;
    }

    /**
     * Counts as metered when the system hint says so or when the SSID passes the suffix check in
     * isIphoneName; no connection info means not metered.
     */
    private static boolean isMetered(Context context) {
        final WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo;
        wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }
        // 借助反射调用getMeteredHint()
        // 如果是按流量计费的网络，会返回true
        boolean meteredHint = isMeteredHint(wifiInfo);
        boolean isIphoneSsid = hasIphoneSsid(wifiInfo);

        return meteredHint || isIphoneSsid;
    }

    private static boolean hasIphoneSsid(WifiInfo wifiInfo) {
        String ssid = wifiInfo.getSSID();
        return ssid != null ? isIphoneName(ssid) : false;
    }

    /**
     * getMeteredHint is looked up by reflection, and each of the three reflective exceptions is
     * logged and yields false, as do devices below API 16.
     */
    private static boolean isMeteredHint(WifiInfo wifiInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Method getMeteredHintMethod = WifiInfo.class.getMethod("getMeteredHint");
                getMeteredHintMethod.setAccessible(true);
                Object ret = getMeteredHintMethod.invoke(wifiInfo);
                return (Boolean) ret;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Trims leading and trailing characters from the set asterisk, dot, underscore, space,
     * apostrophe and double quote, lowercases the rest and tests a fixed suffix. Example:
     * "\"_Guest net.\"" trims to "Guest net", lowercased "guest net", which gives false.
     */
    private static boolean isIphoneName(String name) {
        String result = null;
        if (name != null) {
            if (name.length() == 0) {
                return false;
            }
            for (int i1 = 0; i1 < name.length(); i1++) {
                char c1 = name.charAt(i1);
                if ("*._ '\"".indexOf(c1) == -1) {
                    result = name.substring(i1, name.length());
                    break;
                }
            }
            // A name made only of trimmed characters leaves result null, which TextUtils.isEmpty
            // treats as empty, so the method returns false.
            if (TextUtils.isEmpty(result)) {
                return false;
            }

            for (int i2 = result.length() - 1; i2 >= 0; i2--) {
                char c2 = result.charAt(i2);
                if ("*._ '\"".indexOf(c2) == -1) {
                    result = result.substring(0, i2 + 1);
                    break;
                }
            }
            if (TextUtils.isEmpty(result)) {
                return false;
            }
            String lowerCase = result.toLowerCase();

            return lowerCase.endsWith("iphone");
        }
        return false;
    }
}
