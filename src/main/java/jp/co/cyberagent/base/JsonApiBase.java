package jp.co.cyberagent.base;

import android.text.TextUtils;

import com.squareup.okhttp.Request;

import jp.co.cyberagent.base.api.BaseApi2;

public abstract class JsonApiBase extends BaseApi2 {

    protected static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";

    protected abstract String baseUrl(Base.Environment environment);

    @Override
    public String baseUrl() {
        // The environment is read on every call, so switching it changes the host of later
        // requests.
        return baseUrl(Base.to().getEnvironment());
    }

    @Override
    protected Request.Builder newRequest(String path) {
        String userAgent = Base.to().mSettings.mUserAgent;

        // The header is added only when a user agent is configured; otherwise the request
        // builder's default stays.
        if (TextUtils.isEmpty(userAgent)) {
            return super.newRequest(path);
        } else {
            return super.newRequest(path).addHeader("User-Agent", userAgent);
        }
    }
}
