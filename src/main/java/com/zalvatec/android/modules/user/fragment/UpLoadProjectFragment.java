/*
 * Collects a person's and company's details in one step of a multi-page upload flow, checks them,
 * and hands them to the host activity. The "from" extra on the activity's intent picks the mode.
 * With "checking" the saved values are shown read-only and the button is hidden. With
 * "modification" the fields are prefilled and stay editable. Any other value starts with empty
 * fields. When the next button is pressed, isComplate runs checkInfo, which copies the six fields
 * into E1 to E6 and validates them. On success the host is told to advance, and a shared
 * UpDateInfoBean, first seeded by info(), is refreshed from those strings and sent through the
 * registered callback.
 */
package com.zalvatec.android.modules.user.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.user.activity.fragmentactivity.FragmentActiveImpl;
import com.zalvatec.android.modules.user.activity.fragmentactivity.FragmentImpl;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.entity.UpDateInfoBean;
import com.zalvatec.android.modules.user.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpLoadProjectFragment extends App78BaseFragment implements FragmentImpl {
    private EditText username_et, idnumber_et, companyname_et, legalrepresentative_et,
            contactway_et, companyaddress_et;
    private Button next_bt;
    private View view;
    /**
     * Page index this fragment answers for; isComplate validates only when it is asked about this
     * same index.
     */
    private int currPage;
    private TextView top_tv;
    /**
     * Mode read from the "from" extra; it stays empty when the intent has no extras.
     */
    private String parent_activity = "";
    /**
     * Text last read from the six fields by checkInfo, in form order: name, ID number, company,
     * legal representative, phone, address. getUpInfo and the click handler copy these into the
     * bean.
     */
    String E1 = "";
    String E2 = "";
    String E3 = "";
    String E4 = "";
    String E5 = "";
    String E6 = "";
    /**
     * Bean shared with the host: seeded by info(), read in findView to prefill the fields, and
     * overwritten with E1 to E6 before it is posted.
     */
    UpDateInfoBean upDateInfoBean;
    /**
     * Returns this so the caller can chain it onto construction.
     */
    public UpLoadProjectFragment setCurrPage(int currPage) {
        this.currPage = currPage;
        return this;
    }

    /**
     * Writes the values from the last checkInfo into the bean, creating the bean if info() never
     * supplied one, and returns that same instance.
     */
    public UpDateInfoBean getUpInfo() {
        if (upDateInfoBean == null) {
            upDateInfoBean = new UpDateInfoBean();
            upDateInfoBean.setRealName(E1);
            upDateInfoBean.setIdCardNo(E2);
            upDateInfoBean.setCompanyName(E3);
            upDateInfoBean.setLegalRepresentative(E4);
            upDateInfoBean.setPhone(E5);
            upDateInfoBean.setCompanyAddress(E6);
        } else {
            upDateInfoBean.setRealName(E1);
            upDateInfoBean.setIdCardNo(E2);
            upDateInfoBean.setCompanyName(E3);
            upDateInfoBean.setLegalRepresentative(E4);
            upDateInfoBean.setPhone(E5);
            upDateInfoBean.setCompanyAddress(E6);
        }
        return upDateInfoBean;
    }
    boolean result = false;

    FragmentActiveImpl mAct;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    MyUpLoadProjectActivity.MyCallBack call = null;
    public void setCallBack(MyUpLoadProjectActivity.MyCallBack cb) {
        call = cb;
    }
    /**
     * Forwards the bean through the callback given to setCallBack, so setCallBack has to be called
     * before the next button can succeed.
     */
    public void postParam(UpDateInfoBean upDateInfoBean) {
        call.callBack(upDateInfoBean);
    }

    private void initparam() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
              parent_activity = bundle.getString("from", "");

            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement FragmentActiveImpl or this cast throws. initparam runs
        // before findView because findView branches on parent_activity, and findView runs before
        // init because init uses next_bt.
        mAct = (FragmentActiveImpl)getActivity();
        initparam();
        findView();
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_uploadproject, container, false);
        return view;
    }

    private void findView() {
        next_bt = (Button) view.findViewById(R.id.next_bt);
        top_tv = (TextView)view.findViewById(R.id.uptop_tv);
        username_et = (EditText) view.findViewById(R.id.username_et);
        idnumber_et = (EditText) view.findViewById(R.id.idnumber_et);
        companyname_et = (EditText) view.findViewById(R.id.companyname_et);
        legalrepresentative_et = (EditText) view.findViewById(R.id.legalrepresentative_et);
        contactway_et = (EditText) view.findViewById(R.id.contactway_et);
        companyaddress_et = (EditText) view.findViewById(R.id.companyaddress_et);
        // Read-only mode: hide the header and button and block editing
        if (parent_activity.equals("checking")) {
            top_tv.setVisibility(View.GONE);
            next_bt.setVisibility(View.GONE);
            // A null key listener stops typing while the existing text stays visible.
            username_et.setKeyListener(null);
            idnumber_et.setKeyListener(null);
            companyname_et.setKeyListener(null);
            legalrepresentative_et.setKeyListener(null);
            contactway_et.setKeyListener(null);
            companyaddress_et.setKeyListener(null);
        }
        // In both modes the prefill reads upDateInfoBean, so info() has to have supplied it before
        // the activity is created.
        if (parent_activity.equals("checking") || parent_activity.equals("modification")) {
            username_et.setText(upDateInfoBean.getRealName());
            idnumber_et.setText(upDateInfoBean.getIdCardNo());
            companyname_et.setText(upDateInfoBean.getCompanyName());
            legalrepresentative_et.setText(upDateInfoBean.getLegalRepresentative());
            contactway_et.setText(upDateInfoBean.getPhone());
            companyaddress_et.setText(upDateInfoBean.getCompanyAddress());
        }

    }

    private void init() {
        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftKeyboard(getActivity(), contactway_et);
                // E1 to E6 are refreshed inside isComplate, so the bean below receives the values
                // that just passed validation.
                if (isComplate(currPage)) {
                    // The host is told to advance before the bean is refreshed and posted.
                    mAct.next();
                    if (upDateInfoBean == null) {
                        upDateInfoBean = new UpDateInfoBean();
                        upDateInfoBean.setRealName(E1);
                        upDateInfoBean.setIdCardNo(E2);
                        upDateInfoBean.setCompanyName(E3);
                        upDateInfoBean.setLegalRepresentative(E4);
                        upDateInfoBean.setPhone(E5);
                        upDateInfoBean.setCompanyAddress(E6);
                    } else {
                        upDateInfoBean.setRealName(E1);
                        upDateInfoBean.setIdCardNo(E2);
                        upDateInfoBean.setCompanyName(E3);
                        upDateInfoBean.setLegalRepresentative(E4);
                        upDateInfoBean.setPhone(E5);
                        upDateInfoBean.setCompanyAddress(E6);
                    }
                    postParam(upDateInfoBean);
                }
            }
        });

    }

    private boolean checkInfo() {
        boolean result = false;
        E1 = username_et.getText().toString();
        E2 = idnumber_et.getText().toString();
        E3 = companyname_et.getText().toString();
        E4 = legalrepresentative_et.getText().toString();
        E5 = contactway_et.getText().toString();
        E6 = companyaddress_et.getText().toString();
        // Per-field checks run only once all six fields are non-empty.
        if (!TextUtils.isEmpty(E1) && !TextUtils.isEmpty(E2)&& !TextUtils.isEmpty(E3)&& !TextUtils.isEmpty(E4)&& !TextUtils.isEmpty(E5)
                &&!TextUtils.isEmpty(E6) ) {
            // The phone may hold only digits and hyphens, so "010-12345678" passes, while a
            // leading plus sign or a space fails.
            Pattern p = Pattern.compile("[0-9\\-]+");
            Matcher m = p.matcher(E5);
            if (!m.matches()) {
                Util.showSToast(getContext(), "请填写正确的联系方式");
                return result;
            }
            // Length limits counted in GBK bytes (two bytes per Chinese character)
            try {
                // GBK counts two bytes per Chinese character and one per ASCII letter. Twelve
                // Chinese characters (24 bytes) pass and thirteen (26 bytes) fail; the address
                // allows 60 bytes, which is thirty Chinese characters.
                if(E1.getBytes("GBK").length > 24){
                    Util.showSToast(getContext(), "姓名不能超过12个字");
                    return result;
                }
                if(E4.getBytes("GBK").length > 24){
                    Util.showSToast(getContext(), "法人代表不能超过12个字");
                    return result;
                }
                if(E6.getBytes("GBK").length > 60){
                    Util.showSToast(getContext(), "公司地址不能超过30个字");
                    return result;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }

            // Accepts 15 characters (14 digits plus a digit or letter) or 18 characters (17 digits
            // plus a digit or letter). Seventeen digits followed by X pass, while any 16-character
            // input fails.
            Pattern p2 = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
            Matcher m2 = p2.matcher(E2);
            if (!m2.matches()) {
                Util.showSToast(getContext(), "请填写正确的身份证号");
                return result;
            }

            result = true;
        } else {
            // Any empty field produces this single general toast rather than one toast per field.
            Util.showSToast(getContext(), "请填写完整您要上传的资料!");
        }
        return result;
    }


    @Override
    public boolean isComplate(int currPage) {
        // A request for another page returns false without reading or validating the fields.
        if (this.currPage == currPage ) {
            return checkInfo();

        }
        return false;
    }

    @Override
    public void info(UpDateInfoBean upDateInfoBean) {
        // Only the first bean passed in is kept; later calls leave the existing instance in place.
        if (this.upDateInfoBean == null) {
            this.upDateInfoBean = upDateInfoBean;
        }
    }
}
