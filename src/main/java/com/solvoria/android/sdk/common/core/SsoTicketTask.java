package com.solvoria.android.sdk.common.core;

import com.solvoria.android.sdk.common.SsoTicketManager;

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
    client.bindRemoteService(conn);
  }
}
