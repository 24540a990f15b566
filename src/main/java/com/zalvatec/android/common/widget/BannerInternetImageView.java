/*
 * Shows one banner image in a CacheImageView, starting from a placeholder drawable and loading the
 * bean's path once setInternetData supplies a BannerProjectBean. A tap reads the bean's type
 * number and logs custom event "29" with the location, index and bean id. It then opens project
 * detail, the in-app web page, the external browser or an article page, or does nothing. The first
 * time a given image URI finishes loading into the view, it fades in over 150 ms. location and
 * index are fixed at construction and only shape the "from" extra and the event payload, while the
 * bean is read at each tap.
 */
package com.zalvatec.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class BannerInternetImageView extends CacheImageView {
	private BannerProjectBean bannerProjectBean = null;
	private String location = "";   //首页和理财页的标识，首页为1，理财页为2
	private int index = 0;  //第几个

	public BannerInternetImageView(Context context,String location,int index) {
		super(context);
		this.location = location;
		this.index = index;
		init();
	}

	private void init() {
		setImageResource(R.drawable.zwt_750_220);
		
		// The view's tag remembers the last URI that was faded in, so a second load of the same
		// URI shows at once without the 150 ms fade; a null bitmap leaves the tag unchanged.
		setFirstListener(new AnimateFirstDisplayListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				String tag=(String)view.getTag();
				if (tag==null||!tag.equals(imageUri)) {
                    if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        imageView.setTag(imageUri);
                        FadeInBitmapDisplayer.animate(imageView, 150);
                    }
                }
			}
		});
	}

	@Override
	protected void initCache() {
		super.initCache();

		// FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
		setScaleType(ImageView.ScaleType.FIT_XY);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps made before setInternetData do nothing because the bean is still null.
				if (bannerProjectBean != null) {
					int type = 0;
					// A null or non-numeric type throws here and leaves type at 0, which routes
					// the tap to project detail.
					try {
						type = Integer.valueOf(bannerProjectBean.getType());
					} catch (Exception e) {
						// 类型无法解析时按默认类型处理
					}
					// Worked example: location "1" with index 3 gives "0_3", location "2" gives
					// "10_3", and any other location keeps "-1".
					String from = "-1";
					if("1".equals(location)){//首页
						from = "0_"+index;
					}
					if("2".equals(location)){//理财页
						from = "10_"+index;
					}
					// The payload joins location, index and bean id with semicolons, so location
					// "1" and index 3 give "1;3;" followed by the id.
					CustomEventUtil.addEvent(getContext(), "29", location+";"+index+";"+bannerProjectBean.getId());
					switch (type) {
					case 2:
						// 跳转到项目详情界面
						if (!(TextUtils.isEmpty(bannerProjectBean.getProjectId()))) {
							// getContext() is cast to Activity here and in every branch below, so
							// the view must be built with an Activity context or the tap fails
							// with ClassCastException.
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
					      // Only URLs beginning with "http" are handed to the system ACTION_VIEW
					      // intent; any other URL is ignored without feedback.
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
							// This branch is guarded by the URL, but the article id and name are
							// taken from the bean's project fields.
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
					// Type 6 is a banner with no tap target; only the event above is recorded.
					case 6:
						break;
					// default has no break and falls through into case 0, so any unlisted number,
					// such as 1 or 7, opens project detail like 0 does.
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
	 * Expects a non-null bean, since its path is read at once; an empty path keeps the current
	 * image but still stores the bean for taps.
	 */
	public void setInternetData(BannerProjectBean bpb) {
		bannerProjectBean = bpb;
		if (!TextUtils.isEmpty(bannerProjectBean.getPath())) {
			load(bannerProjectBean.getPath());
		}
	}

}
