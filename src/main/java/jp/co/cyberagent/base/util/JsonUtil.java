/*
 * Offers static JSON conversion backed by one parser chosen when the class loads: Gson if its
 * class is on the classpath, otherwise JSONIC. Every public method forwards to that parser, so
 * callers never see which library is in use. Both backends turn library parse errors into
 * IOException with the library error as the cause. The serialization errors they catch return
 * null.
 */
package jp.co.cyberagent.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public final class JsonUtil {

	private static final JsonParser PARSER = createDefaultParser();

	private JsonUtil() {}

	public static String toJson(Object src) {
		return PARSER.toJson(src);
	}

	public static <T> T toObject(String json, Class<T> clazz) throws IOException {
		return PARSER.toObject(json, clazz);
	}

	public static <T> T toObject(String json, Type type) throws IOException {
		return PARSER.toObject(json, type);
	}

	public static <T> T toObject(Reader reader, Class<T> clazz) throws IOException {
		return PARSER.toObject(reader, clazz);
	}

	/**
	 * Gson wins when both libraries are present. With neither, the IllegalStateException escapes
	 * the static initializer of PARSER, so the first use of JsonUtil fails with
	 * ExceptionInInitializerError.
	 */
	private static JsonParser createDefaultParser() {
		try {
			Class.forName("com.google.gson.Gson");
			return new GsonParser();
		} catch (ClassNotFoundException e) {
			try {
				Class.forName("net.arnx.jsonic.JSON");
				return new JsonicParser();
			} catch (ClassNotFoundException e2) {
				throw new IllegalStateException("need Gson or JSONIC.");
			}
		}
	}

	private static interface JsonParser {
		public String toJson(Object src);
		public <T> T toObject(String json, Class<T> clazz) throws IOException;
		public <T> T toObject(String json, Type type) throws IOException;
		public <T> T toObject(Reader reader, Class<T> clazz) throws IOException;
	}

	private static class GsonParser implements JsonParser {

		/**
		 * HTML escaping is off, so characters such as < and > are written as they are, not as
		 * unicode escapes.
		 */
		private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

		@Override
		public String toJson(Object src) {
			try {
				return GSON.toJson(src);
			} catch (JsonIOException e) {
				// Only JsonIOException is caught here, and the result is then null rather than a
				// string.
				return null;
			}
		}

		@Override
		public <T> T toObject(String json, Class<T> clazz) throws IOException {
			// JsonSyntaxException covers malformed or mismatched JSON and JsonIOException covers
			// read failures; both become IOException, so callers handle one checked type.
			try {
				return GSON.fromJson(json, clazz);
			} catch (JsonSyntaxException e) {
				throw new IOException(e);
			} catch (JsonIOException e) {
				throw new IOException(e);
			}
		}

		@Override
		public <T> T toObject(String json, Type type)	throws IOException {
			try {
				return GSON.fromJson(json, type);
			} catch (JsonSyntaxException e) {
				throw new IOException(e);
			} catch (JsonIOException e) {
				throw new IOException(e);
			}
		}

		@Override
		public <T> T toObject(Reader reader, Class<T> clazz) throws IOException {
			try {
				return GSON.fromJson(reader, clazz);
			} catch (JsonSyntaxException e) {
				throw new IOException(e);
			} catch (JsonIOException e) {
				throw new IOException(e);
			}
		}

	}

	private static class JsonicParser implements JsonParser {

		private static final JSON JSONIC = new JSON();
		static {
			// Properties whose value is null are left out of the output.
			JSONIC.setSuppressNull(true);
		}

		@Override
		public String toJson(Object obj) {
			try {
				return JSONIC.format(obj);
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public <T> T toObject(String json, Class<T> clazz) throws IOException {
			// A null input returns null and never reaches JSONIC.
			if(json == null) {
				return null;
			}
			try {
				return JSONIC.parse(json, clazz);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}

		@Override
		public <T> T toObject(String json, Type type) throws IOException {
			if(json == null) {
				return null;
			}
			try {
				return JSONIC.parse(json, type);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}

		@Override
		public <T> T toObject(Reader reader, Class<T> clazz) throws IOException {
			// Same guard as the String overloads: a null reader returns null.
			if(reader == null) {
				return null;
			}
			try {
				return JSONIC.parse(reader, clazz);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}

	}

}
