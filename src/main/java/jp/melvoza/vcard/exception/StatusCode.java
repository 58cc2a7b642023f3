package jp.melvoza.vcard.exception;

/**
 * 4xxxx codes mark a missing view or URL and 9xxxx codes a load failure; the second digit is 0 for
 * VR and 1 for standard video.
 */
public class StatusCode {

	/**
	 * VrVideoview ノット ファウンド エラー
	 */
	public static final int VR_VIDEOVIEW_NOT_FOUND_ERROR = 40001;

	/**
	 * StdVideoview ノット ファウンド エラー
	 */
	public static final int STD_VIDEOVIEW_NOT_FOUND_ERROR = 41001;

	/**
	 * VRファイル ロード エラー
	 */
	public static final int VR_LOAD_ERROR = 90001;

	/**
	 * 標準動画 ロード エラー
	 */
	public static final int STD_MOVIE_LOAD_ERROR = 91001;

	/**
	 * URL ノット ファウンド エラー
	 */
	public static final int VIDEO_URL_NOT_FOUND_ERROR = 40002;

}
