/*
 * Base for a terminal's replies to server commands, holding the sending terminal's code and a
 * success flag.
 */
package com.zendedor.server.base;

/**
 * 终端对服务器命令的回复
 */
public abstract class TResponse implements ITResponse 
{
    private static final long serialVersionUID = -7051337332589764181L;
    
    //本回复的发送终端
    protected String fromTerminalCode;
    //回复是否成功 
    protected boolean success;
    
    public TResponse()
    {
    	// A reply counts as failed until setSuccess(true) is called; the terminal code stays null
    	// until set.
    	success = false;//默认返回false
    }
    
    
    public String getFromTerminalCode() 
    {
        return fromTerminalCode;
    }
    
    public void setFromTerminalCode(String fromTerminalCode)
    {
        this.fromTerminalCode = fromTerminalCode;
    }
    
    public boolean isSuccess() 
    {
        return success;
    }
    
    public void setSuccess(boolean success) 
    {
        this.success = success;
    }

}
