/*
 * Banner image for a column screen that works like the home banner, but is keyed by a column id
 * instead of a page location and has no fade-in listener. It shows a placeholder until
 * setInternetData stores a BannerProjectBean and loads its path. On tap it parses the bean's type
 * and records custom event "41" with typeId, index and bean id. It then opens project detail, the
 * in-app web page, the external browser or an article page, or does nothing for type 6. The bean
 * is read on each tap, so a later setInternetData changes where later taps go.
 */
package com.zalvatec.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.entity.BannerProjectBean;
import com.zalvatec.android.modules.college.activities.ArticleContentActivity;
import com.zalvatec.android.modules.college.entity.ArticleBean;
import com.zalvatec.android.modules.other.WebActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

public class MoreBannerInternetImageView extends CacheImageView {
	private BannerProjectBean bannerProjectBean = null;
	private String typeId = "";   //栏目ID
	private int index = 0;  //第几个

	public MoreBannerInternetImageView(Context context, String typeId, int index) {
		super(context);
		this.typeId = typeId;
		this.index = index;
		init();
	}

	private void init() {
		setImageResource(R.drawable.zwt_750_220);
	}

	@Override
	protected void initCache() {
		super.initCache();

		setScaleType(ImageView.ScaleType.FIT_XY);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps made before a bean is set are ignored.
				if (bannerProjectBean != null) {
					int type = 0;
					// A missing or non-numeric type throws here and type stays 0, the
					// project-detail route.
					try {
						type = Integer.valueOf(bannerProjectBean.getType());
					} catch (Exception e) {
						// 类型无法解析时按默认类型处理
					}
					// The source tag always uses prefix 3, so index 2 yields "3_2" whatever the
					// column.
					String from = "3_"+index;
					// The payload joins typeId, index and bean id with semicolons; typeId "7" and
					// index 2 give "7;2;" followed by the id.
					CustomEventUtil.addEvent(getContext(), "41", typeId+";"+index+";"+bannerProjectBean.getId());
					switch (type) {
					case 2:
						// 跳转到项目详情界面
						if (!(TextUtils.isEmpty(bannerProjectBean.getProjectId()))) {
							// This cast and those in the branches below require an Activity
							// context, or the tap fails with ClassCastException.
							Intent intent = new Intent(getContext(), ProjectDetailActivity.class);
							intent.putExtra("title", bannerProjectBean.getProjectName());
							intent.putExtra("pid", bannerProjectBean.getProjectId());
							intent.putExtra("from", from);
							((Activity) getContext()).startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					case 3:
						// 跳转到web界面
						if (!(TextUtils.isEmpty(bannerProjectBean.getUrl()))) {
							Intent intent = new Intent(getContext(), WebActivity.class);
							intent.putExtra("url", bannerProjectBean.getUrl());
							intent.putExtra("from", "Banner");
							intent.putExtra("id", bannerProjectBean.getId());
							((Activity) getContext()).startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break; 
					  case 4: // 跳转到浏览器
					      // Only URLs starting with "http" reach the external browser; any other
					      // URL is dropped.
					      if (!(TextUtils.isEmpty(bannerProjectBean.getUrl()))&&
					        bannerProjectBean.getUrl().startsWith("http")) {
					       Uri uri = Uri.parse(bannerProjectBean.getUrl());
					       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					       ((Activity) getContext()).startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					      }
					      break;
					case 5:
						// 跳转到文章详情界面
						if (!(TextUtils.isEmpty(bannerProjectBean.getUrl()))) {
							// The URL guards this branch, but the article id and name are copied
							// from the bean's project fields.
							Intent intent = new Intent(getContext(), ArticleContentActivity.class);
							ArticleBean bean = new ArticleBean();
							bean.setArticleid(bannerProjectBean.getProjectId());
							bean.setName(bannerProjectBean.getProjectName());
							bean.setDetailUrl(bannerProjectBean.getUrl());
							intent.putExtra("artbean", bean);
							((Activity) getContext()).startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					case 6:
						break;
					// default has no break and falls through to case 0, so every unlisted type
					// opens project detail when a project id exists.
					default:
					case 0:
						// 默认跳转到项目详情界面
						if (!(TextUtils.isEmpty(bannerProjectBean.getProjectId()))) {
							Intent intent = new Intent(getContext(), ProjectDetailActivity.class);
							intent.putExtra("title", bannerProjectBean.getProjectName());
							intent.putExtra("pid", bannerProjectBean.getProjectId());
							intent.putExtra("from", from);
							((Activity) getContext()).startActivity(intent);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					}
				}

			}
		});
	}

	/**
	 * A null argument fails at getPath; an empty path stores the bean for taps but leaves the
	 * current image.
	 */
	public void setInternetData(BannerProjectBean bpb) {
		bannerProjectBean = bpb;
		if (!TextUtils.isEmpty(bannerProjectBean.getPath())) {
			load(bannerProjectBean.getPath());
		}
	}

}
