/*
 * Reads and writes chat data as UTF-8 text files under three cache directories: records,
 * conversation lists and unread channels. Writers create missing parent directories. Readers and
 * listers turn failures into "" or an empty list instead of throwing. The only exception is a path
 * with no parent, which fails when its parent directory is created.
 */
package com.zalvatec.android.modules.project.util;

import com.zalvatec.android.config.App78AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天文件的保存与读取
 */
public class FileSaveUtil {
	/** 聊天记录目录 */
	public static String saveFn = App78AppConfig.LOCAL_CACHE_DIR + "chat/record/";
	/** 会话摘要目录（我的消息列表） */
	public static String savelistFn = App78AppConfig.LOCAL_CACHE_DIR + "chat/list/";
	/** 未读频道目录 */
	public static String savechannelFn = App78AppConfig.LOCAL_CACHE_DIR + "chat/channel/";

	/**
	 * 写文件，append为true时追加
	 */
	public static void writeString(String content, String path, boolean append) {
		File file = new File(path);
		// The path must name a parent directory, because getParentFile() returns null for a bare
		// file name and this line would then throw.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			// With append=false an existing file is truncated; with true the new bytes go after
			// the old ones.
			out = new FileOutputStream(file, append);
			// Text is written as UTF-8, the same charset readSDFile uses to decode it.
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			// An I/O error is only logged, so callers cannot tell that the write failed.
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读取整个文件，失败时返回""
	 */
	public static String readSDFile(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop copies 4096-byte chunks until read returns -1 at end of file.
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			// All bytes are decoded in one go, so a multi-byte UTF-8 character split across two
			// 4096-byte chunks still decodes correctly.
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing file and an empty file both give "", so callers cannot tell them apart.
			return "";
		} finally {
			close(in);
		}
	}

	public static boolean isFileExists(File file) {
		return file.exists();
	}

	public static void deleteFile(String path) {
		// The boolean from delete() is ignored, so deleting a missing path does nothing and
		// reports nothing.
		new File(path).delete();
	}

	/**
	 * 目录下的文件名
	 */
	public static List<String> getFileName(String dir) {
		List<String> names = new ArrayList<String>();
		// listFiles() returns null when dir does not exist or is not a directory; in that case the
		// empty list is returned.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subdirectories are skipped; only plain file names are returned, without their
				// path.
				if (file.isFile()) {
					names.add(file.getName());
				}
			}
		}
		return names;
	}

	/**
	 * Closing is a no-op for null, which covers a stream that never opened because its constructor
	 * threw.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
