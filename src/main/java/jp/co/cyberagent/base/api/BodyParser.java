/*
 * Parses a body string into the requested class, or throws IOException.
 */
package jp.co.cyberagent.base.api;

import java.io.IOException;

public interface BodyParser {

    <T> T parseBody(String body, Class<T> clazz) throws IOException;

}
