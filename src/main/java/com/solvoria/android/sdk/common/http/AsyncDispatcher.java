/*
 * Runs HttpExecutor instances on the AbstractDispatcher pool, optionally with a timeout after
 * which an unfinished executor is cancelled. While observation is active, a broadcast receiver
 * reports connectivity changes, and the pool is resized to 4 threads on Wi-Fi, WiMAX or Ethernet
 * and to 3 otherwise.
 */
package com.solvoria.android.sdk.common.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Future;

/**
 * HTTPリクエストを発行するクラス.
 */
class AsyncDispatcher extends AbstractDispatcher {

	private static boolean hasPermission(final Context context, final String permissionId) {
		return context.checkCallingOrSelfPermission(permissionId) == PackageManager.PERMISSION_GRANTED;
	}
	
	private NetworkBroadcastReceiver mNetworkBroadcastReceiver;
	
	/**
	 * The timeout travels as arg1 and becomes the delay in milliseconds before onTimeoutTask
	 * checks the executor; the timeout argument of onTimeoutTask then receives 0.
	 */
	public void execute(HttpExecutor<?> executor, int timeout) {
		//タイムアウトありのハンドラーに登録を行う
		sendMessageWithTimeout(executor, timeout);
	}

	@Override
	void onExecuteTask(Object param, int arg2) {
		HttpExecutor<?> executor = (HttpExecutor<?>) param;
		executor.dispatch();
	}

	/**
	 * ネットワーク状態監視を受け取ってスレッド数を変更する
	 * 
	 * @param info 実行時の通信状態
	 */
	void onNetworkStateChanged(NetworkInfo info) {
		// No active network gives 3 threads, the same as any other link type; for example, mobile
		// data gives 3 and Wi-Fi gives 4.
		if (info == null || !info.isConnectedOrConnecting()) {
			setThreadPoolSize(3);
		} else {
			int type = info.getType();
			switch (type) {
				case ConnectivityManager.TYPE_WIFI:
				case 6: // WIMAX
				case 9: // ETHERNET
					setThreadPoolSize(4);
					break;
				default:
					setThreadPoolSize(3);
			}
		}
	}

	@Override
	void onTimeoutTask(Future<?> future, Object param, int timeout) {
		//まだ通信を終了していない場合タイムアウトしたとして処理する
		if (!future.isDone()) {
			HttpExecutor<?> executor = (HttpExecutor<?>) param;
			executor.cancel();
			// The executor is told to cancel, and the pool thread running it is interrupted.
			future.cancel(true);
		}
	}

	/**
	 * ネットワーク状態の監視を開始する
	 * (ACCESS_NETWORK_STATE が必要)
	 * 
	 * @param context コンテキスト
	 */
	public void startObserveNetworkState(Context context) {
		// Without the permission no receiver is registered, so the pool keeps its constructed size
		// and stopObserveNetworkState does nothing.
		if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
			return;
		}
		mNetworkBroadcastReceiver = new NetworkBroadcastReceiver(context.getApplicationContext(), this);
		mNetworkBroadcastReceiver.register();
	}

	/**
	 * ネットワーク状態の監視を終了する
	 * 
	 * @param context コンテキスト
	 */
	public void stopObserveNetworkState(Context context) {
		if (mNetworkBroadcastReceiver != null) {
			// Unregistering goes through the context the receiver was registered with; clearing
			// the field makes a second stop call a no-op instead of unregistering twice.
			mNetworkBroadcastReceiver.unregister();
			mNetworkBroadcastReceiver = null;
		}
	}
	

	/**
	 * No delayed check is posted, so the executor runs until it finishes or cancel is called.
	 */
	public void execute(HttpExecutor<?> executor) {
		sendMessage(executor);
	}
	
	static class NetworkBroadcastReceiver extends BroadcastReceiver {

		private final Context mContext;

		private final AsyncDispatcher mDispatcher;

		NetworkBroadcastReceiver(Context context, AsyncDispatcher dispatcher) {
			super();
			mContext = context;
			mDispatcher = dispatcher;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				return;
			}
			// The intent's extras are not read; the active network is queried instead, and it may
			// be null when nothing is connected.
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			mDispatcher.onNetworkStateChanged(manager.getActiveNetworkInfo());
		}

		void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(this, filter);
		}

		void unregister() {
			mContext.unregisterReceiver(this);
		}

	}
}
