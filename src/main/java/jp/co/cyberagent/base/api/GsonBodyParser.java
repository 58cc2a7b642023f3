/*
 * Parses bodies by handing them to JsonUtil.toObject with the requested class.
 */
package jp.co.cyberagent.base.api;

import java.io.IOException;

import jp.co.cyberagent.base.util.JsonUtil;

public class GsonBodyParser implements BodyParser {

    @Override
    public <T> T parseBody(final String body, Class<T> clazz) throws IOException {
        return JsonUtil.toObject(body, clazz);
    }
}
