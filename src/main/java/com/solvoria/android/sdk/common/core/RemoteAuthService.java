/*
 * Gives other apps a bound AIDL stub for ticket storage, and checks each caller with the server
 * before touching the local ticket database. Each public stub method reaches enforcePermission
 * with Binder.getCallingUid(), directly or through getTicket or removeTicket. That check finds the
 * caller's package and hashes its first signing certificate. It then blocks while a worker thread
 * asks the server whether that package and hash belong to the given client id. Only on VERIFY_OK
 * does a method read or write SsoTicketDao or TicketDao. Each reply is a new map holding the
 * status under "status" and, for reads, the ticket under "ticket".
 */
package com.solvoria.android.sdk.common.core;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.HttpHeader;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.ApiRequest;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.RequestPlain;
import com.solvoria.android.sdk.common.util.AmLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 複数アプリ間でaidlを用いてチケットの保存・取得・削除を行うサービス.<br/>
 * 呼び出し元アプリの署名をサーバーで検証してから処理を行う.
 */
public class RemoteAuthService extends Service {

	private static final String TAG = RemoteAuthService.class.getSimpleName();

	/**
	 * SsoTicketClient.verifyStatus turns VERIFY_NG into SecurityException and any other non-OK
	 * value into SolvoriaException.
	 */
	public static final int VERIFY_OK = 0;
	public static final int VERIFY_NG = 1;
	public static final int VERIFY_ERROR = -1;

	public static final String VERIFY_STATUS_KEY = "status";
	public static final String TICKET_KEY = "ticket";

	private IRemoteAuthService.Stub remoteAuthServiceStub = new IRemoteAuthService.Stub() {

		// Written by the verification worker thread and read by the binder thread once the latch
		// opens. The lock lets only one verification run at a time, so concurrent callers do not
		// read each other's result.
		private int result = VERIFY_NG;
		private Object lock = new Object();

		@Override
		public Map setSsoTicket(String clientId, String ticketStr)
				throws RemoteException {
			AmLog.d(TAG, "call setSsoTicketrf");
			int permissionResult = enforcePermission(clientId, Binder.getCallingUid());
			if (permissionResult != VERIFY_OK) {
				return createRetMap(permissionResult);
			}
			// An empty ticket passes verification and reports VERIFY_OK without writing, so the
			// stored SSO ticket stays as it was.
			if (TextUtils.isEmpty(ticketStr)) {
				return createRetMap(VERIFY_OK);
			}
			SsoTicketDao dao = new SsoTicketDao(getApplicationContext());
			dao.saveTicket(ticketStr);
			return createRetMap(VERIFY_OK);
		}

		@Override
		public Map getSsoTicket(String clientId) throws RemoteException {
			AmLog.d(TAG, "call getSsoTicket");
			int permissionResult = enforcePermission(clientId,  Binder.getCallingUid());
			if (permissionResult != VERIFY_OK) {
				return createRetMap(permissionResult);
			}
			SsoTicketDao dao = new SsoTicketDao(getApplicationContext());
			Map ret = createRetMap(VERIFY_OK);
			// Returns the text exactly as setSsoTicket stored it, or "" when none exists;
			// SsoTicketConnection decrypts it on the client side.
			ret.put(TICKET_KEY, dao.getTicket());
			return ret;
		}

		@Override
		public Map getCurrentTicket(String clientId) throws RemoteException {
			AmLog.d(TAG, "call getCurrentTicket");
			// The login id comes from this service process's own OAuth state, not from the caller.
			// getTicket still sees the caller's uid, because the call stays on the same binder
			// thread.
			return getTicket(clientId, getLoginUserId());
		}

		@Override
		public Map setTicket(String clientId, String loginId,
				String ticketStr) throws RemoteException {
			AmLog.d(TAG, "call setTicketrf");
			int permissionResult = enforcePermission(clientId, Binder.getCallingUid());
			if (permissionResult != VERIFY_OK) {
				return createRetMap(permissionResult);
			}
			// A missing login id or ticket still reports VERIFY_OK but stores nothing.
			if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(ticketStr)) {
				return createRetMap(VERIFY_OK);
			}
			TicketDao dao = new TicketDao(getApplicationContext());
			dao.saveTicket(loginId, ticketStr);
			return createRetMap(VERIFY_OK);
		}

		@Override
		public Map getTicket(String clientId, String loginId)
				throws RemoteException {
			AmLog.d(TAG, "call getTicket");
			int permissionResult = enforcePermission(clientId, Binder.getCallingUid());
			if (permissionResult != VERIFY_OK) {
				return createRetMap(permissionResult);
			}
			TicketDao dao = new TicketDao(getApplicationContext());
			Map ret = createRetMap(VERIFY_OK);
			ret.put(TICKET_KEY, dao.getTicket(loginId));
			return ret;
		}

		@Override
		public Map removeTicket(String clientId, String loginId)
				throws RemoteException {
			AmLog.d(TAG, "removeTicket");
			int permissionResult = enforcePermission(clientId, Binder.getCallingUid());
			if (permissionResult != VERIFY_OK) {
				return createRetMap(permissionResult);
			}
			if (TextUtils.isEmpty(loginId)) {
				return createRetMap(VERIFY_OK);
			}
			TicketDao dao = new TicketDao(getApplicationContext());
			dao.removeTicket(loginId);
			return createRetMap(VERIFY_OK);
		}

		@Override
		public Map removeCurrentTicket(String clientId) throws RemoteException {
			AmLog.d(TAG, "call removeCurrentTicket");
			return removeTicket(clientId, getLoginUserId());
		}

		private Map createRetMap(String key, Object value) {
			Map ret = new HashMap();
			ret.put(key, value);
			return ret;
		}

		private Map createRetMap(int status) {
			return createRetMap(VERIFY_STATUS_KEY, Integer.valueOf(status));
		}

		// Returns VERIFY_ERROR for an empty client id, a uid with no package name, a name
		// getPackageInfo cannot find, or no signatures; otherwise it returns the server's verdict.
		// The uid is passed in because Binder.getCallingUid() on the worker thread would report
		// this process, not the caller.
		private int enforcePermission(String clientId, int callingUid) throws RemoteException {

			AmLog.d(TAG, "enforcePermission clientId : %s", clientId);

			if (TextUtils.isEmpty(clientId)) {
				return VERIFY_ERROR;
			}

			PackageManager pm = getApplicationContext().getPackageManager();
			String packageName = pm.getNameForUid(callingUid);

			AmLog.d(TAG, "enforcePermission packageName : %s", packageName);

			if (TextUtils.isEmpty(packageName)) {
				return VERIFY_ERROR;
			}

			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			} catch (PackageManager.NameNotFoundException e) {
				AmLog.d(TAG, "enforcePermission packageInfo: null", e);
				return VERIFY_ERROR;
			}

			Signature[] sigs = packageInfo.signatures;
			if (sigs != null && sigs.length >= 1) {
				MessageDigest md;
				try {
					md = MessageDigest.getInstance("SHA1");
				} catch (Exception e) {
					return VERIFY_ERROR;
				}
				// Only the first signature is hashed. SHA-1 gives 20 bytes, which Base64 without
				// line breaks turns into a 28-character string, sent as the signature parameter.
				md.update(sigs[0].toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
				AmLog.d(TAG, "enforcePermission call app packageName : %s", packageName);
				AmLog.d(TAG, "enforcePermission call app clientId: %s", clientId);
				AmLog.d(TAG, "KeyHash : %s", keyHash);
				synchronized (lock) {
					// 通信を別スレッドで実行し、検証結果が出るまで待機する
					final CountDownLatch mLatch = new CountDownLatch(1);
					final String appClientId = clientId;
					final String appPackageName = packageName;
					final String appKeyHash = keyHash;
					new Thread(new Runnable() {
						@Override
						public void run() {
							result = validateApplication(appClientId, appPackageName, appKeyHash);
							mLatch.countDown();
						}
					}).start();

					try {
						// The binder thread waits here until the worker counts the latch down, so
						// the IPC call lasts as long as the server request.
						mLatch.await();
					} catch (InterruptedException e) {
					}
					return result;
				}
			}

			AmLog.d(TAG, "enforcePermission signatures: null");
			return VERIFY_ERROR;
		}

		// Builds the verify URL with the URL-encoded client id as its last segment, so "my app"
		// becomes "my+app", and sends the package name and key hash as parameters. A body of
		// "true", ignoring case, gives VERIFY_OK; any other or null body gives VERIFY_NG; an
		// HttpRequestException gives VERIFY_ERROR.
		private int validateApplication(String clientId, String packageName, String keyHash) {
			StringBuilder endpoint = new StringBuilder();
			endpoint.append(Constants.FRONTEND_SERVER_URL);
			endpoint.append("api/native/application/verify/");

			String clientIdStr = "";
			try {
				clientIdStr = URLEncoder.encode(clientId, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}

			endpoint.append(clientIdStr);
			RequestPlain apiRequest = ApiRequest.build(endpoint.toString()).header("User-Agent", HttpHeader.getValueUserAgent())
					.parameter("identifier", packageName).parameter("signature", keyHash).create();
			String result = null;
			try {
				result = (String) ApiExecutor.get(apiRequest).executeSync().getObject();
			} catch (HttpRequestException e) {
				AmLog.d(TAG, "validateApplication error ", e);
				return VERIFY_ERROR;
			}

			AmLog.d(TAG, "validateApplication result : %s", result);
			boolean bool = Boolean.valueOf(result).booleanValue();
			return bool ? VERIFY_OK : VERIFY_NG;
		}

		// Adds to the status map one entry per stored login id, mapped to its ticket.
		private Map getAllTicket(String clientId) throws RemoteException {
			int permissionResult = enforcePermission(clientId, Binder.getCallingUid());
			if (permissionResult != VERIFY_OK) {
				return createRetMap(permissionResult);
			}
			Map ret = createRetMap(VERIFY_OK);
			TicketDao loginIdsDao = new TicketDao(getApplicationContext());
			ret.putAll(loginIdsDao.getAllTickets());
			return ret;
		}

		private String getLoginUserId() {
			return Solvoria.oAuth().getLoginUserId();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AmLog.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		AmLog.d(TAG, "onDestory");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		AmLog.d(TAG, "onBind");
		// SsoTicketClient.bindRemoteService sets exactly this action; any other intent gets null
		// and no binder.
		if (IRemoteAuthService.class.getName().equals(intent.getAction())) {
			return remoteAuthServiceStub;
		}
		return null;
	}

	/**
	 * Key variant C is the key that AesCrypt's overloads without a key parameter use.
	 */
	final static byte[] cipherKeyMain = CryptKeys.getKeyVariantC();
	final static byte[] cipherKeyA = CryptKeys.getKeyVariantA();
	final static byte[] cipherKeyB = CryptKeys.getKeyVariantB();
}
