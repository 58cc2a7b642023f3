/*
 * Response holding one token; isValid is false when it is null or empty.
 */
package jp.co.cyberagent.base.dto;

import android.text.TextUtils;

public class ParrotUserMigrationToken extends Loggable implements Validatable {
    public String token;

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(token);
    }
}
