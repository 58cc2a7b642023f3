/*
 * Reads and writes the SSO ticket either directly in the local ticket database or through
 * RemoteAuthService. Tickets are stored as AES hex text from AesCrypt and decrypted when read. The
 * async paths bind the service from a new thread and call it when the connection arrives. They
 * then check the returned status with verifyStatus, report through TicketCallback, and unbind.
 * userId is what the service receives as the client id.
 */
package com.solvoria.android.sdk.common.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.SsoTicketManager;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.IntentUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * sso accessor.
 */
public class SsoTicketClient {

	static final String TAG = "d";

	final String userId;
	private final Context appContext;

	public SsoTicketClient(Context context, String userId) {
		appContext = context.getApplicationContext();
		this.userId = userId;
	}

	public void removeSsoTicket() {
		AmLog.d(TAG, "removeSsoTicket");
		new SsoTicketDao(appContext).deleteAll();
	}

	/**
	 * Yields "" when no ticket is stored or decryption fails; the failure is logged, not thrown.
	 */
	public String getSsoTicket() {
		SsoTicketDao dao = new SsoTicketDao(appContext);
		try {
			String ticket = dao.getTicket();
			if (!TextUtils.isEmpty(ticket)) {
				return AesCrypt.decryptString(ticket);
			}
			AmLog.d(TAG, "getSsoTciket skip. ticket is blank or null.");
		} catch (Exception e) {
			AmLog.e(TAG, "getSsoTicket　decrypt failure(ignore).", e);
		}
		return "";
	}

	public void saveSsoTicket(String ticketStr) {
		try {
			ticketStr = AesCrypt.encryptString(ticketStr);
		} catch (CryptException e) {
		}
		new SsoTicketDao(appContext).saveTicket(ticketStr);
	}

	final void unbindConnection(ServiceConnection conn) {
		appContext.unbindService(conn);
	}

	public void setSsoTicketAsync(final String ticket, final SsoTicketManager.TicketCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServiceConnection conn = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						IRemoteAuthService authService = IRemoteAuthService.Stub
								.asInterface(service);
						AmLog.d(TAG, "connected RemoteAuthService");
						// ServiceConnection callbacks arrive on the main thread, so the callback
						// runs there. When binding fails below, onFailure runs on this worker
						// thread instead. The finally block unbinds after success or failure
						// alike.
						try {
							String ticketStr = AesCrypt.encryptString(ticket);
							verifyStatus(authService.setSsoTicket(userId, ticketStr));
							callback.onSuccess(null);
						} catch (Exception e) {
							callback.onFailure(e);
						} finally {
							unbindConnection(this);
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						AmLog.d(TAG, "disconnected RemoteAuthService");
					}
				};
				if (!bindRemoteService(conn)) {
					callback.onFailure(new SolvoriaException("SSO bind RemoteAuthService failure."));
				}
			}
		}).start();
	}

	public void fetchSsoTicketAsync(SsoTicketManager.TicketCallback callback) {
		new Thread(new SsoTicketTask(this, callback)).start();
	}

	/**
	 * Returns false when no explicit service intent can be built. The action must match what
	 * RemoteAuthService.onBind checks, or that method returns no binder.
	 */
	boolean bindRemoteService(ServiceConnection conn) {
		AmLog.d(TAG, "bindRemoteService");
		Intent intent = IntentUtil.getExplicitServiceIntent(appContext,
				IRemoteAuthService.class.getName());
		if (intent == null) {
			return false;
		}
		intent.setAction(IRemoteAuthService.class.getName());
		return appContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * VERIFY_OK returns normally, VERIFY_NG throws SecurityException, and anything else, such as
	 * VERIFY_ERROR, throws SolvoriaException. A map without a status unboxes null and throws
	 * NullPointerException.
	 */
	void verifyStatus(Map ret) throws SecurityException, SolvoriaException {
		Integer status = (Integer) ret.get(RemoteAuthService.VERIFY_STATUS_KEY);
		AmLog.d(TAG, "verifyStatus : %s", status);
		switch (status.intValue()) {
		case RemoteAuthService.VERIFY_OK:
			break;
		case RemoteAuthService.VERIFY_NG:
			throw new SecurityException();
		default:
			throw new SolvoriaException("SSO login. server request error.");
		}
	}

	/**
	 * Expects the ticket as a String, so any other type throws ClassCastException; null or empty
	 * gives "".
	 */
	String decryptTicket(Object obj) throws InvalidKeyException,
			NoSuchPaddingException, NoSuchAlgorithmException,
			IllegalStateException, IllegalBlockSizeException,
			BadPaddingException, UnsupportedEncodingException {
		String ret = "";
		String ticket = (String) obj;
		if (!TextUtils.isEmpty(ticket)) {
			return AesCrypt.decryptString(ticket);
		}
		return ret;
	}
}
