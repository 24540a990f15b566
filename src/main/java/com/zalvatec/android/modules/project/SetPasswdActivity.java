/*
 * Lets the user set a new password after a phone binding step, with a new-password field and a
 * confirmation field. Extras read in onNewIntent give the phone number, verification code and the
 * "to"/"from" values. A click on the submit view checks the input, shows a blocking spinner dialog
 * and posts the password from a background thread. The result comes back as a Message to the
 * main-thread handler, which closes the dialog and either reports an error or stores the phone
 * number, closes BindPhoneActivity when "to"/"from" match, and finishes.
 */
package com.zalvatec.android.modules.project;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.application.App78Application;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.ClearEditText2;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.activity.AccountSettingActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置密码
 */
public class SetPasswdActivity extends App78BaseActivity implements View.OnClickListener {

    /**
     * Message.what codes shared by the worker thread and the handler: one carries the raw response
     * body, the other an exception message.
     */
    static final int ACTION_UPDATE_END = 0x002;
    static final int ACTION_EXCEPTION = 0x003;

    private ImageView titleLeftIv;
    private TextView titleMidTv;

    private TextView updatePwdTv;

    private ClearEditText2 originalPwdEt;
    private Button viewPwdBtn;
    private ClearEditText2 newPwdEt;

    private LinearLayout original_passwd_ll;
    private LinearLayout confirm_new_passwd_ll;
    private ClearEditText2 confirm_new_passwd_et;

    /**
     * Navigation hints from the launching intent; the handler's success path compares them to
     * choose whether BindPhoneActivity is also closed.
     */
    private String to;
    private String from;

    private String pid;

    private RotateAnimation rotateAnim;

    private AlertDialog dialog;

    private Handler handler;

    private String phonenum;

    /**
     * Filled from the "authcode" extra and sent unchanged as the "authcode" request parameter.
     */
    private String vertifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_updatepwd);
        findView();
        // Reuses onNewIntent to read the launch extras, after findView so the views exist; extras
        // only overwrite the fields when a Bundle is present.
        onNewIntent(getIntent());
        initHandler();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                phonenum = bundle.getString("phonenum");
                to = bundle.getString("to");
                from = bundle.getString("from");
                pid = bundle.getString("pid");
                vertifyCode = bundle.getString("authcode");
            }
        }

        // The success path in the handler calls to.equals, so a launch without "to" is closed at
        // once instead of running the form.
        if (TextUtils.isEmpty(to)) {
            Util.showSToast(SetPasswdActivity.this, "参数不正确.");
            finish();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void findView() {
        titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
        titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
        updatePwdTv = (TextView) findViewById(R.id.update_passwd_tv);

        originalPwdEt = (ClearEditText2) findViewById(R.id.original_passwd_et);
        original_passwd_ll = (LinearLayout) findViewById(R.id.original_passwd_ll);
        // Only the new-password and confirmation rows are used here; the original-password row
        // stays hidden.
        original_passwd_ll.setVisibility(View.GONE);

        confirm_new_passwd_ll = (LinearLayout) findViewById(R.id.confirm_new_passwd_ll);
        confirm_new_passwd_ll.setVisibility(View.VISIBLE);
        confirm_new_passwd_et = (ClearEditText2) findViewById(R.id.confirm_new_passwd_et);

        newPwdEt = (ClearEditText2) findViewById(R.id.new_passwd_et);
        viewPwdBtn = (Button) findViewById(R.id.view_passwd_btn);

        titleMidTv.setText("设置密码");

        titleLeftIv.setOnClickListener(this);
        updatePwdTv.setOnClickListener(this);
        viewPwdBtn.setOnClickListener(this);

        // The wait dialog is not cancelable, so the back key cannot dismiss it while the request
        // is running; only the handler closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswdActivity.this).setCancelable(false);
        rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.update_loading_progressbar_anim);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatMode(Animation.RESTART);
        // With a linear interpolator, infinite repeats and RESTART mode the spinner turns at
        // constant speed until stopped.
        rotateAnim.setRepeatCount(Animation.INFINITE);

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loading_dialog, null);
        dialog = builder.create();
        // Zero insets let the inflated loading layout fill the dialog window.
        dialog.setView(view, 0, 0, 0, 0);

        ImageView loadIv = (ImageView) view.findViewById(R.id.loading_iv);
        TextView loadTv = (TextView) view.findViewById(R.id.loading_tv);
        loadTv.setVisibility(View.VISIBLE);
        loadTv.setText("请稍后...");

        loadIv.setAnimation(rotateAnim);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dg) {
                // 开始动画
                rotateAnim.reset();
                // Reset before start so every showing begins the rotation from its first frame,
                // even after an earlier cancel.
                rotateAnim.start();
            }
        });
        // dialog.cancel() in the handler fires this listener and then the dismiss listener; both
        // stop and rewind the animation, so the double call is harmless.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                rotateAnim.cancel();
                rotateAnim.reset();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                rotateAnim.cancel();
                rotateAnim.reset();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void init() {
    }

    @SuppressLint({ "HandlerLeak"})
    @Override
    protected void initHandler() {
        // Created on the main thread in onCreate, this Handler runs handleMessage there, which is
        // where the dialog, toasts and finish() must be called.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTION_UPDATE_END:
                        //更新结束
                        dialog.cancel();
                        // A null body only closes the dialog; no message is shown.
                        if (msg.obj != null) {
                            JSONObject json = JSONObject.parseObject(msg.obj.toString());
                            String responddesc = json.getString("responddesc");
                            // Only respondcode "1" (success) and "-1" (generic error) give
                            // feedback; any other code just closes the dialog, and its description
                            // is not shown.
                            if (json.getString("respondcode").equals("1")) {
                                Util.showSToast(SetPasswdActivity.this.getApplicationContext(), responddesc);
                                // On success the bound phone number is stored and the last consult
                                // phone is cleared to an empty string.
                                SharePreferenceUtil.setPhonenum(phonenum);
                                SharePreferenceUtil.setLastConsultPhone("");
                                // 清理界面
                                if ("ClaimProject".equals(from) || to.equals("Claim")) {
                                    // All three branches close BindPhoneActivity; e.g.
                                    // from="upload" with any "to" reaches the third branch, while
                                    // a "to" matching none of the tested values leaves
                                    // BindPhoneActivity open.
                                    App78Application.getInstance().finishActivity(BindPhoneActivity.class.getName());
                                } else if(to.equals(ProjectDetailActivity.class.getName())
                                        || to.equals(AccountSettingActivity.class.getName())) {
                                    App78Application.getInstance().finishActivity(BindPhoneActivity.class.getName());
                                } else if (to.equals("upload") || "upload".equals(from)) {
                                    App78Application.getInstance().finishActivity(BindPhoneActivity.class.getName());
                                }
                                // The activity finishes after a success whichever branch ran.
                                finish();
                            } else if (json.getString("respondcode").equals("-1")) {
                                Util.showSToastInCenter(SetPasswdActivity.this.getApplicationContext(), "设置密码过程中出错，请重试");
                            }
                        }
                        break;
                    case ACTION_EXCEPTION:
                        //处理异常
                        dialog.cancel();
                        // Shows the exception text when present, otherwise the generic retry text.
                        Util.showSToastInCenter(SetPasswdActivity.this.getApplicationContext(),
                                msg.obj != null ? msg.obj.toString() : "设置密码过程中出错，请重试");
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_left_iv:
                Util.hideSoftKeyboard(SetPasswdActivity.this, originalPwdEt);
                SetPasswdActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.view_passwd_btn:
                // The button's selected state records whether the passwords are currently shown;
                // both fields are switched together so they never differ.
                if (viewPwdBtn.isSelected()) {
                    // 密码不可见
                    viewPwdBtn.setSelected(false);
                    newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirm_new_passwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    // 密码可见
                    viewPwdBtn.setSelected(true);
                    newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirm_new_passwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.update_passwd_tv:// 更新密码
                final String s;
                String sy;
                // Null text is treated as an empty string so the checks below need no null
                // handling.
                if (newPwdEt.getText() == null) {
                    s = "";
                } else {
                    s = newPwdEt.getText().toString();
                }
                if (confirm_new_passwd_et.getText() == null) {
                    sy = "";// 确认密码editText
                } else {
                    sy = confirm_new_passwd_et.getText().toString();
                }
                if (TextUtils.isEmpty(s)) {
                    Util.showSToastInCenter(this.getApplicationContext(), "请输入密码");
                    return;
                }
                // Length counts UTF-16 chars: "abc12" (5) is rejected, "abc123" (6) passes, and a
                // 21-char entry is rejected.
                if (s.length() < 6 || s.length() > 20) {
                    Util.showSToastInCenter(this.getApplicationContext(), "密码位数为6到20位");
                    return;
                }
                // The whole password must consist of ASCII letters, digits, underscore or the
                // listed ASCII and full-width punctuation; a space or a CJK letter makes matches()
                // fail.
                Pattern p2 = Pattern
                        .compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？A-Za-z0-9_]+");
                Matcher m2 = p2.matcher(s); // 生成一个Matcher对象
                if (!m2.matches()) {
                    Util.showSToast(SetPasswdActivity.this.getApplicationContext(), "密码只能输入字母、数字、下划线和特殊字符");
                    return;
                }
                // The checks run in a fixed order (empty, length, characters, confirmation empty,
                // mismatch), so only the first failing rule is reported.
                if (TextUtils.isEmpty(sy)) {
                    Util.showSToastInCenter(this.getApplicationContext(), "请确认密码");
                    return;
                }
                // The confirmation is compared only after the new password passed its own checks;
                // e.g. "abc123" versus "abc124" is rejected here.
                if (!sy.equals(s)) {
                    Util.showSToastInCenter(this.getApplicationContext(), "两次输入密码不一致");
                    return;
                }

                // The dialog is shown on the main thread before the worker starts; the handler's
                // cancel() is what closes it on every outcome.
                dialog.show();
                Util.hideSoftKeyboard(SetPasswdActivity.this, v);
                // The network call runs off the main thread; its result only reaches the UI
                // through handler messages.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The Message is obtained before the try so the success and failure paths
                        // fill and send the same object.
                        Message msg = handler.obtainMessage();
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("phonenum", phonenum);
                            params.put("password", s);
                            // User id and login uuid are read from SharePreferenceUtil at send
                            // time, next to the phone number and code taken from the intent.
                            params.put("userid", SharePreferenceUtil.getUserid());
                            params.put("uuid", SharePreferenceUtil.getLoginUuid());
                            params.put("authcode", vertifyCode);
                            String entity = HttpUtil.post("https://api.app.example/78_api/api/v1/my/bind/password/uuid",
                                    params);

                            msg.what = ACTION_UPDATE_END;
                            msg.obj = entity;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.what = ACTION_EXCEPTION;
                            // getMessage() may be null, in which case the handler falls back to
                            // its generic retry text.
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }
                }).start();
                break;
        }
    }

}
