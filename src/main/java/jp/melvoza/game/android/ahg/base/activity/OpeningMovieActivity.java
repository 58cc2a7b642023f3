/*
 * Screen that plays an opening movie and finishes with RESULT_OK when playback ends or the user
 * skips. onCreate wires the listeners and sets the video URI from the intent extra; playback
 * starts only in onPrepared, once the player is ready. The skip button is built on the first
 * window focus gain, because its margin needs the laid-out size, and it starts hidden; taps on the
 * video toggle it. The back key is swallowed so it does not close the movie.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * オープニングムービー再生画面
 */
public class OpeningMovieActivity extends BaseActivity {
    private static final String TAG = OpeningMovieActivity.class.getSimpleName();

    /** Intent key for MOVIE */
    public static final String INTENT_KEY_MOVIE = "jp.melvoza.game.android.ahg.activity.OpeningMovieActivity.MOVIE";

    /** リクエストコード */
    public static final int REQUEST_CODE = 1;

    /** メインのレイアウトのViewGroup */
    RelativeLayout mainView;
    /** スキップボタン */
    Button skipBtn;
    /** VideoView */
    VideoView videoView;

    /**
     * override Activity#onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "-> onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.opening_movie_activity);

        mainView = (RelativeLayout) findViewById(R.id.main_view);
        videoView = (VideoView)findViewById(R.id.video_view);

        // start() is called only here, so playback never begins before the URI is ready.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.d(TAG, "onCreate() : videoView.setOnPreparedListener() onPrepared()");

                videoView.start();
            }

        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.d(TAG, "onCreate() : videoView.setOnCompletionListener() onCompletion()");

                // Goes through the overridden finish, which sets RESULT_OK.
                OpeningMovieActivity.this.finish();

            }
        });

        // The caller must put the movie URI string in the intent extras under INTENT_KEY_MOVIE; it
        // is read once for the log and again for playback.
        LogUtil.d(TAG, "onCreate() : MOVIE_PATH = " + OpeningMovieActivity.this.getIntent().getExtras().getString(INTENT_KEY_MOVIE));

        // オープニングムービーのパスを設定
        videoView.setVideoURI(Uri.parse(OpeningMovieActivity.this.getIntent().getExtras().getString(INTENT_KEY_MOVIE)));

    }

    /**
     * override Activity#onResume()
     */
    @Override
    protected void onResume() {
        LogUtil.d(TAG, "-> onResume()");

        super.onResume();

    }

    /**
     * override Activity#onWindowFocusChanged()
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.d(TAG, "-> onWindowFocusChanged()");

        super.onWindowFocusChanged(hasFocus);

        // フォーカス取得時にスキップボタンを追加する
        if (hasFocus == true && skipBtn == null) {

            // Because skipBtn is checked for null, only the first focus gain adds a button; later
            // focus changes, such as returning from a dialog, do not add a second one.
            addSkipBtn();
        }

    }

    /**
     * スキップボタンを追加する
     * 画面の横幅が高さの1.7倍を超える場合、はみ出した幅の半分を右の余白に加える
     */
    protected void addSkipBtn(){
        // Video の幅
        float videoWidth;
        // Video の高さ
        float videoHeight;
        // These sizes are only real after layout, which is why this runs from
        // onWindowFocusChanged; before layout both would be 0 and no extra margin would be added.
        videoWidth = mainView.getWidth();
        videoHeight = mainView.getHeight();

        // DPI値を取得
        float scale = getResources().getDisplayMetrics().density;
        // 20 dp converted to pixels with rounding: at density 2.0, 20*2+0.5 = 40.5 truncates to
        // 40.
        int padding = (int) (20*scale + 0.5f);

        int skipBtnMargin = 0;
        // The button is kept inside a 1.7:1 area centered horizontally. For a 1920x1080 view the
        // area is 1836 wide, so the margin is (1920-1836)/2 = 42; a 1024x768 view gives an area of
        // 1305.6, wider than the view, so the margin stays 0.
        float btnAreaWidth = videoHeight * 1.7f;
        if (videoWidth > btnAreaWidth) {
            skipBtnMargin = (int)((videoWidth - btnAreaWidth) / 2);
            // ログ出力
            LogUtil.d(TAG, "addSkipBtn() : margin = " + skipBtnMargin);
        }
        // スキップボタン作成
        skipBtn = new Button(this);
        // ボタン画像設定
        skipBtn.setBackgroundResource(R.drawable.btn_movie_skip);
        // クリックリスナ設定
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 位置指定
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        // The top margin is the padding, and the right margin is the padding plus the overflow
        // share, e.g. 40+42 = 82 px.
        lp.setMargins(0, padding, padding + skipBtnMargin, 0);

        // スキップボタンを非表示に設定
        skipBtn.setVisibility(View.GONE);

        mainView.addView(skipBtn, lp);

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtil.d(TAG, "addSkipBtn() : call onTouch ACTION_DOWN");

                    // スキップボタンの表示・非表示切り替え
                    int visible = (skipBtn.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    // Each ACTION_DOWN flips the button between VISIBLE and GONE; returning false
                    // lets the VideoView keep its own touch handling.
                    skipBtn.setVisibility(visible);

                }
                return false;
            }
        });
    }

    /**
     * オープニングムービー再生中は、オープニングムービー再生画面の戻るボタンを無効にし、
     * メイン画面に戻らないようにするための処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning here without calling super keeps the superclass from handling the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // オープニングムービー再生中は、オープニングムービー再生画面の戻るボタンを無効にし、
            // メイン画面に戻らないようにするための処理
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * override Activity#finish()
     */
    @Override
    public void finish() {
        LogUtil.d(TAG, "finish()");

        // Activityの返り値を設定
        OpeningMovieActivity.this.setResult(RESULT_OK);

        // The result is set on every exit path (completion, skip click or any other finish call)
        // before the activity closes.
        super.finish();
    }

}
