/*
 * Carries one dispatched code and payload to a pool thread and passes them to the owner's
 * onMessage when the executor runs the task.
 */
package jp.co.cyberagent.base;

class DispatchTask implements Runnable {
    final BackgroundDispatcher owner;
    final int what;
    final Object obj;

    DispatchTask(BackgroundDispatcher owner, int what, final Object obj) {
        this.owner = owner;
        this.what = what;
        this.obj = obj;
    }

    @Override
    public void run() {
        owner.onMessage(what, obj);
    }
}
