/*
 * Opens a URL in a Custom Tab and reports, once per launch, how the tab ended. launch binds the
 * Custom Tabs service of the com.android.chrome package. Once connected, it opens the tab with a
 * session whose callback tracks whether the tab is hidden, and registers activity lifecycle
 * callbacks on the application. The host activity resuming after the tab was hidden counts as a
 * normal close. Its destruction, a service disconnect, or an unavailable host at connect time
 * count as automatic closes, and a failed bind is an open failure. Every report also unregisters
 * the callbacks and unbinds the service.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import com.solvoria.android.sdk.common.util.BrowserUtils;

import java.lang.ref.WeakReference;

final class CustomTabsLauncher {
    /**
     * Held weakly so a pending launch does not keep a finished activity alive; binding and
     * lifecycle callbacks go through the application instead.
     */
    private final WeakReference<Activity> activityRef;
    private CustomTabsServiceConnection serviceConnection;
    private CustomTabsCallback tabsCallback;
    /**
     * Set by TAB_HIDDEN and cleared by TAB_SHOWN; a resume of the host counts as a close only
     * while this is true.
     */
    private boolean tabHidden;
    private TabCloseListener listener;
    /**
     * Ensures the listener fires at most once per launch; launch resets it.
     */
    private boolean callbackNotified;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private final Application application;

    public CustomTabsLauncher(Activity activity) {
        application = activity.getApplication();
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Custom Tabsサービスをunbindします
     */
    private void unbindService() {
        // Nulling the fields makes repeated release calls do nothing and lets a later launch bind
        // again.
        if (serviceConnection != null) {
            application.unbindService(serviceConnection);
            serviceConnection = null;
            tabsCallback = null;
        }
    }

    private void unregisterLifecycle() {
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * Custom Tabsサービスとの接続を作成します
     * @param url 接続後に開くURL
     * @return サービス接続
     */
    private CustomTabsServiceConnection createServiceConnection(final String url) {
        return new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                tabsCallback = createTabsCallback();
                Activity activity = activityRef.get();
                // When the activity is no longer available, no tab is opened and the launch ends
                // as AutoClosed.
                if (BrowserUtils.isActivityAvailable(activity)) {
                    CustomTabsSession session = customTabsClient.newSession(tabsCallback);
                    launchCustomTab(activity, url, session);
                } else {
                    notifyClosed(CloseReason.AutoClosed);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // 切断された場合は自動クローズとして通知します
                notifyClosed(CloseReason.AutoClosed);
            }
        };
    }

    /**
     * Custom Tabsの起動
     */
    public void launch(String url) {
        // Reset before binding so that a launcher reused after a previous close can report again.
        callbackNotified = false;
        bindService(url);
    }

    public void release() {
        unregisterLifecycle();
        unbindService();
    }

    private CustomTabsCallback createTabsCallback() {
        // Each new callback starts from the shown state, so a value left over from an earlier tab
        // cannot trigger a close.
        tabHidden = false;
        return new CustomTabsCallback() {

            @Override
            public void onNavigationEvent(int navigationEvent, Bundle extras) {
                if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) {
                    tabHidden = true;
                } else if (navigationEvent == CustomTabsCallback.TAB_SHOWN) {
                    tabHidden = false;
                }
            }

        };
    }

    private void registerLifecycle() {
        lifecycleCallbacks = createLifecycleCallbacks();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void setListener(TabCloseListener listener) {
        this.listener = listener;
    }

    private void notifyClosed(CloseReason closeReason) {
        // release runs whether or not the listener is called, so every close path also tears down
        // the binding and the callbacks.
        if (listener != null && !callbackNotified) {
            listener.onTabClosed(this, closeReason);
            callbackNotified = true;
        }
        release();
    }

    /**
     * Custom Tabsを起動します
     */
    private void launchCustomTab(Activity activity, String url, CustomTabsSession customTabsSession) {
        // Registered before the tab starts so that the host's resume after the user leaves the tab
        // is not missed.
        registerLifecycle();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(customTabsSession);
        CustomTabsIntent customTabsIntent = builder.build();
        // Below KitKat, the intent is pinned to the com.android.chrome package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            customTabsIntent.intent.setPackage("com.android.chrome");
        }
        // NO_HISTORY keeps the tab activity out of the back stack once the user leaves it.
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.launchUrl(activity, Uri.parse(url));
    }

    private void bindService(String url) {
        // A launch while a connection already exists binds nothing new; it only resets the
        // notified flag.
        if (serviceConnection == null) {
            serviceConnection = createServiceConnection(url);
            // false means the service could not be bound, which is reported as OpenFailure.
            boolean result = CustomTabsClient.bindCustomTabsService(application, "com.android.chrome", serviceConnection);
            if (!result) {
                // サービスの取得に失敗しました
                notifyClosed(CloseReason.OpenFailure);
            }
        }
    }

    private Application.ActivityLifecycleCallbacks createLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resumeは自動クローズの通知ではなく正常終了の完了通知
                if (activity.equals(activityRef.get())) {
                    if (tabHidden) {
                        notifyClosed(CloseReason.Closed);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destruction of the host ends the launch as AutoClosed, even if the tab is still
                // open.
                if (activity.equals(activityRef.get())) {
                    // Activityが破棄された場合
                    notifyClosed(CloseReason.AutoClosed);
                }
            }
        };
    }

    public interface TabCloseListener {

        /**
         * CustomTabが終了したことを通知します
         * @param launcher 通知元
         * @param reason 終了理由
         */
        void onTabClosed(CustomTabsLauncher launcher, CloseReason reason);
    }

    public enum CloseReason {
        /**
         * 起動に失敗しました
         */
        OpenFailure,
        /**
         * 自動クローズしました
         */
        AutoClosed,
        /**
         * 正常に終了しました
         */
        Closed;
    }
}
