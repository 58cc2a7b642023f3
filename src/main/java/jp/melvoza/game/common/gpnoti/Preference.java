/*
 * Keeps the registered client and each tag as JSON strings in one private SharedPreferences file:
 * the client under one key, and each tag under "tag." plus its tag key. The class is a single
 * shared instance, and setContext must be called before any fetch or save, because every read and
 * write opens the preferences through that context. Fetch methods turn a missing or unparsable
 * entry into null. A save whose JSON is null is skipped, so a model whose getJsonObject fails
 * leaves the old entry in place.
 */
package jp.melvoza.game.common.gpnoti;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melvoza.game.common.gpnoti.model.Client;
import jp.melvoza.game.common.gpnoti.model.Tag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登録済みのクライアント情報とタグを端末に保存するクラス
 *
 */
public class Preference {
    /** 保存先 */
    private static final String PREF_NAME = "jp.melvoza.game.common.gpnoti";
    /** クライアント情報のキー */
    private static final String KEY_CLIENT = "client";
    /** タグのキーの接頭辞 */
    private static final String KEY_TAG_PREFIX = "tag.";

    private static final Preference instance = new Preference();

    private Context context;

    private Preference() {
    }

    public static Preference getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Client fetchClient() {
        JSONObject json = fetch(KEY_CLIENT);
        if (json == null) {
            return null;
        }
        Client client = new Client();
        client.setJsonObject(json);
        return client;
    }

    public void saveClient(Client client) {
        save(KEY_CLIENT, client.getJsonObject());
    }

    public Tag fetchTag(String key) {
        JSONObject json = fetch(KEY_TAG_PREFIX + key);
        if (json == null) {
            return null;
        }
        Tag tag = new Tag();
        tag.setJsonObject(json);
        return tag;
    }

    public void saveTag(Tag tag) {
        // Tags are stored per tag key, so a second tag with the same key overwrites the first; for
        // example, key "level" is stored at "tag.level".
        save(KEY_TAG_PREFIX + tag.getTagKey(), tag.getJsonObject());
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private JSONObject fetch(String key) {
        // 保存内容が壊れている場合は未登録として扱う
        String value = getPreferences().getString(key, null);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    private void save(String key, JSONObject json) {
        if (json != null) {
            getPreferences().edit().putString(key, json.toString()).apply();
        }
    }
}
