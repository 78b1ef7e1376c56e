/*
 * Marks server-to-terminal commands and defines their data-type codes 2001 to 2003.
 */
package com.zendedor.server.base;

//服务器向终端发送的一般命令
public interface ICommand extends IToTerminalData
{
	public final static int CMD_SIGN_OUT = 2001;//签出
	public final static int CMD_BUSY 	 = 2002;//忙
	public final static int CMD_TWO_TIME_CONTEST = 2003;//二次竞拍
}
