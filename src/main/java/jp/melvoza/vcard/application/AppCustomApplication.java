/*
 * Installs MultiDex right after the parent class attaches the base context, so classes in
 * secondary dex files can be loaded.
 */
package jp.melvoza.vcard.application;

import android.content.Context;

import androidx.multidex.MultiDex;

import jp.melvoza.game.android.ahg.application.AHGCustomApplication;

/**
 * Custom ApplicationClass
 * 
 *
 */
public class AppCustomApplication extends AHGCustomApplication
{
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
