/*
 * Launch splash screen built on AHGSplashActivity: it turns off the first-boot browser start, lets
 * the base class run its splash flow, and names StartPageActivity as the screen that follows.
 * While being created it also looks for an invitation code in the link of a VIEW intent and hands
 * it to InvitedReceiver together with the application.
 */
package jp.melvoza.vcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.melvoza.game.android.ahg.activity.AHGSplashActivity;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.vcard.receiver.InvitedReceiver;

/**
 * スプラッシュ画面
 * <p>
 * 起動時に表示される画像上の「スプラッシュ画面」を処理するアクティビティです。
 */
public class SplashActivity extends AHGSplashActivity {

   private static final String TAG = "SplashActivity";

   /**
    * Called when the activity is first created.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      LogUtil.d(TAG, "GF@ onCreate()");
      // ブラウザ起動しない
      super.setBrowserStartOnFirstBoot(false);

      // Runs only after the flag is set, so the base onCreate already sees the browser start
      // disabled.
      super.onCreate(savedInstanceState);

      getInvitedCode();
   }

   /**
    * 許可リクエストからの戻り処理
    */
   @Override
   public void onRequestPermissionsResult(
         int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   protected void onResume() {
      super.onResume();
      LogUtil.d(TAG, "GF@ onResume()");
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      // Replaces the stored intent, so later getIntent() calls return this new intent instead of
      // the launch intent.
      setIntent(intent);
   }

   /**
    * 次画面に遷移する処理
    */
   @Override
   protected Class<? extends Activity> getNextActivity() {
      return StartPageActivity.class;
   }

   /**
    * スプラッシュ画面の表示前に処理すべきことを記載する。
    */
   @Override
   protected long processBeforeSplashHandler() {
      return 0;
   }

   /**
    * 招待コードの処理
    */
   private void getInvitedCode() {
      Intent intent = getIntent();
      if (intent == null) {
         LogUtil.d(TAG, "GF@ getInvitedCode intent is null");
         return;
      }
      String action = intent.getAction();
      if (!Intent.ACTION_VIEW.equals(action)) {
         LogUtil.d(TAG, "GF@ getInvitedCode action " + action);
         return;
      }

      Uri url = intent.getData();
      if (url == null) {
         LogUtil.d(TAG, "GF@ getInvitedCode url is null");
         return;
      }
      // getQueryParameter gives null when the link has no code parameter, so setCode may receive
      // null; for example a link ending in ?code=ABC yields "ABC".
      String code = url.getQueryParameter("code");
      InvitedReceiver.setCode(getApplication(), code);
   }

}
