/*
 * Shows or hides one view around an Animation: a close animation hides the view as soon as it
 * starts, while a show animation makes it visible only once it ends, and repeats change nothing.
 */
package jp.melvoza.game.android.ahg.base.animation;

import android.view.View;
import android.view.animation.Animation;

/**
 * 全画面表示のアニメーション用AnimationListener
 */
class FullScreenAnimationListener implements Animation.AnimationListener {

    private View targetView;
    private boolean isShow; // trueなら表示のアニメ、falseならクローズのアニメ

    /**
     * Each instance is bound to one view and one direction for its whole life, so a show animation
     * and a close animation each need their own listener.
     */
    public FullScreenAnimationListener(View targetView, boolean isShow) {
        this.targetView = targetView;
        this.isShow = isShow;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (!isShow) { // クローズのアニメーション時のみ、アニメーション開始時にViewを非表示にする
            targetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (isShow) { // 表示アニメーション時のみ、アニメーション終了時にViewを表示する
            targetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NOP
    }

}
