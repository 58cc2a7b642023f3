/*
 * Hands the ticket of a finished SaveTicketRunnable to its callback's onSuccess; it is posted to
 * the main thread.
 */
package com.solvoria.android.sdk.common;

class SaveTicketCallbackRunnable implements Runnable {
    private SaveTicketRunnable runnable;

    SaveTicketCallbackRunnable(SaveTicketRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.callback.onSuccess(runnable.ticket);
    }
}
