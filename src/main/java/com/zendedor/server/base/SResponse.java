/*
 * Base for the server's replies to terminal requests: holds the receiving terminal code, a success
 * flag, a result status and info text. Setters let subclasses or callers fill these before
 * encoding, and a helper maps null strings to empty ones.
 */
package com.zendedor.server.base;

/**
 * 服务器对终端请求的回复
 */
public abstract class SResponse implements ISResponse 
{
	private static final long serialVersionUID = 2982351506221222826L;
	
    //接收本回复的终端
    protected String toTerminalCode;
    //回复是否成功  
    protected boolean success;
    //返回信息状态
    protected int resultStatus;
    //描述信息
    protected String info;
    
    
    public SResponse()
    {
    	// A new reply reads as failed, with status -1 and no info, until the setters change it.
    	success = false;//默认返回false
    	resultStatus = -1;//默认返回-1
    	info = null;      //默认返回null
    }

    @Override
    public String getToTerminalCode() 
    {
        return this.toTerminalCode;
    }
    
    public void setToTerminalCode(String toTerminalCode) 
    {
        this.toTerminalCode = toTerminalCode;
    }
    
    public boolean isSuccess() 
    {
        return success;
    }

    public void setSuccess(boolean success) 
    {
        this.success = success;
    }
    
    //返回信息状态
	public int getResultStatus()
	{
		return resultStatus;
	}
	
	//设置信息状态
	public void setResultStatus(int resultStatus)
	{
		this.resultStatus = resultStatus;
	}

	//返回描述信息
	public String getInfo()
	{
		return info;
	}
	
	//设置描述信息
	public void setInfo(String info)
	{
		this.info = info;
	}
    
    //字符串为null时返回空字符串""
    protected static String processString(String s)
    {
        if (s == null)
        {
            return "";
        }
        return s;
    }
}
