/*
 * Builds a sidebar from the asset "sidebar.json", split into sections: section 0 is a single user
 * cell, section 1 has one menu cell per entry of the "data" array, and section 2 holds a sound
 * switch cell and a volume seek bar, each present only when the JSON enables it. The constructor
 * first takes width and highlight mode from the subclass, then parses the JSON into cellJsonArray
 * and the app-level sound flags, and only then calls the inherited draw(). The overridden section
 * and cell methods describe the layout from that parsed state. The user, incentive and switch
 * cells are kept in fields so callers can reach them after they are built.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.data.UserData;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メニュー、ユーザ情報を出すためのサイドバーを生成する
 * 
 */
public abstract class SideBarView extends BaseSideBarView
{
    /** デバッグ用TAG */
    private static final String TAG = "SideBarCellView";
    
    /** インセンティブ獲得のURL（このURLのセルだけは特殊なので）*/
    public static String INCENTIVE_WALL_URL = "IncentiveWall";

    /** 生成元となるActivity */
    private Context context = null;

    /** JSON解析に成功したかどうか */
    private boolean enabledJson = false;
    
    /** cell定義用のリスト */
    private JSONArray cellJsonArray = null;
    
    /** 設定値：アプリとして表示するかどうか（初期化時に変更しないので） */
    private boolean appIsBgmEnable = false;
    /**
     * Like the BGM flag, these stay false unless sidebar.json has the keys "se", "notiSe" or
     * "volume"; a false SE or notification flag also forces that sound off in the stored settings
     * when the switch cell is built.
     */
    private boolean appIsSeEnable = false;
    private boolean appIsNotifySeEnable = false;
    private boolean appIsVolumeEnable = false;

    /** UIパラメータ：セルの上にカーソルが来た時のハイライト表示モード */
    public enum CellHighlightMode 
    { 
        Default, // 各セル一定（暗い色）
        Light, 
        Dark 
    }
    
    /**
     * Placeholder only; the constructor replaces it with the subclass's getMenuCellHighlightMode()
     * result.
     */
    private CellHighlightMode menuCellHighlightMode = CellHighlightMode.Default;

    /** UIパラメータ：セルビューの幅 */
    private int cellWidth = 0;
    
    /** UIパラメータ：画面の高さ */
    private int windowHeight = 0;

    /** セルビュー：ユーザセル */
    private SideBarCellView userCell = null;
    
    /** セルビュー：インセンティブ獲得セル */
    private SideBarCellView incentiveCell = null;
    
    /** セルビュー：スイッチセル */
    private SideBarCellView switchCell = null;

    /**
     * コンストラクタ
     * @param context
     */
    public SideBarView(Context context)
    {
        super(context);

        this.context = context;
        // These abstract calls run inside the base constructor, before the subclass's own field
        // initializers, so implementations must not depend on subclass fields.
        this.menuCellHighlightMode = getMenuCellHighlightMode();
        this.cellWidth = getSideBarWidth();
        this.windowHeight = Util.getAppHeight(context);
        
        // The width is the subclass's sidebar width and the height fills the parent; the same
        // cellWidth is reused for the blank-fill views at the end.
        this.setLayoutParams(
                new LinearLayout.LayoutParams(this.cellWidth,
                                              LinearLayout.LayoutParams.FILL_PARENT));

        // Must come before draw(), because the section and cell overrides read cellJsonArray and
        // the sound flags that prepareJson sets.
        this.prepareJson();
        this.draw();
    }

    /**
     * ユーザセルを取得
     * @return
     */
    public SideBarCellView getUserCell()
    {
        return this.userCell;
    }
    
    /**
     * インセンティブセルを取得
     * @return
     */
    public SideBarCellView getIncentiveCell()
    {
        // Stays null until a menu cell whose url contains INCENTIVE_WALL_URL is built; if several
        // entries match, it holds the last one built.
        return this.incentiveCell;
    }
    
    /**
     * スイッチセルを取得
     * @return
     */
    public SideBarCellView getSwitchCell()
    {
        // Stays null unless buildSwitchCell got past its early return, that is, unless at least
        // one of the BGM, SE or notification flags is true.
        return this.switchCell;
    }
    
    /**
     * メニューセル共通設定（派生クラスで実装する）
     * ハイライトモードを返す
     */
    protected abstract CellHighlightMode getMenuCellHighlightMode();
    
    /**
     * メニューセル共通設定（派生クラスで実装する）
     * サイドバーの幅を返す
     */
    protected abstract int getSideBarWidth();
    
    /**
     * All three current modes share the first branch, so a pressed menu cell is tinted with ARGB
     * 0x44000000, black at alpha 0x44 of 0xFF (about 27%).
     */
    protected int getMenuCellHighlightColor()
    {
        int highlightColor = 0x00000000;
        
        switch (this.menuCellHighlightMode)
        {
        case Default:
        case Light:
        case Dark:
        	highlightColor = 0x44000000; // 半透明黒
            break;
            
        default:
        	highlightColor = 0x22ffffff; // 半透明白
        	break;
        }

        return highlightColor;
    }
    
    /**
     * Paired with the highlight color in the touch listener; DARKEN keeps the darker value of each
     * channel, so the semi-transparent black can only darken the cell background.
     */
    protected PorterDuff.Mode getMenuCellHighlightPorterDuffMode()
    {
        PorterDuff.Mode mode = PorterDuff.Mode.LIGHTEN;
        
        switch (this.menuCellHighlightMode)
        {
        case Default:
        case Light:
        case Dark:
        	mode = PorterDuff.Mode.DARKEN;
            break;
            
        default:
        	mode = PorterDuff.Mode.LIGHTEN;
        	break;
        }

        return mode;
    }
    
    @Override
    protected int getSectionCount()
    {
        // The volume flag is not part of this test, so when only "volume" is true the count is 2
        // and section 2, where the seek bar sits, is left out.
        if (this.appIsBgmEnable == false &&
            this.appIsSeEnable == false &&
            this.appIsNotifySeEnable == false)
        {
            return 2;
        }
        else
        {
            return 3;
        }
    }

    @Override
    protected int getCellCount(int section)
    {
        // Counts per section. Example: bgm true and volume true gives 1 in section 0,
        // data.length() in section 1, and 1 + 1 = 2 in section 2. Section 1 is 0 when the JSON
        // could not be parsed.
        int cellCount = 0;
        switch (section)
        {
        case 0:
            cellCount = 1;
            break;

        case 1:
            if (this.cellJsonArray != null)
            {
                cellCount = this.cellJsonArray.length();
            }
            break;

        case 2:
            cellCount = (this.appIsBgmEnable == true ||
                         this.appIsSeEnable == true ||
                         this.appIsNotifySeEnable == true) ? 1 : 0;
            if (this.appIsVolumeEnable == true)
            {
                cellCount++;    /* 音量バーが表示される時に cellCount を +1 */ 
            }
            break;
            
        default:
            break;
        }

        return cellCount;
    }

    @Override
    protected View getSectionView(int section)
    {
        // Section 0, the user cell, gets no header and stays null; sections 1 and 2 get "App menu"
        // and "Sound settings" headers.
        View sectionView = null;
        
        switch (section)
        {
        case 1:
            sectionView = this.buildSectionCell("アプリメニュー", 0);
            break;
            
        case 2:
            sectionView = this.buildSectionCell("サウンド設定", 0);
            break;
        }

        return sectionView;
    }

    @Override
    protected View getCellView(int section, int position)
    {
        SideBarCellView cellView = null;
        
        switch (section)
        {
        case 0:
            cellView = this.buildUserCell();
            break;

        case 1:
            cellView = this.buildMenuCell(section, position);
            break;
            
        case 2:
            // The positions match getCellCount: the switch cell counts first, then the seek bar.
            // Either builder may return null when its flag is off.
            if (position == 0)
            {
                cellView = this.buildSwitchCell();
            }
            else if (position == 1)
            {
                cellView = this.buildSeekbarCell();
            }
            break;
            
        default:
            break;
        }

        return cellView;
    }
    
    /**
     * セクションのビュー部分を生成する
     * @param title
     * @param tag
     * @return
     */
    private TextView buildSectionCell(String title, int tag)
    {
        // The header is a plain TextView with a section background, bold 11sp text and 10px left
        // padding; its tag holds the given int, which is 0 for both callers.
        TextView cellItem = new TextView(this.context);
        cellItem.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.side_section_bg));
        cellItem.setTextColor(this.context.getResources().getColor(R.color.sidebar_section_text_color));
        cellItem.setTextSize(11.0f);
        cellItem.setTypeface(Typeface.DEFAULT_BOLD);
        cellItem.setGravity(Gravity.CENTER_VERTICAL);
        cellItem.setPadding(10, 0, 0, 0);
        cellItem.setText(title);
        cellItem.setTag(Integer.valueOf(tag));

        return cellItem;
    }

    /**
     * ユーザのセルを生成する
     * @return SideBarCellView
     */
    private SideBarCellView buildUserCell()
    {
        // Inflated once and cached; later calls return the same view, so refreshing its content
        // goes through reloadUserCell rather than rebuilding it.
        if (this.userCell == null)
        {
            this.userCell = (SideBarCellView)Util.getViewInXML(R.layout.sidebar_cell, 0, this.context);
            this.userCell.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_USER);

            // ユーザ情報を設定する
            this.setUserCellInfo();

            this.userCell.invalidate();
        }

        return this.userCell;
    }

    /** ユーザ情報を表示する */
    protected final void setUserCellInfo()
    {
        //ユーザ情報を設定する
        if (this.userCell == null)
        {
            LogUtil.d(TAG, "setUserCellInfo() user cell is null...");
            return;
        }

        // The name is set at once, while the icon arrives through the callback; the callback
        // checks userCell again before using it.
        final UserData user = UserData.getInstance(this.getContext());
        LogUtil.d(TAG, "setUserCellInfo() USER NAME: " + user.getName());
        this.userCell.setUserName(user.getName());

        user.getUserIcon(user.getId(), new UserData.UserIconCallback()
        {
            @Override
            public void userIcon(Bitmap bitmap)
            {
                // ユーザアイコンを設定する
                if (SideBarView.this.userCell != null)
                {
                    SideBarView.this.userCell.setUserIcon(bitmap);
                }
            }
        });
    }

    /** ユーザ情報を再設定する */
    public final void reloadUserCell()
    {
        // Does nothing before the user cell exists, since setUserCellInfo needs the cached view.
        if (this.userCell != null)
        {
            this.setUserCellInfo();
        }
    }
    
    /**
     * メニューの共通セルを生成する
     * @param section
     * @param position
     * @return SideBarCellView
     */
    private SideBarCellView buildMenuCell(final int section, final int position)
    {
        SideBarCellView cellItem = null;

        try
        {
            // The position indexes straight into the "data" array. Each entry needs "icon",
            // "title" and "url"; a missing key throws a JSONException, which is only logged, and
            // if it throws before inflation the method returns null.
            JSONObject cellInfo = this.cellJsonArray.getJSONObject(position);
            cellItem = (SideBarCellView)Util.getViewInXML(R.layout.sidebar_cell, 0, this.context);
            cellItem.setSoundEffectsEnabled(false);
            // The "icon" string is looked up as a drawable resource name in this app's package;
            // getIdentifier returns 0 when no such drawable exists.
            cellItem.setIcon(this.context.getResources().getIdentifier(cellInfo.getString("icon"), "drawable", this.context.getPackageName()));
            cellItem.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_MENU);
            cellItem.setTitle(cellInfo.getString("title"));

            String url = cellInfo.getString("url");
            cellItem.setUrl(url);
            cellItem.setTag(url);
            
            cellItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The callback is fetched at click time, so one registered after the cells
                    // were built still receives clicks; section and position let the receiver map
                    // the click back to its JSON entry.
                    BaseSideBarView.SideBarEventCallback callback = SideBarView.this.getSideBarEventCallback();
                    if (callback != null)
                    {
                        callback.clickEvent(section, position, view);
                    }
                }
            });

            cellItem.setOnTouchListener(new View.OnTouchListener()
            {
                 @Override
                 public boolean onTouch(View view, MotionEvent event)
                 {
                    // A press tints the background with the highlight color filter, and release,
                    // cancel or outside clears it. Returning false lets the view's normal touch
                    // handling continue, which is what still delivers the onClick above.
                    switch (event.getAction())
                    {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        if (view.getBackground() != null)
                        {
                            view.getBackground().clearColorFilter();
                        }
                        view.invalidate();
                        break;
                        
                    case MotionEvent.ACTION_DOWN:
                        if (view.getBackground() != null)
                        {
                            view.getBackground().setColorFilter(
                            	SideBarView.this.getMenuCellHighlightColor(),
                            	SideBarView.this.getMenuCellHighlightPorterDuffMode());
                        }
                        view.invalidate();
                        break;
                        
                    default:
                        break;
                    }
                    
                    return false;
                 }
             });
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // This is a substring match, so any url containing "IncentiveWall", not only one equal to
        // it, marks this cell as the incentive cell.
        if ((cellItem != null) && (cellItem.getUrl().contains(SideBarView.INCENTIVE_WALL_URL)))
        {
        	// インセンティブセルは後から参照するので、ここで保持する
        	this.incentiveCell = cellItem;
        }
        
        return cellItem;
    }
    
    // ===========================
    // 以下各アプリごとでoverride
    // ===========================
    protected SideBarCellView buildSwitchCell()
    {
        /* 表示する項目が無ければ生成しないので、さっさと抜ける */
        if (this.appIsBgmEnable == false &&
            this.appIsSeEnable == false &&
            this.appIsNotifySeEnable == false)
        {
            // When no sound option is enabled, no switch cell is created; getSectionCount already
            // drops section 2 in this case.
            return null;
        }
        
        // アプリとして使わないサウンドはオフにしておく
        if (this.appIsBgmEnable == false)
        {
            // Sounds the app does not offer are stored as off each time this cell is built, so the
            // getSoundEnable reads below return false for them and their hidden switches match.
            SoundEnableUtil.setSoundEnable(this.context, false, SoundEnableUtil.KEY_BGM);
        }
        if (this. appIsSeEnable == false)
        {
            SoundEnableUtil.setSoundEnable(this.context, false, SoundEnableUtil.KEY_SE);
        }
        if (this.appIsNotifySeEnable == false)
        {
            SoundEnableUtil.setSoundEnable(this.context, false, SoundEnableUtil.KEY_NOTI_SE);
        }
        
        SideBarCellView cellItem = (SideBarCellView)Util.getViewInXML(R.layout.sidebar_cell, 0, this.context);
        cellItem.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_SOUND);
        // Each switch gets a click listener, an initial on/off state from the stored setting, and
        // a visibility from its app flag. Only the BGM listener also starts or stops playback
        // through bgmController.
        cellItem.setSwitchAndListener(SideBarCellView.SwitchType.BGM, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The selected state is the switch's on/off value; it is flipped first so that the
                // stored value and the BGM action use the new state.
                view.setSelected(!view.isSelected());
                SoundEnableUtil.setSoundEnable(SideBarView.this.context, view.isSelected(), SoundEnableUtil.KEY_BGM);
                if (view.isSelected() == true)
                {
                    CustomApplication.bgmController.enableBGM();
                }
                else
                {
                    CustomApplication.bgmController.disableBGM();
                }
            }
        },
        SoundEnableUtil.getSoundEnable(this.context, SoundEnableUtil.KEY_BGM),
        this.appIsBgmEnable == true ? View.VISIBLE : View.GONE);
        
        cellItem.setSwitchAndListener(SideBarCellView.SwitchType.SE, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setSelected(!view.isSelected());
                SoundEnableUtil.setSoundEnable(SideBarView.this.context, view.isSelected(), SoundEnableUtil.KEY_SE);
            }
        },
        SoundEnableUtil.getSoundEnable(this.context, SoundEnableUtil.KEY_SE),
        this.appIsSeEnable == true ? View.VISIBLE : View.GONE);
        
        cellItem.setSwitchAndListener(SideBarCellView.SwitchType.NOTI_SE, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view.setSelected(!view.isSelected());
                SoundEnableUtil.setSoundEnable(SideBarView.this.context, view.isSelected(), SoundEnableUtil.KEY_NOTI_SE);
            }
        },
        SoundEnableUtil.getSoundEnable(this.context, SoundEnableUtil.KEY_NOTI_SE),
        this.appIsNotifySeEnable == true ? View.VISIBLE : View.GONE);
        
        this.switchCell = cellItem;
        return cellItem;
    }
    
    private SideBarCellView buildSeekbarCell()
    {
        LogUtil.d(TAG, "setSeekbarCell() START. appIsVolumeEnable=" + this.appIsVolumeEnable);

        if (this.appIsVolumeEnable == false)
        {
            return null;
        }

        // The volume is pushed on every progress change, whether or not it came from the user, and
        // again when tracking stops.
        SideBarCellView cellItem = (SideBarCellView)Util.getViewInXML(R.layout.sidebar_cell, 0, this.context);
        cellItem.setCellType(SideBarCellView.SideBarCellType.CELL_TYPE_SEEK);
        cellItem.setSeekbarAndListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                LogUtil.d(TAG, "setSeekbarAndListener() " +
                        "SeekBar.OnSeekBarChangeListener() onProgressChanged() " +
                        "progress = " + progress + ", fromUser = " + fromUser);

                CustomApplication.bgmController.setBgmVolume(getSeekbarVolume(seekBar));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                LogUtil.d(TAG, "setSeekbarAndListener() " +
                        "SeekBar.OnSeekBarChangeListener() onStartTrackingTouch()");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                LogUtil.d(TAG, "setSeekbarAndListener() " +
                        "SeekBar.OnSeekBarChangeListener() onStopTrackingTouch()");

                if (SideBarView.this.context == null)
                {
                    return;
                }

                CustomApplication.bgmController.setBgmVolume(getSeekbarVolume(seekBar));
            }
        }, this.appIsVolumeEnable == true ? View.VISIBLE : View.GONE);

        return cellItem;
    }
    
    /**
     * Maps progress 0..100 to a volume of 0.0..1.0; for example, 75 gives 75 * 0.01 = 0.75f. A
     * null bar or a value outside that range returns the current BgmVolumeManager volume, so the
     * volume stays unchanged.
     */
    private float getSeekbarVolume(SeekBar seekBar)
    {
        if (seekBar == null)
        {
            // seekBar が null の場合は現在の音量を返す
            LogUtil.e(TAG, "getSeekbarVolume() seekBar is null.");
            return BgmVolumeManager.getInstance().getVolume();
        }
        else
        {
            // Progress 値を音量用値に変換して返す（0-1.0f）
            int seekbarValue = seekBar.getProgress();
            if (seekbarValue < 0 || seekbarValue > 100)
            {
                // 0-100 の範囲外の場合はログを吐いて現在の音量を返す
                LogUtil.e(TAG, "getSeekbarVolume() seekbarValue is not between 0 and 100. value = " + seekbarValue);
                return BgmVolumeManager.getInstance().getVolume();
            }
            else
            {
                return (float)seekbarValue * .01f;
            }
        }
    }
    
    /** SideBerのセル定義値を取得する */
    private void prepareJson()
    {
        // An empty string means the asset could not be read. The view is then hidden and
        // cellJsonArray stays null, so section 1 has no cells.
        String strJson = Util.getJsonString(this.context, "sidebar.json");
        if (strJson.equals(""))
        {
            // json の読み込みに失敗したので、この SideBarView を非表示にする
            this.enabledJson = false;
            this.setVisibility(View.GONE);
            return;
        }
        
        try
        {
            // "data" is required: without it a JSONException is logged, every flag keeps its false
            // default, and, unlike the empty-string case, the view stays visible. The four flags
            // are optional and keep false when their key is absent.
            JSONObject json = new JSONObject(strJson);
            this.cellJsonArray = json.getJSONArray("data");
            
            /* 設定を読み込む */
            if (json.has("bgm") == true)
            {
                this.appIsBgmEnable = json.getBoolean("bgm");
            }
            if (json.has("se") == true)
            {
                this.appIsSeEnable = json.getBoolean("se");
            }
            if (json.has("notiSe") == true)
            {
                this.appIsNotifySeEnable = json.getBoolean("notiSe");
            }
            if (json.has("volume") == true)
            {
                this.appIsVolumeEnable = json.getBoolean("volume");
            }
        	
            // json の読み込みができたので、表示処理に進む
            this.enabledJson = true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }    
    
    // 以下はユーティリティ関数

    /**
     * サイドバーの残りの余白をブロック色で埋める
     * @param usedHeight 使用済みの高さ
     * @param blockColor ブロック色
     */
    public void setSpaceBlankcolor(int usedHeight, int blockColor)
    {
        // Fills the space below the content. For example, window 1920, used 1200 and status bar 72
        // give 1920 - 1200 - 72 = 648. The context must be an AbstractMainActivity for the
        // status-bar cast to succeed.
        ImageView imageView = new ImageView(this.context);
        imageView.setBackgroundColor(blockColor);
        imageView.setPadding(10, 0, 0, 0);
        imageView.setId(999);
        
        int height = this.windowHeight - usedHeight - ((AbstractMainActivity)this.context).getStatusBarHeight();
        this.addView(imageView, new LinearLayout.LayoutParams(this.cellWidth, height));
    }

    /**
     * サイドバーの残りの余白をドロワブル画像で埋める
     * @param imageHeight 使用済みの高さ
     * @param drawable ドロワブル
     */
    public void setSpaceBlankDrawable(int imageHeight, Drawable drawable)
    {
        // Same as setSpaceBlankcolor, but with a drawable background; imageHeight plays the role
        // of the used height in the subtraction.
        ImageView imageView = new ImageView(this.context);
        imageView.setBackgroundDrawable(drawable);
        imageView.setPadding(10, 0, 0, 0);
        imageView.setId(999);
        
        int height = this.windowHeight - imageHeight - ((AbstractMainActivity)this.context).getStatusBarHeight();
        this.addView(imageView, new LinearLayout.LayoutParams(this.cellWidth, height));
    }
}
