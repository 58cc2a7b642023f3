package jp.co.cyberagent.base;

import android.content.Context;

import java.io.IOException;

import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Keeps the device and the user token of one application id as encrypted JSON in the app's
 * internal files. Nothing is kept on external storage, and there is no older store to migrate
 * from, so those sources are always empty.
 */
class DefaultParrotPersister implements ParrotPersister {
    private final String mDeviceFile;
    private final String mTokenFile;
    private Context mContext;

    DefaultParrotPersister(String appId) {
        mDeviceFile = "parrot_device_" + appId;
        mTokenFile = "parrot_token_" + appId;
    }

    @Override
    public void onCreate(Context context, Base base) {
        mContext = context;
    }

    @Override
    public ParrotDevice migrateDeviceFromOldParrot() {
        return null;
    }

    @Override
    public ParrotDevice loadInternalDevice() throws IOException {
        return load(mDeviceFile, ParrotDevice.class);
    }

    @Override
    public ParrotDevice loadExternalDevice() {
        return null;
    }

    @Override
    public void copyFromExternalToInternal() {
    }

    @Override
    public ParrotDevice migrateDeviceFromOldVersion() {
        return null;
    }

    @Override
    public ParrotUserToken migrateTokenFromOldParrot(ParrotDevice device) {
        return null;
    }

    @Override
    public ParrotUserToken loadUserToken() throws IOException {
        return load(mTokenFile, ParrotUserToken.class);
    }

    @Override
    public ParrotUserToken migrateTokenFromOldVersion() {
        return null;
    }

    @Override
    public void saveDevice(ParrotDevice device) throws IOException {
        save(mDeviceFile, device);
    }

    @Override
    public void saveUserToken(ParrotUserToken userToken) throws IOException {
        save(mTokenFile, userToken);
    }

    private void save(String filename, Object value) throws IOException {
        String encrypted = Util.encrypt(JsonUtil.toJson(value));
        if (encrypted == null || !Util.writeToInternal(mContext, filename, encrypted)) {
            throw new IOException("Failed to save " + filename);
        }
    }

    /**
     * A missing file throws FileNotFoundException; a file that cannot be decrypted throws
     * IOException.
     */
    private <T> T load(String filename, Class<T> clazz) throws IOException {
        String json = Util.decrypt(Util.readFromInternal(mContext, filename));
        if (json == null) {
            throw new IOException("Failed to decrypt " + filename);
        }
        return JsonUtil.toObject(json, clazz);
    }
}
