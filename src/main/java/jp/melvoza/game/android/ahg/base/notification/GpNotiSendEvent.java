/*
 * Sends notification-open, registration and arbitrary events and tags to GpNoti, and counts
 * once-per-day boots and logins. Both daily counters live in the "growth_send_date"
 * SharedPreferences, each with its own date key and count key. The boot counter uses date and
 * total_login, and the login counter uses date_2 and total_login_2, so each is counted
 * independently. lastBoot and lastLogin first ask a private check whether today's date differs
 * from the stored one. That check stores the new date and sends a LAST_BOOT or LAST_LOGIN
 * timestamp tag, after which the caller increments the count and sends it as a tag.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.common.gpnoti.GpNoti;

public class GpNotiSendEvent {
    private static final String TAG = GpNotiSendEvent.class.getSimpleName();

    /**
     * The trailing space separates the notification id, so an id of 42 yields "Launch via push
     * notification 42"; the no-argument notiOpen sends the name with the space still on it.
     */
    private static final String EVENT_NAME_PUSH_NOTIFICATION = "Launch via push notification ";
    private static final String PREF_KEY = "growth_send_date";
    private static final String DATE_KEY = "date";
    private static final String TOTAL_LOGIN_KEY = "total_login";
    private static final String DATE_KEY2 = "date_2";
    private static final String TOTAL_LOGIN_KEY_2 = "total_login_2";

    //Send an event (Launch via push notification)
    public static void notiOpen() {
        GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION);
    }

    //Send notification id when user opens push-notification
    public static void notiOpen(final String noti_id) {
        LogUtil.d(TAG, "notiOpen() notificationId = " + noti_id);
        // A null id sends the base event name alone.
        GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION + (noti_id != null ? noti_id : ""));
    }

    //Send an event (newRegist)
    public static void newRegist() {
        GpNoti.getInstance().trackEvent("Register");
    }

    //Send an event (Last boot)
    public static boolean lastBoot(Context context) {

        //今日、最初のログインか？
        boolean isTodayFirstBoot = getTodayFirstBoot(context);

        //最初のログインだったら
        if(isTodayFirstBoot == true) {

            //累積ログイン回数を取得
            SharedPreferences sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            // The count is raised and sent only on the day's first boot, for example a stored 4
            // becomes TOTAL_BOOT "5" and is saved as 5.
            int total_login = sp.getInt(TOTAL_LOGIN_KEY, 0);

            //累積ログイン回数を＋１する
            total_login++;
            GpNoti.getInstance().setTag("TOTAL_BOOT", String.valueOf(total_login));

            // SharedPreferenceにも保存
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(TOTAL_LOGIN_KEY, total_login);
            // commit writes synchronously, so the new count is on disk before true is returned.
            editor.commit();

            return true;
        }

        // A boot later on the same day changes neither the count nor any tag.
        return false;
    }

    /*
     * その日、最初の起動かをチェック
     * @return boolean その日、最初の起動ならtrueが返ってくる。
     */
    private static boolean getTodayFirstBoot(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        String old_date = sp.getString(DATE_KEY, "");

        // 今日の日付
        Date date = new Date();

        // The day is compared as a "yyyy-MM-dd" string in the device's default time zone, so a new
        // day starts at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

        SharedPreferences.Editor editor = sp.edit();

        // An empty stored date means no boot has been recorded yet, which counts as the first of
        // the day.
        if(!old_date.equals("")) {
            //プリファレンスに保存されている日付と今日の日付を比較
            if (sdf.format(date).equals(old_date)) {

                //その日、最初のログインではない
                return false;
            } else {
                // apply updates the in-memory preferences at once, so a second call in the same
                // process on the same day already sees today's date and returns false.
                editor.putString(DATE_KEY, sdf.format(date));
                editor.apply();
            }
        } else {
            editor.putString(DATE_KEY, sdf.format(date));
            editor.apply();
        }

        //最終ログイン時のタグ送信
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
        // Sent only on the first boot of each day and carries the time of day as well as the date.
        GpNoti.getInstance().setTag("LAST_BOOT", sdf2.format(date));

        return true;
    }

    //Send an event (Last Login)
    public static void lastLogin(Context context) {

        //今日、最初のログインか？
        boolean isTodayFirstBoot = getTodayFirstLogin(context);

        //最初のログインだったら
        if(isTodayFirstBoot == true) {

            //累積ログイン回数を取得
            SharedPreferences sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            // Uses its own key, so the login count is independent of the TOTAL_BOOT count even
            // though both share one preference file.
            int total_login = sp.getInt(TOTAL_LOGIN_KEY_2, 0);

            //累積ログイン回数を＋１する
            total_login++;
            GpNoti.getInstance().setTag("LOGIN_COUNT", String.valueOf(total_login));

            // SharedPreferenceにも保存
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(TOTAL_LOGIN_KEY_2, total_login);
            editor.commit();

        }
    }

    //その日、最初のログインかをチェック
    private static boolean getTodayFirstLogin(Context context) {
        final SharedPreferences sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        // DATE_KEY2 tracks the last login day separately from the last boot day, so a boot and a
        // login on the same day are each counted once.
        String old_date = sp.getString(DATE_KEY2, "");

        // 今日の日付
        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

        SharedPreferences.Editor editor = sp.edit();

        if(!old_date.equals("")) {
            //プリファレンスに保存されている日付と今日の日付を比較
            if (sdf.format(date).equals(old_date)) {

                //その日、最初のログインではない
                return false;
            } else {
                editor.putString(DATE_KEY2, sdf.format(date));
                editor.apply();
            }
        } else {
            editor.putString(DATE_KEY2, sdf.format(date));
            editor.apply();
        }

        //最終ログイン時のタグ送信
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
        // Same rule as LAST_BOOT: sent once per day, at the first login.
        GpNoti.getInstance().setTag("LAST_LOGIN", sdf2.format(date));

        return true;
    }

    // Send an event (Any)
    public static void sendEvent(final String event) {
        LogUtil.d(TAG, "sendEvent() event = " + event);
        GpNoti.getInstance().trackEvent(event);
    }

    /**
     * Send tag
     *
     * @param tag TAG NAME
     * @param key VALUE which you want to send.
     */
    public static void sendTag(final String tag, final String key) {
        LogUtil.d(TAG, "sendTag() tag = " + tag + ", " + key);
        // The parameter named key is passed as the tag's value.
        GpNoti.getInstance().setTag(tag, key);
    }
}
