/*
 * Runnable for SsoTicketClient.fetchSsoTicketAsync; it binds the remote service on a background
 * thread and leaves the fetch to an SsoTicketConnection built around this task's client and
 * callback.
 */
package com.solvoria.android.sdk.common.core;

import android.os.Handler;
import android.os.Looper;

import com.solvoria.android.sdk.common.SsoTicketManager;
import com.solvoria.android.sdk.common.exception.SolvoriaException;

class SsoTicketTask implements Runnable {
  final SsoTicketClient client;
  final SsoTicketManager.TicketCallback callback;

  SsoTicketTask(SsoTicketClient client, SsoTicketManager.TicketCallback callback) {
    this.client = client;
    this.callback = callback;
  }

  @Override
  public void run() {
    SsoTicketConnection conn = new SsoTicketConnection(this);
    // After a successful bind nothing more happens here; the connection reports through the
    // callback later.
    if (!client.bindRemoteService(conn)) {
      // The caller's callback touches views, so it runs on the main thread, as the connection's does.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          callback.onFailure(new SolvoriaException("SSO bind RemoteAuthService failure."));
        }
      });
    }
  }
}
