/*
 * Contract for data sent to a terminal, mirroring the incoming-data contract: implementations
 * encode to bytes and rebuild from bytes. They also report a type code, a version and the
 * receiving terminal's code.
 */
package com.zendedor.server.base;

import java.io.Serializable;

/**
 * 服务器与终端数据交互的标识接口
 */
public interface IToTerminalData extends Serializable
{
    //  版本号
    public static final String VERSION_1_0 = "1.0";
    public static final String VERSION_1_1 = "1.1";
    // 终端发送时间的格式
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    // 将本对象编码成bytes
    public byte[] encode();
    // 从bytes中解码成本对象
    public IToTerminalData decode(byte[] data);
    // 返回数据类型
    public int getDataType();
    // 返回客户端版本
    public String getVersion();
    // 返回接收数据的终端号
    public String getToTerminalCode();
}
