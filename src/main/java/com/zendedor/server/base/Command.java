/*
 * Base for commands the server sends to one terminal: holds the target terminal code, a status and
 * an info text, plus a helper that maps a null string to an empty one for encoding.
 */
package com.zendedor.server.base;

public abstract class Command implements ICommand
{
    private static final long serialVersionUID = -7691193989387861717L;

    // 要发送到的终端号
    protected String toTerminalCode;
    // 命令状态
    protected int infoStatus;
    public int getInfoStatus() {
		return infoStatus;
	}

	public void setInfoStatus(int infoStatus) {
		this.infoStatus = infoStatus;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	//命令信息
    protected String info;
    
    
    //构造函数
    public Command()
    {
    	// Status starts at -1 and info at null until they are set or decoded.
    	infoStatus = -1;
        info = null;
    }
    
    public String getToTerminalCode() {
        return toTerminalCode;
    }
    public void setToTerminalCode(String toTerminalCode) {
        this.toTerminalCode = toTerminalCode;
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
