/*
 * Makes the chat module's HTTP calls with HttpURLConnection. get builds a query string and returns
 * the body, or null on any error. submitPostData sends UTF-8 JSON and throws on failure.
 * encodeBase64File prepares a file as single-line Base64. Both requests read their body through
 * read(), which always closes the stream and disconnects.
 */
package com.zalvatec.android.modules.project.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 通宝的http请求：客服列表(jsonp)和语音上传
 */
public class TongBaoHttpUtil {
	/**
	 * The limit is 15000 ms, applied separately to connecting and to each read wait.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GET请求，params追加到url，charset为空时用UTF-8；失败返回null
	 */
	public static String get(String url, Map<String, String> params, String charset) {
		String encoding = charset == null ? "UTF-8" : charset;
		try {
			StringBuilder sb = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), encoding)).append('=')
							.append(URLEncoder.encode(e.getValue(), encoding));
				}
			}
			// openConnection does not contact the server; the request goes out when read() calls
			// getInputStream().
			HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn, encoding);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives null: bad encoding, timeout, or an HTTP error status, for which
			// getInputStream throws.
			return null;
		}
	}

	/**
	 * 文件内容的base64编码（不换行）
	 */
	public static String encodeBase64File(String path) throws Exception {
		// The stream is opened outside the try, so a missing file throws before there is anything
		// to close.
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			// NO_WRAP leaves out line breaks, so the result can go straight into a JSON string.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} finally {
			in.close();
		}
	}

	/**
	 * POST一段json，返回应答内容
	 */
	public static String submitPostData(String url, String data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// setDoOutput(true) must come before getOutputStream(), or that call fails.
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// On a write failure the connection is dropped here and the exception is passed on. On
			// success, read() does the disconnecting instead.
			conn.disconnect();
			throw e;
		}
		return read(conn, "UTF-8");
	}

	private static String read(HttpURLConnection conn, String charset) throws Exception {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			// The body is collected as bytes and decoded once with the given charset, so
			// multi-byte characters are not split between chunks.
			return bytes.toString(charset);
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
