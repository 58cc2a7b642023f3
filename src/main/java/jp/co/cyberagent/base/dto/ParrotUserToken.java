package jp.co.cyberagent.base.dto;

import android.text.TextUtils;

/**
 * The application user token Parrot issued for this device.
 */
public class ParrotUserToken extends Loggable implements Validatable {
    public String token;

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(token);
    }
}
