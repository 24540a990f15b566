/*
 * Collects a name, mobile number and message about one project and posts them, together with
 * project details, to a consult endpoint. onCreate, which runs on the first show(), binds the
 * views, prefills name and phone from preferences and wires the button to check() and then
 * sendConsult(). sendConsult() makes the request on a new thread and reports back through
 * sendConsultHandler, with what 1 for success or 2 for failure. The handler runs on the looper of
 * the thread that built the dialog and clears isConsultSending, so a second tap is ignored until
 * the first result has been handled.
 */
package com.zalvatec.android.modules.project.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.entity.ProjectDetailBean;
import com.zalvatec.android.modules.user.utils.TaskUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.HashMap;

/**
 * 项目详情留言
 */
public class ConsultDialog extends Dialog {
    /**
     * 姓名
     */
    private EditText nameEt;
    /**
     * 电话号码
     */
    private EditText phoneEt;
    /**
     * 留言内容
     */
    private EditText contentEt;
    /**
     * 留言
     */
    private Button consultBtn;
    /**
     * 项目详情Bean
     */
    private ProjectDetailBean projectDetailBean;
    /**
     * Phone used to prefill the form: the last number entered in this dialog, or the stored
     * account number when none was saved.
     */
    String phoneStr = "";
    /**
     * Sent as the tag parameter; an empty or null value becomes "-1" in the constructor.
     */
    String from = "";

    public ConsultDialog(Context context, ProjectDetailBean projectDetailBean, String from) {
        super(context);
        this.projectDetailBean = projectDetailBean;
        if (TextUtils.isEmpty(from))
            this.from = "-1";
        else
            this.from = from;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and view lookups happen here, so the fields stay null until the dialog is
        // first shown.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_consult);
        nameEt = (EditText) findViewById(R.id.consult_name_et);
        phoneEt = (EditText) findViewById(R.id.consult_phone_et);
        contentEt = (EditText) findViewById(R.id.consult_content_et);
        consultBtn = (Button) findViewById(R.id.consult_btn);
        nameEt.setText(SharePreferenceUtil.getLastConsultName());
        phoneStr = SharePreferenceUtil.getLastConsultPhone();
        // Falls back to the account phone only when no earlier consult number was saved, so a
        // number typed before wins over the account one.
        if (TextUtils.isEmpty(phoneStr)) {
            phoneStr = SharePreferenceUtil.getPhonenum();
        }
        phoneEt.setText(phoneStr);
        consultBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes; check() already shows the reason when
                // it fails.
                if (check()) {
                    sendConsult();
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        // super.show() must run first, since on the first show it triggers onCreate, which assigns
        // nameEt.
        super.show();
        // With a prefilled name, the caret is moved to the end and the name field takes focus; an
        // empty name is left as it is.
        if (!TextUtils.isEmpty(nameEt.getText().toString())) {
            nameEt.setSelection(nameEt.getText().toString().length()); //将光标移至文字末尾
            nameEt.requestFocus();
        }
    }

    /**
     * Checks the fields in order (name, phone, phone format, message) and toasts only the first
     * failure. The phone must be 11 digits starting with 13 to 19, so "13812345678" passes while
     * "12812345678" or a 10-digit number fails.
     */
    private boolean check() {
        String phonenum = phoneEt.getText().toString();
        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            Toast.makeText(getContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phonenum)) {
            Toast.makeText(getContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!(TextUtils.isDigitsOnly(phonenum) && phonenum.length() == 11
                && (phonenum.startsWith("13") || phonenum.startsWith("14") || phonenum.startsWith("15") || phonenum.startsWith("16") || phonenum.startsWith("17") || phonenum.startsWith("18") || phonenum.startsWith("19")))) {
            Util.showSToast(getContext(), "请填写正确的手机号");
        } else if (TextUtils.isEmpty(contentEt.getText().toString())) {
            Toast.makeText(getContext(), "留言内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Set in sendConsult() and cleared only by sendConsultHandler once a result message arrives,
     * which blocks double submits.
     */
    private boolean isConsultSending = false;

    private void sendConsult() {
        if (isConsultSending) {
            return;
        }
        isConsultSending = true;
        // The network call runs off the calling thread; all UI work is handed back through
        // sendConsultHandler.
        new Thread() {
            public void run() {
                // 记录用户输入
                SharePreferenceUtil.setLastConsultName(nameEt.getText().toString());
                // Name and phone are saved before the request, so the next dialog prefills them
                // even if the send fails.
                SharePreferenceUtil.setLastConsultPhone(phoneEt.getText().toString());
                JSONObject jo = null;
                String resultCode = "";
                String responddesc = "";
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("projectid", projectDetailBean.getPrjectid());
                    params.put("consulttext", contentEt.getText().toString());
                    // consultsubtext is always sent as an empty string.
                    params.put("consultsubtext", "");
                    params.put("uname", nameEt.getText().toString());
                    params.put("utel", phoneEt.getText().toString());
                    String uid = SharePreferenceUtil.getUserid();
                    params.put("uid", uid);//留言用户ID
                    params.put("projectname", projectDetailBean.getProjectname()); //项目名称
                    params.put("projectimage", projectDetailBean.getProjectlogo()); //项目logo
                    params.put("project_category", projectDetailBean.getProject_category());//项目分类
                    params.put("investment_amount", projectDetailBean.getInvestment_amount());
                    params.put("products", projectDetailBean.getProducts());
                    params.put("channel", TaskUtil.getDefaultChannel(getContext()));
                    params.put("version", PackageUtil.getAppVersionName());
                    params.put("deviceId", SharePreferenceUtil.getPostDeviceId());
                    params.put("fromurl", projectDetailBean.getVpage());
                    params.put("tag", from);

                    String result = HttpUtil.post("https://api.app.example/app_api/api/v1/consult", params);
                    // 解析返回结果
                    jo = JSON.parseObject(result);
                    // A missing respondcode gives null and falls into the failure branch below. A
                    // non-string value throws ClassCastException, which the catch reports as an
                    // exception.
                    resultCode = (String) jo.get("respondcode");
                    responddesc = (String) jo.get("responddesc");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions go out as what 2 with the exception as obj, so the handler can
                    // tell network failures from server messages.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e;
                    sendConsultHandler.sendMessage(msg);
                    return;
                }
                // Only a respondcode of "1" counts as success; the event is reported after the
                // success message is queued.
                if (resultCode != null && "1".equals(resultCode)) {
                    sendConsultHandler.sendEmptyMessage(1);
                    // 上报点击事件
                    CustomEventUtil.addEvent(getContext(), "38", "3;" + projectDetailBean.getPrjectid());
                } else {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    // The server's responddesc is passed on for display; if it is null, the
                    // handler shows the generic failure toast.
                    msg.obj = responddesc;
                    sendConsultHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 清空编辑框
     */
    private void cleanEt() {
        // The phone field is kept, since it was already saved and is likely reused.
        nameEt.setText("");
        contentEt.setText("");
    }

    /**
     * Created when the dialog is constructed, so its messages are handled on that thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler sendConsultHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Util.showSToast(getContext(), "提交成功");
                    // On success the keyboard is hidden before cancel() closes the dialog, and the
                    // inputs are cleared so a later show starts empty.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
                    cancel();
                    cleanEt();
                    break;
                case 2:
                    if (msg.obj != null) {
                        if (msg.obj instanceof Exception) {
                            Exception ex = (Exception) msg.obj;
                            // An exception whose message contains "net is not Active" gets a
                            // network hint; any other exception gets a long "提交失败" toast.
                            if (ex.getMessage() != null && ex.getMessage().contains("net is not Active")) {
                                Util.showSToast(getContext(), "网络连接失败，请检查您的网络");
                            } else {
                                Toast.makeText(getContext(), "提交失败", Toast.LENGTH_LONG).show();
                            }
                        } else if (msg.obj instanceof String) {
                            Util.showSToast(getContext(), (String) msg.obj);
                            InputMethodManager imm2 = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm2.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
                        }
                    } else {
                        Toast.makeText(getContext(), "提交失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
            // Cleared after every message so the button can submit again, on success as well as on
            // failure.
            isConsultSending = false;
        }

        ;
    };

}
