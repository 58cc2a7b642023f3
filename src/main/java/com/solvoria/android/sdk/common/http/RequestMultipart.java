/*
 * Builds a multipart/form-data body from parts added in order through addContent. The boundary is
 * fixed at construction and used both in the header from getContentType and in writeToOutput, so
 * the header and body match only when both come from the same instance. writeToOutput writes each
 * part as a boundary line, three header lines, a blank line, the part's bytes and a CRLF, then a
 * closing boundary. String parts are also copied into the request parameters; file parts are not.
 */
package com.solvoria.android.sdk.common.http;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * <a
 * href="http://www.w3.org/TR/REC-html40/interact/forms.html#h-17.13.4.2">"'multipart/form-data' エン
 * コード方式"</a> の仕様に従ったリクエストです。<br>
 * 
 * @see Builder
 * 
 *      
 */
public class RequestMultipart extends ApiRequest {

    static final String CONTENT_DISPOSITION = "Content-Disposition";

    static final String CONTENT_TYPE = "Content-Type";

    static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";

    static final String CRLF = "\r\n";

    static final String DASHES = "--";

    static final char DQ = '"';

    /**
     * 64 characters, each allowed in a boundary without quoting.
     */
    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    static final String ENCODING_8BIT = "8bit";

    static final String ENCODING_BINARY = "binary";

    /**
     * マルチパートの境界文字列を randomな英数字 a-z A-Z 0-9 _ - から30～40文字で生成します。
     * 
     * @return
     */
    protected static String generateBoundary() {
        StringBuffer buffer = new StringBuffer(42);
        Random rand = new Random();
        // nextInt(11) yields 0 to 10, so the length is 30 to 40, with each character picked
        // uniformly from MULTIPART_CHARS.
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buffer.toString();
    }

    /**
     * Content-Type header をboundary stringから生成します。
     * 
     * @param boundary
     *            マルチパートの境界文字列
     * @return
     */
    protected static String generateContentType(String boundary) {
        StringBuffer buffer = new StringBuffer(28 + 44);
        // For boundary 'abc' this gives 'multipart/form-data; boundary=abc'.
        buffer.append("multipart/form-data; boundary=").append(boundary);
        return buffer.toString();
    }

    /**
     * Retrieves the content-disposition value generated from the values passed
     * in to the method.
     * 
     * @param name
     *            the name of the content disposition
     * @param filename
     *            the name of the file
     * @return String the content disposition value
     */
    static String getContentDispositionValue(String name, String filename) {
        // Example: name photo with filename a.png gives form-data; name="photo"; filename="a.png".
        // A null or empty filename omits the filename attribute.
        StringBuffer tmp = new StringBuffer();
        tmp.append("form-data; name=");
        tmp.append(DQ);
        tmp.append(name);
        tmp.append(DQ);
        if (!TextUtils.isEmpty(filename)) {
            tmp.append("; filename=");
            tmp.append(DQ);
            tmp.append(filename);
            tmp.append(DQ);
        }
        return tmp.toString();
    }

    private final String mBoundary;

    private final List<Content> mContents = new ArrayList<Content>();

    public RequestMultipart(Builder builder) {
        super(builder);
        mBoundary = generateBoundary();
    }

    public RequestMultipart(Builder builder, String boundary) {
        super(builder);
        // A null or empty boundary falls back to a generated one, so mBoundary is never empty.
        mBoundary = TextUtils.isEmpty(boundary) ? generateBoundary() : boundary;
    }

    /**
     * Multipart にContentを追加します。
     * 
     * @param name
     * @param value
     * @return
     */
    public RequestMultipart addContent(String name, String value) {
        mContents.add(new ContentString(name, value));
        // The value also goes into the parameter map. Adding the same name twice keeps both parts
        // in the body but only the last value in the map.
        getParameters().put(name, value);
        return this;
    }

    /**
     * Multipart にContentを追加します。
     * 
     * @param name
     * @param file
     * @return
     */
    public RequestMultipart addContent(String name, File file) {
        mContents.add(new ContentFile(name, file));
        return this;
    }

    @Override
    public String getContentType() {
        return generateContentType(mBoundary);
    }

    @Override
    public String getRequestUrl() {
        // 値はすべてBodyに設定されるので、そのままのURLを返す
        return getUrl();
    }

    protected void writeHeaderField(Writer writer, String name, String value) throws IOException {
        writer.append(name).append(": ").append(value).append(CRLF).flush();
    }

    @Override
    public void writeToOutput(OutputStream outStream) throws HttpRequestException {
        String characterEncoding = getCharset();
        Writer writer;
        try {
            // Headers go through this buffered writer in the request charset, while each part
            // writes its bytes straight to outStream. The writer is therefore flushed after every
            // piece; without those flushes, the buffered headers would land after the part data.
            writer = new BufferedWriter(new OutputStreamWriter(outStream, characterEncoding));
        } catch (UnsupportedEncodingException e) {
            throw new HttpRequestException(e);
        }
        try {
            for (Content content : mContents) {
                writer.append(DASHES).append(mBoundary).append(CRLF).flush();
                writeHeaderField(writer, CONTENT_DISPOSITION, content.getContentDisposition());
                writeHeaderField(writer, CONTENT_TYPE, content.getContentType());
                writeHeaderField(writer, CONTENT_TRANSFER_ENCODING, content.getContentTransferEncoding());
                writer.append(CRLF).flush();
                content.writeTo(outStream);
                writer.append(CRLF).flush();
            }

            // The closing delimiter adds '--' after the boundary. With no parts, the body is only
            // this line, for example '--abc--' followed by CRLF.
            writer.append(DASHES).append(mBoundary).append(DASHES).append(CRLF).flush();

        } catch (IOException ex) {
            throw new HttpRequestException(ex);
        } finally {
            try {
                // Closing the writer also closes outStream, so nothing can be written to it after
                // this call.
                writer.close();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            } catch (OutOfMemoryError e) {
                throw new HttpRequestException(e);
            }
        }
    }

}
