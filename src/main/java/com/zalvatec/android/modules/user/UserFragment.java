/*
 * Shows the user center screen and refreshes it with one of two UserInfo paths, chosen by the
 * saved login state each time the fragment resumes. It also listens on a local broadcast and
 * refreshes with the logged-in path whenever that broadcast arrives, registering the listener when
 * the view is created and removing it in onDestroy.
 */
package com.zalvatec.android.modules.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.user.component.UserInfo;

/**
 * 个人中心页面
 */
public class UserFragment extends App78BaseFragment {
	private Activity context;
	private UserInfo info;
	private View view;

	private NewMsgUpdataReciver newMsgReciver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so that the receiver is still unregistered in onDestroy, when getActivity() may be null.
		context = getActivity();

		view = inflater.inflate(R.layout.user_center, container, false);
		
		initNewMsgReciver();
		return view;
	}

	@Override
	public void onResume() {

		// Checked on every resume, so logging in or out elsewhere shows up when the user returns
		// to this screen.
		if (SharePreferenceUtil.isLogin()) {
			refershView(view);
		} else {
			refershView2(view);
		}
		super.onResume();
	}

	/**
	 * 刷新页面数据 登录后的页面
	 * 
	 * @param v
	 */
	public void refershView(View v) {
		if (v != null) {
			// A fresh UserInfo is built on each refresh and replaces the previous one held in
			// info.
			info = new UserInfo(context, v);
			info.refreshUserInfo();
		}
	}
	/**
	 * 刷新页面数据 未登录的页面
	 * 
	 * @param v
	 */
	public void refershView2(View v) {
		if (v != null) {
			info = new UserInfo(context, v);
			info.refreshUserInfobk();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (newMsgReciver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(newMsgReciver);
		}
	}
	
	private void initNewMsgReciver() {
		// Unregistering any earlier receiver first stops duplicate registrations when onCreateView
		// runs again for the same fragment instance.
		if (newMsgReciver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(newMsgReciver);
		}
		newMsgReciver = new NewMsgUpdataReciver();
		IntentFilter intentFilter = new IntentFilter("cn.ctvonline.android.newmsgshowpoint");
		LocalBroadcastManager.getInstance(context).registerReceiver(newMsgReciver, intentFilter);
	}
	
	private class NewMsgUpdataReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Always takes the logged-in refresh path, whatever the current login state.
			refershView(view);
		}
    }
}
