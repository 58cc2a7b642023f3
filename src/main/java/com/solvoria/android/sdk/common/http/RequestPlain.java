/*
 * Represents a request whose body is a free-form string, sent as text/plain by default. Its
 * parameters travel in the URL query string rather than in the body.
 */
package com.solvoria.android.sdk.common.http;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Content-Type: text/plain のリクエストです。
 * 
 * 
 */
public class RequestPlain extends AbstractRequestString {

    private static final String DEFAULT_CONTENT_TYPE = "text/plain";

    private String mBody;

    private String mContentType;

    protected RequestPlain(Builder builder) {
        super(builder);
    }

    @Override
    public String getContentType() {
        // An unset or empty content type falls back to text/plain.
        return TextUtils.isEmpty(mContentType) ? DEFAULT_CONTENT_TYPE : mContentType;
    }

    @Override
    public HttpEntity getEntity() throws HttpRequestException {
        // Builds an entity that always declares text/plain and UTF-8, independent of
        // setContentType. A null body becomes an empty entity.
        try {
            String body = mBody;
            if (body == null) {
                body = "";
            }
            return new StringEntity(body, HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new HttpRequestException(e);
        }

    }

    @Override
    public String getRequestUrl() {
        Map<String, String> parameters = getParameters();
        if (parameters != null && !parameters.isEmpty()) {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : parameters.entrySet()) {
                nvps.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            StringBuffer buffer = new StringBuffer(getUrl());
            buffer.append('?').append(URLEncodedUtils.format(nvps, HTTP.UTF_8));
            return buffer.toString();
        } else {
            return getUrl();
        }
    }

    public RequestPlain setBody(String body) {
        this.mBody = body;
        return this;
    }

    public RequestPlain setContentType(String contentType) {
        this.mContentType = contentType;
        return this;
    }

    @Override
    void writeTo(PrintWriter writer, String charset) throws HttpRequestException {
        // A null body writes nothing, so the request goes out with an empty body.
        if (mBody == null) {
            return;
        }
        writer.append(mBody).flush();

    }

}
