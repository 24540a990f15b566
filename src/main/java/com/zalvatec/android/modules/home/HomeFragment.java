/*
 * Shows the home list: a header view above a pull-to-refresh list of ProjectBean items fetched
 * page by page from the server. A pull or a placeholder tap calls loadData, which fetches one page
 * on a background thread into tempList and posts a message. dataLoadHandler then merges that page
 * into datas, swaps between the placeholder and the real adapter, and clears isLoading. isAdd
 * chooses between replacing the list (pull down) and appending to it (pull up), and page advances
 * only after a full page.
 */
package com.zalvatec.android.modules.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.adapter.ProjectAdapter;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.base.App78FragmentDoubleClickListener;
import com.zalvatec.android.modules.home.widget.HomeHeaderView;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HomeFragment extends App78BaseFragment{

	private Activity mActivity;
	private View mBaseView;
	/**
	 * Set once the views exist, so onShow can tell whether it runs before onCreateView.
	 */
	private boolean hasCreateView = false;

	private HomeHeaderView mHeaderView;
	
	private PullToRefreshListView bodyPtrlv;
	private DispatchChildListView contentLv;
	private PlaceholderAdapter placeholderAdapter;
	private ProjectAdapter adapter;
	private List<ProjectBean> tempList = new ArrayList<>();
	private List<ProjectBean> datas = new ArrayList<>();
	
	/** 是否正在加载数据 */
	protected boolean isLoading = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mActivity = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_home, container, false);
		findView();
		initListView();
		hasCreateView  = true;
		onShow();
		setOnDoubleClickListener(new App78FragmentDoubleClickListener() {
			@Override
			public void onDoubleClick() {
				bodyPtrlv.scrollToTop();
			}
		});
		return mBaseView;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		if (hasCreateView) {
		}
	}
	
	/**
	 * 初始化View
	 */
	private void findView(){
		mHeaderView = new HomeHeaderView(mActivity);
		bodyPtrlv = (PullToRefreshListView) mBaseView.findViewById(R.id.home_content_ptrlv);
	}
	
	private void initListView(){
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setHasMoreData(false);
		bodyPtrlv.setScrollLoadEnabled(false);
		contentLv = (DispatchChildListView) bodyPtrlv.getRefreshableView();
		// The header is added before any setAdapter call, which ListView requires on older
		// platform versions.
		contentLv.addHeaderView(mHeaderView);
		contentLv.setDivider(null);
		
		mHeaderView.registerSlideableViewPager(contentLv);
		
		placeholderAdapter = new PlaceholderAdapter(mActivity, R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isLoading) {
					bodyPtrlv.doPullRefreshing(true, 500);
				}
				
			}
		});
		adapter = new ProjectAdapter(mActivity, datas, true, "7_");
		adapter.notifyDataSetChanged();
		
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// isAdd only changes while no load is running, so a pull during a load cannot
				// switch that load between replacing and appending.
				if (!isLoading) {
					isAdd = false;
				}
				mHeaderView.loadAll();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					isAdd = true;
				}
				loadData();
			}
		});
		
		contentLv.setAdapter(placeholderAdapter);
		bodyPtrlv.doPullRefreshing(true, 500);
	}
	
	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
	 * fragment, which is where it touches the views. Message 1 is a full page, 3 is a short last
	 * page, and 2 is a failure.
	 */
	protected Handler dataLoadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			bodyPtrlv.setCurLastUpdatedLabel();
			switch (msg.what) {
			case 1:
				// On a refresh the old rows are dropped and the real adapter replaces the
				// placeholder before the new page is added.
				if(!isAdd) {
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();	
				}
				datas.addAll(tempList);
				if(datas.size() > 0){
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();		
					bodyPtrlv.setHasMoreData(true);
					bodyPtrlv.setScrollLoadEnabled(true);
				}else {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
					placeholderAdapter.setPlaceholderText("没有数据");
					placeholderAdapter.setOnPlaceholderClickListener(null);
					placeholderAdapter.notifyDataSetChanged();
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				// Only a full page advances the page number; a short page (case 3) ends paging
				// instead.
				page++;
				break;
			case 2:
				if(msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj ;
					// An exception with a null message shows no toast, but the placeholder below
					// still updates.
					if(e.getMessage() != null){
						if(e.getMessage().contains("net is not Active")) {
							Util.showSToast(mActivity, "网络连接失败，请检查您的网络");
						}else {
							Util.showSToast(mActivity, "加载失败，出错啦");
						}
					}					
				}else {
					Util.showSToast(mActivity, "加载失败");
				}	
				// Rows already shown stay on failure; the retry placeholder appears only when the
				// list is empty.
				if(datas.size() == 0) {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
					placeholderAdapter.setPlaceholderText("出错啦，点我重试");
					// Restores the tap-to-retry handler that the empty-data branches set to null.
					placeholderAdapter.restoreOnPlaceholderClickListener();
					placeholderAdapter.notifyDataSetChanged();
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				break;
			case 3:
				if(!isAdd) {
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();	
				}
				datas.addAll(tempList);
				if(datas.size() > 0){
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();	
				}else {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
					placeholderAdapter.setPlaceholderText("没有数据");
					placeholderAdapter.setOnPlaceholderClickListener(null);
					placeholderAdapter.notifyDataSetChanged();
				}
				bodyPtrlv.setHasMoreData(false);
				bodyPtrlv.setScrollLoadEnabled(false);
				break;
			default:
				break;
			}
			// Both completion calls run whichever direction started the load, and clearing
			// isLoading here is what lets the next loadData start.
			bodyPtrlv.onPullDownRefreshComplete();
			bodyPtrlv.onPullUpRefreshComplete();
			isLoading = false;
		};
	};
	
	boolean isAdd = false;
	int page = 0;
	int size = 10;
	
	protected void loadData(){
		if(!isLoading){
			isLoading = true;
			new Thread(){
				
				@Override
				public void run() {
					try {
						// A refresh always restarts from page 0.
						if(!isAdd) page = 0;
						String url = "http://api.shop.example/78_api/api/v1/index?version=v1&page="+page;
						// tempList is replaced here on the worker thread and read by the handler
						// after the message arrives.
						tempList = JSON.parseArray(
								HttpUtil.get(url),
								ProjectBean.class);
						// With size 10, a page of 10 items sends 1 and keeps load-more on, while 7
						// items sends 3 and turns it off.
						if(tempList.size() < size) {
							dataLoadHandler.sendEmptyMessage(3);
						}else {
							dataLoadHandler.sendEmptyMessage(1);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// Exceptions from the request or from parsing reach the handler as message
						// 2, with the exception attached.
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = e;
						dataLoadHandler.sendMessage(msg);
					}
				};
			}.start();
		}
	}
}
