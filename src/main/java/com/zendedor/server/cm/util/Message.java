/*
 * Plain mutable holder for a message's total length, type, and source and destination ids; the
 * constructors only fill fields and nothing is validated, so any field left unset stays 0.
 */
package com.zendedor.server.cm.util;

//消息实体
public class Message {

	private int totalLength; // 总长度
	private int type; // 类型
	private long src; // 源ID
	private long dest; // 目的地ID

	public Message() {

	}

	public Message(int totalLength, int type) {
		this.totalLength = totalLength;
		this.type = type;
	}

	/**
	 * 省略了版本号和字节数组长度
	 * @param totalLength
	 * @param type
	 * @param src
	 * @param dest
	 */
	public Message(int totalLength, int type, long src, long dest) {
		// Delegates length and type to the two-argument constructor, then adds the two ids.
		this(totalLength, type);
		this.src = src;
		this.dest = dest;
	}

	public int getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDest() {
		return dest;
	}

	public void setDest(long dest) {
		this.dest = dest;
	}

	public long getSrc() {
		return src;
	}

	public void setSrc(long src) {
		this.src = src;
	}

}
