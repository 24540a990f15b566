/*
 * Shows the saved investment preferences and lets the user pick at most one option in each of four
 * categories: amount, type, institution and term. onCreate parses the stored comma-separated code
 * string into the four category fields, binds the views, then wires the listeners. Tapping a
 * category header opens a shared ListView filled with that category's options, and tapping an
 * option sets the field and collapses the list. Tapping a shown value clears it. On confirm, the
 * codes are joined and posted on a worker thread, and a main-thread Handler stores the result,
 * returns it to the caller and closes the screen.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.PressedLayout;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.common.CommonData;
import com.zalvatec.android.modules.user.entity.PreferenceBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置投资偏好的主界面
 * 
 */
public class PreferenceSettingActivity extends App78BaseActivity {
	/**
	 * Each category field holds the currently chosen bean or null. The integer before the first
	 * "_" in a bean's code picks the field: 0 money, 1 cata, 2 group, 3 model.
	 */
	private PreferenceBean money;// 投资金额
	private PreferenceBean group;// 机构
	private PreferenceBean cata;// 类型
	private PreferenceBean model;// 期限
	private ListView lLv;
	private LinearLayout catagoryLl;// 项目类型
	private LinearLayout modelLl;// 投资期限
	private LinearLayout groupLl;// 投资机构
	private LinearLayout moneyLl;// 投资金额
	private TextView catagoryTv;
	private TextView modelTv;
	private TextView groupTv;
	private TextView moneyTv;
	private TextView sendBtn;
	private TextView title;// 标题
	private TextView nodataIv;// 无数据时显示
	private SelectorAdapter selectorAdapter;// 选择适配器
	private ImageView backIv;// 返回
	private PressedLayout groupPl;// 选择机构
	private PressedLayout moneyPl;// 金额
	private PressedLayout catagoryPl;// 类型
	private PressedLayout modelPl;// 期限
	/**
	 * Rebuilt by send() and read by both ComfirmThread and the Handler, so it must be assigned
	 * before the thread starts.
	 */
	private String preference = "";// 最后的偏好参数
	/**
	 * Backing list for SelectorAdapter, refilled by doShow with a sorted copy of one category's
	 * options.
	 */
	private List<PreferenceBean> dData = new ArrayList<PreferenceBean>();
	/**
	 * Expected to hold at least four entries, indexed 0 to 3 in the same category order as the
	 * code prefixes.
	 */
	private List<PreferenceBean> data;// 原始数据
	/**
	 * The header whose list is open, so that a second tap on the same header closes the list
	 * instead of reloading it.
	 */
	private View lastView = null;// 点击的上次view
	/**
	 * Used as a set of the stored codes: keys are codes and every value is an empty string. It is
	 * rebuilt on each parsePreferences call.
	 */
	@SuppressLint("HandlerLeak")
	public static HashMap<String, String> preferenceHashMap;// 选中的回显数据
	// 确认偏好设置数据 activity退出
	@SuppressLint({ "ShowToast", "ShowToast" })
	private Handler confirmSubStepHandler = new Handler() {
		// Runs on the thread that created the activity, so the worker thread reports here to touch
		// the UI; what 1 means success and what 2 means failure.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 成功
				// The message is chosen before setPreferences overwrites the stored value, so an
				// empty old value gives "set successfully" and a non-empty one gives "modified
				// successfully".
				if(TextUtils.isEmpty(preference)){
					if(TextUtils.isEmpty(SharePreferenceUtil.getPreferences())){
						Toast.makeText(PreferenceSettingActivity.this, "设置成功", Toast.LENGTH_LONG)
						.show();
					}else{
						Toast.makeText(PreferenceSettingActivity.this, "修改成功", Toast.LENGTH_LONG)
						.show();
					}
				}else{
					if(TextUtils.isEmpty(SharePreferenceUtil.getPreferences())){
						Toast.makeText(PreferenceSettingActivity.this, "设置成功", Toast.LENGTH_LONG)
						.show();
					}else{
						Toast.makeText(PreferenceSettingActivity.this, "修改成功", Toast.LENGTH_LONG)
						.show();
					}
				}
				SharePreferenceUtil.setPreferences(preference);
				// 设置返回码
				Intent i = new Intent();
				// The caller receives the joined code string, for example "0_1,3_2", or "" when
				// nothing is selected.
				i.putExtra("preference", preference);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 2:// 错误
				// Any exception skips the generic failure toast below. The "net is not Active"
				// message shows a network toast, and other exceptions show the failure toast.
				if (msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj;
					if (e.getMessage() != null
							&& e.getMessage().contains("net is not Active")) {
						Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
					} else {
						Toast.makeText(getApplicationContext(), "修改失败",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
				Toast.makeText(getApplicationContext(), "修改失败",
						Toast.LENGTH_LONG).show();
				break;
			}
			// Cleared only after a reply is handled, so send() refuses new submits while a request
			// is in flight.
			isConfirming=false;
		}
	};
	//确认中
	private boolean isConfirming=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除头部的Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉头部#
		setContentView(R.layout.user_preference_setting);
		// Must run before init(), because init() calls refresh(), which displays the category
		// fields filled here.
		parsePreferences();// 解析获取偏好参数
		findView();
		init();
	}

	/**
	 * 获取偏好参数
	 */
	private void parsePreferences() {
		preferenceHashMap = new HashMap<String, String>();
		String s = SharePreferenceUtil.getPreferences();
		// Empty tokens are skipped, so a stray or trailing comma such as "0_1,,3_2," still yields
		// just two codes.
		if (s == null || "".equals(s)) {
		} else {
			String[] array = s.split(",");
			for (String temp : array) {
				if (temp == null || "".equals(temp)) {
					continue;
				} else {
					preferenceHashMap.put(temp, "");
				}
			}
		}
		// Codes that are not in CommonData's map are ignored. If two stored codes share a prefix,
		// the later one in HashMap iteration order wins.
		for (String pcode : preferenceHashMap.keySet()) {
			PreferenceBean pb = CommonData.getInstance()
					.getPreferenceBeanHashMap(this).get(pcode);
			if (pb == null) {
				continue;
			}
			// Example: code "2_5" splits to ["2","5"], so firstInt is 2 and the bean goes to
			// group. A non-numeric prefix leaves firstInt at -1 and is ignored.
			String[] temp = pb.getCode().split("_");
			if (temp.length > 0) {
				int firstInt = -1;
				try {
					firstInt = Integer.valueOf(temp[0]).intValue();
				} catch (Exception e) {

				}
				switch (firstInt) {
				case 0:
					money = pb;
					break;
				case 1:
					cata = pb;
					break;
				case 2:
					group = pb;
					break;
				case 3:
					model = pb;
					break;

				default:
					break;
				}
			}
		}
		// The header click handlers index data 0 to 3 directly, so fewer than four categories is
		// reported as a parameter error.
		data = CommonData.getInstance().getPreferenceBeans(this);
		if (data == null || data.size() < 4) {
			Toast.makeText(this, "参数出错", Toast.LENGTH_SHORT).show();
			PreferenceSettingActivity.this.finish();
			PreferenceSettingActivity.this.overridePendingTransition(
					R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * 初始化UI
	 */
	@Override
	protected void findView() {
		// 获取上一页控件
		backIv = (ImageView) findViewById(R.id.back_iv);
		nodataIv = (TextView) findViewById(R.id.preference_setting_nodata_iv);
		moneyPl = (PressedLayout) findViewById(R.id.preference_setting_money_pl);// 金额
		catagoryPl = (PressedLayout) findViewById(R.id.preference_setting_catagory_pl);// 类别
		groupPl = (PressedLayout) findViewById(R.id.preference_setting_group_pl);// 机构
		modelPl = (PressedLayout) findViewById(R.id.preference_setting_model_pl);// 期限

		catagoryLl = (LinearLayout) findViewById(R.id.preference_setting_cata_ll);// 类别容器
		moneyLl = (LinearLayout) findViewById(R.id.preference_setting_money_ll);// 金额容器
		groupLl = (LinearLayout) findViewById(R.id.preference_setting_group_ll);// 机构容器
		modelLl = (LinearLayout) findViewById(R.id.preference_setting_model_ll);// 期限容器

		catagoryTv = (TextView) findViewById(R.id.preference_setting_cata_tv);// 类别选中
		moneyTv = (TextView) findViewById(R.id.preference_setting_money_tv);// 金额选中
		groupTv = (TextView) findViewById(R.id.preference_setting_group_tv);// 机构选中
		modelTv = (TextView) findViewById(R.id.preference_setting_model_tv);// 期限选中

		sendBtn = (TextView) findViewById(R.id.next_tv);// 提交

		title = (TextView) findViewById(R.id.title_tv);
		title.setText("投资偏好设置");
		sendBtn.setText("确定");
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		// 提交选中
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		// The selector must exist before any header listener can call doShow, and refresh() then
		// displays the parsed selections.
		initSelector();// 初始化选择框
		initMoney();
		initCata();
		initGroup();
		initModel();
		refresh();
	}

	/**
	 * 金额点击
	 */
	private void initMoney() {
		moneyPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Index 0 holds the amount options, matching code prefix 0.
				doShow(data.get(0).getContents(), moneyPl);
			}
		});
		moneyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the shown value removes that choice, and refresh() then hides its
				// container.
				money = null;
				refresh();
			}
		});
	}

	/**
	 * 类别点击
	 */
	private void initCata() {
		catagoryPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doShow(data.get(1).getContents(), catagoryPl);
			}
		});
		catagoryTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cata = null;
				refresh();
			}
		});
	}

	/**
	 * 机构点击
	 */
	private void initGroup() {
		groupPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doShow(data.get(2).getContents(), groupPl);
			}
		});
		groupTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				group = null;
				refresh();
			}
		});
	}

	/**
	 * 期限
	 */
	private void initModel() {
		modelPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doShow(data.get(3).getContents(), modelPl);
			}
		});
		modelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				model = null;
				refresh();
			}
		});
	}

	/**
	 * 刷新界面
	 */
	private void refresh() {
		// An empty title is shown when nothing is chosen, but the container below is hidden
		// anyway.
		moneyTv.setText(money == null ? "" : money.getTitle());
		catagoryTv.setText(cata == null ? "" : cata.getTitle());
		modelTv.setText(model == null ? "" : model.getTitle());
		groupTv.setText(group == null ? "" : group.getTitle());

		moneyLl.setVisibility(money == null ? View.GONE : View.VISIBLE);
		catagoryLl.setVisibility(cata == null ? View.GONE : View.VISIBLE);
		groupLl.setVisibility(group == null ? View.GONE : View.VISIBLE);
		modelLl.setVisibility(model == null ? View.GONE : View.VISIBLE);
		// The empty-state view appears only when all four categories are unset.
		if (cata == null && group == null && model == null && money == null) {
			nodataIv.setVisibility(View.VISIBLE);
		} else {
			nodataIv.setVisibility(View.GONE);
		}
	}

	/**
	 * 提交数据到服务器
	 */
	private void send() {
		// Blocks a second tap while ComfirmThread is still waiting for the server.
		if(isConfirming){
			Toast.makeText(this, "提交中，请稍后", Toast.LENGTH_SHORT).show();
			return;
		}
		// Codes are appended in a fixed order (amount, type, institution, term), each followed by
		// a comma. Example: money "0_1" and model "3_2" give "0_1,3_2," and then "0_1,3_2".
		preference = "";
		if (money != null) {
			preference += money.getCode() + ",";
		}
		if (cata != null) {
			preference += cata.getCode() + ",";
		}
		if (group != null) {
			preference += group.getCode() + ",";
		}
		if (model != null) {
			preference += model.getCode() + ",";
		}
		// Only trims the trailing comma when at least one category is chosen, so an empty
		// selection is sent as "".
		if (!"".equals(preference)) {
			preference = preference.substring(0, preference.length() - 1);
		}
		if(isConfirming){
			Toast.makeText(this, "提交中，请稍后", Toast.LENGTH_SHORT).show();
		}else{
			// Set on the UI thread before the thread starts, and reset only in the Handler.
			isConfirming=true;
			 new ComfirmThread().start();
		}
	}

	/**
	 * 初始化选择列表
	 */
	public void initSelector() {
		// Starts hidden and is shown only by doShow.
		dData = new ArrayList<PreferenceBean>();
		selectorAdapter = new SelectorAdapter();
		lLv = (ListView) findViewById(R.id.lLv);
		lLv.setAdapter(selectorAdapter);
		lLv.setDivider(new ColorDrawable(0xffd8d8d8));
		lLv.setDividerHeight(ScreenUtil.dip2px(this, 1));
		lLv.setBackgroundColor(0xffffffff);
		lLv.setVisibility(View.GONE);
	}

	/**
	 * All header highlights are cleared first, then only v is re-highlighted, so at most one
	 * header looks selected.
	 */
	private void doShow(List<PreferenceBean> list, View v) {
		moneyPl.setSelected(false);
		groupPl.setSelected(false);
		catagoryPl.setSelected(false);
		modelPl.setSelected(false);
		if (dData == null || selectorAdapter == null || lLv == null) {
			return;
		}
		// Opening the list: the options are copied and sorted with PreferenceBean's natural
		// ordering before the adapter is notified.
		if (lLv.getVisibility() == View.GONE) {// 未展开
			dData.clear();
			dData.addAll(list);
			Collections.sort(dData);
			selectorAdapter.notifyDataSetChanged();
			lLv.setVisibility(View.VISIBLE);
			v.setSelected(true);
		} else {
			// When another header is tapped while the list is open, the list stays visible and
			// only its contents and highlight switch.
			if (lastView == v) {// 同一个
				doCancel();
			} else {
				v.setSelected(true);
				dData.clear();
				dData.addAll(list);
				Collections.sort(dData);
				selectorAdapter.notifyDataSetChanged();
			}
		}
		lastView = v;
	}

	/**
	 * Closes the list and forgets lastView, so the next header tap opens it again instead of
	 * toggling.
	 */
	private void doCancel() {
		moneyPl.setSelected(false);
		groupPl.setSelected(false);
		catagoryPl.setSelected(false);
		modelPl.setSelected(false);
		if (dData == null || selectorAdapter == null || lLv == null) {
			return;
		}
		if (lLv.getVisibility() == View.GONE) {// 未展开

		} else {
			dData.clear();
			ViewHelper.setPivotY(lLv, 0);
			lLv.setVisibility(View.GONE);
			lastView = null;
		}
	}
	/**
	 * 适配器
	 * 
	 */
	private class SelectorAdapter extends BaseAdapter {

		/**
		 * Reads dData live, so every change to dData must be followed by notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return dData.size();
		}

		@Override
		public Object getItem(int position) {
			return dData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so only the text and listener are
			// rebound for each position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PreferenceSettingActivity.this).inflate(
						R.layout.preferencelist_item, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.freferencelist_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PreferenceBean pb = dData.get(position);
			holder.tv.setText(pb.getTitle());
			// The listener is replaced on each bind because a recycled row may now show a
			// different bean. It uses the same code-prefix rule as parsePreferences to pick the
			// field.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pb != null) {
						String[] temp = pb.getCode().split("_");
						if (temp.length > 0) {
							int firstInt = -1;
							try {
								firstInt = Integer.valueOf(temp[0]).intValue();
							} catch (Exception e) {

							}
							switch (firstInt) {
							case 0:
								money = pb;
								break;
							case 1:
								cata = pb;
								break;
							case 2:
								group = pb;
								break;
							case 3:
								model = pb;
								break;

							default:
								break;
							}
						}
					}
					// The chosen value is shown, then the list collapses. lastView is left
					// unchanged, but the next doShow sees the list hidden and reloads it.
					refresh();
					doShrink();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}

	/**
	 * Hides the list without clearing dData or lastView, unlike doCancel.
	 */
	private void doShrink() {
		moneyPl.setSelected(false);
		groupPl.setSelected(false);
		catagoryPl.setSelected(false);
		modelPl.setSelected(false);
		if (lLv.getVisibility() == View.VISIBLE) {
			lLv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initHandler() {
	}

	/**
	 * 重写按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// With the list open, Back closes it instead of leaving the screen.
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK
				|| lLv == null
				|| lLv.getVisibility() == View.GONE) {
			// 非返回键或选择列表未展开时交给父类处理
			handled = super.onKeyDown(keyCode, event);
		} else {
			doCancel();
			handled = true;
		}
		return handled;
	}
	/**
	 * 数据提交线程
	 * 
	 */
	private class ComfirmThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// The request carries the user id, the joined codes (empty when none) and the
				// login uuid.
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("userid", SharePreferenceUtil.getUserid());
				if (preference == null || TextUtils.isEmpty(preference)) {
					maps.put("preferences", "");
				}else{
					maps.put("preferences", preference);
				}
				maps.put("uuid", SharePreferenceUtil.getLoginUuid());
				String postUrl="https://api.example/app_api/api/v1/my/detail/upload/uuid";
				// Only a "respondcode" of "1" counts as success. Any other code sends what 2 with
				// no exception, which shows the plain failure toast.
				String result =JSON.parseObject(HttpUtil.post(postUrl,maps)).getString("respondcode");
				if ("1".equals(result)) {// 成功
					confirmSubStepHandler
							.sendEmptyMessage(1);
				} else {// 简单错误
					confirmSubStepHandler
							.sendEmptyMessage(2);
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Exceptions from the request or the JSON parsing travel in msg.obj, so the
				// Handler can tell a network-inactive error from other failures.
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = e;
				confirmSubStepHandler.sendMessage(msg);
				return;
			}
		}
	}
}
