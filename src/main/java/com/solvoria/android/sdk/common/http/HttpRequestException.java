/*
 * Carries an HTTP failure, either as a wrapped cause or message, or as a status code and body
 * attached through the chaining add methods. The HttpClient requester uses the latter for statuses
 * of 300 or more.
 */
package com.solvoria.android.sdk.common.http;

public class HttpRequestException extends Exception {

	/** This class simple name */
	private static final String TAG = HttpRequestException.class.getSimpleName();
	
	/** serial version uid **/
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 unless addStatusCode is called, so wrapped transport errors report statusCode 0.
	 */
	private int mStatusCode;
	
	private String mBody;
	
	public HttpRequestException() {
		super();
	}
	
	public HttpRequestException(Throwable throwable) {
		super(throwable);
	}
    
    public HttpRequestException(String detailMessage)
    {
      super(detailMessage);
    }
    
	public HttpRequestException(String detailMessage, Throwable throwable)
    {
      super(detailMessage, throwable);
    }
	
	/**
	 * Returns this, so a call such as new HttpRequestException().addStatusCode(404).addBody(text)
	 * can be thrown in one expression.
	 */
	public HttpRequestException addBody(String body) {
		mBody = body;
		return this;
	}
	
	public HttpRequestException addStatusCode(int statusCode) {
		mStatusCode = statusCode;
		return this;
	}
	
	public String getBody() {
		return mBody;
	}
	
	/**
	 * Appends the status to the base message, so a bare 404 exception gives "null\n statusCode:
	 * 404", because no detail message was set.
	 */
	@Override
    public String getMessage() {
        return new StringBuffer(256)
        .append(super.getMessage())
        .append("\n statusCode: ")
        .append(mStatusCode)
        .toString();
    }
	
	public int getStatusCode() {
		return mStatusCode;
	}
	
	/**
	 * Includes the body as well as the status, which getMessage leaves out.
	 */
	@Override
	public String toString() {
		return new StringBuffer(256)
		.append(TAG)
		.append("\n statusCode: ")
		.append(mStatusCode)
		.append("\n body: ")
		.append(mBody)
		.append("\n")
		.append(super.toString())
		.toString();
	}
}
