/*
 * Builds and opens a support email. The first overload fills the subject and body templates from
 * string resources with app version, device, OS and game user id. The second gathers user info,
 * the exception log and the purchase log into one text, encrypts it and writes it as an attachment
 * under the internal files directory. The third passes everything to Util.startMailer. The
 * attachment file is recreated on each send, and null is passed on when it cannot be made.
 */
package jp.melvoza.game.android.ahg.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.analytics.CustomUncaughtExceptionHandler;
import jp.melvoza.game.android.ahg.base.logger.PurchaseFileSaveLogger;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.StorageUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGMelvozaUser;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;

public class MailUtil {

    protected static final String TAG = MailUtil.class.getSimpleName();
    protected static final String FILE_NAME = "UserData.dat";
    protected static final String ATTACHED_FILES_DIRECTORY = "attached_files";

    protected MailUtil() {
    }

    public static void sendSupportMail(Activity activity, String mailTo, String subjectSuffix, String authority) {

        String appVersion = AHGConfig.getVersionName(activity.getApplicationContext());
        // String.replace throws NullPointerException for a null replacement, so gameUserId, like
        // each value below, must be non-null.
        String gameUserId = AHGUserData.getAHGParrotUser(activity).gameUserId;

        String subject = activity.getString(R.string.inquiry_mail_subject) + subjectSuffix;
        String body = activity.getString(R.string.inquiry_mail_body)
                .replace("{{$appVersion}}", appVersion)
                .replace("{{$device}}", Util.getDevice())
                .replace("{{$androidVersion}}", Util.getOs())
                .replace("{{$gameUserId}}", gameUserId);

        sendSupportMail(activity, mailTo, subject, body, authority);
    }

    public static void sendSupportMail(Activity activity, String mailTo, String subject, String body, String authority) {

        Context context = activity.getApplicationContext();

        StringBuilder log = new StringBuilder();

        log.append("[user info]\n\n");
        log.append(getUserDataFile(context));

        log.append("\n[logs]\n\n");
        log.append(CustomUncaughtExceptionHandler.getExceptionLog(context));

        log.append("\n[purchase log]\n\n");
        log.append(new PurchaseFileSaveLogger().getLog(context));

        // Uses encryptString from the base package's CipherUtil, not the class of that name in
        // this package.
        byte[] encryptedLog = jp.melvoza.game.android.ahg.base.util.CipherUtil.encryptString(log.toString());

        // writeAttachedFile returns null on any failure, and that null is handed to the mailer as
        // the attachment.
        sendSupportMail(activity, mailTo, subject, body, writeAttachedFile(context, encryptedLog), authority);
    }

    public static void sendSupportMail(Activity activity, String mailTo, String subject, String body, File attachedFile, String authority) {
        Util.startMailer(activity, mailTo, subject, body, attachedFile, authority, "");
    }

    /**
     * Deletes any earlier attachment first. Returns null if that delete fails, if the directory
     * cannot be made, or if createNewFile fails or throws, so a non-null result is a newly created
     * empty file.
     */
    protected static File getAttachedFile(Context context) {

        String dirPath = context.getFilesDir() + "/" + ATTACHED_FILES_DIRECTORY;
        File file = new File(dirPath, FILE_NAME);

        if (file.exists()) {
            if (!file.delete()) {
                return null;
            }
        }

        try {
            if (StorageUtil.makeDirectory(dirPath) && file.createNewFile()) {
                return file;
            }
        } catch (IOException ignored) {
        }

        return null;
    }

    /**
     * Write errors are only logged, not sent as crash reports, and the method returns null.
     */
    protected static File writeAttachedFile(Context context, byte[] data) {

        File file = getAttachedFile(context);

        if (file == null) {
            return null;
        }

        try {
            StorageUtil.writeFile(file, data);
            return file;
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception is occurred.", e);
        }

        return null;
    }

    /**
     * Fills the user information template from both stored user records. The user token becomes ""
     * when absent; every other value is used as returned and must be non-null for replace.
     */
    protected static String getUserDataFile(Context context) {

        AHGParrotUser ahgParrotUser = AHGUserData.getAHGParrotUser(context);
        AHGMelvozaUser ahgMelvozaUser = AHGUserData.getAHGMelvozaUser(context);

        return context.getString(R.string.user_information_format)
                .replace("{{$userAgent}}", AHGConfig.getUserAgent(context))
                .replace("{{$parrotUserId}}", ahgParrotUser.parrotUserId)
                .replace("{{$userToken}}", CaBaseApi.getUserToken() == null ? "" : CaBaseApi.getUserToken())
                .replace("{{$asId}}", ahgMelvozaUser.asId)
                .replace("{{$encryptedAsId}}", ahgMelvozaUser.encryptedAsId)
                .replace("{{$accessToken}}", ahgMelvozaUser.accessToken);
    }
}
