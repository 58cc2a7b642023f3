/*
 * Sends GpNoti tracking events and per-day tags, keeping counters and last-seen dates in the
 * "growth_send_date" preferences. lastBoot and lastLogin each act at most once per calendar day.
 * Their date check stores today's date and sends the LAST_BOOT or LAST_LOGIN timestamp tag, and
 * only then does the caller raise the stored count and send TOTAL_BOOT or LOGIN_COUNT. Boot and
 * login use separate date and count keys, so they are tracked independently.
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.gpnoti.GpNoti;

public class GpNotiSendEvent {
   /**
    * The trailing space separates the name from the id that notiOpen(String) appends: id "42"
    * gives "Launch via push notification 42".
    */
   private static final String EVENT_NAME_PUSH_NOTIFICATION = "Launch via push notification ";

   private static String PREF_KEY = "growth_send_date";

   private static String DATE_KEY = "date";
   private static String DATE_KEY2 = "date_2";
   private static String TOTAL_LOGIN_KEY = "total_login";
   private static String TOTAL_LOGIN_KEY_2 = "total_login_2";

   public static void notiOpen() {
       GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION);
   }

   public static void notiOpen(String notificationId) {
      LogUtil.d("mori@ debug GpNotiSendEvent notiOpen() notificationId = " + notificationId);
      // A null id, as from a launch intent without the extra, sends the base name unchanged.
      GpNoti.getInstance().trackEvent(EVENT_NAME_PUSH_NOTIFICATION + (notificationId == null ? "" : notificationId));
   }

   public static void newRegist() {
       GpNoti.getInstance().trackEvent("Register");
   }

   public static void lastBoot(Context context) {
       if(getTodayFirstBoot(context)){
           //[last] userTag
           //Boot Kaisuu
           SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
           // The count is read after the date check has already stored today: a stored 3 becomes 4
           // and TOTAL_BOOT is sent as "4". Boot uses TOTAL_LOGIN_KEY, and login uses
           // TOTAL_LOGIN_KEY_2.
           int loginDay = pref.getInt(TOTAL_LOGIN_KEY, 0);

           loginDay++;
           GpNoti.getInstance().setTag("TOTAL_BOOT", String.valueOf(loginDay));

           SharedPreferences.Editor edit = pref.edit();
           edit.putInt(TOTAL_LOGIN_KEY, loginDay);
           edit.commit();
       }
   }

   /**
    * Returns false when the stored yyyy-MM-dd date equals today's. Otherwise it stores today,
    * sends LAST_BOOT and returns true, so both the very first call and the first call of each new
    * day pass. Dates use the device's default time zone.
    */
   private static boolean getTodayFirstBoot(Context context){
       SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
       String saveDateStr = pref.getString(DATE_KEY, "");

       Date nowDate = new Date();
       SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

       SharedPreferences.Editor editor = pref.edit();

       if(!saveDateStr.equals("")) {
           String nowDateStr = dateFormat.format(nowDate);

           if(nowDateStr.equals(saveDateStr)){
               return false;
           }else{
               editor.putString(DATE_KEY, dateFormat.format(nowDate));
               editor.commit();
           }
       }else{
           editor.putString(DATE_KEY, dateFormat.format(nowDate));
           editor.commit();
       }

       //GpNoti Logic 1 : LastBoot
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
       GpNoti.getInstance().setTag("LAST_BOOT", sdf.format(nowDate));

       return true;
   }

   public static void lastLogin(Context context) {
       if(getTodayFirstLogin(context)){
           //[last] userTag
           //Login Kaisuu
           SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
           // The first login on a fresh install reads 0 and sends LOGIN_COUNT "1".
           int loginDay = pref.getInt(TOTAL_LOGIN_KEY_2, 0);

           loginDay++;
           GpNoti.getInstance().setTag("LOGIN_COUNT", String.valueOf(loginDay));

           SharedPreferences.Editor edit = pref.edit();
           edit.putInt(TOTAL_LOGIN_KEY_2, loginDay);
           edit.commit();
       }
   }

   /**
    * Same steps as getTodayFirstBoot but with DATE_KEY2 and the LAST_LOGIN tag, so a day already
    * counted as a boot is still counted once as a login.
    */
   private static boolean getTodayFirstLogin(Context context){
       SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
       String saveDateStr = pref.getString(DATE_KEY2, "");

       Date nowDate = new Date();
       SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE);

       SharedPreferences.Editor editor = pref.edit();

       if(!saveDateStr.equals("")) {
           String nowDateStr = dateFormat.format(nowDate);

           if(nowDateStr.equals(saveDateStr)){
               return false;
           }else{
               editor.putString(DATE_KEY2, dateFormat.format(nowDate));
               editor.commit();
           }
       }else{
           editor.putString(DATE_KEY2, dateFormat.format(nowDate));
           editor.commit();
       }

       //GpNoti Logic 1 : LastLogin
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE);
        GpNoti.getInstance().setTag("LAST_LOGIN", sdf.format(nowDate));

       return true;
   }

}
