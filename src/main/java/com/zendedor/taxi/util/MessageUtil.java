/*
 * Joins trimmed title and content with a full-width comma, skipping blank parts: (" A ", "B")
 * gives "A，B", (null, "B") gives "B", and two blanks give "".
 */
package com.zendedor.taxi.util;

/**
 * 消息播报工具
 */
public class MessageUtil {

	/**
	 * 播报的文字：标题和内容连在一起，空值跳过
	 */
	public static String getSpeakerContent(String title, String content) {
		StringBuilder sb = new StringBuilder();
		if (title != null && !"".equals(title.trim())) {
			sb.append(title.trim());
		}
		if (content != null && !"".equals(content.trim())) {
			if (sb.length() > 0) {
				sb.append("，");
			}
			sb.append(content.trim());
		}
		return sb.toString();
	}
}
