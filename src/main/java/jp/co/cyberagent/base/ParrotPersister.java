package jp.co.cyberagent.base;

import android.content.Context;

import java.io.IOException;

import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotUserToken;

/**
 * Keeps the Parrot device and user token across process starts. The loads return null when there
 * is nothing to load; loadInternalDevice and loadUserToken may throw FileNotFoundException for it.
 */
public interface ParrotPersister {
    void onCreate(Context context, Base base);

    ParrotDevice migrateDeviceFromOldParrot() throws IOException;

    ParrotDevice loadInternalDevice() throws IOException;

    ParrotDevice loadExternalDevice() throws IOException;

    void copyFromExternalToInternal() throws IOException;

    ParrotDevice migrateDeviceFromOldVersion() throws IOException;

    ParrotUserToken migrateTokenFromOldParrot(ParrotDevice device) throws IOException;

    ParrotUserToken loadUserToken() throws IOException;

    ParrotUserToken migrateTokenFromOldVersion() throws IOException;

    void saveDevice(ParrotDevice device) throws IOException;

    void saveUserToken(ParrotUserToken userToken) throws IOException;
}
