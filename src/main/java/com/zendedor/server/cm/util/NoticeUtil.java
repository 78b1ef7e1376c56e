/*
 * Normalizes an id string to six characters: null, empty or whitespace-only input gives an empty
 * string, longer input keeps its last six characters ("1234567" gives "234567"), and shorter input
 * is left-padded with zeros ("12345" gives "012345").
 */
package com.zendedor.server.cm.util;

import junit.framework.Assert;

import org.springframework.util.StringUtils;

//通知消息工具类
public class NoticeUtil {
	public static String processMessageId(String msgId) {
		String id = "";
		if (!StringUtils.hasText(msgId)) { 
			return id;
		}
		if (msgId.length() >= 6) {
			id = msgId.substring(msgId.length() - 6, msgId.length());
			return id;
		}
		id = msgId;
		while (id.length() < 6) {
			id = "0" + id;
		}
		return id;
	}
	
	public static void main(String... args) {
		Assert.assertEquals("012345", NoticeUtil.processMessageId("12345"));
		Assert.assertEquals("123456", NoticeUtil.processMessageId("123456"));
		Assert.assertEquals("234567", NoticeUtil.processMessageId("234567"));
	}
}
