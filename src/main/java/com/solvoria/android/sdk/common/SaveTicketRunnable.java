/*
 * Writes an SSO ticket into cookies off the main thread, then posts SaveTicketCallbackRunnable to
 * the main looper so the callback's onSuccess runs there.
 */
package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

class SaveTicketRunnable implements Runnable {

    final String ticket;
    final SsoTicketManager.TicketCallback callback;
    final SsoTicketManager manager;

    SaveTicketRunnable(SsoTicketManager ssoTicketManager, String ticket, SsoTicketManager.TicketCallback callback) {
        this.manager = ssoTicketManager;
        this.ticket = ticket;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Cookies are reset before the ticket is set, and onFailure is never called from here.
        CookieHelper.resetCookies(manager.appContext);
        CookieHelper.setAuthTicket(manager.appContext, ticket);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        final SaveTicketCallbackRunnable runnable = new SaveTicketCallbackRunnable(this);
        mainHandler.post(runnable);
    }
}
