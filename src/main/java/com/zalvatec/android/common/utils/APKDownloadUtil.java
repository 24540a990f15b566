/*
 * Downloads an update APK and opens the system installer for it, with state shared through static
 * fields. The caller sets APK_DOWNLOADING, calls release and then bind to register a completion
 * receiver that holds the target file name, then calls installUpdateApk. That starts a thread
 * which enqueues a DownloadManager request, or opens the URL in a viewer when the manager is
 * reported unavailable. On ACTION_DOWNLOAD_COMPLETE the receiver copies the download into
 * DOWNLOAD_DIR if no file exists there yet, and accepts it only when its package name and
 * signatures match the installed app. It then sets the file to mode 644 and starts the installer.
 * The receiver reads mContext and manager, so bind and installUpdateApk must both run before the
 * completion broadcast arrives.
 */
package com.zalvatec.android.common.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.config.App78AppConfig;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 安装更新apk工具类
 */
public class APKDownloadUtil {

	/**
	 * Assigned by both bind and release, and read by the download thread and the receiver.
	 */
	public static Context mContext = null;

	/**
	 * Assigned only on the DownloadManager path of download. If it is still null when a completion
	 * arrives, the resulting exception is caught in onReceive, which clears the flag.
	 */
	public static DownloadManager manager = null;

	/**
	 * 检查删除apk文件
	 */
	public static long checkDeleteTime = 0;

	/**
	 * Set by the caller before starting, and again in download(). Cleared on a thrown error, a
	 * null context or url, a finished download that cannot be opened or copied, a rejected APK,
	 * or when the installer is launched.
	 */
	public static boolean APK_DOWNLOADING = false;

	/**
	 * Each call creates a new receiver and overwrites downloadReceiver, so release must come
	 * first, while the previous receiver is still referenced.
	 */
	@SuppressLint("InlinedApi")
	public static void bind(Context context, String packName, String appName) {
		mContext = context;
		downloadReceiver = new DownloadCompletedReceiver(packName, appName);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(downloadReceiver, localIntentFilter);
	}

	public static void release(Context context) {
		mContext = context;
		try {
			// On first use no receiver is registered; the exception this raises is caught and only
			// printed.
			context.unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 应用内自动下载更新
	 */
	public static void installUpdateApk(final String url,
			final String fileName, final String description) {
 
		new Thread() {
			@Override
			public void run() {
				// Toast.makeText needs a Looper on the calling thread, and this worker thread
				// shows a toast when the url is null.
				Looper.prepare();
				try {
					download(url, fileName, description);
				} catch (Exception e) {
					APK_DOWNLOADING = false;
					e.printStackTrace();
				}
			}

			@SuppressLint({ "InlinedApi", "NewApi" })
			private void download(String urls, String fileName,
					String description) {
				File downloadDir = new File(App78AppConfig.DOWNLOAD_DIR);
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
				}
				File saveFile = new File(App78AppConfig.DOWNLOAD_DIR + fileName);
				// Removing an older file matters because the receiver only copies when the target
				// path does not yet exist.
				if (saveFile.exists()) {
					saveFile.delete();
				}
				APK_DOWNLOADING = true;
				if (mContext == null)
				{
					APK_DOWNLOADING = false;
					return;
				}
				String url = urls;
				if (url == null) {
					APK_DOWNLOADING = false;
					Toast.makeText(mContext, "下载失败！",
							Toast.LENGTH_LONG).show();
					return;
				}
				// isDownloadManagerAvailable is true on API 9 and above, so this URL-viewer branch
				// only runs on older devices.
				if (!isDownloadManagerAvailable(mContext)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					manager = (DownloadManager) mContext
							.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request down = new DownloadManager.Request(
							Uri.parse(url));
					// The download may use both mobile data and Wi-Fi.
					down.setAllowedNetworkTypes(
							DownloadManager.Request.NETWORK_MOBILE
									| DownloadManager.Request.NETWORK_WIFI);
					down.setMimeType("application/vnd.android.package-archive");

					down.setDescription(description);
					down.setShowRunningNotification(true);
					down.setVisibleInDownloadsUi(true);

					// 设置下载路径和文件名
					down.setDestinationInExternalPublicDir(
							App78AppConfig.PROJECT_FOLDER_NAME + "/download", fileName);

					// 将下载请求放入队列
					manager.enqueue(down);
				}
			}

		}.start();
	}

	public static boolean isDownloadManagerAvailable(Context context) {
		boolean available = false;
		try {
			// The result depends only on the SDK level; the context argument is not read.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				available = true;
			}
		} catch (Exception e) {
		}
		return available;
	}

	public static class DownloadCompletedReceiver extends BroadcastReceiver {
		protected String packageName = "";

		public DownloadCompletedReceiver(String packName, String appName) {
			this.packageName = packName;
			this.fileName = appName;
		}

		/**
		 * Combined with DOWNLOAD_DIR to form the path that the receiver copies to, checks and
		 * installs.
		 */
		private String fileName = "";

		public void onReceive(Context context, Intent intent) {
			try {
				app(intent);
			} catch (Exception e) {
				APK_DOWNLOADING = false;
				e.printStackTrace();
			}
		}

		@SuppressLint({ "InlinedApi", "NewApi" })
		private void app(Intent intent) {

			// A guard in addition to the IntentFilter in bind; any other action returns without
			// clearing the flag.
			if (!intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
					return;

			InputStream fileStream = null;
			OutputStream newDatabase = null;
			try {
				String pack = intent.getPackage();
				// Only completion broadcasts addressed to this app's package are handled; others
				// return and leave APK_DOWNLOADING unchanged.
				if (pack == null || !pack.equals(mContext.getPackageName()))
					return;


				// If the extra is missing, -1 is passed on to openDownloadedFile.
				long download = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				ParcelFileDescriptor downloadedFileDescriptor = manager.openDownloadedFile(download);
				if (downloadedFileDescriptor != null) {
					String saveFilePathString = App78AppConfig.DOWNLOAD_DIR + fileName;
					File file = new File(saveFilePathString);

					// 目标文件不存在时才复制
					if (!file.exists()) {
						// get inputstream
						fileStream = new FileInputStream(
								downloadedFileDescriptor.getFileDescriptor());
						newDatabase = new FileOutputStream(file);

						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						byte[] buffer = new byte[1024];
						int length;
						while ((length = fileStream.read(buffer)) > 0) {
							newDatabase.write(buffer, 0, length);
						}
						newDatabase.flush();
						// close streams
						fileStream.close();
						newDatabase.close();
					}
					
					// A rejected file is deleted, so the next attempt does not find it and copies
					// its download afresh.
					if (!isSignedLikeInstalledApp(saveFilePathString)) {
						file.delete();
						APK_DOWNLOADING = false;
						return;
					}

					// Mode 644 gives the owner read and write access and everyone else read access
					// to the copied APK.
					String chmode = "chmod 644 " + saveFilePathString;
					Runtime.getRuntime().exec(chmode);
						
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Points to the same file as saveFilePathString, built from the directory and
					// the name.
					Uri uri = Uri.fromFile(new File(App78AppConfig.DOWNLOAD_DIR, fileName));
					intent1.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// 添加自定义事件，用于统计（升级安装）
					CustomEventUtil.addEvent(mContext.getApplicationContext(), "24", PackageUtil.getAppVersionName());
					mContext.startActivity(intent1);
					// Cleared once the installer activity has been started, which lets the confirm
					// button begin a new download.
					APK_DOWNLOADING = false;
				}
			} catch (FileNotFoundException e1) {
				APK_DOWNLOADING = false;
				e1.printStackTrace();
			} catch (IOException e) {
				APK_DOWNLOADING = false;
				e.printStackTrace();
			}
		}

		/**
		 * Returns true only when the archive parses with signatures, declares this app's package
		 * name, and its signature array equals the installed app's element by element and in the
		 * same order. For example, an APK with the right package name but a different signing key
		 * returns false.
		 */
		private boolean isSignedLikeInstalledApp(String apkPath) {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(
						mContext.getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}

	/**
	 * Null until the first bind; release then passes it to unregisterReceiver as it is.
	 */
	static DownloadCompletedReceiver downloadReceiver;

}
