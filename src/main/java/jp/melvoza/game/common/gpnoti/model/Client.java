/*
 * Models one Android device's push-notification client and sends it to the service in two ways:
 * registDevice posts to "/client" and updateUserId puts to "/user". Each method first copies the
 * game code, key and user agent from the GpNoti context onto the inherited state. It then builds a
 * credential and a game token from the game secret and sends a parameter map. The response is read
 * back through setJsonObject, and getJsonObject and setJsonObject map userId and registrationId to
 * and from JSON.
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
 * クライアント保存モデル
 *
 */
public class Client extends Model {
	
	/**
	 * 対応しているデバイスのOS名
	 */
	private static final String DEVICE_OS_NAME = "android";
	
	/**
	 * ユーザID
	 */
	private String userId;
	
	/**
	 * デバイストークン
	 */
	private String registrationId;
	
	/**
	 * プッシュ通知環境(本番 / 開発)
	 */
	private Environment environment;
	
	/**
	 * コンストラクタ
	 */
	public Client() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param userId ユーザID
	 * @param registrationId デバイストークン
	 * @param environment プッシュ通知環境(本番 / 開発)
	 */
	public Client(String userId, String registrationId, Environment environment) {
		// Routes through the setters, so any argument may be null here, but registDevice later
		// needs a non-null environment.
		this();
		setUserId(userId);
		setRegistrationId(registrationId);
		setEnvironment(environment);
	}

	/**
	 * クライアントデバイスを登録する
	 * @param context コンテキスト
	 * @return クライアント情報
	 * @throws GpNotiException
	 */
	public Client registDevice(GpNoti context) {
		// Context values are copied onto the inherited state before signing and sending, so the
		// request always uses the context passed to this call.
		super.setCodeAndKey(context.getGameCode(), context.getGameKey());
		super.setUserAgent(context.getUserAgent());

		String gameToken = null;
		try {
			//credential
			super.setCredentialHeader(
				SignatureCreateUtil.createCredentialForHttpHeader(
					context.getGameCode(),
					context.getGameKey(),
					context.getGameSecret()));
			
			// 署名生成
			gameToken = SignatureCreateUtil.createGameToken(
				context.getGameCode(),
				context.getGameKey(),
				context.getGameSecret(),
				registrationId,
				DEVICE_OS_NAME);
			
		} catch (Exception e) {
			// Any failure while building the credential or token aborts before a request is made.
			// Because registDevice declares no throws clause, GpNotiException must be unchecked.
			throw new GpNotiException(e);
		}
		
		//パラメータ生成
		Map<String,Object> params = new HashMap<String,Object>();

		params.put("gameCode", context.getGameCode());
		// A null userId is sent as an empty string here, whereas updateUserId sends it unchanged.
		params.put("userId", userId != null ? userId : "");
		params.put("deviceToken", registrationId);
		params.put("os", DEVICE_OS_NAME);
		// Environment must be set, since toString on null throws a NullPointerException after the
		// token has already been built.
		params.put("environment", environment.toString());
		params.put("gameToken", gameToken);

		//登録実行
		setJsonObject(post("/client", params));

		// Returning this lets calls chain, and the fields now reflect whatever userId and
		// registrationId the response carried.
		return this;
	}
	
	/**
	 * ユーザIDを更新する
	 * @return クライアント情報
	 * @throws GpNotiException 
	 */
	public Client updateUserId(GpNoti context) {
		// 接続情報をセット
		super.setCodeAndKey(context.getGameCode(), context.getGameKey());
		super.setUserAgent(context.getUserAgent());
		
		// 署名生成
		String gameToken = null;
		// The token here is signed over userId and registrationId, not registrationId and the OS
		// name, so it differs from the one registDevice builds for the same device.
		try {
			//credential
			super.setCredentialHeader(
				SignatureCreateUtil.createCredentialForHttpHeader(
					context.getGameCode(),
					context.getGameKey(),
					context.getGameSecret()));
			
			// 署名生成
			gameToken = SignatureCreateUtil.createGameToken(
				context.getGameCode(),
				context.getGameKey(),
				context.getGameSecret(),
				userId,
				registrationId);
			
		} catch (Exception e) {
			throw new GpNotiException(e);
		}

		//パラメータ生成
		Map<String,Object> params = new HashMap<String,Object>();

		params.put("gameCode", context.getGameCode());
		// Sent as-is, so a null userId stays null, unlike in registDevice.
		params.put("userId", userId);
		params.put("deviceToken", registrationId);
		params.put("os", DEVICE_OS_NAME);
		params.put("gameToken", gameToken);

		//更新実行
		setJsonObject(put("/user", params));
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}
	
	@Override
	public JSONObject getJsonObject() {
		// Adds userId and registrationId on top of the inherited JSON; environment is never
		// written. On a JSONException the caller gets null, not a partly filled object.
		JSONObject json = super.getJsonObject();
		try	{
			json.put("userId", getUserId());
			json.put("registrationId", getRegistrationId());
		} catch (JSONException ex) {
			return null;
		}
		return json;
	}

	@Override
	public void setJsonObject(JSONObject json) {
		// A null response is ignored, so fields keep their values. Otherwise the inherited fields
		// are parsed first, absent keys leave current values, and a non-string value raises
		// IllegalArgumentException.
		if (json == null) return;
		super.setJsonObject(json);
		try	{
			if (json.has("userId")) setUserId(json.getString("userId"));
			if (json.has("registrationId")) setRegistrationId(json.getString("registrationId"));
		} catch (JSONException ex) {
			throw new IllegalArgumentException("Failed to parse JSON.");
		}
	}
}
