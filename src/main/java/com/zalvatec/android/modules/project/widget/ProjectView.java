/*
 * Renders one project as a list item: it inflates project_item, sizes the thumbnail from the
 * screen width, and fills text, badges and image from a ProjectBean. findView looks the child
 * views up once and leaves the item hidden. init, reached through the bean constructor or
 * setProjectBean, binds the current bean, or hides the item and clears its click listener when the
 * bean is null. The same view can therefore be rebound. Tapping a bound item opens the project
 * detail screen with the project's name and id.
 */
package com.zalvatec.android.modules.project.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.modules.project.ProjectDetailActivity;

/**
 * 项目Item Layout
 * 
 */
public class ProjectView extends RelativeLayout{

	/**
	 * These child views are public, so outside code can reach them directly after findView.
	 */
	public View convertView;
	public CacheImageView iconIv;
	public ImageView vGradeIv;
	public TextView titleTv;
	public TextView cataTv;
	public TextView numTv;
	public TextView cityTv;
	public TextView moneyTv;
	public TextView productTv;
	public TextView paymentTv;
	
	public ImageView newIcon;				//是否是新 项目

	/**
	 * Thumbnail width as a fraction of screen width.
	 */
	private float proportion = 0.27f;
	public RelativeLayout iconRl;
	private int iconWidth;
	private int iconHeight;
	private ProjectBean projectBean;

	public ProjectView(Context context) {
		super(context);
		findView();
	}

	public ProjectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		findView();
	}

	public ProjectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		findView();
	}

	/**
	 * The only constructor that binds data; the others leave the item hidden until setProjectBean
	 * is called.
	 */
	public ProjectView(Context context, ProjectBean projectBean){
		super(context);
		this.projectBean=projectBean;
		findView();
		init();
	}
	
	private void findView(){
		// For a 1080 px screen, width is 291.6, so iconWidth is 291 and iconHeight is
		// (int)(218.7), or 218. The height is taken from the float before truncation.
		float width = ScreenUtil.getScreenWidth(getContext()) * proportion;
		iconWidth = ((int) width);
		iconHeight = ((int) (width * 3 / 4));
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.project_item, this);
		
		newIcon = (ImageView) convertView.findViewById(R.id.project_item_top_new_image);
		
		iconIv = (CacheImageView) convertView
				.findViewById(R.id.project_item_top_image_iv);
		iconRl = (RelativeLayout) convertView
				.findViewById(R.id.project_item_top_image_rl);
		titleTv = (TextView) convertView
				.findViewById(R.id.project_item_top_title_tv);
		cataTv = (TextView) convertView
				.findViewById(R.id.project_item_top_cata_tv);
		numTv = (TextView) convertView
				.findViewById(R.id.project_item_top_nums_tv);
		cityTv = (TextView) convertView
				.findViewById(R.id.project_item_top_city_tv);
		moneyTv = (TextView) convertView
				.findViewById(R.id.project_item_top_money_tv);
		productTv = (TextView) convertView
				.findViewById(R.id.project_item_top_product_tv);
		paymentTv = (TextView) convertView
				.findViewById(R.id.project_item_top_payment_tv);
		vGradeIv = (ImageView) convertView
				.findViewById(R.id.project_item_top_vGrade_iv);
		
		// Stays GONE until a non-null bean is bound; binding null hides it again.
		setVisibility(GONE);
	}
	
	private void init(){
		if(projectBean!=null){
			setVisibility(VISIBLE);
			// Resets to a placeholder drawable before the new image is requested.
			iconIv.setImageResource(R.drawable.zwt_200_150);
			String grade = projectBean.getGrade();
			// Grades "1" to "3" pick a badge; an empty grade or any other value hides it.
			if(android.text.TextUtils.isEmpty(grade)){
				vGradeIv.setVisibility(GONE);
			}else {
				vGradeIv.setVisibility(VISIBLE);
				if("1".equals(grade)){
					vGradeIv.setImageResource(R.drawable.vip1);
				}else if("2".equals(grade)){
					vGradeIv.setImageResource(R.drawable.vip2);
				}else if("3".equals(grade)){
					vGradeIv.setImageResource(R.drawable.vip3);
				}else{
					vGradeIv.setVisibility(GONE);
				}
			}
			// 是否是新项目
	        String isnew=projectBean.getIsNew()==null?"":projectBean.getIsNew();
	        if(!isnew.equals("1")){
	        	newIcon.setVisibility(View.GONE);
	        }else{
	        	newIcon.setVisibility(View.VISIBLE);
	        }
			// The logo path is used only when it starts with "http"; otherwise projectimage is
			// appended to the fixed base address.
			if(!android.text.TextUtils.isEmpty(projectBean.getSmallLogoPath())&&projectBean.getSmallLogoPath().startsWith("http")){
				iconIv.load(projectBean.getSmallLogoPath());
			}else{
				iconIv.load("http://api.projects.example/portal_api"+projectBean.getProjectimage());
			}
			// Empty city or category fields are hidden rather than shown blank.
			if (!TextUtils.isEmpty(projectBean.getCity())) {
				cityTv.setVisibility(VISIBLE);
				cityTv.setText(projectBean.getCity());
			} else {
				cityTv.setVisibility(GONE);
			}

			if (!TextUtils.isEmpty(projectBean.getProject_category())) {
				cataTv.setVisibility(VISIBLE);
				cataTv.setText(projectBean.getProject_category());
			} else {
				cataTv.setVisibility(GONE);
			}
			// The payment line is always hidden, whatever the bean holds.
			paymentTv.setVisibility(View.GONE);

			// Both the image and its container get the size computed in findView.
			iconIv.getLayoutParams().width = iconWidth;
			iconIv.getLayoutParams().height = iconHeight;
			iconRl.getLayoutParams().width = iconWidth;
			iconRl.getLayoutParams().height = iconHeight;
			titleTv.setText(projectBean.getProjectname());
			moneyTv.setText(projectBean.getInvestment_amount());
			productTv.setText(projectBean.getProducts());
			// The listener reads the projectBean field at click time, so after a rebind a click
			// uses the latest bean.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(),
							ProjectDetailActivity.class);
					i.putExtra("title", projectBean.getProjectname());
					i.putExtra("pid", projectBean.getProjectid());
					getContext().startActivity(i);
					// The transition is applied only when the context is an Activity.
					if(getContext() instanceof Activity){
						((Activity) getContext())
						.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});
		}else{
			setVisibility(GONE);
			// Clearing the listener stops a hidden item from acting on a previous project.
			convertView.setOnClickListener(null);
		}
		
	}
	
	public void setProjectBean(ProjectBean projectBean){
		this.projectBean=projectBean;
		init();
	}
}
