/*
 * Persists three records as encrypted text in app storage: the login user, the user record holding
 * an access token, and an invite code. Each save turns its value into a string, encrypts it with
 * CipherUtil.fileEncrypt and writes it under a name from storageFileName. Each load reads,
 * decrypts and, for the two user records, rebuilds the object from JSON, returning null when
 * anything is missing or fails. The invite code is also copied to the app's external files
 * directory when that is writable, and loading tries that copy before the internal one.
 */
package jp.melvoza.game.android.ahg.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.StorageUtil;
import jp.melvoza.game.android.ahg.data.AHGMelvozaUser;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.co.cyberagent.base.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AHGStorageUtil extends StorageUtil {

    private final static String TAG = AHGStorageUtil.class.getSimpleName();
    private final static String PARROT_USER_DATA_FILE_NAME = "pdata";
    private final static String MELVOZA_USER_DATA_FILE_NAME = "adata";
    private final static String INVITE_CODE_DATA_FILE_NAME = "cdata";

    /**
     * loadLoginUserData accepts only JSON holding the keys isLogin, parrotUserId and gameUserId,
     * so the serialised form written here must carry them to be read back.
     */
    public static void saveLoginUserData(Context context, AHGParrotUser parrotUser) {
        String input = JsonUtil.toJson(parrotUser);
        LogUtil.d(TAG, "saveLoginUserData() FILE_DATA(input) : " + input);
        writeToInternal(context, storageFileName(PARROT_USER_DATA_FILE_NAME), CipherUtil.fileEncrypt(input));
    }

    /**
     * Returns null for a missing or empty file, for an empty decryption result (fileDecrypt yields
     * "" on any failure), for missing keys, or on a parse error. A non-null result has all three
     * fields taken from the stored JSON.
     */
    public static AHGParrotUser loadLoginUserData(Context context) {
        final String fileData = readFromInternal(context, storageFileName(PARROT_USER_DATA_FILE_NAME));
        if (TextUtils.isEmpty(fileData)) {
            return null;
        }
        final String output = CipherUtil.fileDecrypt(fileData);
        LogUtil.d(TAG, "loadLoginUserData() FILE_DATA(output) : " + output);
        if (TextUtils.isEmpty(output)) {
            return null;
        }
        try {
            final JSONObject jsonObj = new JSONObject(output);
            // All three keys are required, so a partial record is treated as absent rather than
            // filled with defaults.
            if (!jsonObj.has("isLogin") || !jsonObj.has("parrotUserId") || !jsonObj.has("gameUserId")) {
                return null;
            }
            final boolean isLogin = jsonObj.optBoolean("isLogin");
            final String parrotUserId = jsonObj.optString("parrotUserId");
            final String gameUserId = jsonObj.optString("gameUserId");
            return new AHGParrotUser(isLogin, parrotUserId, gameUserId);
        } catch (JSONException | NullPointerException e) {
            CrashReportManager.sendLogNonFatalException(e);
            LogUtil.e(TAG, "loadLoginUserData() : Exception is occurred.", e);
        }
        return null;
    }

    public static void saveMelvozaUserData(Context context, AHGMelvozaUser melvozaUser) {
        String input = JsonUtil.toJson(melvozaUser);
        // the data holds the access token, so it is not written to the log
        LogUtil.d(TAG, "saveMelvozaUserData() FILE_DATA(input)");
        writeToInternal(context, storageFileName(MELVOZA_USER_DATA_FILE_NAME), CipherUtil.fileEncrypt(input));
    }

    /**
     * Follows the same null rules as loadLoginUserData but requires the keys accessToken, asId and
     * encryptedAsId.
     */
    public static AHGMelvozaUser loadMelvozaUserData(Context context) {
        final String fileData = readFromInternal(context, storageFileName(MELVOZA_USER_DATA_FILE_NAME));
        if (TextUtils.isEmpty(fileData)) {
            return null;
        }
        final String output = CipherUtil.fileDecrypt(fileData);
        // the data holds the access token, so it is not written to the log
        LogUtil.d(TAG, "loadMelvozaUserData() FILE_DATA(output)");
        if (TextUtils.isEmpty(output)) {
            return null;
        }
        try {
            final JSONObject jsonObj = new JSONObject(output);
            if (!jsonObj.has("accessToken") || !jsonObj.has("asId") || !jsonObj.has("encryptedAsId")) {
                return null;
            }
            final String accessToken = jsonObj.optString("accessToken");
            final String asId = jsonObj.optString("asId");
            final String encryptedAsId = jsonObj.optString("encryptedAsId");
            return new AHGMelvozaUser(accessToken, asId, encryptedAsId);

        } catch (JSONException | NullPointerException e) {
            CrashReportManager.sendLogNonFatalException(e);
            LogUtil.e(TAG, "loadMelvozaUserData() : Exception is occurred.", e);
        }
        return null;
    }

    /**
     * The external copy is written first, only when external storage is writable. If its directory
     * exists, the old file is deleted first; otherwise the directory tree is created. The internal
     * copy is written in every case.
     */
    public static void saveInviteCode(Context context, String inviteCode) {
        LogUtil.d(TAG, "saveInviteCode() FILE_DATA(input) : " + inviteCode);
        if (isExternalStorageWritable()) {
            File codeFile = getExternalCodeFile(context);
            File codeFileDir = new File(codeFile.getParent());
            if (codeFileDir.exists()) {
                codeFile.delete();
            } else {
                codeFileDir.mkdirs();
            }
            StorageUtil.writeToFile(codeFile, CipherUtil.fileEncrypt(inviteCode));
        }
        writeToInternal(context, storageFileName(INVITE_CODE_DATA_FILE_NAME), CipherUtil.fileEncrypt(inviteCode));
    }

    /**
     * Lookup order: the external copy, if storage is writable and the file exists, is returned
     * when it decrypts to non-empty text. An empty result or any exception falls through to the
     * internal copy, which gives null when it is missing or does not decrypt.
     */
    public static String loadInviteCode(Context context) {
        if (isExternalStorageWritable()) {
            String externalFileData = null;
            File externalCodeFile = getExternalCodeFile(context);
            if (externalCodeFile.exists()) {
                try (FileInputStream is = new FileInputStream(externalCodeFile)) {
                    // available() sizes the buffer to the whole remaining file, and new String
                    // decodes with the platform default charset, which reads the ASCII Base64 text
                    // from fileEncrypt unchanged.
                    byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    externalFileData = new String(buffer);
                    String output = CipherUtil.fileDecrypt(externalFileData);
                    LogUtil.d(TAG, "loadInviteCode() FILE_DATA(output) : " + output);
                    if (!TextUtils.isEmpty(output)) {
                        return output;
                    }
                } catch (Exception e) {
                    CrashReportManager.sendLogNonFatalException(e);
                    LogUtil.e(TAG, "loadInviteCode()FILE_DATA(output) :", e);
                }
            }
        }
        final String fileData = readFromInternal(context, storageFileName(INVITE_CODE_DATA_FILE_NAME));
        if (TextUtils.isEmpty(fileData)) {
            return null;
        }
        final String output = CipherUtil.fileDecrypt(fileData);
        LogUtil.d(TAG, "loadInviteCode() FILE_DATA(output) : " + output);
        if (TextUtils.isEmpty(output)) {
            return null;
        } else {
            return output;
        }
    }

    /**
     * Returns "cdata" in the app-specific external files directory, or null when external storage
     * is not writable; both callers here check writability before calling.
     */
    public static File getExternalCodeFile(final Context context) {
        if (StorageUtil.isExternalStorageWritable()) {
            return new File(context.getExternalFilesDir(null), "cdata");
        }
        return null;
    }
}
