/*
 * Abstract base for a message the server addresses to one terminal. It carries the target terminal
 * code, message ID, title, content and send time as plain mutable fields with getters and setters.
 * It also gives subclasses processString, which turns null text into an empty string.
 */
package com.zendedor.server.base;

import java.util.Date;

/**
 * 服务器向终端发送的消息
 */
public abstract class Message implements IMessage
{
    private static final long serialVersionUID = 5412096521866473281L;

    // 要发送到的终端号
    protected String toTerminalCode;
    // 消息ID
    protected String msgID;
    // 消息标题
    protected String title;
    // 消息内容
    protected String content;
    // 消息发送的时间
    protected Date time;

    public String getToTerminalCode() {
        return toTerminalCode;
    }
    public void setToTerminalCode(String toTerminalCode) {
        this.toTerminalCode = toTerminalCode;
    }
    public String getMsgID() {
        return msgID;
    }
    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public Date getTime() {
        return time;
    }
    public void setTime(Date time) {
        this.time = time;
    }

    //字符串为null时返回空字符串""
    protected static String processString(String s)
    {
        // Only null is replaced; any other value, even blank or padded like " a ", comes back
        // unchanged.
        if (s == null)
        {
            return "";
        }
        return s;
    }
}
