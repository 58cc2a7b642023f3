/*
 * Application subclass that keeps a static reference to itself, set in the constructor, and ties
 * the SDK's lifetime to onCreate and onTerminate.
 */
package jp.melvoza.game.common.foundation.application;

import android.app.Application;

import com.solvoria.android.sdk.common.Solvoria;

public class CustomApplication extends Application {
	public static CustomApplication application;

	public CustomApplication() {
		application = this;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize Solvoria
		Solvoria.create(this);
	}

	@Override
	public void onTerminate() {
		// Destroy Solvoria
		Solvoria.destroy();

		super.onTerminate();
	}
}
