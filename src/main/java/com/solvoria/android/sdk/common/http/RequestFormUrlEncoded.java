/*
 * Sends the request parameters in the body as application/x-www-form-urlencoded, leaving the URL
 * unchanged.
 */
package com.solvoria.android.sdk.common.http;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * <a href=
 * "http://www.w3.org/TR/REC-html40/interact/forms.html#h-17.13.4.1">"プロトコル・スキームと http: URI
 * スキーム"</a> の仕様に従ったリクエスト
 * 
 */
public class RequestFormUrlEncoded extends AbstractRequestString {

    protected RequestFormUrlEncoded(Builder builder) {
        super(builder);
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getRequestUrl() {
        return getUrl();
    }

    /**
     * Null or empty parameters write nothing, leaving an empty body. Otherwise each entry becomes
     * an encoded pair, and the pairs are joined by '&' in map order using the given charset, so
     * {q: 'a b', n: '1'} writes 'q=a+b&n=1'.
     */
    @Override
    void writeTo(PrintWriter writer, String charset) throws HttpRequestException {
        Map<String, String> parameters = getParameters();
        if (parameters != null && !parameters.isEmpty()) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                nvps.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            writer.append(URLEncodedUtils.format(nvps, charset)).flush();
        }
    }

}
