/*
 * Shows a fixed list of article categories and opens CollegeActivity for the tapped one, with a
 * red dot on the first row when newer articles exist. Each onResume calls getNewMessage, which
 * asks the server on a background thread for the count of articles since the stored last-read
 * time. It posts 0 or 1 to isNewMessageComeHandler, which sets IsMsg on the main thread and
 * refreshes the adapter. The adapter reads IsMsg when it draws row 0.
 */
package com.zalvatec.android.modules.college.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

public class CollegeMainActivity extends App78BaseActivity {

	private ListView college_list;
	private ImageView returnIv;
	private ImageView searchIv;
	private TextView titleTv;

	/**
	 * Row order must match the position-to-folder-id switch in the click listener. For example,
	 * position 1 maps to id 20, which CollegeActivity titles the same way.
	 */
	private String[] mListTitle = new String[] { "最新更新", "创业故事", "创业指南", "经营管理", "加盟知识", "开店指南", "店铺设计", "销售技巧", "网上开店", "农村创业", "风险防骗" };
	CollegeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.college_activity_main);

		findView();
		init();

	}

	@Override
	public void onResume() {
		// Runs on every return to this screen, so the dot reflects reads stored by the category
		// screen.
		getNewMessage();
		super.onResume();
	}

	boolean isGetNewMessage = false;
	// 0: no new articles, 1: new articles since the last read
	@SuppressLint("HandlerLeak")
	Handler isNewMessageComeHandler = new Handler() {
		// A failure posts code 2, which reaches the default branch, so IsMsg keeps its earlier
		// value.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				IsMsg = false;
				adapter.notifyDataSetChanged();
				break;
			case 1:
				IsMsg = true;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	public void getNewMessage() {

		new Thread() {
			public void run() {
				try {

					// Sends the stored last-read time, which is written when folder "0" loads, as
					// the time parameter.
					JSONObject obj = JSON.parseObject(HttpUtil.get("http://api.shop.example/base_api/api/v1/article/count" + "?time="+ SharePreferenceUtil.getArticalLastReadMessage()));
					// Any count other than the string "0" turns the dot on.
					if(!obj.getString("count").equals("0")){
						isNewMessageComeHandler.sendEmptyMessage(1);
					}else{
						isNewMessageComeHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = e;
					isNewMessageComeHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	@Override
	protected void findView() {
		college_list = (ListView) findViewById(R.id.college_main_list);
		returnIv = (ImageView) findViewById(R.id.title_left_iv);
		searchIv = (ImageView) findViewById(R.id.title_right_iv);
		titleTv = (TextView) findViewById(R.id.title_middle_tv);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {

		titleTv.setText("创业学院");

		searchIv.setImageResource(R.drawable.sy_so_q);
		searchIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CollegeMainActivity.this, ArticleSearchActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.momentary, R.anim.momentary);
			}
		});

		returnIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CollegeMainActivity.this.finish();
				CollegeMainActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		adapter = new CollegeAdapter();
		college_list.setDivider(null);
		college_list.setAdapter(adapter);

		college_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String secondFolderId = null;
				// Positions 0 to 10 follow mListTitle, and position 0 maps to folder "0", the
				// combined list.
				switch (position) {
				case 0:
					secondFolderId = "0";
					break;
				case 1:
					secondFolderId = "20";
					break;
				case 2:
					secondFolderId = "16";
					break;
				case 3:
					secondFolderId = "19";
					break;
				case 4:
					secondFolderId = "17";
					break;
				case 5:
					secondFolderId = "21";
					break;
				case 6:
					secondFolderId = "22";
					break;
				case 7:
					secondFolderId = "23";
					break;
				case 8:
					secondFolderId = "24";
					break;
				case 9:
					secondFolderId = "25";
					break;
				case 10:
					secondFolderId = "18";
					break;
				}
				Intent i = new Intent(CollegeMainActivity.this, CollegeActivity.class);
				i.putExtra("secondFolderId", secondFolderId);
				// The tap is logged with the chosen folder id before the category screen starts.
				CustomEventUtil.addEvent(CollegeMainActivity.this, "58", secondFolderId);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	@Override
	protected void initHandler() {

	}

	/**
	 * Each row shows a title from mListTitle. Only row 0 can show the red dot, and only while
	 * IsMsg is true. The dot's visibility is set on every bind because rows are recycled.
	 */
	class CollegeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListTitle.length;
		}

		@Override
		public Object getItem(int position) {
			return mListTitle[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CollegeMainActivity.this).inflate(R.layout.college_list_item, null);
				holder.college_image = (ImageView) convertView.findViewById(R.id.college_image);
				holder.redpoint = (ImageView) convertView.findViewById(R.id.college_mes_redpoint);
				holder.college_title = (TextView) convertView.findViewById(R.id.college_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.college_title.setText(mListTitle[position]);
			if (position == 0) {
				if (IsMsg) {
					holder.redpoint.setVisibility(View.VISIBLE);
				} else {
					holder.redpoint.setVisibility(View.GONE);
				}

			} else {
				holder.redpoint.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView college_image;
			TextView college_title;
			ImageView redpoint;
		}

	}

	/**
	 * Written only on the main thread, by isNewMessageComeHandler, and read by CollegeAdapter when
	 * it binds row 0.
	 */
	private boolean IsMsg = false;

}
