/*
 * Response carrying a user id, valid only when uid is non-null and non-empty.
 */
package jp.co.cyberagent.base.dto;

import android.text.TextUtils;

public class ParrotUserId extends Loggable implements Validatable {
    public String uid;

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(uid);
    }
}
