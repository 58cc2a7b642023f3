/*
 * A user tag (user id, tag key and tag value) that can be sent to the notification server and
 * stored on the device. save copies the game code, key and User-Agent from GpNoti into the base
 * model. It then builds the credential header, and a game token from the game secret, user id and
 * tag key, posts everything to "/tag" and merges the reply into this object. The JSON methods add
 * the three tag fields to the base fields, which is the form Preference keeps.
 */
package jp.melvoza.game.common.gpnoti.model;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;
import jp.melvoza.game.common.gpnoti.utils.SignatureCreateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザタグ保存モデル
 *
 */
public class Tag extends Model {
	/**
	 * ユーザID
	 */
	private String userId;

	/**
	 * タグ名
	 */
	private String tagKey;

	/**
	 * タグ値
	 */
	private String tagValue;

	/**
	 * コンストラクタ
	 */
	public Tag() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param userId ユーザID
	 * @param tagKey タグ名
	 * @param tagValue タグ値
	 */
	public Tag(String userId, String tagKey, String tagValue) {
		this();
		this.userId = userId;
		this.tagKey = tagKey;
		this.tagValue = tagValue;
	}

	/**
	 * タグ情報保存
	 * @param context コンテキスト情報
	 */
	public Tag save(GpNoti context) {
		super.setCodeAndKey(context.getGameCode(), context.getGameKey());
		super.setUserAgent(context.getUserAgent());

		String gameToken = null;
		try {
			super.setCredentialHeader(
				SignatureCreateUtil.createCredentialForHttpHeader(
					context.getGameCode(),
					context.getGameKey(),
					context.getGameSecret()));

			gameToken = SignatureCreateUtil.createGameToken(
				context.getGameCode(),
				context.getGameKey(),
				context.getGameSecret(),
				userId,
				tagKey);
		} catch (Exception e) {
			// Any failure while building the credential or the token stops save before a request
			// is sent.
			throw new GpNotiException(e);
		}

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("gameCode", context.getGameCode());
		params.put("userId", userId);
		params.put("tagKey", tagKey);
		params.put("tagValue", tagValue);
		params.put("gameToken", gameToken);

		// Fields in the reply overwrite the matching ones here; a reply with no body gives null,
		// which leaves the tag unchanged.
		setJsonObject(post("/tag", params));
		return this;
	}

	public String getTagKey() {
		return tagKey;
	}

	public String getTagValue() {
		return tagValue;
	}

	@Override
	public JSONObject getJsonObject() {
		JSONObject json = super.getJsonObject();
		try	{
			json.put("userId", userId);
			json.put("tagKey", tagKey);
			json.put("tagValue", tagValue);
		} catch (JSONException ex) {
			return null;
		}
		return json;
	}

	@Override
	public void setJsonObject(JSONObject json) {
		if (json == null) return;
		super.setJsonObject(json);
		try	{
			if (json.has("userId")) userId = json.getString("userId");
			if (json.has("tagKey")) tagKey = json.getString("tagKey");
			if (json.has("tagValue")) tagValue = json.getString("tagValue");
		} catch (JSONException ex) {
			throw new IllegalArgumentException("Failed to parse JSON.");
		}
	}
}
