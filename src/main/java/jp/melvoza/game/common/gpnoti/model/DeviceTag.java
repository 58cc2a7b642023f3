/*
 * Sends one Android device's descriptive tags to the "/tag/device" endpoint. save copies the game
 * code, key and user agent from the GpNoti context onto the inherited state. It builds a
 * credential and a game token from the game secret and the device token, then posts the
 * registration id together with the six tag fields. The fields are read at the moment save runs,
 * so setters called beforehand decide what is sent.
 */
package jp.melvoza.game.common.gpnoti.model;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;
import jp.melvoza.game.common.gpnoti.utils.SignatureCreateUtil;

/**
 * クライアントデバイスに関連するタグ情報
 */
public class DeviceTag extends Model {
	
	/**
	 * 対応しているデバイスのOS名
	 */
	private static final String DEVICE_OS_NAME = "android";

	/**
	 * プッシュトークン
	 */
	private String registrationId;

	/**
	 * デバイス
	 */
	private String deviceTag;

	/**
	 * OS
	 */
	private String osTag;

	/**
	 * 言語
	 */
	private String languageTag;

	/**
	 * タイムゾーン
	 */
	private String timezoneTag;

	/**
	 * ゲームバージョン
	 */
	private String versionTag;

	/**
	 * ビルドコード
	 */
	private String buildTag;

	/**
	 * コンストラクタ
	 */
	public DeviceTag() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param registrationId デバイストークン
	 * @param deviceTag デバイス名
	 * @param osTag OS
	 * @param languageTag 言語
	 * @param timezoneTag タイムゾーン
	 * @param versionTag ゲームバージョン
	 * @param buildTag ビルドコード
	 */
	public DeviceTag(String registrationId,
					 String deviceTag,
					 String osTag,
					 String languageTag,
					 String timezoneTag,
					 String versionTag,
					 String buildTag) {
		this();
		// Fields are assigned directly rather than through the setters, and any of them may be
		// null.
		this.registrationId = registrationId;
		this.deviceTag = deviceTag;
		this.osTag = osTag;
		this.languageTag = languageTag;
		this.timezoneTag = timezoneTag;
		this.versionTag = versionTag;
		this.buildTag = buildTag;
	}

	/**
	 * 登録処理
	 * @param context コンテキスト情報
	 * @return デバイスタグ情報
	 * @throws GpNotiException
	 */
	public DeviceTag save(GpNoti context) {
		// Context values are copied onto this instance before signing, so each save uses the
		// context it is given.
		super.setCodeAndKey(context.getGameCode(), context.getGameKey());
		super.setUserAgent(context.getUserAgent());

		// The token covers only the registration id and the OS name, the same inputs
		// Client.registDevice uses, so changing a tag never changes the token.
		String gameToken = null;

		//署名作成
		try {
			//credential作成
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
				registrationId,
				DEVICE_OS_NAME);

		} catch (Exception e) {
			// A signing failure is wrapped in GpNotiException and no post is made.
			throw new GpNotiException(e);
		}

		//パラメータ作成
		Map<String,Object> params = new HashMap<String,Object>();
		// Tag values go into the map exactly as held, nulls included, with no trimming or
		// validation.
		params.put("gameCode", context.getGameCode());
		params.put("deviceToken", registrationId);
		params.put("os", DEVICE_OS_NAME);
		params.put("deviceTag", deviceTag);
		params.put("osTag", osTag);
		params.put("languageTag", languageTag);
		params.put("timezoneTag", timezoneTag);
		params.put("versionTag", versionTag);
		params.put("buildTag", buildTag);
		params.put("gameToken", gameToken);

		//登録リクエスト
		post("/tag/device", params);

		// The post result is not read back, so the returned object still holds the values the
		// caller set.
		return this;
	}

	/**
	 * The accessors touch only the fields, and an update takes effect on the next save call.
	 */
	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getDeviceTag() {
		return deviceTag;
	}

	public void setDeviceTag(String deviceTag) {
		this.deviceTag = deviceTag;
	}

	public String getOsTag() {
		return osTag;
	}

	public void setOsTag(String osTag) {
		this.osTag = osTag;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	public void setLanguageTag(String languageTag) {
		this.languageTag = languageTag;
	}

	public String getTimezoneTag() {
		return timezoneTag;
	}

	public void setTimezoneTag(String timezoneTag) {
		this.timezoneTag = timezoneTag;
	}

	public String getVersionTag() {
		return versionTag;
	}

	public void setVersionTag(String versionTag) {
		this.versionTag = versionTag;
	}

	public String getBuildTag() {
		return buildTag;
	}

	public void setBuildTag(String buildTag) {
		this.buildTag = buildTag;
	}
}
