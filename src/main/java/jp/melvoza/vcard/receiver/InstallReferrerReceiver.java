/*
 * Forwards each broadcast it receives, with the same context and intent, first to a FrmIdReceiver
 * and then to an InvitedReceiver, both held in instance fields.
 */
package jp.melvoza.vcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver{

	FrmIdReceiver  frmIdReceiver = new FrmIdReceiver();
	InvitedReceiver invitedReceiver = new InvitedReceiver();
	@Override
	public void onReceive(Context context, Intent intent) {
		frmIdReceiver.onReceive(context, intent);
		invitedReceiver.onReceive(context, intent);
	}

}
