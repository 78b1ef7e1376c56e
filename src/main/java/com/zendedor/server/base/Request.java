/*
 * Base for requests a terminal sends, holding the sending terminal's code, which is null until
 * set. Also provides a helper that replaces a null string with an empty one.
 */
package com.zendedor.server.base;

/**
 * 终端对服务器的请求
 */
public abstract class Request implements IRequest
{
    private static final long serialVersionUID = -7889974825144160591L;

    //本请求的发送终端
    protected String fromTerminalCode;
    
    public Request()
    {
    	this.fromTerminalCode = null;
    }
    
    public String getFromTerminalCode() 
    {
        return fromTerminalCode;
    }
    
    public void setFromTerminalCode(String fromTerminalCode) 
    {
        this.fromTerminalCode = fromTerminalCode;
    }
    
    //字符串为null时返回空字符串""
    protected static String processString(String s)
    {
        if (null == s){
            s = "";
        }
        return s;
    }
    
}
