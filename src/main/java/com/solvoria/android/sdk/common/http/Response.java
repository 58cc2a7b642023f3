/*
 * Holds one HTTP reply: its status, the parsed Content-Type, the header map, and a body that
 * HttpRequesterUrlConnection fills through the package-private setters after construction. For
 * image types the Bitmap body is set and the string body stays null; for other types it is the
 * reverse. ContentType splits a raw header into MIME type and charset with a regular expression.
 */
package com.solvoria.android.sdk.common.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * レスポンスを表すクラスです。
 * 
 */
public class Response {

    private final int mStatusCode;

    private final ContentType mContentType;

    private String mStringBody;

    /**
     * Stored as passed in, without copying.
     */
    private final Map<String, List<String>> mHeader;

    private Bitmap mBitmapBody;

    /**
     * コンストラクタ
     * 
     * @param statusCode
     * @param contentType
     * @param header
     */
    Response(int statusCode, ContentType contentType, Map<String, List<String>> header) {
        this.mStatusCode = statusCode;
        this.mContentType = contentType;
        this.mHeader = header;
    }

    /**
     * レスポンスの{@link Bitmap} を取得します。
     * 
     * @return 取得できない場合 null
     */
    public Bitmap getBitmapBody() {
        return mBitmapBody;
    }

    /**
     * レスポンスのContent-Type を取得します。
     * 
     * @return Content-Typeの情報を含むインスタンス
     */
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * レスポンスの全てのヘッダを{@link Map} にして取得します。
     * 
     * @return
     */
    public Map<String, List<String>> getHeader() {
        return mHeader;
    }

    /**
     * ステータスコードを取得します。
     * 
     * @return ステータスコード
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * レスポンスの文字列を取得します。
     * 
     * @return 取得できない場合 null
     */
    public String getStringBody() {
        return mStringBody;
    }

    Response setBitmapBody(Bitmap bitmap) {
        mBitmapBody = bitmap;
        return this;
    }

    Response setStringBody(String stringBody) {
        mStringBody = stringBody;
        return this;
    }

    @Override
    public String toString() {
        StringBuffer tmp = new StringBuffer(128);
        tmp.append("Response");
        tmp.append(" statusCode: ").append(mStatusCode);
        // A null ContentType prints null for both the MIME type and the charset. Only the string
        // body is printed, so image responses show 'null' here.
        tmp.append(" Content-Type: ").append(mContentType != null ? mContentType.mMimeType : null);
        tmp.append("; charset: ").append(mContentType != null ? mContentType.mCharset : null);
        tmp.append('\n');
        tmp.append(mStringBody);
        return tmp.toString();
    }

    /**
     * Content-Typeを表すクラスです。
     * 
     */
    public static class ContentType {

        /**
         * Group 1 is everything before the ';' that precedes charset=, and group 3 is everything
         * after charset=.
         */
        private static final String PAT_STR = "(.*)(;.*charset=)(.*)";

        private static final Pattern PAT = Pattern.compile(PAT_STR);

        private final String mMimeType;

        private final String mCharset;

        private ContentType(String mimeType, String charset) {
            this.mMimeType = mimeType;
            this.mCharset = charset;
        }

        static ContentType create(String contentTypeStr) {
            // An empty or null header yields null rather than an instance, so callers check for
            // null before using its getters.
            if (TextUtils.isEmpty(contentTypeStr)) {
                return null;
            }
            Matcher m = PAT.matcher(contentTypeStr);
            // Example: 'text/html; charset=Shift_JIS' gives MIME type 'text/html' and charset
            // 'Shift_JIS'. 'image/png' does not match, so the whole string becomes the MIME type
            // and the charset is null.
            return m.find() ? new ContentType(m.group(1), m.group(3)) : new ContentType(contentTypeStr, null);
        }

        /**
         * Content-Typeに含まれるcharsetの値を取得します。
         * 
         * @return charset属性の値
         */
        public String getCharset() {
            return mCharset;
        }

        /**
         * Content-Typeのmime-typeを取得します。
         * 
         * @return mime typeの値
         */
        public String getMimeType() {
            return mMimeType;
        }
    }
}
