/*
 * Plain mutable holder for one stored notice or dispatch message. It has the same ID, title,
 * content and time as the server message, plus local status, result text, passenger phones, order
 * ID and coordinates. Nothing is validated: status is free text, phones is one comma-separated
 * string the caller splits, and coordinates are kept as strings.
 */
package com.zendedor.taxi.util;

import java.util.Date;

/**
 * 本地保存的消息（通知和派单）
 */
public class ContestBean {
	private String msgID;
	private String title;
	private String content;
	private Date time;
	/** 状态：未读、已读、未应召、成功、失败、已忽略 */
	private String status;
	/** 应召结果信息 */
	private String infor;
	/** 乘客电话，逗号分隔 */
	private String phones;
	/**
	 * A boxed Long that may be null; unboxing a null value into a long throws
	 * NullPointerException.
	 */
	private Long orderID;
	private String lat;
	private String lng;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		this.infor = infor;
	}

	public String getPhones() {
		return phones;
	}

	public void setPhones(String phones) {
		this.phones = phones;
	}

	public Long getOrderID() {
		return orderID;
	}

	public void setOrderID(Long orderID) {
		this.orderID = orderID;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
