package jp.co.cyberagent.base;

import android.text.TextUtils;

import com.squareup.okhttp.Request;

import java.util.ResourceBundle;

import jp.co.cyberagent.base.api.BaseApi2;

public abstract class JsonApiBase extends BaseApi2 {

    protected static final String CONTENT_TYPE_JSON = "application/json;charset=utf-8";

    /**
     * The optional SERVER_URL of the cabase resource bundle: when set, Parrot and Mine calls go to
     * that server (paths parrot/ and mine) instead of the environment's hosts.
     */
    protected static final String SERVER_URL = ResourceBundle.getBundle("cabase").containsKey("SERVER_URL")
            ? ResourceBundle.getBundle("cabase").getString("SERVER_URL") : null;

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
