package jp.co.cyberagent.base.dto;

import android.text.TextUtils;

/**
 * The device Parrot registered: its id and the token that signs its requests.
 */
public class ParrotDevice extends Loggable implements Validatable {
    public String id;
    public String token;

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token);
    }
}
