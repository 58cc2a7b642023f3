/*
 * Opened when a push notification is tapped: restores GpNoti's user id from saved preferences,
 * reports the open with the notification id placed by GCMIntentService, then starts the app's
 * launch activity in a new task and finishes itself.
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OpenNotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		String notificationId = "";
		if(data != null){
			// Null when the tapped push carried no growthpush id; notiOpen then sends the base
			// event name.
			notificationId = data.getStringExtra("notificationId");
		}

		GpNotiApi.getInstance().initialize(this);	//user preference用に必要
		GpNotiApi.getInstance().setUserId(GpNotiApi.getInstance().getUserPreference(GpNotiUserPreference.PREF_KEY_ASUSERID));
		
		GpNotiSendEvent.notiOpen(notificationId);

		// 本来のActivityを呼び出す
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}
}
