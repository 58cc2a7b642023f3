/*
 * Base for responses that carry a user token, valid when that token exists and is valid. It also
 * supplies Filter factories that map a response to its token or to the token string.
 */
package jp.co.cyberagent.base.dto;

import jp.co.cyberagent.base.async.Filter;

public class ParrotUserTokenValidatable extends Loggable implements Validatable {

    public ParrotUserToken user;

    @Override
    public boolean isValid() {
        return user != null && user.isValid();
    }

    public static <T extends ParrotUserTokenValidatable> Filter<T, ParrotUserToken> toToken() {
        return new Filter<T, ParrotUserToken>() {
            @Override
            public ParrotUserToken filter(T element) {
                return element.user;
            }
        };
    }

    public static <T extends ParrotUserTokenValidatable> Filter<T, String> toTokenString() {
        return new Filter<T, String>() {

            @Override
            public String filter(T element) {
                // Dereferences user, so each element passed in needs a non-null user.
                return element.user.token;
            }
        };
    }

}
