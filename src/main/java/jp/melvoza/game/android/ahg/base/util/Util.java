/*
 * Static helpers used across the game. They launch a mail app with an optional FileProvider
 * attachment, add and read URL query parameters, and dump an object's getters through reflection.
 * They also run string and list checks, find views by tag, read asset files, report device and
 * display facts, and resolve the build environment. Screen width, screen height and the user agent
 * are kept in static fields shared by all callers, and each size is read once and then reused.
 * getEnvironment maps GamePlatformSetting.ENVIRONMENT to the Environment enum, and isProduction
 * builds on it.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;

public class Util {
    private final static String TAG = "Util";
    
    private final static String ENCODE = "UTF-8";
    /**
     * Each match captures one "key=value" pair, optionally preceded by ?, # or & and followed by &
     * or #. Neither side of a pair may contain =, ?, & or #.
     */
    private final static Pattern PAT_GET_URL = Pattern.compile("[\\?#&]?([^=\\?&#]*=[^=\\?&#]*)[\\&#]?");
    
    /**
     * Shared static state: the user agent is empty until setUserAgent runs, and -1 marks a size
     * that has not been read yet.
     */
    private static String mUserAgent = "";
    private static int appWidth = -1;
    private static int appHeight = -1;
    
    /** ゲーム環境種別. */
    public enum Environment
    {
        PRODUCTION,     // 本番
        STAGING,        // ステージング
        DEVELOPMENT     // 開発
    }
    
    /**
     * Mailアプリを起動
     * @param activity 起動アクティビティ
     * @param address 送り先アドレス
     * @param subject 件名
     * @param text 本文
     * @param file 添付ファイル
     * @param authority FileProviderのauthority
     * @param mime MIME の指定
     */
    public static void startMailer(final Activity activity, String address, String subject, String text, File file, String authority, String mime){
    	// A negative request code makes startMailerForResult call startActivity, so no result is
    	// delivered.
    	startMailerForResult(activity, address, subject, text, file, authority, mime, -1);
    }
    
    public static void startMailerForResult(final Activity activity, String address, String subject, String text, File file, String authority, String mime, final int requestCode){
    	String to = address;
    	
        // A null or empty address, subject or body becomes an empty string, so the extras are
        // never null.
        if( TextUtils.isEmpty(address) )
        {
            to = "";
        }
        
        if( TextUtils.isEmpty(subject) )
        {
            subject = "";
        }
        
        if (TextUtils.isEmpty(text))
        {
            text = "";
        }
        
        Intent intent = new Intent();
        
        intent.setAction(android.content.Intent.ACTION_SEND);
        // The URI grant flags let the receiving app open the FileProvider attachment.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // 送り先アドレス設定
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
        
        // 件名 設定
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

        // 本文 設定
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        
        // Without an explicit MIME type the message is typed as "message/rfc822".
        if(!TextUtils.isEmpty(mime))
            intent.setType(mime);
        else
            intent.setType("message/rfc822");
        
        if(file != null)
        try
        {
            // authority must match a FileProvider the app declares. If the file cannot be mapped,
            // the error is logged and the mail goes out without the attachment.
            Uri contentUri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, file);
            
            // ファイルを添付
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }
        catch(Exception e)
    	{
            Log.e(TAG, "send file uri : " + e.toString());
    	}

        
        //メールアプリのみを選択肢にする
        if(intent.resolveActivity(activity.getPackageManager()) != null)
        {
        	// Reached only when some app handles SEND. Each app that answers a mailto: SENDTO
        	// query gets a copy of the prepared intent pinned to its package, so the chooser lists
        	// mail apps only.
        	Intent mailerIntent = new Intent(Intent.ACTION_SENDTO);
        	mailerIntent.setData(Uri.parse("mailto:"));
        	
        	List<Intent> intents = new ArrayList<Intent>();
        	List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(mailerIntent, 0);
        	for (ResolveInfo resolveIn : resolveInfo) {
        		Log.d(TAG, resolveIn.activityInfo.packageName);
        		Intent newIntent = new Intent(intent);
        		newIntent.setPackage(resolveIn.activityInfo.packageName);
        		intents.add(newIntent);
        	}
        	
        	// When no mail app is found, a toast is shown and nothing is launched.
        	if(intents.size() == 0)
        	{
        		Toast.makeText(activity, "メールアプリが見つかりませんでした", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	
	        // The first copy becomes the chooser's main target and the rest are offered as
	        // EXTRA_INITIAL_INTENTS. With a single mail app only the main target is present.
	        intent = Intent.createChooser(intents.remove(0), subject);
	        if (intents.size() > 0) {
	            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intents.toArray(new Intent[]{}));
	        }
        	
        }
        
        
        // メーラーの起動
        try {
            // If no app handled SEND, the intent is started unwrapped here, and an
            // ActivityNotFoundException shows a toast instead of crashing.
            if( requestCode < 0 ){
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, "メールアプリの起動に失敗しました", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * その端末の機種名を取得する
     * @return 機種名
     */
    public static String getDevice(){
        return Build.MODEL;
    }
    /**
     * OSバージョンを取得する
     * @return OSバージョン
     */
    public static String getOs(){
        return  "Android " + Build.VERSION.RELEASE;
    }
    /**
     * マーケットのURLを取得する。
     * @param appId アプリのID
     * @return マーケットのURL
     */
    public static String getMarketUrl(String appId){
        return getMarketUrl(appId, null);
    }
    public static String getMarketUrl(String appId, String from){
        // The id is always added through addParamToUrl, and the referrer only when from is
        // non-empty.
        String url = addParamToUrl("market://details?", "id", appId);

        if( !TextUtils.isEmpty(from) ){
            url = addParamToUrl(url, "referrer", from);
        }
    
        return url;
    }
    /**
     * URLにパラメータを追加
     * @param url 追加前のURL
     * @param param 追加するパラメータ名
     * @param value 追加するパラメータの値
     * @return 追加後のURL
     */
    public static String addParamToUrl(String url, String param, String value){
        final String divider = url.contains("?") ? "&" : "?";
        url += divider;
        url += param + "=";
        try{
            url += URLEncoder.encode(value, ENCODE);
        }catch (UnsupportedEncodingException e){
            url += value;
        }
        
        return url;
    }
    /**
     * URLから特定のパラメータを取得
     * @param url 検索対象のURL
     * @param key パラメータ名
     * @return パラメータの値
     */
    public static String getParamFromUrl(String url, String key) {
        final Matcher matcher = PAT_GET_URL.matcher(url);
        
        while (matcher.find()) {
            final String params[] = matcher.group(1).split("=");
            if (params.length >= 2 && key.equals(params[0])) {
                return TextUtils.isEmpty(params[1]) ? "" : params[1];
            }
        }

        return "";
    }

    /**
     * オブジェクトの実装しているgetメソッドを文字列で連結して返す
     * 
     * @param object toString対象のオブジェクト 
     * @return toString対象のオブジェクトの文字列表現
     */
    public static String toString(Object object) {
        if (object == null) return "null";
        Method method;
        // getDeclaredMethods covers only methods declared by the object's own class, not inherited
        // ones. Their order is not fixed, so the order of entries in the output can vary.
        List<Method> methods = new ArrayList<Method>(Arrays.asList(object.getClass().getDeclaredMethods()));
        String rc = "";
        
        for (Iterator<Method> iterator = methods.iterator(); iterator.hasNext();) {
            method = iterator.next();
            String methodName = method.getName();
            // Only parameterless methods whose names start with "get" are used, and the prefix is
            // cut, so getName prints as Name.
            if (!methodName.startsWith("get") || method.getParameterTypes().length > 0) { continue; }
            methodName = methodName.substring(3);
            
            Object result = null;
            try {
                // Any invocation failure, including on a non-public getter, leaves result null,
                // which is printed as the string "null".
                result = method.invoke(object);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            
            if (result == null) {
                result = "null";
            }
            // Strings, Longs, Integers and Booleans print directly, and any other value is
            // expanded recursively inside braces. For example, getName returning "a" and getAge
            // returning 3 give "Name:a Age:3 ", with a trailing space.
            if (result instanceof String || result instanceof Long || result instanceof Integer || result instanceof Boolean) {
                rc += methodName + ":" + result.toString() + " ";
            } else {
                rc += methodName + ":{" + toString(result) + "} ";            
            }
        }
        return rc;
    }

    /**
     * 指定したnullabaleの文字列に、exclusionのアイテムが含まれているかの判定
     * 含まれている場合はtrue,含まれていない場合はfalse
     * @param target
     * @param exclusion
     */
    public static boolean isInclude(String target, List<String> exclusion) {
        // Matches by substring: target "abc-12" with exclusion ["abc"] returns true, and a null
        // target or null list returns false.
        if(target != null && exclusion != null){
            for(String s : exclusion){
                if(target.contains(s)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * targetがnullの場合、例外チェックに引っかからないcontains
     * 
     * @param target contain対象文字列
     * @param list contain対象
     */
    public static boolean safeContains(final String target, final List<String> list) 
    {
        if (null == target || null == list) {
            return false;
        }

        // Unlike isInclude, this needs an exact element match, not a substring.
        return list.contains(target);
    }
    
    public static List<View> findViewsWithTag(ViewGroup root, String tag){
        List<View> ret = new ArrayList<>();
        final int childCount = root.getChildCount();
        // Searches depth-first, and a matching ViewGroup is added before any matching descendants.
        // Tags must be Strings or null, because each tag is cast to String.
        for(int i = 0; i < childCount; i++){
            View child = root.getChildAt(i);
            if(child instanceof ViewGroup){
                final String childTag = (String)child.getTag();
                if(childTag != null && childTag.equals(tag)){
                    ret.add(child);
                }
                final ViewGroup childGroup = (ViewGroup)child;
                if(childGroup.getChildCount() > 0){
                    ret.addAll(findViewsWithTag(childGroup, tag));
                }
            }else{
                final String childTag = (String)child.getTag();
                if(childTag != null && childTag.equals(tag)){
                    ret.add(child);
                }
            }
        }
        return ret;
    }
    
    public static View getViewInXML(int layoutId, int viewId, Context context){
        // Inflated without a parent, so the view is unattached and the layout parameters on the
        // XML root are not applied.
        final View view = View.inflate(context, layoutId, null);
        view.setId(viewId);
        return view;
    }

    /**
     * JSONファイルの文字列を取得する
     * 
     * @param context
     * @param fileName
     * @return
     */
    public static String getJsonString(final Context context, final String fileName)
    {
        String jsonStr = "";

        try {
            final InputStream inputStream = context.getAssets().open(fileName);
            // available() sizes the buffer. The loop reads until the buffer is full or read
            // returns no more bytes, and offset records how many bytes arrived.
            final byte[] fileByte = new byte[inputStream.available()];
            int offset = 0;
            int count;
            while (offset < fileByte.length && (count = inputStream.read(fileByte, offset, fileByte.length - offset)) > 0) {
                offset += count;
            }
            inputStream.close();

            // Decoded with the platform default charset; on any IOException the method returns an
            // empty string.
            jsonStr = new String(fileByte, 0, offset);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }
    
    /**
     * NumberContainer
     * intValue, floatValue, doubleValueを纏めるクラス
     * 一つのメソッドに複数の値を持たせる
     * return用。
     *
     */
    public static class NumberContainer{
        /**
         * Lets one method return an int, a float and a double together; the no-argument
         * constructor leaves all three at zero.
         */
        public int intValue = 0;
        public float floatValue = 0.0f;
        public double doubleValue = 0.0f;
        
        public NumberContainer(){}
        public NumberContainer (int intValue, float floatValue, double doubleValue){
            this.intValue = intValue;
            this.floatValue = floatValue;
            this.doubleValue = doubleValue;
        }
    }
    
    /**
     * ハードウェアアクセラレータが有効なデバイスかのチェック
     */
    public static boolean isHardwareAccelerated() {
        // True on API 11 or later, unless Build.MODEL contains any entry of
        // GameSetting.DISABLE_HWA_BUILD_MODEL_LIST as a substring.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                !Util.isInclude(Build.MODEL, GameSetting.DISABLE_HWA_BUILD_MODEL_LIST));
    }
    
    /**
     * UAを保持する
     */
    public static String getUserAgent() {
        return mUserAgent;
    }
    public static void setUserAgent(String ua) {
        mUserAgent = ua;
    }

    /**
     * AppFrameの幅を取得しておく
     */
    public static int getAppWidth(final Context context)
    {
        // Read from the default display on the first call and cached in the static field. Later
        // calls return the stored value whatever context they pass.
        if (appWidth < 0)
        {
            // TODO 端末の大きさが変わる場合には対応していない
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            appWidth = display.getWidth();
        }

        return appWidth;
    }

    /**
     * AppFrameの高さを取得しておく
     */
    public static int getAppHeight(final Context context)
    {
        // Same one-time caching as getAppWidth.
        if (appHeight < 0)
        {
            // TODO 端末の大きさが変わる場合には対応していない
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            appHeight = display.getHeight();
        }

        return appHeight;
    }

    /**
     * ゲーム環境種別を取得する.
     * @return ゲーム環境種別
     */
    public static Environment getEnvironment() {
        // Defaults to DEVELOPMENT, so a null or unrecognised ENVIRONMENT value counts as
        // development. Only the exact strings "develop", "staging" and "production" are matched.
        Environment environment = Environment.DEVELOPMENT;
        String environmentName = GamePlatformSetting.ENVIRONMENT;
        if (environmentName != null) {
            if (environmentName.equals("develop")) {
                environment = Environment.DEVELOPMENT;
            } else if (environmentName.equals("staging")) {
                environment = Environment.STAGING;
            } else if (environmentName.equals("production")) {
                environment = Environment.PRODUCTION;
            }
        }
        return environment;
    }

    /**
     * 本番環境の判定.
     * @return true：本番環境、false：ステージングや開発環境
     */
    public static boolean isProduction() {
        // Any environment name other than "production" gives false.
        return (getEnvironment() == Environment.PRODUCTION);
    }

}
