/*
 * Lets a request define its body as text. writeToOutput wraps the output stream in a writer using
 * the request's charset and passes the same charset name to the subclass's writeTo. An unsupported
 * charset name surfaces as an HttpRequestException that wraps the cause.
 */
package com.solvoria.android.sdk.common.http;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * 文字列の本文を持つリクエストです。本文はリクエストの文字コードで書き出します。
 */
public abstract class AbstractRequestString extends ApiRequest {

	protected AbstractRequestString(Builder builder) {
		super(builder);
	}

	abstract void writeTo(PrintWriter writer, String charset) throws HttpRequestException;

	@Override
	public void writeToOutput(OutputStream outputStream) throws HttpRequestException {
		try {
			writeTo(new PrintWriter(new OutputStreamWriter(outputStream, getCharset())), getCharset());
		} catch (UnsupportedEncodingException e) {
			throw new HttpRequestException(e);
		}
	}
}
