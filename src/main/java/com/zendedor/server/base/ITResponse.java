package com.zendedor.server.base;

/**
 * 终端对服务器命令发送的回复
 */
public interface ITResponse extends IFromTerminalData
{
    //委托匹配通知
    public static final int TRES_ORDER_MATCH_NOTICE = 2001;
    //消息通知
    public static final int TRES_MESSAGE_NOTICE = 2002;
    //签出回复
    public static final int TRES_SIGN_OUT = 2003;
    
    
    //-----------------------------------------------------------
    //当前命令是否成功
    public boolean isSuccess();
}
