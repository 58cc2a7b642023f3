/*
 * Runs Base startup in two phases, plus teardown. initialize prepares cookie sync, reads the
 * WebView's default user agent, starts local address monitoring and calls create on each plugin.
 * It then asks the executor to schedule startAll. startAll builds the final user agent from the
 * stored default, reads the advertising id and starts every plugin, with InitCallback attached to
 * the combined result. finish stops the address monitoring.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.util.VersionUtil;

final class BaseInitializer
{
    static final String TAG = "t";

    public static void initialize(Base base, BaseExecutor executor)
    {
        Context context = base.getContext();

        syncCookies(context);
        // Stores the raw WebView agent; startAll later overwrites mUserAgent by appending to this
        // value, so this step must run first.
        base.mSettings.mUserAgent = readUserAgent(context);

        LocalAddressResolver.startMonitoring(context);

        for (Map.Entry<Class<? extends Plugin>, Plugin> elem : base.mPlugins.entrySet()) {
            Plugin plugin = elem.getValue();
            if (plugin != null) {
                plugin.create(context, base);
            }
        }

        // Plugin start is handed to the executor only after this loop, so every plugin's create
        // has run before any start.
        executor.shutdown(base);
    }

    public static void startAll(Base base) {
        Context context = base.getContext();
        BaseSettings settings = base.mSettings;
        settings.mUserAgent = buildUserAgent(base.getContext(), settings);
        settings.mAdvertisingId = AdvertisingIdHelper.getAdvertisingId(context);

        List<Async<Void, AsyncException>> tasks = new ArrayList<>();
        for (Map.Entry<Class<? extends Plugin>, Plugin> elem : base.mPlugins.entrySet()) {
            Plugin plugin = elem.getValue();
            if (plugin != null) {
                tasks.add(plugin.start(context, base));
            }
        }

        // Every non-null plugin's start task is combined, and InitCallback reports the joint
        // outcome to Base.
        Async.all(tasks).done(new InitCallback(base));
    }

    public static void finish()
    {
        LocalAddressResolver.stopMonitoring();
    }

    private static void syncCookies(Context context)
    {
        // From Lollipop on, no CookieSyncManager instance is created; earlier releases need
        // createInstance before cookie syncing can be used.
        if (VersionUtil.isLollipopOrLater()) {
            return;
        }
        CookieSyncManager.createInstance(context);
    }

    private static String readUserAgent(Context context)
    {
        // A throwaway WebView is built only to read its default agent string and is destroyed
        // right after.
        WebView webView = new WebView(context);
        String ua = webView.getSettings().getUserAgentString();
        webView.destroy();

        return ua;
    }

    private static String buildUserAgent(Context context, BaseSettings settings)
    {
        // Example: default agent W, app agent A, app id P and version 2.0 give "W A CaBase/1.0
        // (1.1.20;P;2.0)"; an empty app agent drops " A", and a null id or version leaves that
        // slot empty.
        StringBuilder ua = new StringBuilder(300);
        ua.append(settings.mUserAgent);
        if (!TextUtils.isEmpty(settings.mAppUserAgent)) {
            ua.append(' ');
            ua.append(settings.mAppUserAgent);
        }

        String parrotAppId = settings.getParrotAppId();
        String appVersionName = VersionUtil.getAppVersionName(context);
        ua.append(" CaBase/1.0");
        ua.append(" (");
        ua.append("1.1.20");
        ua.append(';');
        ua.append(parrotAppId == null ? "" : parrotAppId);
        ua.append(';');
        ua.append(appVersionName == null ? "" : appVersionName);
        ua.append(')');

        return ua.toString();
    }

    private BaseInitializer() { }
}
