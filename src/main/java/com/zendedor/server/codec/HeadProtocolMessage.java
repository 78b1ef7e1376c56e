/*
 * Protocol header: the total length and data type go to the parent Message constructor, and only
 * the version string is kept here.
 */
package com.zendedor.server.codec;

import com.zendedor.server.cm.util.Message;

/**
 * 消息头：标识 1 + 总长度 4 + 版本号 3 + 数据类型 4，共 12 字节
 */
public class HeadProtocolMessage extends Message {

	private String version; // 版本号

	public HeadProtocolMessage(int totalLength, String version, int type) {
		super(totalLength, type);
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
