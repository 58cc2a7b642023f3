/*
 * Runs one API request over HttpURLConnection and turns the reply into a Response or an
 * HttpRequestException. execute opens a connection from the ApiRequest's URL, method, timeouts and
 * headers. executeConnection then writes the body for POST and PUT, connects and reads the status.
 * A 3xx is followed by opening a new connection to Location and recursing, a 2xx becomes a
 * Response, and any other status throws with the error body. The redirect counter is instance
 * state shared by that recursion, and a static block installs a process-wide cookie handler and
 * the shared authenticator when the class is first used.
 */
package com.solvoria.android.sdk.common.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.HTTP;

/**
 * {@link java.net.HttpURLConnection} を使用して HTTP リクエストを実行するクラスです。
 * 
 */
class HttpRequesterUrlConnection implements HttpRequester {

    private static final String TAG = HttpRequesterUrlConnection.class.getSimpleName();

    /**
     * Gates the request, header, status and redirect logging in this class; when false, none of it
     * is written.
     */
    private static final boolean DEBUG = HttpConfig.IS_DEBUG;

    /**
     * Used to decode text bodies when the response Content-Type is missing or carries no charset.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Checked in each executeConnection call before its status is handled. Once mRedirectCount
     * exceeds 20, that is after 21 followed redirects, the next response throws whatever its
     * status.
     */
    private static final int MAX_REDIRECT = 20;

    /**
     * One instance serves the whole process: it is installed as the default Authenticator below,
     * and setBasicAuthorize stores credentials on it.
     */
    private static final BasicAuthenticator AUTHENTICATOR = new BasicAuthenticator();

    static {
        // Runs once when the class is first used and replaces process-wide defaults, so these
        // cookie and authentication handlers apply to every HttpURLConnection in the app, not only
        // to this class.
        CookieHandler.setDefault(new WebkitCookieManagerProxy());
        Authenticator.setDefault(AUTHENTICATOR);

        // Below API level 8 (FROYO), connection reuse is turned off through the http.keepAlive
        // system property, which the platform connection pool reads.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private final ApiRequest mApiRequest;

    /**
     * Counts redirects followed through redirect and the recursive executeConnection calls. It is
     * only ever incremented, so it adds up over every execute call made on the same instance.
     */
    private int mRedirectCount;

    HttpRequesterUrlConnection(ApiRequest request) {
        mApiRequest = request;
    }

    /**
     * Collects written bytes and sends each complete line to Log.v under the given tag, decoded as
     * UTF-8. The newline itself is not logged, and bytes after the last newline stay buffered.
     */
    public static class LogStream extends OutputStream {

        private ByteArrayOutputStream bos = new ByteArrayOutputStream();
        private String name;

        public LogStream(String name) {
            this.name = name;
        }

        @Override
        public void write(int oneByte) throws IOException {
            if (oneByte == '\n') {
                String line = new String(bos.toByteArray(), "UTF-8");
                Log.v(name, line);
                bos = new ByteArrayOutputStream();
            } else {
                bos.write(oneByte);
            }
        }
    }

    /**
     * Builds the exception for a non-2xx status, or for -1 when no status could be read, carrying
     * the status and the body read with the response charset. If reading fails, the IOException
     * becomes the cause and no body is attached; a null stream gives a null body.
     */
    private static HttpRequestException createHttpRequestException(int statusCode, HttpURLConnection con, InputStream stream) {
        // エラーの場合
        String stringBody = null;
        Response.ContentType contentType = Response.ContentType.create(con.getContentType());
        try {
            stringBody = readInputstream(stream, getCharset(contentType));
            return new HttpRequestException()
                    .addStatusCode(statusCode)
                    .addBody(stringBody);

        } catch (IOException e) {
            return new HttpRequestException(e).addStatusCode(statusCode);
        }
    }

    private static Response createResponse(int statusCode, HttpURLConnection con, InputStream stream)
            throws HttpRequestException {
        Response.ContentType contentType = Response.ContentType.create(con.getContentType());
        String mimeType = contentType != null ? contentType.getMimeType() : null;
        Response response = new Response(statusCode, contentType, con.getHeaderFields());
        // image/jpeg image/png など
        if (mimeType != null && mimeType.startsWith("image")) {
            // BitmapFactory returns null for data it cannot decode, so getBitmapBody may be null
            // even for a 2xx image response.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            response.setBitmapBody(bitmap);
        } else {
            try {
                String stringBody = readInputstream(stream, getCharset(contentType));
                response.setStringBody(stringBody);
            } catch (IOException e) {
                throw new HttpRequestException(e).addStatusCode(statusCode);
            }
        }
        return response;
    }

    /**
     * Hands the buffered connection output stream to the ApiRequest to write the body, then closes
     * it. A failure to close is ignored, while a failure to open or write is wrapped in
     * HttpRequestException.
     */
    private void doOutput(HttpURLConnection connection) throws HttpRequestException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(connection.getOutputStream());
            mApiRequest.writeToOutput(out);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sends the request on a prepared connection and maps the result. followRedirect decides
     * whether a 3xx goes to redirect or, like any other non-2xx, ends in
     * createHttpRequestException. The response stream is closed in finally on every path, after
     * the body is read or the redirect chain returns.
     */
    private Response executeConnection(HttpURLConnection con, boolean followRedirect) throws HttpRequestException {
        InputStream stream = null;
        // getRequestProperties throws IllegalStateException once the connection is made, so
        // logging must come before writing the body, which connects it.
        logRequestProperties(con);
        if (con.getDoOutput()) {
            doOutput(con);
        }

        try {
            // When a body was written, getOutputStream has already connected, and this call then
            // has no further effect.
            con.connect();
        } catch (IOException ex) {
            throw new HttpRequestException(ex);
        }

        // Opened before the status is read so that error statuses still expose their body through
        // the error stream.
        stream = openResponseBody(con);

        // ステータスコードの取得
        int statusCode = getStatusCode(con);
        logStatusCode(statusCode);
        logHeaderFields(con);
        try {
            if (mRedirectCount > MAX_REDIRECT) {
                throw new HttpRequestException("too much redirect!");
            }
            // リダイレクトする
            if (followRedirect && isRedirect(statusCode)) {
                // Incremented before recursing, so the nested executeConnection sees the new total
                // when it checks MAX_REDIRECT.
                mRedirectCount++;
                return redirect(con);
            }
            // 正しいレスポンスが帰ってきている場合
            else if (isOk(statusCode)) {
                return createResponse(statusCode, con, stream);
            } else {
                // 正しいステータスコードが取得できなかった場合
                throw createHttpRequestException(statusCode, con, stream);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Example: 'text/html; charset=Shift_JIS' gives Shift_JIS, while 'application/json' or a
     * missing header gives UTF-8.
     */
    private static String getCharset(Response.ContentType contentType) {
        if (contentType != null) {
            String charset = contentType.getCharset();
            return TextUtils.isEmpty(charset) ? DEFAULT_CHARSET : charset;
        }

        return DEFAULT_CHARSET;
    }

    /**
     * A setting of zero or below falls back to HttpConfig.CONNECTION_TIMEOUT. getReadTimeout
     * follows the same rule with SOCKET_TIMEOUT.
     */
    private int getConnectTimeout() {
        int timeout = mApiRequest.getApiSetting().connectTimeout;
        return timeout <= 0 ? HttpConfig.CONNECTION_TIMEOUT : timeout;
    }

    private int getReadTimeout() {
        int timeout = mApiRequest.getApiSetting().readTimeout;
        return timeout <= 0 ? HttpConfig.SOCKET_TIMEOUT : timeout;
    }

    /**
     * A failed status read returns -1. Both isOk and isRedirect reject it, so the caller reports
     * an error with status -1.
     */
    private static int getStatusCode(HttpURLConnection con) {
        try {
            return con.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Integer division picks the class digit: 204 / 100 is 2 and counts as success, while 302 /
     * 100 is 3 and counts as a redirect.
     */
    private static boolean isOk(int statusCode) {
        return statusCode > 0 && (statusCode / 100) == 2;
    }

    private static boolean isRedirect(int statusCode) {
        return statusCode > 0 && (statusCode / 100) == 3;
    }

    private static void logHeaderFields(HttpURLConnection con) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, "--- response headers ---");
        logStringMap(con.getHeaderFields());
    }

    private static void logRequestProperties(HttpURLConnection con) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, "--- request properties ---");
        logStringMap(con.getRequestProperties());
    }

    private static void logStatusCode(int statusCode) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, "--- statusCode = " + statusCode);
    }

    private static void logStringMap(Map<String, List<String>> map) {
        if (map == null) {
            return;
        }

        for (Map.Entry<String, List<String>> e : map.entrySet()) {
            List<String> values = e.getValue();
            for (String value : values) {
                // HttpURLConnection reports the status line under a null key, so it is logged
                // bare, for example 'HTTP/1.1 200 OK' with no 'key: ' prefix.
                String keyStr = e.getKey() == null ? "" : e.getKey() + ": ";
                Log.d(TAG, keyStr + value);
            }
        }
    }

    /**
     * Prepares a connection without opening it. Only POST and PUT get an output body, timeouts
     * come from the ApiRequest settings, and the request's Content-Type is set before custom
     * headers are added.
     */
    private HttpURLConnection openConnection(String url, String httpMethod) throws IOException {
        URL u = new URL(url);
        HttpURLConnection con = (HttpURLConnection) u.openConnection();

        con.setRequestMethod(httpMethod);
        if ("POST".equals(httpMethod) || "PUT".equals(httpMethod)) {
            con.setDoOutput(true);
        }
        con.setDoInput(true);
        // With redirects allowed, the connection follows what it can itself. Any 3xx it still
        // returns, such as one switching between http and https, is left to redirect.
        con.setInstanceFollowRedirects(!mApiRequest.getApiSetting().isStopRedirect);
        con.setReadTimeout(getReadTimeout());
        con.setConnectTimeout(getConnectTimeout());

        con.setRequestProperty(HTTP.CONTENT_TYPE, mApiRequest.getContentType());
        "https".equals(u.getProtocol());
        Map<String, String> requestHeaders = mApiRequest.getRequestHeaders();
        if (requestHeaders != null && !requestHeaders.isEmpty()) {
            for (Map.Entry<String, String> e : requestHeaders.entrySet()) {
                String value = e.getValue();
                // Headers with null values are skipped. addRequestProperty appends rather than
                // replaces, so a key already set, such as Content-Type, ends up with two values.
                if (value == null) {
                    continue;
                }
                con.addRequestProperty(e.getKey(), value);
            }
        }
        return con;
    }

    /**
     * getInputStream throws for error statuses such as 404, so the error stream is used instead.
     * It can be null when the server sent no body, which readInputstream turns into a null string.
     */
    private static InputStream openResponseBody(HttpURLConnection con) {
        InputStream responseBody;
        try {
            responseBody = new BufferedInputStream(con.getInputStream());
        } catch (IOException e) {
            responseBody = con.getErrorStream();
        }

        return responseBody;
    }

    /**
     * readLine drops line terminators, so a body of the two lines 'a' and 'b' comes back as 'ab'.
     * A null stream returns null rather than an empty string.
     */
    private static String readInputstream(InputStream stream, String charset) throws IOException {
        if (stream == null) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        String line;
        StringBuilder sb = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Reopens the Location URL with the same method and the request's headers and settings, then
     * recurses with redirects enabled. Because openConnection re-enables output for POST and PUT,
     * those methods write their body again.
     */
    private Response redirect(HttpURLConnection con) throws HttpRequestException {
        String location = con.getHeaderField("Location");
        String method = con.getRequestMethod();

        if (DEBUG) {
            Log.d(TAG, "redirect : " + method + " " + location);
        }
        try {
            con = openConnection(location, method);
            return executeConnection(con, true);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Delegates to the shared authenticator that is the process default, so the credentials are
     * available to every HttpURLConnection, not just this requester's.
     */
    public static void setBasicAuthorize(String host, String userName, String password) {
        AUTHENTICATOR.setAuthorize(host, userName, password);
    }

    @Override
    public Response execute(HttpMethod method) throws HttpRequestException {
        // URLを取得
        String url = mApiRequest.getRequestUrl();

        if (DEBUG) {
            Log.d(TAG, "execute : " + method + " " + url);
        }

        HttpURLConnection con;
        try {
            con = openConnection(url, method.toString());
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }

        // Redirects are followed here only when the request's settings do not stop them, matching
        // the connection's own setting in openConnection.
        return executeConnection(con, !mApiRequest.getApiSetting().isStopRedirect);
    }

    @Override
    public void cancel() {
    }

}
