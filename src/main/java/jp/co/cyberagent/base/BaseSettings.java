/*
 * Keeps the debug flag and environment, which are fixed at construction, plus plugin references
 * and user-agent and advertising strings that Base and others fill in later. Each getter reads a
 * plugin field into a local once and returns null when no such plugin is set. Callers such as
 * ActionLogBuilder and AdCross therefore receive null ids whenever the plugin is absent or reports
 * none.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import jp.co.cyberagent.base.plugin.AmebaAuthInterface;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;
import jp.co.cyberagent.base.plugin.ParrotInterface;

/**
 * Settingsを保持するクラスです。
 */
public class BaseSettings {
    final boolean mIsDebug;

    @NonNull
    final Base.Environment mEnvironment;

    @Nullable
    DekaAuthInterface mDekaAuth;

    @Nullable
    AmebaAuthInterface mMelvozaAuth;

    @Nullable
    ParrotInterface mParrot;

    @NonNull
    String mUserAgent;

    @Nullable
    String mAppUserAgent;

    @Nullable
    String mAdvertisingId;

    BaseSettings(boolean isDebug,
                 @NonNull Base.Environment environment) {
        mIsDebug = isDebug;
        mEnvironment = environment;
    }

    /**
     * Prints only the debug flag, environment and user agent; no user or device ids appear.
     */
    @Override
    public String toString() {
        return new StringBuilder(300)
            .append("BaseSettings").append(":{")
            .append("isDebug=").append(mIsDebug)
            .append(", ")
            .append("environment=").append(mEnvironment)
            .append(", ")
            .append("userAgent=").append(mUserAgent)
            .append("}")
            .toString();
    }

    @Nullable
    public String getLoginDekaUserId() {
        // The local copy keeps the null check and the call on the same reference even if the field
        // is reassigned meanwhile.
        DekaAuthInterface dekaAuth = mDekaAuth;
        return dekaAuth == null ? null : dekaAuth.getLoginUserId();
    }

    @Nullable
    public String getLoginMelvozaId() {
        AmebaAuthInterface melvozaAuth = mMelvozaAuth;
        return melvozaAuth == null ? null : melvozaAuth.getLoginMelvozaId();
    }

    @Nullable
    public String getParrotAppId() {
        ParrotInterface parrot = mParrot;
        return parrot == null ? null : parrot.getAppId();
    }

    @Nullable
    public String getParrotDeviceId() {
        ParrotInterface parrot = mParrot;
        return parrot == null ? null : parrot.getDeviceId();
    }
}
