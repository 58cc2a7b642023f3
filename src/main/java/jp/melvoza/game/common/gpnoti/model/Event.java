/*
 * Records a named event with a value for one user by posting to the "/event" endpoint. save copies
 * the game code, key and user agent from the GpNoti context onto the inherited state. It signs a
 * game token over the user id and event name, sends the parameter map, and passes a non-null
 * response to the inherited setJsonObject. getJsonObject extends the inherited JSON with this
 * event's three fields.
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
 * イベント保存モデル
 *
 */
public class Event extends Model {
	/**
	 * ユーザID
	 */
	private String userId;

	/**
	 * イベント名
	 */
	private String eventName;

	/**
	 * イベント値
	 */
	private String eventValue;

	/**
	 * コンストラクタ
	 */
	public Event() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param userId ユーザID
	 * @param eventName イベント名
	 * @param eventValue イベント値
	 */
	public Event(String userId, String eventName, String eventValue) {
		// Routes through the setters; no argument is checked.
		this();
		setUserId(userId);
		setEventName(eventName);
		setEventValue(eventValue);
	}

	/**
	 * イベント情報保存
	 * @param context コンテキスト情報
	 */
	public Event save(GpNoti context) {
		// Context values are copied onto the inherited state first, so the credential and request
		// match this call's context.
		super.setCodeAndKey(context.getGameCode(), context.getGameKey());
		super.setUserAgent(context.getUserAgent());

		// The token covers userId and eventName only, so eventValue is not part of the signature.
		String gameToken = null;
		try {
			// credential作成
			super.setCredentialHeader(
				SignatureCreateUtil.createCredentialForHttpHeader(
					context.getGameCode(),
					context.getGameKey(),
					context.getGameSecret()));

			//署名作成
			gameToken = SignatureCreateUtil.createGameToken(
				context.getGameCode(),
				context.getGameKey(),
				context.getGameSecret(),
				userId,
				eventName);
			
		}catch (Exception e) {
			// Any signing failure stops save before the post and is wrapped in GpNotiException.
			throw new GpNotiException(e);
		}

		//パラメータ生成
		Map<String,Object> params = new HashMap<String,Object>();

		params.put("gameCode", context.getGameCode());
		params.put("userId", userId);
		params.put("eventName", eventName);
		params.put("eventValue", eventValue);
		params.put("gameToken", gameToken);

		//イベント保存
		JSONObject result = post("/event", params);
		
		// レスポンスがnullの場合は処理を終了する。
		if(result == null){
			// A null response returns the object unchanged, with no call to setJsonObject.
			return this;
		}

		//保存結果を格納する。
		setJsonObject(result);

		// Event does not override setJsonObject, so userId, eventName and eventValue are not
		// reread from the response.
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventValue() {
		return eventValue;
	}

	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}
	
	@Override
	public JSONObject getJsonObject() {
		// On a JSONException the result is null rather than the partly filled inherited object.
		JSONObject json = super.getJsonObject();
		try	{
			json.put("userId", getUserId());
			json.put("eventName", getEventName());
			json.put("eventValue", getEventValue());
		} catch (JSONException ex) {
			return null;
		}
		return json;
	}
}
