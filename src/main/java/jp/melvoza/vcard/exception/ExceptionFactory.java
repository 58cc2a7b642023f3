/*
 * Builds VRException objects for video and VR loading failures. Each helper passes a status code,
 * a user-facing pattern from RString and detail text to createCustomException. That method logs
 * the detail, fills the pattern's {0} slot and wraps both results in the exception.
 */
package jp.melvoza.vcard.exception;

import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.vcard.res.RString;
import jp.melvoza.vcard.util.HandleErrorMessage;

/**
 *
 * Class for the factory of an exception and an error message.
 *
 */

public class ExceptionFactory {

    /**
     * logInfo goes only to the error log. args becomes the exception's message and is also the
     * only argument put into message, and the formatted result becomes the output message.
     */
    public static VRException createCustomException(String tag, int errorCode, String message, String args, String logInfo) {
        LogUtil.e(tag, logInfo);
        String userInfo = HandleErrorMessage.messageFormat(tag, message, new Object[]{args});
        return new VRException(errorCode, args, userInfo);
    }

    public static VRException createNotFoundVrVideoViewException(String tag) {
        return createCustomException(tag, StatusCode.VR_VIDEOVIEW_NOT_FOUND_ERROR, RString.errorNotFoundVrVideoView(), "VrVideoview not found.", "VrVideoview not found.");
    }

    public static VRException createNotFoundVideoViewException(String tag) {
        return createCustomException(tag, StatusCode.STD_VIDEOVIEW_NOT_FOUND_ERROR, RString.errorNotFoundVideoView(), "Videoview not found.", "Videoview not found.");
    }

    public static VRException createFailedToLoadVR(String tag, String args) {
        // Here args is only logged, so the exception message is null. The VR load pattern has no
        // {0} slot, so formatting leaves it as it is.
        return createCustomException(tag, StatusCode.VR_LOAD_ERROR, RString.errorFailedToLoadVR(), null, args);
    }

    public static VRException createFailedToLoadStdMovie(String tag) {
        return createCustomException(tag, StatusCode.STD_MOVIE_LOAD_ERROR, RString.errorFailedToLoadStdMovie(), "Failed to load standard movie.", "Failed to load standard movie.");
    }

    public static VRException createUnKnownUrlException(String tag) {
        return createCustomException(tag, StatusCode.VIDEO_URL_NOT_FOUND_ERROR, RString.errorNotFoundVideoUrl(), "Video URL not found.", "Video URL not found.");
    }

}
