/*
 * Message sent from server to terminal, carrying an ID, send time, title and content, typed by
 * MSG_NORMAL or MSG_CONTEST.
 */
package com.zendedor.server.base;

import java.util.Date;

public interface IMessage extends IToTerminalData
{
	public final static int MSG_NORMAL = 3001; //正常消息
	public final static int MSG_CONTEST= 3002; //竞拍消息
	public String getMsgID();//获取消息ID
	public Date getTime();//获取消息发送的时间
	public String getTitle();//获取消息标题
	public String getContent();//获取消息内容
}
