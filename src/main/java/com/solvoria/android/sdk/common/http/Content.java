/*
 * Describes one multipart part by its header values, and streams the part's body bytes through
 * writeTo.
 */
package com.solvoria.android.sdk.common.http;

import java.io.IOException;
import java.io.OutputStream;

/**
 * multipart の一つのパートです。
 */
public interface Content {

	String getContentDisposition();

	String getContentType();

	String getContentTransferEncoding();

	void writeTo(OutputStream outputStream) throws IOException;
}
