/*
 * Builds a two-level category browser: a first-level list is fetched on a worker thread, and for
 * the selected entry a banner and a grid of second-level items are fetched by a second request.
 * onCreate binds views and handlers before starting the first fetch, and firstHandler calls init
 * only after the list has entries; init then selects entry 0 through doSecond, which calls
 * loadData. Both worker threads report through Message objects to handlers on the main thread,
 * which make all view changes. The shared state is firstMenu, curSelected and curItem, where each
 * first-level entry is a "name;typeId" string that readers split on ";". Tapping a grid cell opens
 * ProjectSortListActivity with the chosen ids.
 */
package com.zalvatec.android.modules.project;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.ConnectivityUtil;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.entity.BannerProjectBean;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.LoadingView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.entity.MoreSecondBean;
import com.zalvatec.android.modules.project.widget.MoreAdHeaderView;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MoreActivity extends App78BaseActivity {
	private ImageView backIv;
	private TextView titleTv;
	private ImageView rightIv;
	
	/**
	 * Container of the first-level list; it is made visible only when the first menu loads and
	 * hidden on failure.
	 */
	private RelativeLayout firstRl;
	private ListView fstLv;
	private GridView secGv;
	// 加载第二个页面
	private LoadingView secLv;
	// 加载多线程让第一个页面显示后
	private Handler firstHandler;
	/**
	 * Holds the "name;typeId" string of the selected first-level entry and stays empty until
	 * doSecond sets it. loadData copies it into each request's message, and dataLoadHandler drops
	 * replies whose copy no longer equals it.
	 */
	private String curItem = "";
	// 当前选择的一级导航
	private int curSelected = 0;
	/**
	 * Filled on the worker thread in initFirstMenu and read by FirstMenuAdapter. Each attempt
	 * swaps in a fresh list, so a retry after failure does not append to earlier results.
	 */
	private List<String> firstMenu = new ArrayList<String>();
	// 第二级界面的图片
	private MoreAdHeaderView moreAdHeaderView;
	/**
	 * Holds the banner and the grid; the handlers always show it and secLv in opposite states.
	 */
	private LinearLayout secLl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		findView();
		// Handlers must exist before initFirstMenu starts its thread, because the worker sends to
		// firstHandler; findView runs first because the handlers touch the views.
		initHandler();
		initFirstMenu();
		initTop();
	}
	
	private void initFirstMenu() {
		firstMenu = new ArrayList<String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					// Without a WiFi or edge connection no request is made, and what is set to 2
					// so the failure state appears.
					if(ConnectivityUtil.isWiFiActive() || ConnectivityUtil.isEdgeActive()){
						String entity = HttpUtil.get("http://api.example/api/v1/category/first");
						if(!TextUtils.isEmpty(entity)) {
							JSONArray jsonArray = JSONObject.parseArray(entity);
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								// For example, secondTypeName "Toys" with typeId 12 is stored as
								// "Toys;12".
								String signal =object.getString("secondTypeName")+";"+object.getIntValue("typeId");
								firstMenu.add(signal);
							}
							// Only a non-empty body sets what to 1. An empty body leaves what at
							// 0, which firstHandler ignores, so neither the list nor the failure
							// state appears. An empty array sets 2 and shows the failure state.
							msg.what = firstMenu.isEmpty() ? 2 : 1;
						}
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					msg.what = 2;
				}
				// The message is handled on the main thread, where the views may be touched
				// safely.
				firstHandler.sendMessage(msg);
			}
		}).start();
	}

	private void initTop() {
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before finishing, then plays a slide-right exit.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleTv.getWindowToken(), 0);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		titleTv.setText("全部分类");
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setImageResource(R.drawable.sy_so_q);
		// Opens ProjectSearchActivity with the momentary animation for both enter and exit.
		rightIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(MoreActivity.this, ProjectSearchActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.momentary, R.anim.momentary);
			}
		});
	}

	@Override
	protected void findView() {
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		titleTv = (TextView) findViewById(R.id.title_middle_tv);
		rightIv = (ImageView) findViewById(R.id.title_right_iv);
		firstRl = (RelativeLayout) findViewById(R.id.more_fst_container_rl);
		fstLv = (ListView) findViewById(R.id.more_fst_lv);
		secGv = (GridView) findViewById(R.id.more_sec_gv);
		secLv = (LoadingView) findViewById(R.id.more_sec_loading_lv);
		moreAdHeaderView = (MoreAdHeaderView) findViewById(R.id.more_sec_adhv);
		secLl = (LinearLayout) findViewById(R.id.more_sec_ll);
	}

	@Override
	protected void loadData() {
		new Thread(new Runnable() {
			public void run() {
				Message msg = Message.obtain();
				// Captured when the worker starts and sent back in the bundle, so the handler can
				// tell which selection the reply answers.
				final String secondStr = curItem;
				Bundle b = new Bundle();
				b.putString("secondStr", secondStr);
				msg.setData(b);
				try {
					// Index 1 of the split is the typeId, so "Toys;12" requests typeId=12. A null
					// body or missing keys throw inside the try and are reported as what 2, with
					// the exception as obj.
					String content = HttpUtil.get("http://api.example/api/v1/category/second?typeId="+ secondStr.split(";")[1]);
					JSONObject jo = JSON.parseObject(content);
					// These lists are parsed on the worker thread and passed in the message. They are
					// copied into moreSecondBeans on the main thread only after the handler accepts the reply.
					List<BannerProjectBean> banners = JSON.parseArray(jo.getString("bannerImgList"), BannerProjectBean.class);
					List<MoreSecondBean> seconds = JSON.parseArray(jo.getString("subItemTypeList"), MoreSecondBean.class);
					msg.obj = new Object[] { banners, seconds };
					msg.what = 1;
					dataLoadHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
					msg.obj = e;
					dataLoadHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 第二级分类需要的banner图片
	 */
	private List<BannerProjectBean> tempBannerProjectBeans = new ArrayList<BannerProjectBean>();
	/**
	 * Backs SecondMenuAdapter. It is refilled in place rather than reassigned, so adapters keep
	 * reading the current items.
	 */
	private List<MoreSecondBean> moreSecondBeans = new ArrayList<MoreSecondBean>();
	/**
	 * Holds the last accepted reply's second-level list before it is copied into moreSecondBeans.
	 */
	private List<MoreSecondBean> tempMoreSecondBeans = new ArrayList<MoreSecondBean>();
	@Override
	protected void init() {
		isCanGo = false;
		HttpUtil.timeout = 5000;
		initFirstView();
		initSecondView();
		initAmv();
		doSecond(0);
	}

	private FirstMenuAdapter firstMenuAdapter;
	@Override
	@SuppressLint("HandlerLeak")
	protected void initHandler() {
		firstHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					firstRl.setVisibility(View.VISIBLE);
					init();
					break;

				case 2:
					firstRl.setVisibility(View.GONE);
					// State 4 is the one both retry listeners check; a click switches to state 2
					// and fetches the first menu again.
					secLv.setState(4);
					// A view keeps one click listener, so once the menu loads, initAmv's listener
					// replaces this one and clicks retry loadData instead.
					secLv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (secLv.getState() == 4) {
								secLv.setState(2);
								initFirstMenu();
							}
						}
					});
					Util.showSToast(getApplicationContext(), "加载失败，稍后再试");
					break;
				default:
					break;
				}
			}
		};
		dataLoadHandler = new Handler() {
			@SuppressLint("NewApi")
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String secondStr = msg.getData().getString("secondStr");
				// Drops stale replies: if the user taps entry 0 and then entry 3 before entry 0's
				// reply arrives, that reply carries entry 0's string while curItem is entry 3's,
				// so it is ignored.
				if (curItem.equals(secondStr)) {
					switch (msg.what) {
					case 1:
						Object[] lists = (Object[]) msg.obj;
						tempBannerProjectBeans = (List<BannerProjectBean>) lists[0];
						tempMoreSecondBeans = (List<MoreSecondBean>) lists[1];
						// Cleared and refilled rather than reassigned, then a new adapter is set
						// so the grid rebuilds from the new items.
						moreSecondBeans.clear();
						moreSecondBeans.addAll(tempMoreSecondBeans);
						secGv.setAdapter(new SecondMenuAdapter());
						secLl.setVisibility(View.VISIBLE);
						secLv.setVisibility(View.GONE);
						secLv.setState(1);
						// The banner receives the typeId of the current selection, taken from
						// index 1 of curItem.
						moreAdHeaderView.startBannerVp(tempBannerProjectBeans, curItem.split(";")[1]);
						break;
					case 2:
						if (msg.obj != null && msg.obj instanceof Exception) {
								Exception e = (Exception) msg.obj;
								// Of the exception cases, only a message containing "net is not
								// Active" shows a toast; other exceptions only switch to the
								// failure state.
								if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
								Toast.makeText(getApplicationContext(),"网络连接失败，请检查您的网络", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "加载失败",
									Toast.LENGTH_LONG).show();
						}
						secLl.setVisibility(View.GONE);
						secLv.setVisibility(View.VISIBLE);
						secLv.setState(4);
						break;
					}
				}
			}
		};
	}
	
	private void initFirstView() {
		fstLv.setDivider(null);
		firstMenuAdapter = new FirstMenuAdapter();
		fstLv.setAdapter(firstMenuAdapter);
		fstLv.setVerticalScrollBarEnabled(false);
	}
	
	private void initSecondView() {
		secGv.setAdapter(new SecondMenuAdapter());
	}

	/**
	 * Records the selection and shows the loading view in place of the grid. curItem must be set
	 * before loadData, because the worker captures it when it starts.
	 */
	private void doSecond(int index) {
		curSelected = index;
		curItem = firstMenu.get(index);
		secLv.setVisibility(View.VISIBLE);
		secLl.setVisibility(View.GONE);
		secLv.setState(2);
		loadData();
	}
	
	private void initAmv() {
		// Retries only in state 4, so taps while a request is loading (state 2) start no duplicate
		// request.
		secLv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载失败时点击重新加载
				if(secLv.getState() == 4) {
					secLv.setState(2);
					loadData();
				}
			}
		});
		
		secLv.setOnStateChangeListener(new LoadingView.OnStateChangeListener() {
			@Override
			public void onStateChange(int state) {
				switch (state) {
				default:
					break;
				}
			}
		});
	}
	
	private class FirstMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return firstMenu.size();
		}

		@Override
		public Object getItem(int position) {
			return firstMenu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The stored string is "name;typeId", and only the name part is shown.
			final String cub = firstMenu.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MoreActivity.this).inflate(R.layout.item_firstmenu, null);
				holder.fstTv = (TextView) convertView.findViewById(R.id.firstmenu_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String text = cub.split(";")[0];
			holder.fstTv.setText(text);
			// Padding is read before and reapplied after setBackgroundResource, because setting a
			// background drawable can replace the view's padding with the drawable's own.
			int top = holder.fstTv.getPaddingTop();
			int right = holder.fstTv.getPaddingRight();
			int bottom = holder.fstTv.getPaddingBottom();
			int left = holder.fstTv.getPaddingLeft();
			// The row at curSelected gets the highlighted background and red text, and every other
			// row gets the normal style.
			if (curSelected == position) {
				holder.fstTv.setBackgroundResource(R.drawable.more_first_bg_c);
				holder.fstTv.setTextColor(getResources().getColorStateList(
						R.color.red));
			} else {
				holder.fstTv.setBackgroundResource(R.drawable.more_first_bg_n);
				holder.fstTv.setTextColor(getResources().getColorStateList(
						R.color.dark_gray_1));
			}
			holder.fstTv.setPadding(left, top, right, bottom);
			holder.fstTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// A tap on the selected entry does nothing. Otherwise notifyDataSetChanged
					// redraws the rows, so the highlight moves to the new position.
					if (curSelected != position) {
						doSecond(position);
						notifyDataSetChanged();
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			public TextView fstTv;
		}
	}
	
	private class SecondMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return moreSecondBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return moreSecondBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MoreSecondBean msb = moreSecondBeans.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MoreActivity.this).inflate(R.layout.item_secondmenu, null);
				holder.secCiv = (CacheImageView) convertView.findViewById(R.id.secondmenu_civ);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The placeholder is set first, so a recycled cell does not show the previous row's
			// image while the new one loads.
			holder.secCiv.setImageResource(R.drawable.zwt_165_220);
			ImageView imageView = holder.secCiv;  
		    // Measuring with UNSPECIFIED specs gives the placeholder's natural size.
		    // onLoadingComplete later forces the loaded image's view to that width and height, so
		    // each cell keeps the placeholder's dimensions.
		    int w = View.MeasureSpec.makeMeasureSpec(0,  
		                 View.MeasureSpec.UNSPECIFIED);  
		    int h = View.MeasureSpec.makeMeasureSpec(0,  
		                 View.MeasureSpec.UNSPECIFIED);   
		    imageView.measure(w, h);  
		    final int height =imageView.getMeasuredHeight();  
		    final int width =imageView.getMeasuredWidth();  
			holder.secCiv.setFirstListener(new CacheImageView.AnimateFirstDisplayListener() {
				
				final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						// The cast assumes the image's parent in item_secondmenu is a
						// RelativeLayout; any other parent type would throw ClassCastException.
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
						lp.width = width;
						lp.height = height;
						view.setLayoutParams(lp);
						// The fade-in plays only for a URI not yet recorded in this listener's
						// list, and the URI is then added.
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(view, 150);
							displayedImages.add(imageUri);
						}
					}
				}
			});
			holder.secCiv.load(msb.getImageUrl());
			holder.secCiv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides the keyboard using fstLv's window token before leaving for the sorted
					// list.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(fstLv.getWindowToken(), 0);
					Intent i = new Intent(MoreActivity.this, ProjectSortListActivity.class);
					Bundle b = new Bundle();
					// A sub-item with a subTypeId passes sub_type_id; otherwise the selected
					// first-level typeId is passed as type_id. Event "28" logs "typeId;subTypeId",
					// for example "12;34", or "12;-1" when there is no subTypeId.
					if(!TextUtils.isEmpty(msb.getSubTypeId())){
						b.putString("sub_type_id", msb.getSubTypeId());
						CustomEventUtil.addEvent(getApplicationContext(), "28", firstMenu.get(curSelected).split(";")[1] + ";" + msb.getSubTypeId());
					} else {
						b.putString("type_id", firstMenu.get(curSelected).split(";")[1]);
						CustomEventUtil.addEvent(getApplicationContext(), "28", firstMenu.get(curSelected).split(";")[1] + ";" + -1);
					}
					b.putString("title", msb.getSecondClassificatioName());
					// Records the first-level position of the origin, for example "2_3" when
					// curSelected is 3.
					b.putString("from", "2_"+curSelected);
					i.putExtras(b);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			return convertView;
		}

		class ViewHolder {
			public CacheImageView secCiv;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			firstMenuAdapter.notifyDataSetChanged();
		}
	};
	
	// ------------------------第一级导航
	static class FirstCategory {
		/**
		 * These fields mirror the first-level JSON objects. initFirstMenu reads only
		 * secondTypeName and typeId, and it reads them straight from each JSONObject, not through
		 * this class.
		 */
		private int id;
		private String itemType;
		private String itemTypeName;
		private int sequence;
		private String secondTypeName;
		private String secondTypeUrl;
		private int typeId;
		private String imageUrl;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getItemType() {
			return itemType;
		}

		public void setItemType(String itemType) {
			this.itemType = itemType;
		}

		public String getItemTypeName() {
			return itemTypeName;
		}

		public void setItemTypeName(String itemTypeName) {
			this.itemTypeName = itemTypeName;
		}

		public int getSequence() {
			return sequence;
		}

		public void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public String getSecondTypeName() {
			return secondTypeName;
		}

		public void setSecondTypeName(String secondTypeName) {
			this.secondTypeName = secondTypeName;
		}

		public String getSecondTypeUrl() {
			return secondTypeUrl;
		}

		public void setSecondTypeUrl(String secondTypeUrl) {
			this.secondTypeUrl = secondTypeUrl;
		}

		public int getTypeId() {
			return typeId;
		}

		public void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

	}
}
