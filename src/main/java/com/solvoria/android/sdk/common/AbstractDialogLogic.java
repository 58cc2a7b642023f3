package com.solvoria.android.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 認証ダイアログを一度に一つだけ開くためのロジックです。
 */
abstract class AbstractDialogLogic {

    /** Shared by every dialog logic: a login, logout, connect or reauth dialog is open. */
    private static final AtomicBoolean sDialogOpen = new AtomicBoolean();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Claims the dialog slot; false while another dialog holds it. */
    boolean canOpenDialog() {
        return sDialogOpen.compareAndSet(false, true);
    }

    public void notifyDialogDismiss() {
        sDialogOpen.set(false);
    }

    void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
