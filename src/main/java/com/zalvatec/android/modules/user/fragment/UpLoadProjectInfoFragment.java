/*
 * Shows and validates a form for a new project's basic details: name, an investment range picked
 * from a dropdown popup, main product, description, joining advantage and joining condition.
 * onActivityCreated reads the launching intent, binds the views, builds the popup and wires the
 * listeners. The "from" extra picks the mode: "checking" makes the form read-only, and
 * "modification" pre-fills it from a serialized bean. On next, checkInfo copies the field text
 * into string fields and validates it, the host activity advances, and an UpDateInfoBean built
 * from those strings goes to the registered callback.
 */
package com.zalvatec.android.modules.user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.user.activity.fragmentactivity.FragmentActiveImpl;
import com.zalvatec.android.modules.user.activity.fragmentactivity.FragmentImpl;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.entity.UpDateInfoBean;
import com.zalvatec.android.modules.user.utils.Util;

import java.io.UnsupportedEncodingException;

public class UpLoadProjectInfoFragment extends App78BaseFragment implements FragmentImpl {

    private View view;
    FragmentActiveImpl mAct;
    /**
     * Page index this fragment answers for; isComplate validates only when asked about this same
     * index.
     */
    private int currPage;
    private LinearLayout invest_ll;
    private TextView invest_tv;
    private TextView measurewidth;
    private ImageView xiala_iv;
    private EditText projectname_et, mainproduct_et,//主营产品
            companybrief_et,//项目简介
            joinadv_et,//加盟优势
            joinreq_et;//加盟条件
    /**
     * Screen width and the measured label width; the click handler combines them to size the
     * popup.
     */
    private float screenWidth;
    private int measureWidthSpec;
    private int measureHeightSpec;
    private int width;
    private PopupWindow pop = null;
    private ListView list;
    private DataAdapter adapter;
    /**
     * True while the popup counts as open; it picks the arrow icon and makes a second tap on the
     * amount row close the popup.
     */
    boolean isClick = false;
    /**
     * Adapter row drawn as selected; it starts at 0, so the first range is highlighted before any
     * choice.
     */
    private int sortInt = 0;//选中哪个条目
    private Button next_bt;
    UpDateInfoBean upDateInfoBean;//新建项目基本信息实体类
    /**
     * Seven ranges in display order; a tapped row's position indexes this array to get the text
     * written into invest_tv.
     */
    private String[] money=new String[]{"1万元以内","1-5万元","5-10万元","10-20万元",
            "20-50万元","50-100万元","100万元以上"};


    /**
     * Set by initparam from the "from" extra; init compares it with "checking" and "modification".
     */
    private String parent_activity = "";
    /**
     * Returns this so the call can be chained where the fragment is created.
     */
    public UpLoadProjectInfoFragment setCurrPage(int currPage) {
        this.currPage = currPage;
        return this;
    }


    /**
     * postParam dereferences this without a check, so setCallBack must run before the next button
     * is pressed.
     */
    MyUpLoadProjectActivity.MyCallBack call = null;

    public void setCallBack(MyUpLoadProjectActivity.MyCallBack cb) {
        this.call = cb;
    }

    public void postParam(UpDateInfoBean upDateInfoBean) {
        this.call.callBack(upDateInfoBean);
    }

    /**
     * Stores the bean only; no view is updated here.
     */
    public void showParam(UpDateInfoBean upDateInfoBean) {
        this.upDateInfoBean = upDateInfoBean;
    }


    //得到新建项目基本信息上的数据
    public UpDateInfoBean getUpInfo() {

        // Both branches set the same six fields, either on a new bean or on the held one. The
        // values are the strings last captured by checkInfo, so before any validation they are
        // empty strings.
        if (upDateInfoBean == null) {
            upDateInfoBean=new UpDateInfoBean();
            upDateInfoBean.setProjectName(projectName);
            upDateInfoBean.setItemAmount(itemAmount);
            upDateInfoBean.setProductMain(productMain);
            upDateInfoBean.setProjectDescription(projectDescription);
            upDateInfoBean.setJoiningAdvantage(joiningAdvantage);
            upDateInfoBean.setJoiningCondition(joiningCondition);

        } else {
            upDateInfoBean.setProjectName(projectName);
            upDateInfoBean.setItemAmount(itemAmount);
            upDateInfoBean.setProductMain(productMain);
            upDateInfoBean.setProjectDescription(projectDescription);
            upDateInfoBean.setJoiningAdvantage(joiningAdvantage);
            upDateInfoBean.setJoiningCondition(joiningCondition);
        }
        return upDateInfoBean;
        }


    /**
     * A bean is read from the extras only when "from" equals "modification", under the key
     * "UPDATEINFOBEAN".
     */
    private void initparam() {

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                parent_activity = bundle.getString("from");
                if (parent_activity.equals("modification")) {
                    upDateInfoBean = (UpDateInfoBean) bundle.getSerializable("UPDATEINFOBEAN");
                }
            }

        }
    }

    /**
     * Order matters: initparam must set parent_activity before init reads it, findView must bind
     * xiala_iv and the other views before initpop and init use them, and init needs the list and
     * popup that initpop creates. The cast fails unless the host activity implements
     * FragmentActiveImpl.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAct = (FragmentActiveImpl) getActivity();
        initparam();
        findView();
        initpop();
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated root is kept because findView looks up every child through it.
        view = inflater.inflate(R.layout.view_uploadprojectinfo, container, false);
        return view;
    }


    private void findView() {
        next_bt = (Button) view.findViewById(R.id.next_bt);
        invest_ll = (LinearLayout) view.findViewById(R.id.invest_ll);
        xiala_iv = (ImageView) view.findViewById(R.id.xiala_iv);
        xiala_iv.setBackgroundResource(R.drawable.xiala2);

        projectname_et = (EditText) view.findViewById(R.id.projectname_et);//项目名称
        measurewidth = (TextView) view.findViewById(R.id.width);
        invest_tv = (TextView) view.findViewById(R.id.invest_tv);//投资金额
        // Placeholder for "no amount chosen"; checkInfo rejects this exact text.
        invest_tv.setText("全部金额");
        mainproduct_et = (EditText) view.findViewById(R.id.mainproduct_et);//主营产品
        companybrief_et = (EditText) view.findViewById(R.id.companybrief_et);//项目简介
        joinadv_et = (EditText) view.findViewById(R.id.joinadv_et);//加盟优势
        joinreq_et = (EditText) view.findViewById(R.id.joinreq_et);//加盟条件


        // The hidden "width" TextView is measured with UNSPECIFIED specs to get its natural width.
        // For example, with a 1080 screen, a 200 label and 111 from dip2px(37), the popup becomes
        // 769 wide.
        screenWidth = ScreenUtil.getScreenWidth(getContext());
        measureWidthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        measureHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        measurewidth.measure(measureWidthSpec, measureHeightSpec);
        width = measurewidth.getMeasuredWidth();

    }


    private void init() {

        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // next
                Util.hideSoftKeyboard(getActivity(),joinreq_et);
                // isComplate is passed this fragment's own page, so the result comes from
                // checkInfo. mAct.next() runs before the bean is built and posted.
                if (isComplate(currPage)) {

                    mAct.next();

                    // Builds the bean from the strings checkInfo just captured.
                    if (upDateInfoBean == null) {
                        upDateInfoBean=new UpDateInfoBean();
                        upDateInfoBean.setProjectName(projectName);
                        upDateInfoBean.setItemAmount(itemAmount);
                        upDateInfoBean.setProductMain(productMain);
                        upDateInfoBean.setProjectDescription(projectDescription);
                        upDateInfoBean.setJoiningAdvantage(joiningAdvantage);
                        upDateInfoBean.setJoiningCondition(joiningCondition);

                    } else {
                        upDateInfoBean.setProjectName(projectName);
                        upDateInfoBean.setItemAmount(itemAmount);
                        upDateInfoBean.setProductMain(productMain);
                        upDateInfoBean.setProjectDescription(projectDescription);
                        upDateInfoBean.setJoiningAdvantage(joiningAdvantage);
                        upDateInfoBean.setJoiningCondition(joiningCondition);


                    }

                    postParam(upDateInfoBean);
                }
            }
        });


        // 投资金额选择列表

        invest_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new adapter is made on every tap, but sortInt lives in the fragment, so the
                // highlighted row is kept between openings.
                Util.hideSoftKeyboard(getActivity(),projectname_et);
                adapter = new DataAdapter(money);
                list.setAdapter(adapter);
                list.measure(measureWidthSpec, measureHeightSpec);
                pop.setWidth((int) (screenWidth - width - ScreenUtil.dip2px(
                        getContext(), 37)));

                pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // The popup is always shown first. If isClick says it was already open, it is
                // dismissed straight away, so each tap toggles it and the arrow icon.
                pop.showAsDropDown(v, -ScreenUtil.dip2px(getContext(), 6), 0);
                if (isClick) {
                    isClick = false;
                    xiala_iv.setBackgroundResource(R.drawable.xiala2);

                    pop.dismiss();
                } else {
                    isClick = true;
                    xiala_iv.setBackgroundResource(R.drawable.xiala2_press);
                }

            }
        });

        // Read-only mode: clearing the key listeners stops typing, and setClickable(false) has to
        // come after setOnClickListener above, because setting a click listener makes the view
        // clickable again.
        if (parent_activity.equals("checking")) {

            next_bt.setVisibility(View.GONE);

            projectname_et.setKeyListener(null);
            invest_ll.setClickable(false);
            mainproduct_et.setKeyListener(null);
            companybrief_et.setKeyListener(null);
            joinadv_et.setKeyListener(null);
            joinreq_et.setKeyListener(null);

        }

        // Pre-fills the fields, then drops the bean so that a later info() call can apply and the
        // next press rebuilds the bean from the validated text.
        if (parent_activity.equals("modification")) {
            if (upDateInfoBean!=null) {
                projectname_et.setText(upDateInfoBean.getProjectName());
                invest_tv.setText(upDateInfoBean.getItemAmount());
                mainproduct_et.setText(upDateInfoBean.getProductMain());
                companybrief_et.setText(upDateInfoBean.getProjectDescription());
                joinadv_et.setText(upDateInfoBean.getJoiningAdvantage());
                joinreq_et.setText(upDateInfoBean.getJoiningCondition());
                upDateInfoBean=null;
            }
        }

    }



    /**
     * Empty until checkInfo copies the field text into them; getUpInfo and the next handler build
     * beans from these values.
     */
    String projectName = "", itemAmount = "", productMain = "", projectDescription = "", joiningAdvantage = "", joiningCondition = "";

    /**
     * Returns true only if every field is filled, an amount is chosen and the length checks pass.
     * Each failure shows one toast.
     */
    private boolean checkInfo() {
        boolean isOK = false;



        projectName=projectname_et.getText().toString();
        itemAmount=invest_tv.getText().toString();
        productMain=mainproduct_et.getText().toString();
        projectDescription=companybrief_et.getText().toString();
        joiningAdvantage=joinadv_et.getText().toString();
        joiningCondition=joinreq_et.getText().toString();

        // Passes only when all six strings are non-empty and the amount text is not the
        // placeholder.
        if (!(TextUtils.isEmpty(projectName)||TextUtils.isEmpty(itemAmount)||
                TextUtils.isEmpty(productMain)||TextUtils.isEmpty(projectDescription)||
                TextUtils.isEmpty(joiningAdvantage)||TextUtils.isEmpty(joiningCondition))
                &&!itemAmount.equals("全部金额")) {
            isOK = true;

            try {
                // Lengths are counted in GBK bytes, where a Chinese character takes 2 bytes and
                // ASCII takes 1. A name of 20 Chinese characters is 40 bytes and passes, while 21
                // gives 42 and fails. A description needs 20 to 1000 bytes, for example 10 to 500
                // Chinese characters. The else-if chain stops at the first failing check.
                if (projectName.getBytes("GBK").length>40){
                    Util.showSToast(getContext(),"您的项目名称不能超过20个字");
                    isOK=false;
                }else if (projectDescription.getBytes("GBK").length<20||projectDescription.getBytes("GBK").length>1000) {
                    Util.showSToast(getContext(), "您的项目简介字数不符合要求");
                    isOK = false;
                }else if (joiningAdvantage.getBytes("GBK").length<20||joiningAdvantage.getBytes("GBK").length>1000) {
                    Util.showSToast(getContext(), "您的加盟优势字数不符合要求");
                    isOK = false;
                }else if (joiningCondition.getBytes("GBK").length<20||joiningCondition.getBytes("GBK").length>1000) {
                    Util.showSToast(getContext(), "您的加盟条件字数不符合要求");
                    isOK = false;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
        } else {
            Util.showSToast(getContext(), "请填写完整您要上传的资料!");
        }

        return isOK;
    }

    /**
     * Compares the requested page with the page set by setCurrPage and validates only on a match;
     * any other page yields false.
     */
    @Override
    public boolean isComplate(int currPage) {
        boolean flag = false;
        if (this.currPage == currPage) {
            flag = checkInfo();
        }
        return flag;
    }


    /**
     * 初始化PopupWindow
     */
    @SuppressLint("InflateParams")
    private void initpop() {
        // The popup content is a ListView inside a RelativeLayout. This same list is given a new
        // adapter on every opening.
        final View view = LayoutInflater.from(getContext()).inflate(
                R.layout.item_leixing, null);
        list = (ListView) view.findViewById(R.id.list);
        pop = new PopupWindow(view);
        pop.setFocusable(true);

        pop.update();
        pop.setTouchable(true);
        // Each dismissal, from a row tap, a touch on the layout or the toggle, resets isClick and
        // the arrow icon.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isClick = false;
                xiala_iv.setBackgroundResource(R.drawable.xiala2);
            }
        });

        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.parent);
        // A touch handled by the popup's root layout closes the popup. Returning false leaves the
        // event unconsumed.
        parent.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                    isClick = false;
                    xiala_iv.setBackgroundResource(R.drawable.xiala2);
                }
                return false;
            }
        });

    }
    @Override
    public void onDestroy() {
        // Dismisses a showing popup so its window does not outlive the fragment.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Applies only when no bean is held. It keeps the given bean and copies its six values into
     * the views, which must already be bound by findView.
     */
    @Override
    public void info(UpDateInfoBean upDateInfoBean) {
        if (this.upDateInfoBean == null) {
            this.upDateInfoBean=upDateInfoBean;
            projectname_et.setText(upDateInfoBean.getProjectName());
            invest_tv.setText(upDateInfoBean.getItemAmount());
            mainproduct_et.setText(upDateInfoBean.getProductMain());
            companybrief_et.setText(upDateInfoBean.getProjectDescription());
            joinadv_et.setText(upDateInfoBean.getJoiningAdvantage());
            joinreq_et.setText(upDateInfoBean.getJoiningCondition());
        }

    }

    /**
     * 适配器
     */
    class DataAdapter extends BaseAdapter {
        /**
         * Row labels; the fragment passes the money array, so positions match money[position].
         */
        private String[] title;

        public DataAdapter(String[] title) {
            this.title = title;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Object getItem(int position) {
            return title[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // The selection is captured when the row is bound; the click listener compares against
            // this snapshot, not the live sortInt.
            final int curSeleceted = sortInt;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item,
                        null);
                holder.money_Tv = (TextView) convertView
                        .findViewById(R.id.title);

                holder.sortSearchIv = (ImageView) convertView
                        .findViewById(R.id.sort_search_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the row equal to sortInt shows the selected text state and the check icon; the
            // others are reset because rows are recycled.
            if (curSeleceted == position) {
                holder.money_Tv.setSelected(true);
                holder.sortSearchIv.setVisibility(View.VISIBLE);

            } else {
                holder.money_Tv.setSelected(false);
                holder.sortSearchIv.setVisibility(View.GONE);

            }

            holder.money_Tv.setText(title[position]);
            // A new listener replaces the old one on every bind, so recycled rows carry their
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (curSeleceted != position) {
                        sortInt = position;
                    }

                    isClick = false;
                    xiala_iv.setBackgroundResource(R.drawable.xiala2);
                    // The text comes from the fragment's money array, not title; the two hold the
                    // same values because the adapter is built from money.
                    invest_tv.setText(money[position]);
                    pop.dismiss();
                    // Rebinding the rows moves the highlight to the new sortInt the next time the
                    // list is shown.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the two child views on the row through setTag, so a recycled row skips
         * findViewById.
         */
        class ViewHolder {
            TextView money_Tv;
            ImageView sortSearchIv;
        }

    }
}
