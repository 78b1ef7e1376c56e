/*
 * One blocking POST helper: it sends the body as UTF-8 JSON, waits up to 15 s to connect and 15 s
 * per read, and returns the whole response body decoded as UTF-8. Non-2xx status codes and
 * IOExceptions are logged and give null. The finally block disconnects the connection in every
 * case.
 */
package com.zendedor.taxi.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP请求工具
 */
public class HttpUtil {

	/**
	 * 以POST方式发送JSON请求体
	 * 
	 * @return 响应文本；出错或非2xx响应时为null
	 */
	public static String getHttpPostResultForUrl(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			// A null body still opens and closes the output stream, so the request goes out with
			// an empty body.
			if (body != null) {
				os.write(body.getBytes(StandardCharsets.UTF_8));
			}
			os.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.e(HttpUtil.class.getSimpleName(), "HTTP " + code + ": " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1, holding the whole response in
			// memory.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return new String(baos.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(HttpUtil.class.getSimpleName(), "请求失败: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
