/*
 * Reports a sign-out data type and version 1.0 but carries no payload: both encode and decode
 * return null instead of bytes or a decoded object.
 */
package com.zendedor.server.base.tresponse;

import com.zendedor.server.base.IFromTerminalData;
import com.zendedor.server.base.TResponse;

public class AutoOutSignResponse extends TResponse
{
	private static final long serialVersionUID = -5555965758407013384L;
	
	@Override
	public int getDataType()
	{
		return TRES_SIGN_OUT;
	}

	@Override
	public String getVersion()
	{
		return VERSION_1_0;
	}
	
	
	@Override
	public byte[] encode()
	{

		return null;
	}
	
	@Override
	public IFromTerminalData decode(byte[] responseData){

		return null;
	}
}
