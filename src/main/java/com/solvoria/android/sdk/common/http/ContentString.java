/*
 * Supplies one plain-text field of a multipart body, with UTF-8 as the default charset. The
 * charset names the content type and also encodes the value when writeTo runs.
 */
package com.solvoria.android.sdk.common.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ContentString implements Content {
	
	private static final String DEFAULT_CHARSET = "UTF-8";
	
	private final String mName;
	
	private final String mValue;
	
	private final String mCharset;
	
	ContentString(String name, String value) {
		this(name, value, DEFAULT_CHARSET);
	}
	
	ContentString(String name, String value, String charset) {
		mCharset = charset;
		mName = name;
		mValue = value;
	}

	@Override
	public String getContentDisposition() {
		// Passes no file name, which is where this text part differs from ContentFile.
		return RequestMultipart.getContentDispositionValue(mName, null);
	}

	@Override
	public String getContentTransferEncoding() {
		return "8bit";
	}

	@Override
	public String getContentType() {
		return new StringBuffer()
		.append("text/plain; charset=")
		.append(mCharset)
		.toString();
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		// The writer wraps the caller's stream and is never closed, so the stream stays open for
		// the parts that follow. Auto-flush only acts on println, so the explicit flush is what
		// pushes the encoded bytes out.
		final PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, mCharset), true);
		writer.append(mValue).flush();
	}

}
