/*
 * Works out whether an app entry's APK is installed, downloaded but not installed, or not
 * downloaded, and uses that state both to act on a tap and to label the button. download_apk and
 * setDownLoadBtn each call parseAdState afresh, so the label and the action follow the same check.
 * A download starts only when the shared APKDownloadUtil.APK_DOWNLOADING flag is clear.
 */
package com.zalvatec.android.modules.discover.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.APKDownloadUtil;
import com.zalvatec.android.config.App78AppConfig;
import com.zalvatec.android.modules.user.entity.AppListBean;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UpdateApkUtil {
	
	public static final int UNDOWNLOAD = 0;
	public static final int UNINSTALLED = 1;
	public static final int INSTALLED = 2;
	
	/**
	 * 处理APK下载按钮状态
	 * @param appListBean
	 */
	public static int parseAdState(Context context,AppListBean appListBean){
		// A null entry falls through to UNDOWNLOAD. The installed check runs first, so an app that
		// is installed and still has its APK on disk reports INSTALLED.
		if (appListBean != null) {
				List<PackageInfo> packgeInfos = context.getPackageManager().getInstalledPackages(0);
				for (PackageInfo info : packgeInfos) {
					if (appListBean.getPackageName().trim().equals(info.applicationInfo.packageName)) {
						return INSTALLED;
						 
					}
				}
				    
				// The name is appended straight to DOWNLOAD_DIR, so that value must end with a
				// separator; a null or empty name skips the disk check.
				String fileString = (appListBean.getFileName() == null) ? "" : appListBean.getFileName();
				if(!fileString.equals("")){
					File f = new File(App78AppConfig.DOWNLOAD_DIR + fileString);
						if(f.exists()){
							return UNINSTALLED;
								 
							
					}
				}

			

		}
		return UNDOWNLOAD;
	}
	
	/**
	 * APK下载
	 * @param appListBean
	 */
	public static void download_apk(Context mContext,AppListBean appListBean){
		
		switch (parseAdState(mContext,appListBean)) {
		case UNDOWNLOAD:
			// The static flag lets only one download run at a time; a tap while it is set shows a
			// toast instead.
			if (!APKDownloadUtil.APK_DOWNLOADING) {
				APKDownloadUtil.APK_DOWNLOADING = true;// 下载中
				APKDownloadUtil.release(mContext);

					APKDownloadUtil.bind(mContext, appListBean.getPackageName(), appListBean.getFileName());// 绑定packageName
					APKDownloadUtil.installUpdateApk(appListBean.getDownloadUrl(), appListBean.getFileName(),
							appListBean.getFileName() + " 下载中...");
					
			} else {
				Toast.makeText( mContext, "正在下载中，请稍候", Toast.LENGTH_SHORT).show();
			}
			break;
		case UNINSTALLED:
			try {
						String saveFilePathString = App78AppConfig.DOWNLOAD_DIR + appListBean.getFileName();
						// Stops before chmod and install if the file name, such as one containing
						// "..", resolves outside the download directory.
						if (!isInDownloadDir(new File(saveFilePathString))) {
							break;
						}
						// Mode 644 makes the APK world-readable so the installer can open it, and
						// waitFor makes this finish before the install intent is sent.
						String[] command = {"chmod", "644", saveFilePathString};
						Process process = Runtime.getRuntime().exec(command);
						try {
							process.waitFor();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						} finally {
							process.destroy();
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Uri data = Uri.fromFile(new File(App78AppConfig.DOWNLOAD_DIR, appListBean.getFileName()));
						intent.setDataAndType(data, "application/vnd.android.package-archive");
						mContext.startActivity(intent);
						

					
				
				} catch (IOException e) {
					e.printStackTrace();
				}
			break;
		case INSTALLED:
			// This is null when the package has no launchable activity, and then the tap does
			// nothing.
			Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(appListBean.getPackageName().trim());
			if (intent != null) {
				mContext.startActivity(intent);
			}
			break;
		}
		

	}
	
	/**
	 * 设置广告下载状态按钮状态
	 * 
	 * @param download_tv
	 */
	public static void setDownLoadBtn(Context mContext,AppListBean appListBean,TextView download_tv) {
	
		
		switch (parseAdState(mContext,appListBean)) {
		case UNDOWNLOAD:
			download_tv.setBackgroundResource(R.drawable.frameblue_bg);
			download_tv.setTextColor(( mContext.getResources().getColorStateList(R.color.text_btw)));
			download_tv.setText("下载");
			break;
		case UNINSTALLED:
			download_tv.setBackgroundResource(R.drawable.frame_blue_to_thin_bg);
			download_tv.setTextColor(mContext.getResources().getColor(R.color.white));
			download_tv.setText("安装");
			break;
		case INSTALLED:
			download_tv.setBackgroundResource(R.drawable.frame_blue_to_thin_bg);
			download_tv.setTextColor(mContext.getResources().getColor(R.color.white));
			download_tv.setText("打开");
			break;
		}
		int paddingLR = (int) dip2px(mContext,5f);
		int paddingTB = (int) dip2px(mContext,4f);
     	 download_tv.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);
	
		
		
	}

	private static boolean isInDownloadDir(File file) throws IOException {
		String base = new File(App78AppConfig.DOWNLOAD_DIR).getCanonicalPath();
		// The trailing separator keeps a sibling such as "dl2" from matching a base of "dl".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}

	public static int dip2px (Context mContext, float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px.
		return (int) (dpValue * scale + 0.5f);
	}
 

}
