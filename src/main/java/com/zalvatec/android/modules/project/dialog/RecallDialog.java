/*
 * Asks for a phone number and posts it, with the project id, to a call endpoint so that the user
 * gets called back. hasSend holds one of two states. Before a successful send the button submits;
 * after one, the text shows a waiting notice, the number field is hidden and the button only
 * closes the dialog. show() resets to the first state every time. sendRecall() runs the request on
 * a new thread, and sendRecallHandler applies the result and clears isRecallSending.
 */
package com.zalvatec.android.modules.project.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.entity.ProjectDetailBean;
import com.zalvatec.android.modules.user.utils.TaskUtil;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.HashMap;

/**
 * 项目详情免费电话弹框
 */
public class RecallDialog extends Dialog {
    /**
     * 描述
     */
    private TextView recallTv;
    /**
     * 电话号码
     */
    private EditText recallEt;
    /**
     * 提交
     */
    private Button recallBtn;
    /**
     * 项目详情Bean
     */
    private ProjectDetailBean projectDetailBean;

    /**
     * 是否已经发送了回拨
     */
    private boolean hasSend = false;
    /**
     * Phone used to prefill the field: the last saved consult number, or the account number when
     * none was saved.
     */
    String phoneStr = "";
    String from = "";
    private Context context;

    public RecallDialog(Context context, ProjectDetailBean projectDetailBean, String from) {
        super(context);
        this.projectDetailBean = projectDetailBean;
        // Overwritten just below, where an empty or null from becomes "-1".
        this.from = from;
        if (TextUtils.isEmpty(from))
            this.from = "-1";
        else
            this.from = from;
        // Kept to read display metrics when onCreate sizes the window.
        this.context = context;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups and window sizing happen here, on the first show.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recall);
        recallTv = (TextView) findViewById(R.id.recall_tv);
        recallEt = (EditText) findViewById(R.id.recall_et);
        recallBtn = (Button) findViewById(R.id.recall_btn);

        recallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One button serves both states: it submits while hasSend is false and closes the
                // dialog once a send has succeeded.
                if (!hasSend) {
                    if (check()) {
                        sendRecall();
                    } else {
                        Toast.makeText(getContext(), "电话号码格式不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    cancel();
                }
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高
        // The dialog is 90% of the screen width; on a 1080 px wide screen that is (int)(1080 *
        // 0.9) = 972 px.
        lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕宽度的90%
        dialogWindow.setAttributes(lp);

        phoneStr = SharePreferenceUtil.getLastConsultPhone();
        if (TextUtils.isEmpty(phoneStr)) {
            phoneStr = SharePreferenceUtil.getPhonenum();
        }
        recallEt.setText(phoneStr);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        // super.show() comes first so that onCreate has assigned the views before they are reset
        // here.
        super.show();
        hasSend = false;
        recallTv.setText("免费电话回呼");
        recallEt.setVisibility(View.VISIBLE);
        recallBtn.setText("提交");
        // The phone is reloaded on each show, so a number saved by this or another dialog since
        // the last show is picked up.
        phoneStr = SharePreferenceUtil.getLastConsultPhone();
        if (TextUtils.isEmpty(phoneStr)) {
            phoneStr = SharePreferenceUtil.getPhonenum();
        }
        recallEt.setText(phoneStr);
        if (!TextUtils.isEmpty(recallEt.getText().toString())) {
            recallEt.setSelection(recallEt.getText().toString().length()); //将光标移至文字末尾
            recallEt.requestFocus();
        }
    }

    /**
     * Only checks that the field is not empty; any non-empty text counts as valid.
     */
    private boolean check() {
        if (recallEt.getText().toString().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Set in sendRecall() and cleared by sendRecallHandler after a result message arrives, so
     * repeated taps do not start parallel requests.
     */
    private boolean isRecallSending = false;

    private void sendRecall() {
        if (isRecallSending) {
            return;
        }

        isRecallSending = true;
        Toast.makeText(getContext(), "正在提交电话号码，请稍候...", Toast.LENGTH_SHORT).show();
        new Thread() {
            public void run() {
                // The number is saved before the request; ConsultDialog prefills from the same
                // preference.
                SharePreferenceUtil.setLastConsultPhone(recallEt.getText().toString());
                JSONObject jo = null;
                String resultCode = "";
                String resultDesc = "";
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("itemId", projectDetailBean.getPrjectid());
                    params.put("callerNum", recallEt.getText().toString());
                    params.put("channel", TaskUtil.getDefaultChannel(getContext()));
                    params.put("version", PackageUtil.getAppVersionName());
                    params.put("deviceId", SharePreferenceUtil.getPostDeviceId());
                    params.put("vpage", projectDetailBean.getVpage());
                    params.put("tag", from);
                    String result = HttpUtil.post("https://api.app.example/app_api/api/v1/my/call", params);
                    // 解析返回结果
                    jo = JSON.parseObject(result);
                    // This endpoint's result fields are read as responsecode and responsedesc. A
                    // null code takes the failure path, and a non-string value throws, which the
                    // catch reports.
                    resultCode = (String) jo.get("responsecode");
                    resultDesc = (String) jo.get("responsedesc");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions are sent as what 2 with the exception as obj, so the handler can
                    // pick a network message.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e;
                    sendRecallHandler.sendMessage(msg);
                    return;
                }
                // Only a code of "1" counts as success, and the callback event is reported after
                // the success message is queued.
                if (resultCode != null && "1".equals(resultCode)) {
                    sendRecallHandler.sendEmptyMessage(1);
                    // 上报回拨点击事件
                    CustomEventUtil.addEvent(getContext(), "38", "1;" + projectDetailBean.getPrjectid());
                } else {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = resultDesc;
                    sendRecallHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler sendRecallHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // On success the keyboard is hidden and the dialog switches to the waiting
                    // state, so the next tap on the button cancels.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recallBtn.getWindowToken(), 0);
                    hasSend = true;
                    recallTv.setText("您的电话已进入呼叫平台\n请耐心等待");
                    recallEt.setVisibility(View.GONE);
                    recallBtn.setText("返回继续浏览");
                    break;
                case 2:
                    if (msg.obj != null) {
                        if (msg.obj instanceof Exception) {
                            Exception ex = (Exception) msg.obj;
                            // Only an exception message containing "net is not Active" gets the
                            // network toast; other exceptions and a null obj give "提交失败".
                            if (ex.getMessage() != null && ex.getMessage().contains("net is not Active")) {
                                Toast.makeText(getContext(), "网络连接失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "提交失败", Toast.LENGTH_LONG).show();
                            }
                        } else if (msg.obj instanceof String) {
                            Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "提交失败", Toast.LENGTH_LONG).show();
                    }
                default:
                    break;
            }
            // Cleared after both outcomes, so another submit is possible after a failure.
            isRecallSending = false;
        }

        ;
    };
}
