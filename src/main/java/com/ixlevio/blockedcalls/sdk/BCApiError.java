package com.ixlevio.blockedcalls.sdk;

/**
 * Why a request failed: a message and the HTTP status (0 when none was obtained).
 */
public class BCApiError
{
	private String message;
	private int code;
	
	public BCApiError(String message, int code)
	{
		this.message = message;
		this.code = code;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public int getCode()
	{
		return code;
	}
}
