/*
 * Binds a list of project records to rows that show a logo, title, category, city, investment
 * amount, products, a grade badge and a "new" marker. Logo size is worked out once in the
 * constructor from screen width and applied to every row. Tapping a row opens the project detail
 * screen with the project's name and id. Rows built with isHome set also log a user event and
 * append the row position to the "from" value sent to that screen.
 */
package com.zalvatec.android.common.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.List;

public class ProjectAdapter extends BaseAdapter {
    private Activity activity;
    private List<ProjectBean> projectBeans;


    /**
     * Share of the screen width given to each logo.
     */
    private float proportion = 0.27f;

    private int iconWidth, iconHeight;
    private boolean isHome = false;
    /**
     * Source tag sent to the detail screen; "-1" whenever the constructor gets null or empty.
     */
    private String from = "-1";

    public ProjectAdapter(Activity activity, List<ProjectBean> projectBeans, boolean isHome, String from) {
        this.activity = activity;
        this.projectBeans = projectBeans;
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Width is 27% of the screen and height is three quarters of that: on a 1080 px wide
        // screen 291.6 gives iconWidth 291, and 3 * 291.6 / 4 = 218.7 gives iconHeight 218.
        float width = metric.widthPixels * proportion;
        iconWidth = (int) width;
        iconHeight = (int) (3 * width / 4);
        this.isHome = isHome;
        if (TextUtils.isEmpty(from)) {
            this.from = "-1";
        } else {
            this.from = from;
        }
    }

    /**
     * Replaces the list reference only; rows change once the caller notifies the adapter of the
     * new data.
     */
    public void setDatas(List<ProjectBean> projectBeans) {
        this.projectBeans = projectBeans;
    }

    @Override
    public int getCount() {
        return projectBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return projectBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.project_item, null);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.project_item_top_new_image);
            holder.iconIv = (CacheImageView) convertView.findViewById(R.id.project_item_top_image_iv);
            holder.iconRl = (RelativeLayout) convertView.findViewById(R.id.project_item_top_image_rl);
            holder.titleTv = (TextView) convertView.findViewById(R.id.project_item_top_title_tv);
            holder.cataTv = (TextView) convertView.findViewById(R.id.project_item_top_cata_tv);
            holder.cityTv = (TextView) convertView.findViewById(R.id.project_item_top_city_tv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.project_item_top_money_tv);
            holder.productTv = (TextView) convertView.findViewById(R.id.project_item_top_product_tv);
            holder.paymentTv = (TextView) convertView.findViewById(R.id.project_item_top_payment_tv);
            holder.vGradeIv = (ImageView) convertView.findViewById(R.id.project_item_top_vGrade_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set to the default image before loading, so a recycled row does not keep the previous
        // project's logo.
        holder.iconIv.setImageResource(R.drawable.zwt_200_150);
        // Final so the click listener below can use this row's record and position.
        final ProjectBean mpbTemp = projectBeans.get(position);

        String grade = mpbTemp.getGrade();
        if (TextUtils.isEmpty(grade)) {
            holder.vGradeIv.setVisibility(View.GONE);
        } else {
            holder.vGradeIv.setVisibility(View.VISIBLE);
            // Only grades "1", "2" and "3" get a badge; any other non-empty value hides it.
            if ("1".equals(grade)) {
                holder.vGradeIv.setImageResource(R.drawable.vip1);
            } else if ("2".equals(grade)) {
                holder.vGradeIv.setImageResource(R.drawable.vip2);
            } else if ("3".equals(grade)) {
                holder.vGradeIv.setImageResource(R.drawable.vip3);
            } else {
                holder.vGradeIv.setVisibility(View.GONE);
            }
        }

        // A null flag counts as not new; only the exact string "1" shows the marker.
        String isnew = mpbTemp.getIsNew() == null ? "" : mpbTemp.getIsNew();
        if (isnew.equals("1")) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
        String url = mpbTemp.getSmallLogoPath();
        // Paths that are not already http or https addresses get a fixed base address in front;
        // empty or null values and full addresses go to load unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://api.projects.example/app_api" + url;
        }
        holder.iconIv.load(url);

        if (!TextUtils.isEmpty(mpbTemp.getCity())) {
            holder.cityTv.setVisibility(View.VISIBLE);
            holder.cityTv.setText(mpbTemp.getCity());
        } else {
            holder.cityTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mpbTemp.getProject_category())) {
            holder.cataTv.setVisibility(View.VISIBLE);
            holder.cataTv.setText(mpbTemp.getProject_category());
        } else {
            holder.cataTv.setVisibility(View.GONE);
        }

        // The payment field is hidden for every row.
        holder.paymentTv.setVisibility(View.GONE);
        // Applied on every bind so both the image and its frame keep the size from the
        // constructor.
        holder.iconIv.getLayoutParams().width = iconWidth;
        holder.iconIv.getLayoutParams().height = iconHeight;
        holder.iconRl.getLayoutParams().width = iconWidth;
        holder.iconRl.getLayoutParams().height = iconHeight;
        holder.titleTv.setText(mpbTemp.getProjectname());
        holder.moneyTv.setText(mpbTemp.getInvestment_amount());
        holder.productTv.setText(mpbTemp.getProducts());

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 用户行为添加
                if (isHome) {
                    // The event text is "2;", the position and the project id, so row 4 of project
                    // "77" sends "2;4;77".
                    CustomEventUtil.addEvent(activity, "32", "2;" + position + ";" + mpbTemp.getProjectid());
                }

                Intent i = new Intent(activity, ProjectDetailActivity.class);
                i.putExtra("title", mpbTemp.getProjectname());
                i.putExtra("pid", mpbTemp.getProjectid());
                if (isHome) {
                    // On the home list the position is appended as text, so from "5" and row 3
                    // give "53", and the default gives "-13".
                    i.putExtra("from", from + position);
                } else {
                    i.putExtra("from", from);
                }
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        return convertView;
    }

    class ViewHolder {
        public ImageView newIcon;
        public CacheImageView iconIv;
        public RelativeLayout iconRl;
        public TextView titleTv;
        public TextView cataTv;
        public TextView cityTv;
        public TextView moneyTv;
        public TextView productTv;
        public TextView paymentTv;
        public ImageView vGradeIv;
    }

}
