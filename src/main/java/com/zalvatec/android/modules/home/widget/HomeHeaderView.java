/*
 * Builds the header shown above a home-screen list: a looping banner pager with dot indicators, an
 * eight-slot category grid, a single compensation image, and two horizontal rows of activity and
 * star-project images above a bottom section. The constructors inflate the layout and set up a
 * one-page placeholder banner. loadAll then fetches one JSON document on a worker thread, stores
 * five parsed arrays in fields, and posts one message per array that parsed. loadHandler receives
 * these messages on the thread that built the view and calls the matching start method, which
 * rebuilds its section or hides it when its list is empty. The host context must be an Activity,
 * because sizing and every click handler cast it to one.
 */
package com.zalvatec.android.modules.home.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.application.App78Application;
import com.zalvatec.android.common.adapter.DefaultPageAdapter;
import com.zalvatec.android.common.entity.BannerProjectBean;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.BannerInternetImageView;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.SlideableViewPager;
import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;
import com.zalvatec.android.modules.college.activities.ArticleContentActivity;
import com.zalvatec.android.modules.college.entity.ArticleBean;
import com.zalvatec.android.modules.discover.activities.CompenInAdvanceActivity;
import com.zalvatec.android.modules.home.HomeFragment;
import com.zalvatec.android.modules.home.adapter.LoopScrollAdapter;
import com.zalvatec.android.modules.home.entity.ChoicenessActivityBean;
import com.zalvatec.android.modules.home.entity.CompensateFirstBean;
import com.zalvatec.android.modules.home.entity.ItemListBean;
import com.zalvatec.android.modules.home.entity.StarProjectBean;
import com.zalvatec.android.modules.other.MainActivity;
import com.zalvatec.android.modules.other.WebActivity;
import com.zalvatec.android.modules.project.MoreActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.project.ProjectSortListActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Construct and use this view on the UI thread: its handlers bind to the constructing thread's
 * looper, and every start method touches views.
 */
public class HomeHeaderView extends RelativeLayout {
	private View mBaseView;

	//ListView中View ， 下面的View是ViewPage
	private RelativeLayout mainVpRl;
	/**
	 * After a load its pages hold the banners as [last, all banners in order, first], so a swipe
	 * past either end lands on a copy that can be swapped for the real page.
	 */
	private SlideableViewPager bannerVp; // ViewPager
	/**
	 * Holds one dot per banner page; the dots for the two edge copies are hidden, so a dot's child
	 * index always equals its page index.
	 */
	private LinearLayout mainVpLl; // 轮播图的小点
	private LinearLayout itemListLl; // 分类
	private LinearLayout xxpfLl; // 项目赔付
	private CacheImageView xxpfCiv; // 项目赔付的背景图
	/**
	 * itemCivs, itemLls and itemTvs are parallel lists of eight slots in layout order, filled by
	 * findView; index 7 of itemLls is the same view as moreLl.
	 */
	private List<CacheImageView> itemCivs = new ArrayList<CacheImageView>(); // 分类的图片
	private List<LinearLayout> itemLls = new ArrayList<LinearLayout>(); // 分类
	private List<TextView> itemTvs = new ArrayList<TextView>(); // 分类的名字

	/**
	 * Looked up with the same id as the eighth category slot, so this listener and the category
	 * click listeners compete for one view.
	 */
	private LinearLayout moreLl; // 分类的更多
	private LinearLayout activitiesLl; // 潮流活动
	/**
	 * Cleared and refilled with one image per activity on every load that returns a non-empty
	 * list.
	 */
	private LinearLayout activitiesShsv; // 潮流活动(滑动)
	private LinearLayout projectsLl; // 明星项目
	private LinearLayout projectsShsv; // 明星项目（滑动）
	private LinearLayout bottomLl; // 底部

	//ViewPager 内容
	private List<View> bannerInternetImageViewList = new ArrayList<View>(); // Banner的数据
	private List<BannerProjectBean> bannerProjectBeans = new ArrayList<BannerProjectBean>();
	private LoopScrollAdapter mAdapter;

	private List<ItemListBean> itemListBeans = new ArrayList<ItemListBean>(); // 项目分类的数据
	private List<CompensateFirstBean> compensateFirstBeans = new ArrayList<CompensateFirstBean>(); // 项目赔付的数据
	/**
	 * Static, like starProjectBeans, so intentWeb and intentActivity can reach the lists without
	 * an instance; a load by any instance replaces them for all.
	 */
	private static List<ChoicenessActivityBean> choicenessActivityBeans = new ArrayList<ChoicenessActivityBean>(); // 热门活动
	private static List<StarProjectBean> starProjectBeans = new ArrayList<StarProjectBean>(); // 热门项目
	private LoopScrollAdapter starAdapter;

	/**
	 * Message codes that loadAll posts and loadHandler dispatches on, one per section of the
	 * response.
	 */
	private static final int BANNER = 1; // 轮播图
	private static final int ITEM = 2; // 分类
	private static final int ACTIVITY = 3; // 热门活动
	private static final int PROJECT = 4; // 热门项目
	private static final int ERROR = 5; // 加载失败
	private static final int COMPENSATE = 6; // 项目奖赔

	@SuppressLint("HandlerLeak")
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BANNER:
				startBannerVp();
				break;
			case ITEM:
				startItemList();
				break;
			case PROJECT:
				startStarProjects();
				break;
			case COMPENSATE:
				startCompensateFirst();
				break;
			case ACTIVITY:
				startChoicenessActivities();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Volatile so the worker's reset in the finally block is seen by the next call to loadAll on
	 * the UI thread.
	 */
	private volatile boolean isLoadingAll = false; // 是不是在加载的ing

	/**
	 * All three constructors run init, which needs an Activity context for the banner sizing.
	 */
	public HomeHeaderView(Context context) {
		super(context);
		init();
	}

	public HomeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	//初始化view
	protected void findView() {
		// Passing this as the root attaches the inflated layout directly under this
		// RelativeLayout, so every lookup below searches this view's own children.
		mBaseView = LayoutInflater.from(getContext()).inflate(R.layout.view_homeheader, this);
		bannerVp = (SlideableViewPager) mBaseView.findViewById(R.id.homeheader_topbanner_vp);
		mainVpRl = (RelativeLayout) mBaseView.findViewById(R.id.homeheader_viewpager_rl);
		mainVpLl = (LinearLayout) mBaseView.findViewById(R.id.homeheader_toppoints_ll);
		itemListLl = (LinearLayout) mBaseView.findViewById(R.id.homeheader_item_list_ll);
		xxpfLl = (LinearLayout) mBaseView.findViewById(R.id.homeheader_xxpf_ll);
		xxpfCiv = (CacheImageView) mBaseView.findViewById(R.id.homeheader_xxpf_iv);
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv1));
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv2));
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv3));
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv4));
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv5));
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv6));
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv7));
		itemCivs.add((CacheImageView) mBaseView.findViewById(R.id.homeheader_label_iv8));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll1));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll2));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll3));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll4));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll5));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll6));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll7));
		itemLls.add((LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll8));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv1));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv2));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv3));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv4));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv5));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv6));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv7));
		itemTvs.add((TextView) mBaseView.findViewById(R.id.homeheader_label_tv8));
		moreLl = (LinearLayout) mBaseView.findViewById(R.id.homeheader_label_ll8);
		activitiesLl = (LinearLayout) mBaseView.findViewById(R.id.homeheader_activities_ll);
		activitiesShsv = (LinearLayout) mBaseView.findViewById(R.id.homeheader_activities_content_ll);
		projectsLl = (LinearLayout) mBaseView.findViewById(R.id.homeheader_products_ll);
		projectsShsv = (LinearLayout) mBaseView.findViewById(R.id.homeheader_products_content_ll);
		bottomLl = (LinearLayout) mBaseView.findViewById(R.id.homeheader_bottom_ll);
	}

	protected void showGuide(View v) {
		// Casts the context to Activity, so this throws a ClassCastException when the view is
		// hosted any other way.
		App78Application.getInstance().getGuideView().show((Activity) getContext(), v, 1, 200l);
	}
	
	protected void init() {
		// findView must run first, because the two steps after it dereference the views it
		// assigns.
		findView();
		initTopBanner();
		initItemList();
	}
	
	

	protected void initTopBanner() {
		//按比例动态设置ViewPage的高度
		DisplayMetrics metric = new DisplayMetrics(); 
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Kept as a float so the division below keeps its fraction instead of truncating to zero.
		float width = metric.widthPixels;
		Bitmap tempAD = BitmapFactory.decodeResource(this.getResources(), R.drawable.zwt_750_220);
		// Scales the placeholder bitmap's aspect ratio to the screen width; for example, a 1080 px
		// wide screen and a 750×220 bitmap give 1080 / 750 × 220 = 316.8, stored as 316.
		int height = (int) (width / tempAD.getWidth() * tempAD.getHeight());
		// Only the bitmap's dimensions are needed, so its memory is released right away.
		tempAD.recycle();
		// The pager and its container get the same height so the dot strip overlays the banner
		// without stretching the row.
		bannerVp.getLayoutParams().height = height;
		mainVpRl.getLayoutParams().height = height;
		
		//设置ViewPage 的适配器
		bannerInternetImageViewList = new ArrayList<View>();
		// A single placeholder page that stays in place until startBannerVp runs with a non-empty
		// list.
		ImageView tempIv = new BannerInternetImageView(getContext(), "1", 0); 
		bannerInternetImageViewList.add(tempIv);
		
		DefaultPageAdapter pageAdapter = new DefaultPageAdapter(bannerInternetImageViewList);
		bannerVp.setAdapter(pageAdapter);
	}

	protected void initItemList() {
		moreLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records a click event before opening the full category list.
				CustomEventUtil.addEvent(getContext(), "30" , "-1");
				Intent i = new Intent(getContext(), MoreActivity.class);
				((Activity) getContext()).startActivity(i);
				((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	public void loadAll() {
		// Drops a call while a previous load is still running, so two workers do not write the
		// same fields.
		if (!isLoadingAll) {
			isLoadingAll = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// One GET returns all five sections; if the request or the top-level parse
						// throws, the outer catch runs.
						JSONObject jo = JSON.parseObject(HttpUtil.get("http://api.example/app_api/api/v1/banner/get?appId=9&columnId=1&deviceType=1&version=v1"));
						// Each section has its own try, so a missing or malformed array skips only
						// that section's message and the rest still render.
						try {
							bannerProjectBeans = JSON.parseArray(jo.getString("bannnerImg"), BannerProjectBean.class);
							// The message is sent only after the field is assigned, so the handler
							// reads the new list.
							loadHandler.sendEmptyMessage(BANNER);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							choicenessActivityBeans = JSON.parseArray(jo.getString("activityPageList"), ChoicenessActivityBean.class);
							loadHandler.sendEmptyMessage(ACTIVITY);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							starProjectBeans = JSON.parseArray(jo.getString("starItemList"), StarProjectBean.class);
							loadHandler.sendEmptyMessage(PROJECT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							itemListBeans = JSON.parseArray(jo.getString("itemTypeList"), ItemListBean.class);
							loadHandler.sendEmptyMessage(ITEM);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							compensateFirstBeans = JSON.parseArray(jo.getString("advancePaymentList"), CompensateFirstBean.class);
							loadHandler.sendEmptyMessage(COMPENSATE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// ERROR has no case in loadHandler; it reaches the default branch and the
						// views stay as they are.
						loadHandler.sendEmptyMessage(ERROR);
					} finally {
						// Runs on success and on failure, so a failed load does not block the next
						// call to loadAll.
						isLoadingAll = false;
					}
				}
			}).start();
		}
	}

	private void startBannerVp() {
		// An empty or missing list leaves the placeholder page in place.
		if (bannerProjectBeans != null && bannerProjectBeans.size() > 0) {
			mainVpRl.setVisibility(View.VISIBLE);

			final List<BannerProjectBean> bannerProjectBeansforshow = new ArrayList<BannerProjectBean>();
			// Wraps the list with its last banner in front and its first at the end; banners A, B,
			// C become [C, A, B, C, A], five pages.
			bannerProjectBeansforshow.add(bannerProjectBeans.get(bannerProjectBeans.size() - 1));
			for (BannerProjectBean bpb : bannerProjectBeans) {
				bannerProjectBeansforshow.add(bpb);
			}
			bannerProjectBeansforshow.add(bannerProjectBeans.get(0));

			bannerInternetImageViewList = new ArrayList<View>();
			for (int i = 0; i < bannerProjectBeansforshow.size(); i++) {
				// Index handed to each page view is one less than the page, with page 0 wrapping
				// to the last index; for five pages the values are 4, 0, 1, 2, 3.
				int temp = i -1;
				if (temp < 0)
					temp = bannerProjectBeansforshow.size() -1;
				ImageView tempIv = new BannerInternetImageView(getContext(), "1", temp);
				bannerInternetImageViewList.add(tempIv);
			}
			DefaultPageAdapter pageAdapter = new DefaultPageAdapter(bannerInternetImageViewList);
			bannerVp.setAdapter(pageAdapter);
			bannerVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int page) {
					// Marks that a selection happened, so the next idle scroll state may jump to
					// the matching real page.
					misChanged = true;
					
					int realIndex;
					// Maps edge copies to their real pages: with five pages, page 0 (a copy of C)
					// maps to 3 and page 4 (a copy of A) maps to 1; pages 1 to 3 map to
					// themselves.
					if (page == 0) {
						realIndex = bannerInternetImageViewList.size() - 2;
					} else if (page == bannerInternetImageViewList.size() - 1) {
						realIndex = 1;
					} else {
						realIndex = page;
					}
					vpIndex = realIndex;
					
					if (selectPointIv != null)
						selectPointIv.setBackgroundResource(R.drawable.point_normal);
					// Dot children line up with pages, so realIndex picks the visible dot of the
					// real banner.
					ImageView currentBt = (ImageView) mainVpLl.getChildAt(realIndex);
					currentBt.setBackgroundResource(R.drawable.point_read);
					selectPointIv = currentBt;
					
					((BannerInternetImageView) bannerInternetImageViewList.get(realIndex)).setInternetData((BannerProjectBean) bannerProjectBeansforshow.get(realIndex));
					// Remembered so the idle callback below can move the pager off an edge copy.
					position = realIndex;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					SlideableViewPager pager = bannerVp;
					// Once scrolling settles after a selection, the pager jumps to the real page
					// without animation; from the copy at page 4 it moves silently to page 1, so
					// the banner seems to loop.
					if (arg0 == ViewPager.SCROLL_STATE_IDLE && misChanged) {
						misChanged = false;
						bannerVp.setCurrentItem(position, false);
					}
				}

			});
			// Rebuilds the dot strip with one dot per page, each sized to the point_normal bitmap
			// with 3 px side margins.
			mainVpLl.removeAllViews();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_normal);
			for (int i = 0; i < bannerInternetImageViewList.size(); i ++) {
				ImageView pointIv = new ImageView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(),bitmap.getHeight());
				lp.leftMargin = 3;
				lp.rightMargin = 3;
				pointIv.setLayoutParams(lp);
				pointIv.setBackgroundResource(R.drawable.point_normal);
				// Hides the dots of the two edge copies, so only one dot per real banner shows.
				if (i == 0 || i == bannerInternetImageViewList.size() - 1)  pointIv.setVisibility(View.GONE);
				else  pointIv.setVisibility(View.VISIBLE);
				mainVpLl.addView(pointIv);
			}
			// Child 0 is a hidden dot; the visible highlight follows once onPageSelected runs for
			// a real page.
			ImageView currentBt = (ImageView) mainVpLl.getChildAt(0);
			currentBt.setBackgroundResource(R.drawable.point_read);
			selectPointIv = currentBt;
			bannerVp.setSlideBorderMode(1);
			bannerVp.startAutoScroll();
			bannerVp.setInterval(5000);
			((BannerInternetImageView) bannerInternetImageViewList.get(1)).setInternetData((BannerProjectBean) bannerProjectBeansforshow.get(1));
			// position starts at 1 and after that holds the last real page chosen, so this lands
			// on a real banner rather than an edge copy.
			bannerVp.setCurrentItem(position, false);
			
		}
	}
	
	/**
	 * Stores the slot index and looks up the bean only when clicked, so a click after a reload
	 * uses the current list.
	 */
	private class OnItemListClickListener implements View.OnClickListener {
		private int index;
		public OnItemListClickListener(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			ItemListBean ilb = itemListBeans.get(index);
			Intent i = new Intent(getContext(), ProjectSortListActivity.class);
			Bundle b = new Bundle();
			b.putString("type_id", ilb.getTypeId());
			b.putString("title", ilb.getSecondTypeName());
			// 统计
			b.putString("from", "1" + "_" + index);
			// The "from" extra records the slot; slot 2 gives "1_2".
			i.putExtras(b);
			CustomEventUtil.addEvent(getContext(), "30" , ilb.getTypeId());
			((Activity) getContext()).startActivity(i);
			((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	private void startItemList() {
		if (itemListBeans != null && itemListBeans.size() > 0) {
			// Fills at most eight slots; with fewer beans, the remaining slots keep whatever they
			// showed before.
			for (int i = 0; i < Math.min(itemListBeans.size(), itemLls.size()); i ++) {
				// Loads an image only for a non-empty URL that starts with "http"; otherwise the
				// slot keeps its current image.
				if (!TextUtils.isEmpty(itemListBeans.get(i).getImageUrl()) && itemListBeans.get(i).getImageUrl().startsWith("http"))
					itemCivs.get(i).load(itemListBeans.get(i).getImageUrl());
				itemTvs.get(i).setText(itemListBeans.get(i).getSecondTypeName());
				// Slot 7 is the same view as moreLl, so it keeps the listener from initItemList.
				if (i != 7) {
					itemLls.get(i).setOnClickListener(new OnItemListClickListener(i));
				}
			}
			if (itemListLl.getVisibility() == View.GONE)
				itemListLl.setVisibility(View.VISIBLE);


			// 判断是第一次进入新手引导
			if (!SharePreferenceUtil.hasGuideMain()) {
				// The guide flag is set only when the host is MainActivity and its current
				// fragment is a HomeFragment.
				if (getContext() instanceof MainActivity) {
					MainActivity activity = (MainActivity) getContext();
					if (activity.curFragment instanceof HomeFragment) {
						SharePreferenceUtil.setHasGuideMain(true);
					}
				}
			}
		} else {
			if (itemListLl.getVisibility() != View.GONE)
				itemListLl.setVisibility(View.GONE);
		}
	}

	private void startCompensateFirst() {
		if (compensateFirstBeans != null && compensateFirstBeans.size() > 0) {
			// Only the first entry of the list is shown.
			final CompensateFirstBean cfb = compensateFirstBeans.get(0);
			xxpfLl.setVisibility(View.VISIBLE);
			// Both measure specs are 0, that is UNSPECIFIED, so the measured width is the image's
			// own natural width.
			xxpfCiv.measure(0, 0);
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			// Adds the left and right edges of the image and of its container as they stand from
			// the last layout pass, then subtracts that sum from the measured width.
			int marinLR = xxpfCiv.getLeft() + xxpfCiv.getRight() + xxpfLl.getLeft() + xxpfLl.getRight();
			int width = xxpfCiv.getMeasuredWidth() - marinLR;
			if (width < screenWidth) {
				ViewGroup.LayoutParams lp = xxpfCiv.getLayoutParams();
				// Sets the height from the screen width with integer math, multiplying first so
				// the result is not truncated to zero; for 1080 px, 168 × 1080 / 708 = 256.
				lp.height = 168 * screenWidth / 708;
				xxpfCiv.setLayoutParams(lp);
			}
			xxpfCiv.load(cfb.getImageUrl());
			xxpfCiv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type string picks the target; a null or non-numeric type makes parseInt
					// throw inside the click.
					switch (Integer.parseInt(cfb.getType())) {
					case 0:
						Intent ii = new Intent(getContext(), CompenInAdvanceActivity.class);
						ii.putExtra("from", "1");
						((Activity) getContext()).startActivity(ii);
						((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						break;
					// Type 2 opens a project detail page, and only when a project id is present.
					case 2:
						if (!TextUtils.isEmpty(cfb.getProjectid())) {
							Intent i = new Intent(getContext(), ProjectDetailActivity.class);
							i.putExtra("title", cfb.getProjectname());
							i.putExtra("pid", cfb.getProjectid());
							i.putExtra("from", "homeheaderview");
							((Activity) getContext()).startActivity(i);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					// Type 3 opens the URL inside WebActivity.
					case 3:
						if (!TextUtils.isEmpty(cfb.getWebUrl())) {
							Intent i = new Intent(getContext(), WebActivity.class);
							i.putExtra("url", cfb.getWebUrl());
							i.putExtra("from", "compensate");
							i.putExtra("id", cfb.getId());
							((Activity) getContext()).startActivity(i);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					// Type 4 hands the URL to any app that handles ACTION_VIEW, and only when it
					// starts with "http".
					case 4:
						if (!TextUtils.isEmpty(cfb.getWebUrl()) && cfb.getWebUrl().startsWith("http")) {
							Uri uri = Uri.parse(cfb.getWebUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							((Activity) getContext()).startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					// Type 5 wraps the project id, name and URL in an ArticleBean and opens the
					// article screen.
					case 5:
						if (!TextUtils.isEmpty(cfb.getWebUrl())) {
							Intent i = new Intent(getContext(), ArticleContentActivity.class);
							ArticleBean cb = new ArticleBean();
							cb.setArticleid(cfb.getProjectid());
							cb.setName(cfb.getProjectname());
							cb.setDetailUrl(cfb.getWebUrl());
							i.putExtra("artbean", cb);
							((Activity) getContext()).startActivity(i);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					// Any other type, including 1, does nothing.
					default:
						break;
					}
				}
			});
		} else {
			xxpfLl.setVisibility(View.GONE);
		}
	}

	private void startChoicenessActivities() {
		if (choicenessActivityBeans != null && choicenessActivityBeans.size() > 0) {
			// The placeholder bitmap is decoded only for its size, which every item in the row
			// then uses.
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.zwt_280_130);
			int width = b.getWidth();
			int height = b.getHeight();
			b.recycle();
			activitiesShsv.removeAllViews();
			for (int i = 0; i < choicenessActivityBeans.size(); i ++) {
				final ChoicenessActivityBean cab = choicenessActivityBeans.get(i);
				CacheImageView civ = new CacheImageView(getContext());
				civ.setImageResource(R.drawable.zwt_280_130);
				civ.setScaleType(ImageView.ScaleType.FIT_XY);
				civ.setAdjustViewBounds(true);
				String imageUrl = cab.getActivityImageUrl();
				civ.load(imageUrl);
				// The view is added before its layout params are read, because addView assigns
				// LinearLayout params that the cast below depends on.
				activitiesShsv.addView(civ);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) civ.getLayoutParams();
				lp.width = width;
				lp.height = height;
				int margin = ScreenUtil.dip2px(getContext(), 5);
				// The outer edges get double margins; with a 5 dp margin of m px, the first item
				// has 2m on its left, the last has 2m on its right, and the items between have m
				// on each side.
				if (i == 0) {
					lp.leftMargin = margin * 2;
				} else {
					lp.leftMargin = margin;
				}
				if (i == choicenessActivityBeans.size() - 1) {
					lp.rightMargin = margin * 2;
				} else {
					lp.rightMargin = margin;
				}
				lp.topMargin = margin;
				lp.bottomMargin = margin;
				// Copied to a final local so the click listener can report the item's position.
				final int index = i;
				civ.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), WebActivity.class);
						intent.putExtra("url", cab.getUrl());
						intent.putExtra("from", "ChoicenessActivity");
						intent.putExtra("id", cab.getId());
						// Logs event "31" with position and id joined by ";", for example "2;17".
						CustomEventUtil.addEvent(getContext(), "31", index + ";" + cab.getId());
						((Activity) getContext()).startActivity(intent);
						((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
			if (activitiesLl.getVisibility() == View.GONE)
				activitiesLl.setVisibility(View.VISIBLE);
		} else {
			if (activitiesLl.getVisibility() != View.GONE)
				activitiesLl.setVisibility(View.GONE);
		}
		// Called after both row updates, so whichever message arrives last sets the bottom section
		// from both lists.
		startBottom();
	}
	
	/**
	 * id is an index into the last loaded activity list; an index outside that list throws, and
	 * context must be an Activity.
	 */
	public static void intentWeb(Context context, int id) {
		ChoicenessActivityBean cab = choicenessActivityBeans.get(id);
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra("url", cab.getUrl());
		i.putExtra("from", "ChoicenessActivity");
		i.putExtra("id", cab.getId());
		((Activity) context).startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Mirrors startChoicenessActivities for the project row, but without adjusting the view
	 * bounds.
	 */
	private void startStarProjects() {
		if (starProjectBeans != null && starProjectBeans.size() > 0) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.zwt_280_130);
			int width = b.getWidth();
			int height = b.getHeight();
			b.recycle();
			projectsShsv.removeAllViews();
			for (int i = 0; i < starProjectBeans.size(); i ++) {
				final StarProjectBean spb = starProjectBeans.get(i);
				CacheImageView civ = new CacheImageView(getContext());
				civ.setImageResource(R.drawable.zwt_280_130);
				civ.setScaleType(ImageView.ScaleType.FIT_XY);
				civ.load(spb.getStarItemImage());
				projectsShsv.addView(civ);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) civ.getLayoutParams();
				lp.width = width;
				lp.height = height;
				int margin = ScreenUtil.dip2px(getContext(), 5);
				if (i == 0) {
					lp.leftMargin = margin * 2;
				} else {
					lp.leftMargin = margin;
				}
				if (i == starProjectBeans.size() - 1) {
					lp.rightMargin = margin * 2;
				} else {
					lp.rightMargin = margin;
				}
				lp.topMargin = margin;
				lp.bottomMargin = margin;
				
				final int index = i;
				civ.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), ProjectDetailActivity.class);
						intent.putExtra("title", (spb.getItemName() == null) ? "" : spb.getItemName());
						intent.putExtra("pid", spb.getItemInfoId());
						// "from" encodes the row position, for example "6_0" for the first
						// project; the logged event adds the project id as "1;0;<id>".
						intent.putExtra("from", "6" + "_" + index);
						CustomEventUtil.addEvent(getContext(), "32", "1" + ";" + index + ";" + spb.getItemInfoId());
						((Activity) getContext()).startActivity(intent);
						((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
			if (projectsLl.getVisibility() == View.GONE)
				projectsLl.setVisibility(View.VISIBLE);
		} else {
			if (projectsLl.getVisibility() != View.GONE)
				projectsLl.setVisibility(View.GONE);
		}
		startBottom();
	}
	
	/**
	 * Opens the project at index id of the static list; unlike a row click, it sends no "from"
	 * extra and logs no event.
	 */
	public static void intentActivity(Context context, int id) {
		StarProjectBean spb = starProjectBeans.get(id);
		Intent i = new Intent(context, ProjectDetailActivity.class);
		// This bundle is attached empty, so the extras on the intent come only from the putExtra
		// calls.
		Bundle b = new Bundle();
		i.putExtra("title", (spb.getItemName() == null) ? "" : spb.getItemName());
		i.putExtra("pid", spb.getItemInfoId());
		i.putExtras(b);
		((Activity) context).startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Shows the bottom section when either row has data and hides it only when both lists are
	 * empty or null.
	 */
	private void startBottom() {
		if ((choicenessActivityBeans != null && choicenessActivityBeans.size() > 0) || (starProjectBeans != null && starProjectBeans.size() > 0)) {
			bottomLl.setVisibility(View.VISIBLE);
		} else {
			bottomLl.setVisibility(View.GONE);
		}
	}
	
	// VP的当前展示索引
	private int vpIndex = 0;
	// VP手势左右滑动时显示的第几个VP
	private int position = 1;
	// 当前小点
	private ImageView selectPointIv;
	// 左右滑动
	private boolean misChanged = false;
	
	/** 给列表注册viewpager,使viewpager能左右滑动*/
	public void registerSlideableViewPager(DispatchChildListView disChildListView) {
		// Relies on bannerVp being assigned in findView, so call it only after construction.
		disChildListView.registerChildSlideable(bannerVp);
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler vpChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (bannerInternetImageViewList.size() > 1) {
				if (vpIndex <= bannerInternetImageViewList.size() - 2) {
					vpIndex++;
				} else {
					vpIndex = 0;
				}
				bannerVp.setCurrentItem(vpIndex);
			}
		}
	};
}
