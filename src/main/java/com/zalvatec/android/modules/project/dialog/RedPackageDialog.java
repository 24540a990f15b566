/*
 * Shows a red packet amount with one button that opens MyRedPackageActivity and one that closes
 * the dialog, in a transparent window 90% of the screen wide. The caller sets the amount with
 * setMoney(), and show() copies it into the text view each time the dialog is shown.
 */
package com.zalvatec.android.modules.project.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyRedPackageActivity;

/**
 * 红包dialog
 */
public class RedPackageDialog extends Dialog {
    /**
     * 金额
     */
    private TextView moneyTv;
    /**
     * 查看红包按钮
     */
    private ImageView goIv;
    /**
     * 关闭按钮
     */
    private ImageView closeIv;
    /**
     * 红包金额
     */
    private String money = "";
    /**
     * The context must be an Activity, since the go button casts it to start the activity and set
     * the transition.
     */
    private Context context;

    public RedPackageDialog(Context context) {
        super(context);
        this.context = context;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_redpackage);
        moneyTv = (TextView) findViewById(R.id.redpackage_money_tv);
        goIv = (ImageView) findViewById(R.id.redpackage_go_iv);
        closeIv = (ImageView) findViewById(R.id.redpackage_close_iv);
        goIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the red packet list with a left-push animation, then cancels the dialog so
                // it does not stay over the new screen.
                Intent i = new Intent(context, MyRedPackageActivity.class);
                ((Activity) context).startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                cancel();
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高
        // For example, a 720 px wide screen gives (int)(720 * 0.9) = 648 px.
        lp.width = (int) (d.widthPixels * 0.9); // 宽度为屏幕宽度的90%
        dialogWindow.setAttributes(lp);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so moneyTv exists before the amount is
        // set.
        super.show();
        moneyTv.setText(money);
    }

    /**
     * Takes effect on the next show(); calling it while the dialog is showing does not update the
     * text.
     */
    public void setMoney(String money) {
        this.money = money;
    }

}
