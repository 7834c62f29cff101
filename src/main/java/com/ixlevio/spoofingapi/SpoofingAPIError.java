/*
 * An immutable holder of a failed request's message and code; Dialer compares the code with its
 * API error constants.
 */
package com.ixlevio.spoofingapi;

/**
 * An error from the API or from the request itself. Codes below 0 are local failures (see
 * SpoofingAPIRequest.raiseError); others are the API's error code or the HTTP status.
 */
public class SpoofingAPIError {
	private String message;
	private int code;
	
	public SpoofingAPIError(String message, int code) {
		this.message = message;
		this.code = code;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getCode() {
		return code;
	}
}
