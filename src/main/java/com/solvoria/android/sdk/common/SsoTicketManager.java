/*
 * Manages an SSO ticket whose storage depends on an official app. Saving and reading are gated by
 * OfficialAppChecker. When that app is missing, the callback fails at once; when the running app
 * is the official app itself, the local SsoTicketClient is used synchronously; otherwise the
 * client's asynchronous methods are used. Separate helpers fetch a fresh ticket from the server
 * and save it, or write and clear the ticket in cookies on a background thread and post their
 * callbacks to the main thread.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.core.SsoTicketClient;
import com.solvoria.android.sdk.common.core.SsoTicketEntity;
import com.solvoria.android.sdk.common.exception.MelvozaOfficialNotInstalledException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

public class SsoTicketManager {

    private static final String LOG_TAG = "b0";
    private SsoTicketClient ticketStore;
    /**
     * Package-private so SaveTicketRunnable can reach the cookies through it.
     */
    final Context appContext;
    private Solvoria solvoria;

    public SsoTicketManager(Context context, Solvoria solvoria) {
        this.appContext = context.getApplicationContext();
        this.solvoria = solvoria;
        this.ticketStore = new SsoTicketClient(context, solvoria.getClientId());
    }

    public interface TicketCallback {

        void onSuccess(String ticket);

        void onFailure(Exception exception);
    }

    String getStoredTicket() {
        return ticketStore.getSsoTicket();
    }

    boolean hasStoredTicket() {
        // Null and empty tickets both count as missing.
        return !TextUtils.isEmpty(getStoredTicket());
    }

    void clearStoredTicket() {
        ticketStore.removeSsoTicket();
    }

    void fetchAndSaveRemoteTicket() {
        // Errors and empty responses are only logged or dropped, and the caller gets no result.
        Solvoria.internalApi().getTicket(solvoria, new AsyncResponseListener<SsoTicketEntity>() {
            @Override
            public void onSuccess(SsoTicketEntity data, Response rawResponse) {
                // A null body or an empty ticket stops here with nothing saved.
                if (data == null || TextUtils.isEmpty(data.getTicket())) {
                    return;
                }
                AmLog.d(LOG_TAG, "saveRemoteSsoTicket ticket received");
                saveTicket(data.getTicket(), new TicketCallback() {
                    @Override
                    public void onSuccess(String response) {
                        AmLog.d(LOG_TAG, "saveRemoteSSoTicket success. response : %s", response);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        AmLog.d(LOG_TAG, "saveRemoteSSoTicket failure.", exception);
                    }
                });
            }

            @Override
            public void onFailure(HttpRequestException e) {
                AmLog.d(LOG_TAG, "saveRemoteSSoTicket : failed get new ticket", e);
            }
        });
    }

    void saveTicketAsync(String ticket, TicketCallback callback) {
        // Each call starts a new thread, which writes cookies rather than the ticket store.
        new Thread(new SaveTicketRunnable(this, ticket, callback)).start();
    }

    /**
     * Fails with MelvozaOfficialNotInstalledException when the official app check fails. If this app
     * is itself the signed official app, it saves synchronously and passes null to onSuccess.
     * Otherwise the store saves asynchronously.
     */
    public void saveTicket(String ticket, TicketCallback callback) {
        if (!OfficialAppChecker.isOfficialInstalled(appContext)) {
            // On this path and the signed-app path, the callback runs on the calling thread before
            // saveTicket returns.
            callback.onFailure(new MelvozaOfficialNotInstalledException());
        } else {
            if (OfficialAppChecker.isOfficialAppSigned(appContext)) {
                ticketStore.saveSsoTicket(ticket);
                callback.onSuccess(null);
            } else {
                ticketStore.setSsoTicketAsync(ticket, callback);
            }
        }
    }

    void removeTicketAsync(final TicketCallback callback) {
        // Cookies are cleared and then refreshed on a new thread; the callback always gets an
        // empty string on the main thread, and there is no failure path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AmLog.d(LOG_TAG, "removeTicketInCookie");
                CookieHelper.clearAllCookies(appContext);
                CookieHelper.refreshCookies(appContext);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess("");
                    }
                });
            }
        }).start();
    }

    void getTicketAsync(TicketCallback callback) {
        if (!OfficialAppChecker.isOfficialInstalled(appContext)) {
            callback.onFailure(new MelvozaOfficialNotInstalledException());
        } else {
            if (OfficialAppChecker.isOfficialAppSigned(appContext)) {
                // Returns the locally stored ticket synchronously, which may be null or empty.
                callback.onSuccess(ticketStore.getSsoTicket());
            } else {
                // Otherwise the ticket client fetches the ticket asynchronously and reports to the
                // same callback.
                ticketStore.fetchSsoTicketAsync(callback);
            }
        }
    }
}
