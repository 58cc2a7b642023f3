/*
 * Supplies one file part of a multipart body. Its headers come from the field name, the file's own
 * name and a content type, which is "application/octet-stream" unless the caller passes another.
 * writeTo streams the file's bytes into the given output.
 */
package com.solvoria.android.sdk.common.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentFile implements Content {
	
	private static final String DEFALUT_FILE_CONTENT_TYPE = "application/octet-stream";
	
	private final String mName;
	
	private final File mFile;
	
	private final String mFileContentType;
	
	ContentFile(String name, File file) {
		this(name, file, DEFALUT_FILE_CONTENT_TYPE);
	}
	
	/**
	 * The file is not opened or checked here, so a missing file only fails later, when writeTo
	 * runs.
	 */
	ContentFile(String name, File file, String fileContentType) {
		mName = name;
		mFile = file;
		mFileContentType = fileContentType;
	}

	@Override
	public String getContentDisposition() {
		return RequestMultipart.getContentDispositionValue(mName, mFile.getName());
	}

	@Override
	public String getContentTransferEncoding() {
		return "binary";
	}

	@Override
	public String getContentType() {
		return mFileContentType;
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		final InputStream inputStream = new FileInputStream(mFile);
        final byte[] buffer = new byte[4096];
        int length = -1;
        try {
        	// Copies in 4096-byte chunks, writing only the bytes each read filled, so the file is
        	// never held in memory whole.
        	while ((length = inputStream.read(buffer)) != -1) {
        		outputStream.write(buffer, 0, length);
        	}
        	outputStream.flush( );
        } catch (IOException e) {
        	throw e;
        } finally {
        	// The file is closed even when a read or write fails, and a failure in close is
        	// swallowed so it cannot replace the exception from the copy.
        	try {
        		inputStream.close();
        	} catch (IOException e) {
        		// Do nothing.
        	}
        }
	}

}
