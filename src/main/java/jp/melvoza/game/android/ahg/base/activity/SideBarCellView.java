/*
 * Side-menu row whose XML layout already holds every variant's child views hidden; the cell type
 * decides which of them to show. setCellType reveals the icon and text for menu and user rows, the
 * sound switches (preloaded from saved settings) for sound rows, or the volume seek bar for seek
 * rows. The remaining setters fill in icons, titles, the tap URL and the switch or seek-bar
 * listeners. They find child views by id, so each one expects its view to be present in the
 * inflated layout.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.ImageUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

/**
 * サイドバーのセル
 *
 */
public class SideBarCellView extends RelativeLayout {

	private static final String TAG = SideBarCellView.class.getSimpleName();

	/**
	 * Holds the full URL built by setUrl; readable directly or through getUrl.
	 */
	public String url = null;
	/**
	 * Stays CELL_TYPE_NOT_INITIALIZE until setCellType runs, so getCellType can report a cell that
	 * was never configured.
	 */
	private SideBarCellType cellType = SideBarCellType.CELL_TYPE_NOT_INITIALIZE;
	/**
	 * Picks the switch view that setSwitchAndListener configures. USER_BGM is looked up on the
	 * whole cell; the others are looked up inside the sound switch layout.
	 */
	public enum SwitchType {
	    USER_BGM,
	    BGM,
	    SE,
	    NOTI_SE
	}

	/**
	 * セルの種類を識別するタイプ
	 */
	public enum SideBarCellType{
		/** 初期化されていない */
		CELL_TYPE_NOT_INITIALIZE,
		/** 通常のメニュー */
		CELL_TYPE_MENU,
		/** ユーザ */
		CELL_TYPE_USER,
		/** BGMセル */
		CELL_TYPE_SOUND,
		/** シークバー */
		CELL_TYPE_SEEK
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public SideBarCellView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public SideBarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 * @param context
	 */
	public SideBarCellView(Context context) {
		super(context);
	}
	
	/**
	 * セルタイプをセットする
	 * XMLで作成するレイアウトにあらかじめVisibilityをGoneで埋め込み
	 * セットされたセルの種類に応じて使用する機能を設定するイメージとする
	 * 必ず一度呼んで初期化する
	 * @param type
	 */
	public void setCellType(SideBarCellType type){
		switch (type) {
		case CELL_TYPE_MENU:
			// リレーションを取得して、表示フラグをON
			findViewById(R.id.sidebarIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.sidebarText).setVisibility(View.VISIBLE);
			break;
		// User rows reveal the same icon and text views as menu rows; setUserIcon(Bitmap) is what
		// shows the separate user icon view.
		case CELL_TYPE_USER:
            // リレーションを取得して、表示フラグをON
            findViewById(R.id.sidebarIcon).setVisibility(View.VISIBLE);
            findViewById(R.id.sidebarText).setVisibility(View.VISIBLE);
			break;
		case CELL_TYPE_SOUND:
			// リレーションを取得して、表示フラグをON
			findViewById(R.id.sidebarSwitchLayout).setVisibility(View.VISIBLE);
			// Loads the saved BGM and SE enable flags so the switches match stored settings as
			// soon as they appear.
			setDefaultSwitchMode();
			break;
		case CELL_TYPE_SEEK:
			findViewById(R.id.sidebarSeekLayout).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Stored even for CELL_TYPE_NOT_INITIALIZE, which reveals nothing.
		cellType = type;
	}
	
	/**
	 * セルタイプを取得する
	 * @return
	 */
	public SideBarCellType getCellType(){
		return cellType;
	}
	
	/**
	 * 保存されたサウンド設定をスイッチに反映する
	 */
	private void setDefaultSwitchMode(){
		// setSelected serves as the on/off state of the switch views; a later setSwitchAndListener
		// call replaces it with its own value.
		findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBgmSwitch).setSelected(SoundEnableUtil.getSoundEnable(this.getContext(), SoundEnableUtil.KEY_BGM));
		findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarSeSwitch).setSelected(SoundEnableUtil.getSoundEnable(this.getContext(), SoundEnableUtil.KEY_SE));
		
	}

	/**
	 * 画像をセット
	 * @param resourceId
	 */
	public void setIcon(int resourceId) {
		ImageView view = (ImageView)findViewById(R.id.sidebarIcon);
		view.setImageResource(resourceId);
		view.setVisibility(View.VISIBLE);
	}

    /**
     * ユーザアイコンをセット
     */
    public void setUserIcon(byte[] byteIconImg) {
        // Decodes the raw image bytes into the menu icon view and leaves its visibility unchanged,
        // unlike the Bitmap overload, which targets the separate user icon view.
        Bitmap bmp = BitmapFactory.decodeByteArray(byteIconImg, 0, byteIconImg.length);
        ImageView view = (ImageView)findViewById(R.id.sidebarIcon);
        view.setImageBitmap(bmp);
    }

	/**
	 * ユーザアイコンをセット
	 */
	public void setUserIcon(Bitmap bmp) {
		// A null bitmap leaves the user icon view as it was.
		if (bmp == null) {
			return;
		}
		
        Matrix matrix = new Matrix();
        matrix.postScale(1.5f, 1.5f);
		int sourceWidth = bmp.getWidth();
		int sourceHeight = bmp.getHeight();
		// The 1.5 scale matrix is passed together with the full source rectangle, so the whole
		// image is rescaled rather than cropped.
		Bitmap customBmp = ImageUtil.createBitmap(bmp,0,0, sourceWidth,sourceHeight, matrix, true);
		
		ImageView view = (ImageView)findViewById(R.id.sidebarUserIcon);
		view.setImageBitmap(customBmp);
		view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * タイトルをセット
	 * @param title
	 */
	public void setTitle(String title) {
		SideBarCustomTextView view = (SideBarCustomTextView)findViewById(R.id.sidebarText);
		view.setBarText(title);
	}
	
	/**
	 * ユーザー名をセット
	 * @param name
	 */
	public void setUserName(String name) {
		SideBarCustomTextView view = (SideBarCustomTextView)findViewById(R.id.sidebarUserText);
		view.setBarText(name);
	}

	/**
	 * URLを取得する
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 選択されたときのURLをセットする
	 * @param url
	 */
	public void setUrl(String url) {
		if (url.equals(GamePlatformSetting.URL_BUY_COIN) || url.equals(SideBarView.INCENTIVE_WALL_URL)) {
			this.url = url;
		} else {
			this.url = "http://" + GameSetting.GAME_DOMAIN + url;
		}
	}
	
	/**
	 * スイッチのリスナーをセットする
	 * @param listener
	 */
    public void setSwitchAndListener(SwitchType type, View.OnClickListener listener, boolean switchValue, int visibility){

        View nSwitch = null;
        switch (type) {
            case USER_BGM:
                nSwitch = findViewById(R.id.sidebarBgmSwitch2);
                break;
            case BGM:
                nSwitch = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBgmSwitch);
                break;
            case SE:
                nSwitch = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarSeSwitch);
                break;
            case NOTI_SE:
            {
                nSwitch = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarNotificationSeSwitch);
                // NOTI_SE also applies the requested visibility to the sidebarBlank view, so it
                // shows and hides together with the notification switch.
                View blank2 = findViewById(R.id.sidebarSwitchLayout).findViewById(R.id.sidebarBlank);
                if(blank2 != null){
                    blank2.setVisibility(visibility);
                }
                break;
            }
        }

        // A switch missing from this cell's layout leaves nSwitch null, and the method then
        // returns without changing anything.
        if (nSwitch == null) {
            return;
        }

        // リスナーをセット
        nSwitch.setOnClickListener(listener);

        // デフォルトのスイッチONを判定
        nSwitch.setSelected(switchValue);

        // 非表示切り替え
        nSwitch.setVisibility(visibility);
    }
	
	public void setSeekbarAndListener(SeekBar.OnSeekBarChangeListener listener, int visible){
		LogUtil.d(TAG, "setSeekbarAndListener() visible = " + visible);
		View seekLayout = findViewById(R.id.sidebarSeekLayout);
		SeekBar seekBar = (SeekBar)seekLayout.findViewById(R.id.sidebarSoundVolumeSeekBar);
		// The volume is scaled to a percentage and truncated, e.g. 0.755 gives 75.5, which becomes
		// progress 75.
		int volumePercent = (int)(BgmVolumeManager.getInstance().getVolume() * 100.0f);
		LogUtil.d(TAG, "setSeekbarAndListener() seekValue = " + volumePercent);
		seekBar.setProgress(volumePercent);

		// 非表示切り替え
		seekBar.setOnSeekBarChangeListener(listener);
		// The bar is re-enabled on every call, and the visibility is applied to both the bar and
		// its layout so hiding removes both.
		seekBar.setEnabled(true);
		seekBar.setVisibility(visible);
		seekLayout.setVisibility(visible);
	}
}
