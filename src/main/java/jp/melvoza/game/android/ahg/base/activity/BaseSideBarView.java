package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * サイドバー を構成するサブクラスが継承すべき抽象クラスです。<br>
 * 本クラスによって、セクションやセルの実装を定義し、その後 {@link #draw()}メソッドを使って描画します
 *
 * @see BaseActivity
 */
public abstract class BaseSideBarView extends LinearLayout {
    public BaseSideBarView(Context context) {
        super(context);
    }

    public BaseSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until set. This class only stores the callback and never calls it.
     */
    private SideBarEventCallback callback = null;

    /**
     * サイドバーのセクション・セルなどのイベントのコールバックを取得する
     *
     * @return サイドバーのセクション・セルのイベント処理を行うコールバック
     */
    public SideBarEventCallback getSideBarEventCallback() {
        return callback;
    }

    /**
     * サイドバーのセクション・セルなどのイベントのコールバックを設定する
     *
     * @param callback サイドバーのセクション・セルなどのイベントを登録
     */
    public void setSideBarEventHandler(SideBarEventCallback callback) {
        this.callback = callback;
    }

    /**
     * SideBarを生成する処理<br>
     * {@link #getSectionCount()}と{@link #getSectionView(int)}、
     * {@link #getCellCount(int)}·{@link #getCellView(int, int)}の呼び出しのみを行う
     */
    public final void draw() {
        setOrientation(LinearLayout.VERTICAL);

        // The counts are read again on every pass, so they must stay stable while drawing.
        for (int j = 0; j < getSectionCount(); j++) {
            View section = getSectionView(j);
            // A null section or cell is skipped. A section's cells are still added even when its
            // own view is null.
            if (section != null) {
                this.addView(section);
            }

            for (int i = 0; i < getCellCount(j); i++) {
                View cell = getCellView(j, i);
                if (cell != null) {
                    this.addView(cell);
                }
            }
        }
    }

    /**
     * サイドバーのセクションを構成する{@link View}を定義して返す
     *
     * @param index 一番上から0を開始値として何番目のセクションかを示す
     * @return セクションを構成するView
     */
    protected abstract View getSectionView(int index);

    /**
     * サイドバーのセルを構成する{@link View}を定義して返す
     *
     * @param sectionIndex 一番上から0を開始値として何番目のセクションかを示す
     * @param rowNumber    セクションの一番上から0を開始値として何番目のセルかを示す
     * @return セルを構成するView
     */
    protected abstract View getCellView(int sectionIndex, int rowNumber);

    /**
     * セクション数を返す
     *
     * @return セクション数
     */
    protected abstract int getSectionCount();

    /**
     * セルの数を返す
     *
     * @param sectionIndex セルを所有するセクション
     * @return セル数
     */
    protected abstract int getCellCount(int sectionIndex);

    /**
     * SideBar の クリック時のイベントハンドラ<br>
     * SideBarを構成するセクション・セルをクリックした時のイベントハンドラ
     */
    public interface SideBarEventCallback {
        /**
         * サイドバーのセクション・セルをクリックしたときのイベント処理
         *
         * @param section 一番上から0を開始値として何番目のセクションかを示す
         * @param index   セクションの一番上から0を開始値として何番目のセルかを示す
         * @param view    クリックしたセクション・セルを構成するビュー
         */
        void clickEvent(final int section, final int index, final View view);
    }
}
