/*
 * Loads bgm.json from the app's assets and answers questions about its entries: which entry is the
 * default, which raw resources hold an entry's intro and main tracks, whether it loops, and which
 * entry a page URL maps to. The file is read once in the constructor, which keeps its "data" array
 * and "volume" value. BGM counts as enabled only when that array exists and is non-empty. Entries
 * are looked up by their "id" field while the loops pass the index as the id, so the lookups line
 * up only when the ids run 0 to length-1.
 */
package jp.melvoza.game.common.foundation.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgmJsonManager {

    /**
     * This holds the parsed "data" array. It stays null when the asset is missing or cannot be
     * parsed, which makes getBgmEnable false.
     */
    private JSONArray bgmDict = null;
    private Context context;
    private float defaultVolume;
    private Boolean bgmEnable;

    /**
     * コンストラクタ
     * @param context
     */
    public BgmJsonManager(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * 初期化処理
     */
    private void initialize() {
        String jsonStr = this.getBgmJsonString();
        // An empty string means the asset could not be read, so parsing is skipped, bgmDict stays
        // null and defaultVolume stays 0.
        if (!jsonStr.equals("")) {
            JSONObject obj;
            try {
                obj = new JSONObject(jsonStr);
                this.bgmDict = obj.getJSONArray("data");
                this.defaultVolume = Float.parseFloat(obj.getString("volume"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs after parsing whatever the outcome, so bgmEnable reflects whether bgmDict
        // ended up non-empty.
        this.setBgmEnable();
    }

    /**
     * デフォルトIDを取得
     * @return id
     */
    public int getDefaultId() {
        JSONObject obj;
        try {
            for (int i = 0; i < bgmDict.length(); i++) {
                obj = getObjectFromId(i);
                boolean isDefault;
                // optBoolean yields false when "default" is absent, so only entries marked true
                // count. The first one found wins, and -1 means there is none.
                isDefault = obj.optBoolean("default");
                if (isDefault) {
                    return obj.getInt("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * assetsからjsonを文字列にして取得
     * @return json 文字列
     */
    public String getBgmJsonString() {
        String jsonText = "";
        try {
            InputStream inputStream = context.getAssets().open("bgm.json");
            // The whole asset is read in one go into a buffer sized by available(), then decoded
            // with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            jsonText = new String (buffer);
        } catch (IOException e) {
            this.bgmEnable = false;
            e.printStackTrace();
        }
        return jsonText;
    }

    /**
     * bgmが有効かどうかを返す
     * @return true false
     */
    public Boolean getBgmEnable() {
        return this.bgmEnable;
    }

    /**
     * bgmが有効かどうかを判断
     */
    private void setBgmEnable() {
        this.bgmEnable = this.bgmDict == null || this.bgmDict.length() == 0 ? false : true;
    }

    /**
     * オブジェクトを返す
     * @param  id ID
     * @return JSONObject
     */
    private JSONObject getObjectFromId(int id) {
        JSONObject obj;
        for (int i = 0; i < this.bgmDict.length(); i++) {
            try {
                obj = this.bgmDict.getJSONObject(i);
                // The scan is linear. An entry that fails to parse is skipped, and null is
                // returned when no id matches.
                if (obj.getInt("id") == id) return obj;
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }
        return null;
    }

    /**
     * イントロのIDを返します
     * @param  id ID
     * @return イントロのリソース ID
     * @throws JSONException
     */
    public int getIntroFileId(int id) throws JSONException {

        String fName = getObjectFromId(id).getJSONObject("item").getString("intro");
        // An empty file name gives -1. Otherwise the name is resolved to an id in res/raw, and
        // getIdentifier returns 0 when no such resource exists.
        return fName.equals("") ? -1 : context.getResources().getIdentifier(fName, "raw", context.getPackageName());
    }

    /**
     * メインのIDを返します
     * @param id  ID
     * @return メインのリソース ID
     * @throws JSONException
     */
    public int getMainFileId(int id) throws JSONException {

        String fName = getObjectFromId(id).getJSONObject("item").getString("main");
        return fName.equals("") ? -1 : context.getResources().getIdentifier(fName, "raw", context.getPackageName());
    }

    /**
     * loop状態を返します
     * @param  id ID
     * @return ループ状態
     * @throws JSONException
     */
    public boolean getLoop(int id) throws JSONException {
        return getObjectFromId(id).getJSONObject("item").getBoolean("loop");
    }
    
    /**
     * Returns the id of the first entry whose "urls" match the page URL, or -1 when none matches
     * or BGM is disabled. With url_type "suffix" the URL must end with an entry string, so
     * ".../top.html" matches "top.html". Any other url_type treats entries as paths under
     * GameSetting.GAME_DOMAIN that must match a whole path segment. For example, the entry
     * "/home/" becomes DOMAIN+"/home", which matches DOMAIN+"/home/index.html" and DOMAIN+"/home"
     * but not DOMAIN+"/homepage".
     */
    public int getIdFromUrl(String url) throws JSONException {
        if (this.bgmEnable) {
            // urlが?以下を持ってる場合切り取ります
            if (url.contains("?")) {
                // The query string is dropped first, so ".../top.html?x=1" is compared as
                // ".../top.html".
                url = url.substring(0, url.indexOf("?"));
                LogUtil.d("dev_b@ debug substring url = " + url);
            }

            int id = -1;
            for (int i = 0; i < this.bgmDict.length(); i++) {
                JSONObject obj = getObjectFromId(i);
                String urlType = obj.getJSONObject("item").getString("url_type");
                JSONArray urls = obj.getJSONObject("item").getJSONArray("urls");

                for (int j = 0; j < urls.length(); j++) {
                    if (urlType.equals("suffix")) {
                        String suffix = urls.getString(j);
                        // indexOfで調べると.htmlの中にあるとヒットしてまう
                        if (url.endsWith(suffix)) {
                            id = i;
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        String path = GameSetting.GAME_DOMAIN + urls.getString(j);
                        // A trailing slash is removed here so that the check below can require the
                        // slash itself.
                        if (path.substring(path.length() - 1, path.length()).equals("/")) {
                            path = path.substring(0, path.length() - 1);
                        }
                        
                        int _startIndex  = url.indexOf(path);
                        // 該当なし
                        if (_startIndex == -1) continue;

                        try {
                            // This takes the single character right after the match. When the
                            // match reaches the end of the URL the substring throws, and that case
                            // counts as a hit.
                            String tmpStr = url.substring(_startIndex + path.length(), _startIndex + path.length() + 1);
                            // www.test.example/home/index.html の "/home"で引っかからないように
                            if (tmpStr.equals("/")) {
                                id = i;
                                break;
                            } else {
                                continue;
                            }
                        }  catch (IndexOutOfBoundsException e) {
                            //"/"が存在しない場合は IndexOutOfBoundsException になるのでそのままbreakします
                            id = i;
                            break;
                        }
                    }
                }
                // The search stops at the first matching entry, so earlier entries take precedence
                // over later ones.
                if (id != -1) break;
            }
            return id;
        } else {
            return -1;
        }
        
    }
    
    public float getVolume (){
        return this.defaultVolume;
    }


}
