/*
 * A plugin that identifies this app install to a remote API. On start it loads a stored device
 * record and user token through a persister, registers the device with the server when none is
 * valid, and re-sends device details when the model or OS has changed. The device and token sit in
 * static fields shared by every instance, and the public API methods check them first, rejecting
 * with an HTTP 401 error that carries a local code when one is missing. Token-dependent calls such
 * as the create migrations first run getFreshUserToken, then chain a filter given this instance
 * that makes the request.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiEndpoint;
import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ParrotMelvozaMigrationApply;
import jp.co.cyberagent.base.dto.ParrotApplicationCheck;
import jp.co.cyberagent.base.dto.ParrotApplicationCreate;
import jp.co.cyberagent.base.dto.ParrotApplicationReset;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotDeviceRegister;
import jp.co.cyberagent.base.dto.ParrotDeviceUpdate;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApply;
import jp.co.cyberagent.base.dto.ParrotLog;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApply;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.co.cyberagent.base.plugin.ParrotInterface;
import jp.co.cyberagent.base.util.BLog;

/**
 * Provide application id and tokens to identify devices.
 */
public class ParrotBase extends Plugin implements ParrotInterface {
	static final String TAG = ParrotBase.class.getSimpleName();

	private final String mAppId;
	/**
	 * Replaceable through setApi, which casts, so passing any other ApiEndpoint type throws
	 * ClassCastException there.
	 */
	ParrotApi mApi;
	private String mAdId;

	/**
	 * Static, so every instance reads the same device; onStart, onRegisterDevice and
	 * putDeviceOnMemory overwrite it.
	 */
	private static ParrotDevice mDevice;
	static ParrotUserToken mUserToken;

	/**
	 * A null persister falls back to DefaultParrotPersister for this app id; should_migrate turns
	 * on the old-Parrot source in loadDevice and loadUserToken.
	 */
	protected ParrotBase(String appId, ParrotPersister persister, boolean should_migrate) {
		mAppId = appId;
		mApi = new ParrotApi();
		mPersister = persister;
		mEnabledOldParrotMigration = should_migrate;
		if (null == mPersister) {
			mPersister = new DefaultParrotPersister(appId);
		}
	}

	public static ParrotBase create(String appId) {
		return create(appId, null, false);
	}

	public static ParrotBase create(String appId, boolean should_migrate) {
		return create(appId, null, should_migrate);
	}

	static ParrotBase create(String appId, ParrotPersister p, boolean should_migrate) {
		return new ParrotBase(appId, p, should_migrate);
	}

	public static ParrotBase to() {
		return getPlugin(ParrotBase.class);
	}

	@Override
	protected Async<Void, AsyncException> onStart(final Context context, final Base base) {
		// The persister gets the context before any load runs; the advertising id is kept for the
		// log sent by createUserToken.
		mPersister.onCreate(context, base);
		mAdId = base.getAdvertisingId();
		// The device must be loaded before the token, because the old-Parrot token migration is
		// given mDevice; an IOException that escapes either loader fails the whole start with an
		// IO_EXCEPTION error.
		try {
			mDevice = loadDevice();
			mUserToken = loadUserToken();
		} catch (IOException e) {
			return Async.reject(new ApiException(ApiErrorCode.Status.SERVICE_ERROR, ApiErrorCode.Code.IO_EXCEPTION, ApiErrorCode.DomainId.LOCALHOST, e));
		}
		// Set after both loads, so the old-Parrot branch in the loaders has already been tried
		// during this start.
		BasePreferences.create(getContext()).markOldParrotMigration();

		if (!isDeviceRegistered()) {
			// With no valid device, start waits on server registration, and ParrotDeviceFilter
			// continues it from there.
			return registerDevice().then(new ParrotDeviceFilter(this, context, base));
		} else {
			DeviceInfo current = DeviceInfo.current();
			// Device details are pushed only when they differ from the saved ones and a token
			// exists, since updateDevice sends that token; the token is checked with the server
			// first.
			if (isChangedDeviceInfo(current) && isUserTokenCreated()) {
				return getFreshUserToken().then(new UpdateDeviceConsumer(this, current))
						.then(new StartAfterSyncConsumer(this, context, base));
			}
		}
		return Async.resolveVoid();
	}

	/**
	 * Plugin's own onStart, for ParrotDeviceFilter once the device is registered.
	 */
	Async<Void, AsyncException> superOnStart(Context context, Base base) {
		return super.onStart(context, base);
	}

	@Override
	public String getAppId() {
		return mAppId;
	}

	/**
	 * Memory is updated before saving, so if saveDevice throws, the new device is still held in
	 * memory but not persisted.
	 */
	void onRegisterDevice(ParrotDevice device) throws IOException {
		mDevice = device;
		mPersister.saveDevice(device);
	}

	void onCreateUserToken(ParrotUserToken userToken) throws IOException {
		mUserToken = userToken;
		mPersister.saveUserToken(userToken);
	}

	void onResetUserToken(ParrotUserToken userToken) throws IOException {
		mUserToken = userToken;
		mPersister.saveUserToken(userToken);
	}

	/**
	 * Sources are tried in order: old Parrot (only when migration is enabled and not yet marked
	 * done), internal storage, external storage, then an older storage format. Each failure is
	 * logged and the next source tried, except an IOException other than FileNotFoundException
	 * from loadInternalDevice, which propagates. Returns null when no source has a device.
	 */
	protected ParrotDevice loadDevice() throws IOException {
		ParrotDevice device = null;
		if (mEnabledOldParrotMigration && !BasePreferences.create(getContext()).isOldParrotMigrated()) {
			try {
				device = mPersister.migrateDeviceFromOldParrot();
			} catch (IOException e) {
				BLog.d(TAG, e);
			}
			if (device != null) {
				return device;
			}
		}
		try {
			device = mPersister.loadInternalDevice();
		} catch (FileNotFoundException e) {
			BLog.d(TAG, e);
		}
		if (device != null) {
			return device;
		}

		try {
			device = mPersister.loadExternalDevice();
			if (device != null) {
				// Copies the external record inside, so the next load finds it in internal
				// storage.
				mPersister.copyFromExternalToInternal();
				return device;
			}
		} catch (IOException e) {
			BLog.d(TAG, e);
		}

		try {
			device = mPersister.migrateDeviceFromOldVersion();
		} catch (IOException e) {
			BLog.d(TAG, e);
		}
		return device;
	}

	protected boolean isDeviceRegistered() {
		// A device can be loaded yet still count as unregistered when isValid is false.
		return mDevice != null && mDevice.isValid();
	}

	/**
	 * Same fallback order as loadDevice, with no external source; an IOException other than
	 * FileNotFoundException from the persister's loadUserToken propagates.
	 */
	protected ParrotUserToken loadUserToken() throws IOException {
		ParrotUserToken userToken = null;
		if (mEnabledOldParrotMigration && !BasePreferences.create(getContext()).isOldParrotMigrated()) {
			try {
				userToken = mPersister.migrateTokenFromOldParrot(mDevice);
			} catch (IOException e) {
				BLog.d(TAG, e);
			}
			if (userToken != null) {
				return userToken;
			}
		}
		try {
			userToken = mPersister.loadUserToken();
		} catch (FileNotFoundException e) {
			BLog.d(TAG, e);
		}
		if (userToken != null) {
			return userToken;
		}

		try {
			userToken = mPersister.migrateTokenFromOldVersion();
		} catch (IOException e) {
			BLog.d(TAG, e);
		}

		return userToken;
	}

	@Override
	public String getDeviceId() {
		// Null until a device has been loaded or registered.
		return mDevice == null ? null : mDevice.id;
	}

	public String getUserToken() {
		return mUserToken == null ? null : mUserToken.token;
	}

	public Async<ParrotUserToken, ApiException> getFreshUserToken() {
		// Rejects without a network call when the device or token is missing; otherwise the
		// server's check result goes through ValidateTokenFilter.
		return checkUserToken().then(new ValidateTokenFilter(this));
	}

	protected boolean isUserTokenCreated() {
		// Checks presence only; whether the server still accepts the token is decided by
		// checkUserToken.
		return getUserToken() != null;
	}

	protected ParrotDevice getDevice() {
		return mDevice;
	}

	protected ParrotApi getApi() {
		return mApi;
	}

	protected void setApi(ApiEndpoint api) {
		mApi = (ParrotApi) api;
	}

	private ParrotPersister mPersister;

	ParrotPersister getPersister() {
		return mPersister;
	}

	void setPersister(ParrotPersister persister) {
		mPersister = persister;
	}

	private final boolean mEnabledOldParrotMigration;

	protected Async<ParrotDevice, ApiException> registerDevice() {
		ParrotDeviceRegister post = new ParrotDeviceRegister();
		post.log = createClientLog();

		post.device.model.name = Build.MODEL;
		post.device.os.version = Build.VERSION.RELEASE;
		post.device.os.name = "Android";

		return ApiAsync.when(mApi.registerDevice(getAppId(), post))
				.then(new RegisterDeviceResultFilter(this));
	}

	/**
	 * True on first run, when no details were saved yet, and whenever the saved details differ
	 * from the current ones.
	 */
	private boolean isChangedDeviceInfo(DeviceInfo curInfo) {
		DeviceInfo beforeInfo = BasePreferences.create(getContext()).getDeviceInfo();
		return beforeInfo == null || !beforeInfo.matches(curInfo);
	}

	final void updateDevice(final DeviceInfo curInfo) {
		BLog.v(TAG, "Update device:version=%s, name=%s", curInfo.osVersion, curInfo.model);
		// Saved before the request is sent, and the request runs with a null callback, so the next
		// start compares against curInfo whatever the server answers.
		BasePreferences.create(getContext()).saveDeviceInfo(curInfo);
		ParrotDeviceUpdate post = new ParrotDeviceUpdate();
		post.user.token = getUserToken();
		post.device.model.name = curInfo.model;
		post.device.os.version = curInfo.osVersion;
		post.device.os.name = curInfo.osName;

		mApi.updateDevice(getAppId(), getDevice(), post)
				.executeAsync(null);
	}

	public Async<ParrotUserToken, ApiException> createUserToken(final String frm_id) {
		if (!isDeviceRegistered()) {
			return rejectOnEmptyDevice();
		}
		// An existing token is returned as is, with no request; frm_id is then ignored.
		if (isUserTokenCreated()) {
			return Async.resolve(mUserToken);
		}

		ParrotApplicationCreate post = new ParrotApplicationCreate();
		post.log = createClientLog();
		post.log.common.ad_id = mAdId;
		post.log.common.frm_id = frm_id;

		return ApiAsync.when(mApi.createApplication(getAppId(), getDevice(), post))
				.then(new CreateApplicationResultFilter(this));
	}

	public Async<ParrotTokenResult, ApiException> checkUserToken() {
		if (!isDeviceRegistered()) {
			return rejectOnEmptyDevice();
		}
		if (!isUserTokenCreated()) {
			return rejectOnEmptyUserToken();
		}

		ParrotApplicationCheck post = new ParrotApplicationCheck();
		post.user.token = getUserToken();

		// The response passes through two filters in turn before the caller sees a
		// ParrotTokenResult.
		return ApiAsync.when(mApi.checkApplication(getAppId(), getDevice(), post))
				.then(new CreateTokenResultFilter(this))
				.then(new ResolveTokenResultFilter(this));
	}

	/**
	 * @deprecated replaced by {@link #resetUserToken()}
	 */
	@Deprecated
	public void resetUserToken(final Callback<String, ApiException> callback) {
		// This variant reports the missing device or token through the callback instead of a
		// rejected Async.
		if (!isDeviceRegistered()) {
			callbackOnEmptyDevice(callback);
			return;
		}

		if (!isUserTokenCreated()) {
			callbackOnEmptyUserToken(callback);
			return;
		}

		ParrotApplicationReset post = new ParrotApplicationReset();
		post.user.token = getUserToken();

		mApi.resetApplication(getAppId(), getDevice(), post)
				.executeAsync(new ResetUserTokenCallback(this, callback));
	}

	public Async<ParrotUserToken, ApiException> resetUserToken() {
		if (!isDeviceRegistered()) {
			return rejectOnEmptyDevice();
		}

		if (!isUserTokenCreated()) {
			return rejectOnEmptyUserToken();
		}

		ParrotApplicationReset post = new ParrotApplicationReset();
		post.user.token = getUserToken();

		return ApiAsync.when(mApi.resetApplication(getAppId(), getDevice(), post))
				.then(new ResetUserTokenResultFilter(this));
	}

	protected <T> void callbackOnEmptyUserToken(Callback<T, ApiException> callback) {
		BLog.d(TAG, "User token not found");
		// Same 401 status, code style and "localhost" domain as rejectOn, delivered as the left
		// side of an Either.
		callback(callback, Either.<T, ApiException>left(new ParrotException(
				HttpURLConnection.HTTP_UNAUTHORIZED, "api.token.empty", "localhost")));
	}

	protected <T> void callbackOnEmptyDevice(Callback<T, ApiException> callback) {
		BLog.d(TAG, "Device not found");
		callback(callback, Either.<T, ApiException>left(new ParrotException(
				HttpURLConnection.HTTP_UNAUTHORIZED, "api.device.empty", "localhost")));
	}

	protected <T> Async<T, ApiException> rejectOnEmptyUserToken() {
		return rejectOn("api.token.empty", "User token not found");
	}

	protected <T> Async<T, ApiException> rejectOnEmptyDevice() {
		return rejectOn("api.device.empty", "Device not found");
	}

	/**
	 * Shared by both reject helpers: logs the message and returns an already rejected Async with
	 * status 401.
	 */
	private <T> Async<T, ApiException> rejectOn(String code, String message) {
		BLog.d(TAG, message);
		return Async.reject(new ParrotException(HttpURLConnection.HTTP_UNAUTHORIZED, code, "localhost"));
	}

	final ParrotLog createClientLog() {
		ParrotLog log = new ParrotLog();
		// Passes every address type to the resolver, so the log gets whatever address it picks
		// among them.
		log.common.client_ip = LocalAddressResolver.getAddress(LocalAddressResolver.AddressType.values());
		return log;
	}

	public Async<ParrotMigrationCreateResponse, ApiException> createMigration() {
		// Needs a device and a token the server accepts, because it starts from getFreshUserToken.
		return getFreshUserToken().then(new CreateMigrationFilter(this));
	}

	public Async<ParrotUserToken, ApiException> applyMigration(String migrationToken) {
		return getFreshUserToken()
				.then(new ApplyMigrationFilter(this, migrationToken))
				.then(new ApplyMigrationResultFilter(this));
	}

	@Deprecated
	public Async<ParrotUserMigrationCreateResponse, ApiException> createUserMigration() {
		return getFreshUserToken().then(new CreateUserMigrationFilter(this));
	}

	@Deprecated
	public Async<ParrotUserToken, ApiException> applyUserMigration(String oldDeviceId, String migToken) {
		// Unlike the create calls, applying a migration needs only a registered device, not a user
		// token.
		if (!isDeviceRegistered()) {
			return rejectOnEmptyDevice();
		}

		ParrotUserMigrationApply post = new ParrotUserMigrationApply();
		post.log = createClientLog();
		post.user.uid = oldDeviceId;
		post.migration.token = migToken;

		return ApiAsync.when(mApi.applyUserMigration(getAppId(), getDevice(), post))
				.then(new ApplyUserMigrationResultFilter(this));
	}

	public Async<Void, ApiException> createMelvozaMigration(String melvozaToken, boolean force) {
		return getFreshUserToken()
				.then(new CreateMelvozaMigrationFilter(this, melvozaToken, force));
	}

	public Async<ParrotUserToken, ApiException> applyMelvozaMigration(String melvozaToken) {
		if (!isDeviceRegistered()) {
			return rejectOnEmptyDevice();
		}

		ParrotMelvozaMigrationApply post = new ParrotMelvozaMigrationApply();
		post.log = createClientLog();
		post.migration.melvoza = melvozaToken;

		return ApiAsync.when(mApi.applyMelvozaMigration(getAppId(), getDevice(), post))
				.then(new ApplyMelvozaMigrationResultFilter(this));
	}

	public Async<Void, ApiException> createGoogleMigration(String googleToken, boolean force) {
		return getFreshUserToken()
				.then(new CreateGoogleMigrationFilter(this, googleToken, force));
	}

	public Async<ParrotUserToken, ApiException> applyGoogleMigration(String googleToken) {
		if (!isDeviceRegistered()) {
			return rejectOnEmptyDevice();
		}

		ParrotGoogleMigrationApply post = new ParrotGoogleMigrationApply();
		post.log = createClientLog();
		post.migration.google = googleToken;

		return ApiAsync.when(mApi.applyGoogleMigration(getAppId(), getDevice(), post))
				.then(new ApplyGoogleMigrationResultFilter(this));
	}

	public Async<Void, ApiException> createGooglePlayMigration(String authCode, boolean force) {
		return getFreshUserToken()
				.then(new CreateGooglePlayMigrationFilter(this, authCode, force));
	}

	public Async<ParrotUserToken, ApiException> applyGooglePlayMigration(String authCode) {
		if (!isDeviceRegistered()) {
			return rejectOnEmptyDevice();
		}

		ParrotGooglePlayMigrationApply post = new ParrotGooglePlayMigrationApply();
		post.log = createClientLog();
		post.migration.googlePlay.authCode = authCode;

		return ApiAsync.when(mApi.applyGooglePlayMigration(getAppId(), getDevice(), post))
				.then(new ApplyGooglePlayMigrationResultFilter(this));
	}

	public Async<Void, ApiException> checkGooglePlayMigration(String authCode) {
		return getFreshUserToken()
				.then(new CheckGooglePlayMigrationFilter(this, authCode));
	}

	public Async<Void, ApiException> removeGooglePlayMigration(String authCode, boolean forceRemove) {
		return getFreshUserToken()
				.then(new RemoveGooglePlayMigrationFilter(this, authCode, forceRemove));
	}

	/**
	 * @hide
	 */
	protected void purgeDeviceFromMemory() {
		// Clears the static field for every instance; the persisted copy is left as it was.
		mDevice = null;
	}

	public void purgeUserTokenFromMemory() {
		mUserToken = null;
	}

	protected ParrotDevice putDeviceOnMemory() {
		try {
			// On IOException the previous in-memory device is kept and returned.
			mDevice = loadDevice();
		} catch (IOException ignored) {
			// ignore
		}
		return mDevice;
	}
}
