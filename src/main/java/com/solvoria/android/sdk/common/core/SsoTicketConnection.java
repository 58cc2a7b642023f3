/*
 * Carries out the fetch started by SsoTicketTask: once bound, it asks the service for the SSO
 * ticket under the client's userId and checks the status before reading the ticket. It then
 * decrypts the ticket for the callback and unbinds whether the call succeeded or failed.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvoria.android.sdk.common.util.AmLog;

import java.util.Map;

class SsoTicketConnection implements ServiceConnection {
  final SsoTicketTask task;

  SsoTicketConnection(SsoTicketTask task) {
    this.task = task;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    IRemoteAuthService authService = IRemoteAuthService.Stub.asInterface(service);
    AmLog.d("d", "connected RemoteAuthService");
    try {
      Map ret = authService.getSsoTicket(task.client.userId);
      // verifyStatus throws on a failed check, so an unverified reply never reaches decryption.
      task.client.verifyStatus(ret);
      Object obj = ret.get("ticket");
      task.callback.onSuccess(task.client.decryptTicket(obj));
    } catch (Exception e) {
      task.callback.onFailure(e);
    } finally {
      task.client.unbindConnection(this);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    AmLog.d("d", "disconnected RemoteAuthService");
  }
}
