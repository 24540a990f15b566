/*
 * Lists the user's entries from a server call, each shown with project name, username and
 * password, and offers a button that launches a separate app when its package is installed or
 * otherwise opens a download page in the browser. onCreate runs findView, init, initHandler and
 * loadData in that order: init builds the adapter, initHandler creates the handler that loadData's
 * thread posts to, and the loader replaces tempList before posting. The handler attaches the
 * adapter on the main thread, and the adapter reads tempList each time it is asked.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.entity.TongBaoBean;
import com.zalvatec.android.modules.user.utils.TaskUtil;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class TongBaoDownActivity extends App78BaseActivity {

	private TextView title_middle_tv;
	private ImageView title_left_iv;
	private ListView list;
	/**
	 * Assigned in initHandler; it must exist before loadData starts the thread that sends to it.
	 */
	private Handler dataLoadHandler;

	private Button down_bt;// 下载通宝按钮

	public MyAdapter adapter;
	/**
	 * Starts empty and is replaced whole by the loading thread; the adapter always reads whichever
	 * list this field holds now.
	 */
	private List<TongBaoBean> tempList = new ArrayList<TongBaoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongbaoapkdown);
		findView();
		init();
		// 先创建handler，加载线程会用到它
		initHandler();
		loadData();
	}

	@Override
	protected void findView() {
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
		title_left_iv = (ImageView) findViewById(R.id.title_left_iv);
		list = (ListView) findViewById(R.id.tongbao_list);
		title_middle_tv.setText("下载通宝");

		down_bt = (Button) findViewById(R.id.down_bt);
	}

	@Override
	protected void loadData() {
		new Thread() {
			public void run() {
				try {
					tempList = JSON
							.parseArray(
									HttpUtil.get("http://api.sample.example/78_api/api/v1/tongBao/my/list?userid="
											+ SharePreferenceUtil.getUserid()),
									TongBaoBean.class);
					// An empty result sends no message, so the list never gets its adapter and the
					// user sees neither rows nor an error.
					if (tempList.size() > 0) {
						dataLoadHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = e;
					dataLoadHandler.sendMessage(msg);
				}
			};
		}.start();

	}

	@Override
	protected void init() {

		title_left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// The label is chosen once at init, while the click handler checks again so it acts on
		// whether the app is installed at the moment of the tap.
		if (TaskUtil.isAppInstalled(TongBaoDownActivity.this, "com.tongbao.android")) {
			down_bt.setText("通宝已安装点击直接启动");
		} else {
			down_bt.setText("去下载通宝");
		}

		down_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TaskUtil.isAppInstalled(TongBaoDownActivity.this,"com.tongbao.android")) {
					TaskUtil.StartApplicationWithPackageName(
							TongBaoDownActivity.this, "com.tongbao.android");
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri
							.parse("http://downloads.partner.example/app/iosapp/downapp.php");
					intent.setData(content_url);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}

			}
		});
		// Created here but set on the ListView only when message 1 arrives with data.
		adapter = new MyAdapter();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		dataLoadHandler = new Handler() {

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case 1:
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					// The exception's message text separates a connection problem ("net is not
					// Active") from any other load failure.
					if (msg.obj != null && msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						if (e.getMessage() != null
								&& e.getMessage().contains("net is not Active")) {
							Util.showSToast(TongBaoDownActivity.this,"网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(TongBaoDownActivity.this, "加载失败",
									Toast.LENGTH_LONG).show();
						}
					}
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * getCount and getItem go straight to the tempList field, so the rows follow the list the
	 * loader last assigned.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when no recycled view is passed in; its three TextViews
			// are cached in the tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TongBaoDownActivity.this)
						.inflate(R.layout.tongbaoapk_item, null);
				holder.tongbaoname_tv = (TextView) convertView
						.findViewById(R.id.tongbaoname_tv);
				holder.tongbaopsw_tv = (TextView) convertView
						.findViewById(R.id.tongbaopsw_tv);
				holder.tongbaoprojectname_tv = (TextView) convertView
						.findViewById(R.id.tongbaoprojectname_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TongBaoBean cb = tempList.get(position);

			holder.tongbaoprojectname_tv.setText(cb.getProjectName());
			holder.tongbaoname_tv.setText(cb.getUsername());
			holder.tongbaopsw_tv.setText(cb.getPassword());
			return convertView;
		}

		/**
		 * Per-row cache of the three text fields that getView fills from a TongBaoBean.
		 */
		class ViewHolder {
			private TextView tongbaoname_tv;
			private TextView tongbaopsw_tv;
			private TextView tongbaoprojectname_tv;
		}
	}
}
