/*
 * Drives the user-center panel of an activity: it binds the panel's rows from a container view,
 * changes their content and visibility by login and account state, and turns taps into activity
 * launches. The constructor finds the views, registers this object as every row's click listener
 * and sets the unread-message dot once. The owner calls refreshUserInfo for a logged-in user or
 * refreshUserInfobk for the logged-out look. Both read only SharePreferenceUtil, so they must be
 * called again after that stored state changes. onClick sends most rows to LoginActivity when no
 * one is logged in and otherwise to the matching screen, with the same slide-in transition.
 */
package com.zalvatec.android.modules.user.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.DrawableUtil;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.RoundImageView;
import com.zalvatec.android.modules.project.BindPhoneActivity;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.user.activity.AccountSettingActivity;
import com.zalvatec.android.modules.user.activity.ClaimProjectActivity;
import com.zalvatec.android.modules.user.activity.LoginActivity;
import com.zalvatec.android.modules.user.activity.MyConsultActivity;
import com.zalvatec.android.modules.user.activity.MyHistoryActivity;
import com.zalvatec.android.modules.user.activity.MyMessageActivity;
import com.zalvatec.android.modules.user.activity.ProjectConsultActivity;
import com.zalvatec.android.modules.user.activity.SettingActivity;
import com.zalvatec.android.modules.user.activity.TongBaoDownActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyCollectionActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyProjectActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyRedPackageActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.utils.UserIconBitmapUtil;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

public class UserInfo implements View.OnClickListener {

    /**
     * The hosting activity, used for resources, starting activities and setting transitions, so a
     * plain Context would not do.
     */
    private Activity context;

    private RoundImageView headRiv;
    private RelativeLayout myConsultrl;
    private RelativeLayout myCollectRl;
    private RelativeLayout user_center_rl;
    private RelativeLayout user_myhb_rl;
    private RelativeLayout user_uploadproject_rl;
    private RelativeLayout user_claimproject_rl;
    private RelativeLayout user_myproject_rl;
    private RelativeLayout user_downtbapk_rl;
    private RelativeLayout user_setting_rl;
    private RelativeLayout user_message_rl;
    private RelativeLayout historyrl;
    private TextView nickNameTv;
    private ImageView busimark_iv;
    private ImageView red_pointIv;
    private TextView user_consult_tv;
    /**
     * Divider shown and hidden together with the my-project row.
     */
    private View line;

    public int newReply;

    @SuppressLint("NewApi")
	public UserInfo(Activity context, View container) {
        this.context = context;

        headRiv = (RoundImageView) container.findViewById(R.id.usercenter_head_riv);
        user_center_rl = (RelativeLayout) container.findViewById(R.id.user_center_rl);
        // The header background is a state-list drawable built from the two header images, so its
        // look follows the row's pressed state.
        Drawable bg = DrawableUtil.addStateListDrawable(context, R.drawable.grzx_bj, R.drawable.grzx_bj2);
        user_center_rl.setBackground(bg);
        myConsultrl = (RelativeLayout) container.findViewById(R.id.myconsult_rl);
        myCollectRl = (RelativeLayout) container.findViewById(R.id.right_mycollect_rl);
        historyrl = (RelativeLayout) container.findViewById(R.id.historyrl);
        line = container.findViewById(R.id.myprl_line);
        user_myhb_rl = (RelativeLayout) container.findViewById(R.id.user_myhb_rl);
        user_uploadproject_rl = (RelativeLayout) container.findViewById(R.id.user_uploadproject_rl);
        user_claimproject_rl = (RelativeLayout) container.findViewById(R.id.user_claimproject_rl);
        user_myproject_rl = (RelativeLayout) container.findViewById(R.id.myproject_rl);
        user_message_rl = (RelativeLayout) container.findViewById(R.id.user_message_rl);
        user_consult_tv = (TextView) container.findViewById(R.id.user_consult_tv);
        busimark_iv = (ImageView) container.findViewById(R.id.busimark_iv);
        red_pointIv = (ImageView) container.findViewById(R.id.usermsg_redpoint_iv);
        nickNameTv = (TextView) container.findViewById(R.id.userinfo_nickname_tv);
        user_setting_rl = (RelativeLayout) container.findViewById(R.id.user_setting_rl);
        user_downtbapk_rl = (RelativeLayout) container.findViewById(R.id.user_downtbapk_rl);
        // Listeners are set before any refresh, so a row that a later refresh hides still responds
        // if it is shown again.
        registListener();
        // The flag is read only here, so a message arriving later shows the dot only when this
        // panel is rebuilt.
        initHasNewMsg();
    }

    private void initHasNewMsg() {
        if (Const.hasNewMessage) {
            red_pointIv.setVisibility(View.VISIBLE);
        } else {
            red_pointIv.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the avatar from three sources in order: a stored portrait URL, then a locally saved
     * bitmap, then the bundled default picture.
     */
    public void refreshUserInfo() {
    	String portrait = SharePreferenceUtil.getPortrait();
        if (!TextUtils.isEmpty(portrait)) {
            // The portrait is read from preferences a second time here instead of reusing the
            // value checked above.
            headRiv.load(SharePreferenceUtil.getPortrait());
        } else {
            Bitmap b = UserIconBitmapUtil.loadUserIconBitmap();
            if (b != null) {
                headRiv.setImageBitmap(b);
            } else {
                headRiv.setImageDrawable(context.getResources().getDrawable(R.drawable.grzx_tx_s));
            }
        }
        // Business accounts always see the project-message label, the badge and the my-project
        // row; the app-download row appears only when isTongBaoSign is also true.
        if (SharePreferenceUtil.isBusiness()) {
            user_consult_tv.setText("项目留言");
            busimark_iv.setVisibility(View.VISIBLE);
            user_myproject_rl.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            if (SharePreferenceUtil.isTongBaoSign()) {
                user_downtbapk_rl.setVisibility(View.VISIBLE);
            } else {
                user_downtbapk_rl.setVisibility(View.GONE);
            }
        } else {
            user_consult_tv.setText("我的留言");
            busimark_iv.setVisibility(View.GONE);
            user_downtbapk_rl.setVisibility(View.GONE);
            // For other accounts the my-project row and its divider appear only once isUpLoad
            // reports true.
            if(SharePreferenceUtil.isUpLoad()){
            	line.setVisibility(View.VISIBLE);
            	user_myproject_rl.setVisibility(View.VISIBLE);
            }else{
            	 line.setVisibility(View.GONE);
            	user_myproject_rl.setVisibility(View.GONE);
            }
        }
        nickNameTv.setText(SharePreferenceUtil.getNickname());
        // Undoes the login-button look that refreshUserInfobk puts on the nickname.
        nickNameTv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        nickNameTv.setTextColor(context.getResources().getColor(R.color.white));
        // Setting clickable to false after the listener was registered stops taps on the nickname
        // from reaching onClick while logged in; refreshUserInfobk turns it back on.
        nickNameTv.setClickable(false);
    }

    // 恢复未登录时的显示
    public void refreshUserInfobk() {
        headRiv.setImageDrawable(context.getResources().getDrawable(R.drawable.grzx_tx_q));
        nickNameTv.setText("点击登录");
        nickNameTv.setBackgroundResource(R.drawable.login_bg);
        nickNameTv.setTextColor(context.getResources().getColor(R.color.zz_gray_22));
        // Makes the nickname act as a login button; onClick always sends it to LoginActivity.
        nickNameTv.setClickable(true);
        busimark_iv.setVisibility(View.GONE);
        user_myproject_rl.setVisibility(View.GONE);
        user_downtbapk_rl.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        user_consult_tv.setText("我的留言");
    }


    /**
     * Every row registered here is handled in onClick; a row added to the layout also needs a case
     * there, or the default case ignores it.
     */
    private void registListener() {
        headRiv.setOnClickListener(this);
        user_center_rl.setOnClickListener(this);
        myCollectRl.setOnClickListener(this);
        user_uploadproject_rl.setOnClickListener(this);
        myConsultrl.setOnClickListener(this);
        historyrl.setOnClickListener(this);
        user_setting_rl.setOnClickListener(this);
        nickNameTv.setOnClickListener(this);
        user_claimproject_rl.setOnClickListener(this);
        user_myproject_rl.setOnClickListener(this);
        user_message_rl.setOnClickListener(this);
        user_myhb_rl.setOnClickListener(this);
        user_downtbapk_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Every branch starts its activity and then calls overridePendingTransition, which must
        // come right after startActivity for the slide animation to apply.
        switch (v.getId()) {
            case R.id.historyrl://浏览历史
                // Browsing history needs no login.
                intent = new Intent(context, MyHistoryActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.user_center_rl://个人信息
                // The header row and the avatar lead to the same place: account settings when
                // logged in, otherwise login.
                if (SharePreferenceUtil.isLogin()) {
                    intent = new Intent(context, AccountSettingActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.myconsult_rl://我的留言
                if (SharePreferenceUtil.isLogin()) {
                    // Business accounts open the project-message screen and others open their own
                    // messages, the same split refreshUserInfo uses for this row's label.
                    if (SharePreferenceUtil.isBusiness()) {
                        intent = new Intent(context, ProjectConsultActivity.class);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, MyConsultActivity.class);
                        context.startActivity(intent);
                    }
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.right_mycollect_rl://我的收藏
                if (SharePreferenceUtil.isLogin()) {
                    intent = new Intent(context, MyCollectionActivity.class);
                    // The user id is passed under the key "message", so the receiving screen has
                    // to read it under that key.
                    intent.putExtra("message", SharePreferenceUtil.getUserid());
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.user_myhb_rl://我的红包
                if (SharePreferenceUtil.isLogin()) {
                    intent = new Intent(context, MyRedPackageActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.user_uploadproject_rl://上传项目
                if (SharePreferenceUtil.isLogin()) {
                   // Uploading also needs a bound phone number; without one the user is sent to
                   // bind a phone first.
                   if (!TextUtils.isEmpty(SharePreferenceUtil.getPhonenum())) {
                       intent = new Intent(context, MyUpLoadProjectActivity.class);
                       intent.putExtra("from", "upload");
                       context.startActivity(intent);
                       context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                       // The custom event is recorded only on this path, after the upload screen
                       // starts.
                       CustomEventUtil.addEvent(context, "59", "1");
                   } else {
                       intent = new Intent(context, BindPhoneActivity.class);
                       Bundle b = new Bundle();
                       // Both "to" and "from" are set to "upload" so the bind-phone screen has
                       // both keys when it finishes.
                       b.putString("to", "upload");
                       b.putString("from", "upload");
                       intent.putExtras(b);
                       context.startActivity(intent);
                       context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                   }
               } else {
                   intent = new Intent(context, LoginActivity.class);
                   context.startActivity(intent);
                   context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
               }
               break;
            case R.id.user_claimproject_rl://认领项目
                if (SharePreferenceUtil.isLogin()) {
                    intent = new Intent(context, ClaimProjectActivity.class);
                    intent.putExtra("from", "claim");
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    // Logs a custom event only when the claim screen actually opens.
                    CustomEventUtil.addEvent(context, "60", "1");
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.user_message_rl://消息中心
                // The message center opens without a login check.
                intent = new Intent(context, MyMessageActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.myproject_rl://我的项目
                // This row is visible only for business or uploading users, but it still checks
                // login, since those flags and the login state are separate stored values.
                if (SharePreferenceUtil.isLogin()) {
                    intent = new Intent(context, MyProjectActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.user_downtbapk_rl://下载页
                // The download page opens without a login check; this row is shown only to
                // business accounts with isTongBaoSign set.
                intent = new Intent(context, TongBaoDownActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.user_setting_rl://设置
                intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.userinfo_nickname_tv://登录/注册
                // Only reachable while the nickname is clickable, which refreshUserInfobk sets.
                intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.usercenter_head_riv://头像
            	if (SharePreferenceUtil.isLogin()) {
            		// A separate Intent variable is used here, but the screen and transition match
            		// the header-row case.
            		Intent i = new Intent(context, AccountSettingActivity.class);
            		context.startActivity(i);
            		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            	} else {
            		intent = new Intent(context, LoginActivity.class);
            		context.startActivity(intent);
            		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            	}
                break;
            default:
                break;
        }
    }
}
