/*
 * Sends one multipart/form-data POST holding text fields and a single in-memory file, through one
 * lazily created shared instance. Each upload builds its own client, returns the response body as
 * UTF-8 text only on status 200, and shuts that client's connections down whether it returns or
 * throws.
 */
package com.zalvatec.android.modules.user.utils.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 文件上传：multipart/form-data 的 POST 请求
 */
public class Http {

	private static Http instance;

	private Http() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized Http getInstance() {
		if (instance == null) {
			instance = new Http();
		}
		return instance;
	}

	/**
	 * 文本参数按 UTF-8 发送，文件放在 fileField 字段中，文件名为 fileName。返回服务器的应答文本，状态码不是 200 时抛出异常。
	 */
	public String upload(String url, Map<String, String> params, byte[] file, String fileField, String fileName) throws IOException {
		// A fresh client per upload, so no connection state is shared between calls.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// A null value is sent as an empty string, so every key still appears as a
					// field.
					String value = param.getValue() == null ? "" : param.getValue();
					entity.addPart(param.getKey(), new StringBody(value, Charset.forName("UTF-8")));
				}
			}
			// The file part comes after all text parts; file must not be null, because the stream
			// reads its length when built.
			entity.addPart(fileField, new InputStreamBody(new ByteArrayInputStream(file), fileName));
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			// Any other status, including other 2xx codes such as 201, becomes an IOException
			// carrying the code, and the body is not read.
			if (code != 200) {
				throw new IOException("status code = " + code);
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs on success and on every exception, releasing this call's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
