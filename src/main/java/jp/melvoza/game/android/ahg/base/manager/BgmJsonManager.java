/*
 * Parses bgm.json from the assets once, at construction, and answers BGM questions from the parsed
 * arrays. These cover which entry id a page URL maps to, whether a URL is blacklisted, each
 * entry's intro and main raw resource ids, and its loop and encryption flags. The constructor
 * calls initialize, which fills blackList, bgmDict, the default volume and the takeover and
 * keepFile flags, then sets bgmEnable from whether the data array has entries. URL matching strips
 * the query string, compares the path with GAME_DOMAIN plus each listed url, and then checks
 * queryParams through isMatchQueryString.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.content.Context;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// BGMに関するJSONを解析・提供するクラスです。
public class BgmJsonManager {
    private static final String TAG = BgmJsonManager.class.getSimpleName();
    /**
     * Stays null when bgm.json has no blacklist key, and isBgmStop then returns false.
     */
    private JSONArray blackList = null;
    /**
     * Array of entries, each carrying an id and an item object; while it is null or empty,
     * setBgmEnable leaves bgmEnable false.
     */
    private JSONArray bgmDict = null;
    /**
     * Stays -1 when bgm.json gives no volume; getVolume returns it unchanged.
     */
    private float defaultVolume = -1;
    private boolean isTakeOver = false;
    private boolean isKeepFile = true;
    /**
     * Boxed flag: getBgmJsonString sets it to false on a read failure, and setBgmEnable overwrites
     * it at the end of initialize.
     */
    private Boolean bgmEnable;
    private Context context;

    public BgmJsonManager(Context context) {
        this.context = context;
        initialize();
    }

    private void initialize() {
        String bgmData = getBgmJsonString();
        // getBgmJsonString returns an empty string on failure, so parsing is skipped and every
        // field keeps its default.
        if (!bgmData.equals("")) {
            try {
                JSONObject obj = new JSONObject(bgmData);
                if (obj.has("blacklist")) {
                    blackList = obj.getJSONArray("blacklist");
                }
                if (obj.has("data")) {
                    bgmDict = obj.getJSONArray("data");
                }
                if (obj.has("volume")) {
                    // getString also turns a JSON number into its text, so both 0.5 and "0.5"
                    // parse to 0.5f.
                    String defaultVolumeString = obj.getString("volume");
                    defaultVolume = Float.parseFloat(defaultVolumeString);
                }
                if (obj.has("takeover")) {
                    isTakeOver = obj.getBoolean("takeover");
                }
                if (obj.has("keepFile")) {
                    isKeepFile = obj.getBoolean("keepFile");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs whether or not parsing succeeded, so bgmEnable reflects bgmDict once construction
        // ends.
        setBgmEnable();
    }

    // BGMの引き継ぎ再生判定を返します。(true: 引き継ぐ, false: 引き継がない)
    public boolean isBGMTakeOver() {
        return isTakeOver;
    }

    // bgm.jsonのkeepFile指定を返します。
    public boolean isBGMKeepFile() {
        return isKeepFile;
    }

    // bgm.jsonのデフォルト再生指定に書かれているIDを取得します。なければ-1
    public int getDefaultId() {
        // The loop index is used as the id, so only ids 0 to length-1 are searched; an entry
        // without a "default" key counts as not default.
        try {
            for (int i = 0; i < bgmDict.length(); i++) {
                JSONObject jsonObject = getObjectFromId(i);
                if (jsonObject != null && jsonObject.optBoolean("default")) {
                    return jsonObject.getInt("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    // asset からbgm.json を取得します。読み込みに失敗したらbgmEnableをfalseに設定して空文字を返します。
    public String getBgmJsonString() {
        // Util reads the whole asset; an empty or unreadable asset disables BGM and returns "".
        String bgmData = Util.getJsonString(context, "bgm.json");
        if (bgmData.isEmpty()) {
            LogUtil.w(TAG, "getBgmJsonString() Failed to read bgm.json. Force set bgmEnable to false.");
            bgmEnable = false;
        }
        return bgmData;
    }

    public Boolean getBgmEnable() {
        return bgmEnable;
    }

    // bgm.jsonに有効なBGMデータがあるかをbgmEnableフラグに書き込みます。
    private void setBgmEnable() {
        // True only when the data array exists and has at least one entry; the blacklist plays no
        // part.
        bgmEnable = !(bgmDict == null || bgmDict.length() == 0);
    }

    // 指定されたidはbgm.jsonで暗号化指定がされているかを返します。
    public boolean isEncrypt(int id) {
        JSONObject jsonObject = getItemObjectFromId(id);
        // A missing en key, or an id with no item, counts as not encrypted.
        return jsonObject != null && jsonObject.optBoolean("en");
    }

    // 指定されたidのbgm.jsonデータを取得します。見つからなければnull
    private JSONObject getObjectFromId(int id) {
        // Linear scan that returns the first entry whose id field equals id; elements that are not
        // objects or lack an int id are logged and skipped.
        for (int i = 0; i < bgmDict.length(); i++) {
            try {
                JSONObject object = bgmDict.getJSONObject(i);
                if (object.getInt("id") == id) {
                    return object;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // not found
        return null;
    }

    // 指定されたidのbgm.jsonのitemデータを取得します。見つからなければnull
    private JSONObject getItemObjectFromId(int id) {
        try {
            JSONObject jsonObject = getObjectFromId(id);
            if (jsonObject != null) {
                // An entry without an item object throws here and is reported as not found (null).
                return jsonObject.getJSONObject("item");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // not found
        return null;
    }

    // 指定されたIDのイントロファイルIDを取得します。
    public int getIntroFileId(int id) throws JSONException {
        JSONObject jsonObject = getItemObjectFromId(id);
        if (jsonObject != null) {
            String filePath = jsonObject.getString("intro");
            // An empty file name means the entry has no intro part, so -1 is returned without
            // asking Resources.
            if (filePath.equals("")) {
                return -1;
            }
            // getIdentifier looks the name up among this package's raw resources and returns 0
            // when no such resource exists.
            return context.getResources().getIdentifier(filePath,
                    "raw", context.getPackageName());
        }
        return -1;
    }

    // 指定されたIDのメインファイルIDを取得します。
    public int getMainFileId(int id) throws JSONException {
        JSONObject jsonObject = getItemObjectFromId(id);
        if (jsonObject != null) {
            String filePath = jsonObject.getString("main");
            // Same rule as the intro: an empty main name gives -1.
            if (filePath.equals("")) {
                return -1;
            }
            return context.getResources().getIdentifier(filePath,
                    "raw", context.getPackageName());
        }
        return -1;
    }

    // 指定されたIDの自動ループ設定情報を取得します。
    public boolean getLoop(int id) throws JSONException {
        JSONObject jsonObject = getItemObjectFromId(id);
        // getBoolean throws when the item has no loop key, and the exception reaches the caller.
        return jsonObject != null && jsonObject.getBoolean("loop");
    }

    // 指定されたURLがbgm.jsonのブラックリストに登録されているかを判定します。(true:再生しない, false:再生する)
    public boolean isBgmStop(String url) throws JSONException {
        // Returns false, meaning play, when BGM is disabled, the URL is empty or there is no
        // blacklist.
        if (!bgmEnable || TextUtils.isEmpty(url) || blackList == null) {
            return false;
        }

        String queryString = null;
        // Splits at the first ?; for example ".../event?page=2" becomes the path ".../event" and
        // the queryString "page=2".
        if (url.contains("?")) {
            // ?以降のクエリ文字列を除去
            queryString = url.substring(url.indexOf("?") + 1, url.length());
            url = url.substring(0, url.indexOf("?"));
        }
        boolean isMatchUrl = false;

        // Each blacklist entry needs a urls array, or getJSONArray throws to the caller.
        for (int i = 0; i < blackList.length(); i++) {
            JSONObject jsonObject = blackList.getJSONObject(i);
            JSONArray jsonArray = jsonObject.getJSONArray("urls");
            for (int j = 0; j < jsonArray.length(); j++) {
                String tempUrl = GameSetting.GAME_DOMAIN + jsonArray.getString(j);
                // A trailing slash is dropped from the pattern, so a listed path matches the page
                // URL both with and without it.
                String last = tempUrl.substring(tempUrl.length() - 1, tempUrl.length());
                if (last.equals("/")) {
                    tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
                }
                // contains, not equals: a listed path also matches every longer URL that includes
                // it.
                if (url.contains(tempUrl)) {
                    // The queryParams checked here belong to the blacklist entry, not to a single
                    // url.
                    if (isMatchQueryString(jsonObject, queryString)) {
                        isMatchUrl = true;
                        // break leaves only the inner loop; the outer loop goes on scanning, which
                        // cannot turn the result back to false.
                        break;
                    }
                }
            }
        }

        return isMatchUrl;
    }

    // 指定されたURLがbgm.jsonにあるデータと一致するものがあるかを判別し、一致したBGMのIDを返します。一致するものが無ければ-1
    public int getIdFromUrl(String url) throws JSONException {
        if (!bgmEnable || TextUtils.isEmpty(url)) {
            return -1;
        }

        String queryString = null;
        if (url.contains("?")) {
            // ?以降のクエリ文字列を除去
            queryString = url.substring(url.indexOf("?") + 1, url.length());
            url = url.substring(0, url.indexOf("?"));
            LogUtil.d(TAG, "getIdFromUrl() URL = " + url);
            LogUtil.d(TAG, "getIdFromUrl() QUERY = " + queryString);
        } else {
            LogUtil.d(TAG, "getIdFromUrl() URL = " + url);
        }

        // Entries are tried in array order and the first match wins, so a broader pattern placed
        // earlier hides later, more specific ones.
        for (int i = 0; i < bgmDict.length(); i++) {
            JSONObject obj = bgmDict.optJSONObject(i);
            // A non-object element ends the whole search with -1 instead of being skipped.
            if (obj == null) {
                // 存在しない
                return -1;
            }
            JSONObject item = obj.optJSONObject("item");
            String urlType;
            if (item != null) {
                // An item without url_type throws here, and the exception reaches the caller.
                urlType = item.getString("url_type");
            } else {
                LogUtil.w(TAG, "getIdFromUrl() url_type is not defined. Force set to default. URL = " + url);
                // Only logged: with no item there are no urls, so this entry cannot match.
                urlType = "default";
            }

            if (item != null) {
                // Each item needs a urls array; a missing one throws JSONException out of this
                // method.
                JSONArray jsonArray = item.getJSONArray("urls");
                for (int j = 0; j < jsonArray.length(); j++) {
                    // suffix entries compare the listed string with the end of the query-less URL
                    // and ignore both queryParams and GAME_DOMAIN.
                    if (urlType.equals("suffix")) {
                        if (url.endsWith(jsonArray.getString(j))) {
                            // An entry without an int id returns -1, the same value as no match.
                            int id = obj.optInt("id", -1);
                            LogUtil.d(TAG, "getIdFromUrl() PATTERN MATCH URL. urlType=" + urlType + ", id = " + id);
                            return id;
                        }
                    } else {
                        String tempUrl = GameSetting.GAME_DOMAIN + jsonArray.getString(j);
                        String last = tempUrl.substring(tempUrl.length() - 1, tempUrl.length());
                        if (last.equals("/")) {
                            tempUrl = tempUrl.substring(0, tempUrl.length() - 1);
                        }
                        if (url.contains(tempUrl)) {
                            // Here the queryParams come from the item object.
                            if (isMatchQueryString(item, queryString)) {
                                int id = obj.optInt("id", -1);
                                LogUtil.d(TAG, "getIdFromUrl() PATTERN MATCH URL. urlType=" + urlType + ", queryString = " + queryString + ", count = " + i + ", id = " + id);
                                return id;
                            }
                        }
                    }
                }
            }

        }
        LogUtil.d(TAG, "getIdFromUrl() No match data in bgm.json");

        return -1;
    }

    // JSONのクエリ文字列の指定をもとに、指定されたURLのクエリ文字列が一致するかを判定します。
    private boolean isMatchQueryString(JSONObject itemObject, String queryString) throws JSONException {
        // A missing queryParams key, or a URL without a query, counts as a match; for example,
        // params ["stage=3"] still match a URL with no query.
        if (!itemObject.has("queryParams") || TextUtils.isEmpty(queryString)) {
            LogUtil.d(TAG, "matchQueryString() PATTERN MATCH QUERY(No queryParams or queryString is empty)");
            return true;
        } else {
            JSONArray queryParams = itemObject.getJSONArray("queryParams");
            // An empty params array also counts as a match.
            if (queryParams == null || queryParams.length() == 0) {
                LogUtil.d(TAG, "matchQueryString() PATTERN MATCH QUERY(queryParams is empty)");
                return true;
            }

            for (int i = 0; i < queryParams.length(); i++) {
                // Substring test on the raw query, and one listed param is enough: "id=1" also
                // matches the query "id=12".
                if (queryString.contains(queryParams.getString(i))) {
                    LogUtil.d(TAG, "matchQueryString() PATTERN MATCH QUERY. queryString=" + queryString + ", queryParam=" + queryParams.getString(i));
                    return true;
                }
            }
            LogUtil.d(TAG, "matchQueryString() PATTERN NOT MATCH QUERY. queryString=" + queryString);

            return false;
        }
    }

    // ボリューム指定を取得します。
    public float getVolume() {
        return defaultVolume;
    }

    // bgm.jsonのintroまたはmainファイル名から単体のIDを取得します。無ければ-1を返します。
    public int getBgmJsonId(String fileName) {
        // Returns -1 without touching bgmDict when BGM is disabled.
        if (!bgmEnable) {
            return -1;
        }

        int id = -1;

        // The loop index i is passed as the id to look up, and i is also what gets returned on a
        // match.
        for (int i = 0; i < bgmDict.length(); i++) {
            JSONObject jsonObject = getItemObjectFromId(i);
            if (jsonObject != null) {
                try {
                    String introUrl = jsonObject.getString("intro");

                    String mainUrl = jsonObject.getString("main");

                    // Compares with the raw names in bgm.json, not resource ids; the first index
                    // whose intro or main equals fileName wins.
                    if (introUrl.equals(fileName) || mainUrl.equals(fileName)) {
                        id = i;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (id != -1) {
                    break;
                }
            }
        }
        return id;
    }
}
