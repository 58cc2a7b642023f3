/*
 * Callback that ignores the outcome and counts a shared latch down once per result, letting a
 * waiting thread block until the expected calls have reported.
 */
package jp.co.cyberagent.base;

import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.base.api.ApiException;

class LatchCallback implements Callback<Boolean, ApiException> {
    final Mine mine;
    final CountDownLatch latch;

    LatchCallback(Mine mine, CountDownLatch latch) {
        this.mine = mine;
        this.latch = latch;
    }

    @Override
    public void onResult(Boolean result, ApiException error) {
        release(result, error);
    }

    public void release(Boolean result, ApiException error) {
        latch.countDown();
    }
}
