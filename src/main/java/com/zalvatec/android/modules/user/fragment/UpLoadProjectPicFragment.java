/*
 * Lets a user attach company certificate photos and up to five project pictures, then sends them
 * with the project's text fields as one multipart POST. Each certificate photo, whether loaded
 * from a URL by showImage or picked by camera or album in onActivityResult, goes into the parallel
 * lists MainSelectBitmap and MainSelectBitmapInt under a slot tag "1" to "5". The project pictures
 * live in the static Bimp.tempSelectBitmap list, which GridAdapter draws. The next button checks
 * that the required tags are present, turns the images into JPEG bytes, and hands everything to
 * thread_upload. thread_upload runs upload on a background thread and reports back through
 * handler, which finishes the activity on success. onActivityCreated must run initparam, findView
 * and init in that order, because init reads the intent extras and the views.
 */
package com.zalvatec.android.modules.user.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.R;
import com.zalvatec.android.common.dialog.App78Dialog;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.DashedLineView;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.forum.photo.AlbumActivity;
import com.zalvatec.android.modules.forum.photo.GalleryActivity;
import com.zalvatec.android.modules.forum.utils.Bimp;
import com.zalvatec.android.modules.forum.utils.FileUtils;
import com.zalvatec.android.modules.forum.utils.ImageItem;
import com.zalvatec.android.modules.user.activity.fragmentactivity.FragmentActiveImpl;
import com.zalvatec.android.modules.user.activity.fragmentactivity.FragmentImpl;
import com.zalvatec.android.modules.user.entity.UpDateInfoBean;
import com.zalvatec.android.modules.user.utils.MyActivityManager;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.user.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class UpLoadProjectPicFragment extends App78BaseFragment implements FragmentImpl {

    private int currPage;
    /**
     * Static, so whichever instance last ran initGridView owns it for all instances; info() and
     * onStart() dereference it and so depend on initGridView having run first.
     */
    public static GridAdapter adapter;// 自定义的适配器
    protected App78Dialog app78Dialog;
    private LinearLayout ll_popup;
    private PopupWindow pop = null;
    /**
     * w and h are both UNSPECIFIED measure specs with size 0, used once in initPopWindow to
     * measure the popup at its natural size; mheigh keeps the height that results.
     */
    private int w;
    private int h;
    private int mheigh;
    private ImageView upload_image;
    private TextView tx;
    private Button next_bt;
    private MyGridView gridview;
    private String parent_activity;
    private String projectid;
    private View view;
    /**
     * Guards against a double submit: the next button sets it to true only after validation
     * passes, and it goes back to false in every handler result case and on back press.
     */
    private boolean isUpload = false;
    private String projecttype = "";
    private String id;
    ArrayList<ImageItem> tempItem;
    private DashedLineView dashLine;

    private LinearLayout upload_imagelist;
    public ImageView upload_project_image1, upload_project_image2, upload_project_image3, upload_project_image4, upload_project_image3_1;
    private TextView upload_project_text3;
    private TextView upload_change_status;
    private LinearLayout upload_project_cer_ll;
    private TextView uppic_top;
    private TextView uppic_bom;
    /**
     * True means the combined-certificate layout, which needs slot tags "4" and "5"; false means
     * the separate-certificate layout, which needs "1", "2", "3" and "4".
     */
    boolean isChangCer = false;
    /**
     * Slot the next camera or album result belongs to: 1 to 5 are the certificate image views, and
     * 6 is the project picture grid. Each click handler sets it before the popup opens.
     */
    public int type;
    UpDateInfoBean upDateInfoBean;
    FragmentActiveImpl mAct;
    /**
     * mainimgList and imgListName are parallel lists that up_loadParams rebuilds on each submit;
     * the name at index i becomes the multipart part name for the bytes at index i.
     */
    private List<byte[]> mainimgList = new ArrayList<byte[]>();
    private List<String> imgListName = new ArrayList<String>();
    /**
     * JPEG bytes of the project pictures, rebuilt from Bimp.tempSelectBitmap just before an upload
     * request.
     */
    private List<byte[]> imgList = new ArrayList<byte[]>();
    /**
     * Parallel to MainSelectBitmapInt: the image at index i belongs to the slot whose tag string
     * is at index i. Both lists are always appended and removed together.
     */
    private List<ImageItem> MainSelectBitmap = new ArrayList<ImageItem>();

    private List<String> MainSelectBitmapInt = new ArrayList<String>();

    /**
     * Request codes for onActivityResult: TAKE_PICTURE adds a camera shot to the project grid,
     * CAMERA_CODE fills a certificate slot from the camera, and IMAGE_CODE fills one from the
     * system picker.
     */
    private final int TAKE_PICTURE = 2;
    private final int IMAGE_CODE = 1;
    private final int CAMERA_CODE = 3;
    private String IMAGE_TYPE = "image/*";

    public UpLoadProjectPicFragment setCurrPage(int currPage) {
        this.currPage = currPage;
        return this;
    }

    public void showParam(UpDateInfoBean upDateInfoBean) {
        this.upDateInfoBean = upDateInfoBean;
    }

    @Override
    public boolean isComplate(int mcurr) {
        return true;
    }

    @Override
    public void info(UpDateInfoBean upDateInfoBean) {
        if (this.upDateInfoBean == null) {
            this.upDateInfoBean = upDateInfoBean;
            if (upDateInfoBean.getItemImage() != null) {
                tempItem = (ArrayList<ImageItem>) upDateInfoBean.getItemImage();
                if (Bimp.tempSelectBitmap != null)
                    Bimp.tempSelectBitmap.clear();
                if (Bimp.tempSelectBitmap_cache != null)
                    Bimp.tempSelectBitmap_cache.clear();
                // Replaces the shared selection with the bean's pictures and sets Bimp.max to
                // their count, so the loading() loop started by adapter.update() finds nothing to
                // catch up and only posts its one final refresh.
                Bimp.tempSelectBitmap.addAll(tempItem);
                Bimp.max = Bimp.tempSelectBitmap.size();

                Bimp.tempSelectBitmap_cache.addAll(Bimp.tempSelectBitmap);
                adapter.update();
            }
            // Drops old slot entries before showImage starts appending fresh ones, so a previous
            // fill does not leave tags behind that would satisfy validation.
            if (MainSelectBitmapInt.size() > 0) {
                MainSelectBitmapInt.clear();
                MainSelectBitmap.clear();
            }

            // A non-empty combined-certificate URL switches to that layout and loads slots 5 and
            // 4. Otherwise slots 1 to 4 load from the separate certificate URLs. For example, an
            // empty string sends control to the else branch exactly as null does.
            if (upDateInfoBean.getTriadImage() != null && !upDateInfoBean.getTriadImage().equals("")) {
                isChangCer = true;
                upload_change_status.setText("切换至三证上传页面");
                upload_project_text3.setText("三证合一");
                upload_project_cer_ll.setVisibility(View.GONE);
                upload_project_image3.setVisibility(View.GONE);
                upload_project_image3_1.setVisibility(View.VISIBLE);

                // The load is asynchronous: the slot tag is added only when the image arrives, so
                // the slot counts as filled only after a successful download.
                showImage(5, upDateInfoBean.getTriadImage(), upload_project_image3_1);
                showImage(4, upDateInfoBean.getUnonlineImage(), upload_project_image4);
            } else {
                isChangCer = false;
                upload_project_text3.setText("组织机构代码证(副本)");
                upload_project_cer_ll.setVisibility(View.VISIBLE);
                upload_project_image3.setVisibility(View.VISIBLE);
                upload_project_image3_1.setVisibility(View.GONE);

                showImage(1, upDateInfoBean.getBusinessLicenseImage(), upload_project_image1);
                showImage(2, upDateInfoBean.getTaxRegistrationImage(), upload_project_image2);
                showImage(3, upDateInfoBean.getOrganizationCodeImage(), upload_project_image3);
                showImage(4, upDateInfoBean.getUnonlineImage(), upload_project_image4);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_uploadprojectpic, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails with ClassCastException if the activity does not implement
        // FragmentActiveImpl.
        mAct = (FragmentActiveImpl) getActivity();
        app78Dialog = new App78Dialog(getContext(), R.style.dialogTheme);
        // Order matters: init() reads parent_activity, which initparam sets, and uses the views
        // that findView looks up.
        initparam();
        findView();
        init();
    }

    private void initparam() {
        // Reads the launch extras "from", "pid", "PROJECTTYPE" and "id"; with no extras they keep
        // their defaults, and parent_activity stays null.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                parent_activity = bundle.getString("from");
                projectid = bundle.getString("pid");
                projecttype = bundle.getString("PROJECTTYPE");
                id = bundle.getString("id");
            }
        }
    }

    private void findView() {
        next_bt = (Button) view.findViewById(R.id.next_bt);
        upload_project_cer_ll = (LinearLayout) view.findViewById(R.id.upload_project_cer_ll);
        uppic_top = (TextView) view.findViewById(R.id.uppic_top_tv);
        uppic_bom = (TextView) view.findViewById(R.id.uppic_bom_tv);
        dashLine = (DashedLineView) view.findViewById(R.id.dashline);
        upload_project_text3 = (TextView) view.findViewById(R.id.upload_project_text3);
        upload_change_status = (TextView) view.findViewById(R.id.upload_change_status);
        // Underlines the mode-switch text and smooths its edges; setFlags replaces the paint's
        // existing flags with the underline flag alone.
        upload_change_status.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        upload_change_status.getPaint().setAntiAlias(true);//抗锯齿
        // Starts in the separate-certificate layout, matching isChangCer's initial false.
        upload_project_text3.setText("组织机构代码证(副本)");
        upload_change_status.setText("切换至三证合一上传页面");

        gridview = (MyGridView) view.findViewById(R.id.GridView1);
        upload_project_image1 = (ImageView) view.findViewById(R.id.upload_project_image1);
        upload_project_image2 = (ImageView) view.findViewById(R.id.upload_project_image2);
        upload_project_image3 = (ImageView) view.findViewById(R.id.upload_project_image3);
        upload_project_image3_1 = (ImageView) view.findViewById(R.id.upload_project_image3_1);
        upload_project_image4 = (ImageView) view.findViewById(R.id.upload_project_image4);

        upload_imagelist = (LinearLayout) view.findViewById(R.id.upload_imagelist);
    }

    private void init() {
        // The popup must exist before any listener below can call showPop, because showPop uses
        // pop, tx and upload_image, which initPopWindow creates.
        initGridView();
        initPopWindow();


        // Every certificate slot records its type before opening the popup, so the photo later
        // returned to onActivityResult lands in the right slot.
        upload_project_image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                showPop("请上传营业执照", R.drawable.yingyezhizhao, "normal");
            }
        });
        upload_project_image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                showPop("请上传税务登记证", R.drawable.shuwudengji, "normal");
            }
        });
        upload_project_image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                showPop("请上传组织机构代码证", R.drawable.zuzhijiegou, "normal");
            }
        });
        upload_project_image3_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 5;
                showPop("请上传三证合一", R.drawable.sanzhengheyi, "triad");

            }
        });
        upload_project_image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 4;
                showPop("请上传商务部备案/商标注册", R.drawable.shangbiaozhuce, "logo");
            }
        });
        // Only flips the layout and the flag. Images already picked stay in MainSelectBitmap, and
        // up_loadParams later sends only the tags that belong to the current mode.
        upload_change_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChangCer) {
                    upload_change_status.setText("切换至三证上传页面");
                    upload_project_text3.setText("三证合一");
                    upload_project_cer_ll.setVisibility(View.GONE);
                    upload_project_image3.setVisibility(View.GONE);
                    upload_project_image3_1.setVisibility(View.VISIBLE);
                    isChangCer = true;
                } else {
                    upload_change_status.setText("切换至三证合一上传页面");
                    upload_project_text3.setText("组织机构代码证(副本)");
                    upload_project_cer_ll.setVisibility(View.VISIBLE);
                    upload_project_image3.setVisibility(View.VISIBLE);
                    upload_project_image3_1.setVisibility(View.GONE);
                    isChangCer = false;
                }
            }
        });
        // parent_activity must be non-null here or equals() throws. The project picture list is
        // hidden for claims and for projecttype "0", and shown for uploads and for projecttype
        // "1".
        if (parent_activity.equals("claim") || (parent_activity.equals("modification") && projecttype.equals("0")) ||
                (parent_activity.equals("checking") && projecttype.equals("0"))) {
            upload_imagelist.setVisibility(View.GONE);
        } else if (parent_activity.equals("upload") || (parent_activity.equals("modification") && projecttype.equals("1")) ||
                (parent_activity.equals("checking") && projecttype.equals("1"))) {
            upload_imagelist.setVisibility(View.VISIBLE);
        }
        // "checking" makes the page read-only: the submit button, the mode switch and the dashed
        // divider are hidden, and no certificate slot reacts to taps.
        if (parent_activity.equals("checking")) {
            next_bt.setVisibility(View.GONE);
            uppic_top.setVisibility(View.GONE);
            uppic_bom.setText("项目图集");
            upload_change_status.setVisibility(View.GONE);
            dashLine.setVisibility(View.GONE);
            upload_project_image1.setClickable(false);
            upload_project_image2.setClickable(false);
            upload_project_image3.setClickable(false);
            upload_project_image4.setClickable(false);
            upload_project_image3_1.setClickable(false);
        }
        next_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isUpload) {
                    // Validation works on tags, not counts. In the separate mode, tags
                    // ["1","2","4"] lack "3", so the toast shows and the method returns with
                    // isUpload still false.
                    int MainSelectBitmapSize = MainSelectBitmap.size();
                    if (MainSelectBitmap == null || MainSelectBitmapSize == 0) {
                        Toast.makeText(getContext(), "请上传证件照", Toast.LENGTH_SHORT).show();
                        isUpload = false;
                    } else {
                        if (isChangCer) {
                            for (int i = 0; i < MainSelectBitmapSize; i++) {
                                if (MainSelectBitmapInt.indexOf("4") == -1 || MainSelectBitmapInt.indexOf("5") == -1) {
                                    Toast.makeText(getContext(), "请上传证件照", Toast.LENGTH_SHORT).show();
                                    isUpload = false;
                                    return;
                                }
                            }
                        } else {
                            for (int i = 0; i < MainSelectBitmapSize; i++) {
                                if (MainSelectBitmapInt.indexOf("1") == -1 || MainSelectBitmapInt.indexOf("2") == -1 || MainSelectBitmapInt.indexOf("3") == -1
                                        || MainSelectBitmapInt.indexOf("4") == -1) {
                                    Toast.makeText(getContext(), "请上传证件照", Toast.LENGTH_SHORT).show();
                                    isUpload = false;
                                    return;
                                }
                            }
                        }
                        // Set before any request starts, so a second tap while the thread runs
                        // only shows the in-progress toast.
                        isUpload = true;
                        // New uploads and edits of projecttype "1" send the project text fields
                        // plus the picture grid to the upload endpoint.
                        if (parent_activity.equals("upload") || (parent_activity.equals("modification") && projecttype.equals("1"))) {
                            Map<String, String> Params = new HashMap<String, String>();
                            String projectName = upDateInfoBean.getProjectName();
                            String itemAmount = upDateInfoBean.getItemAmount();
                            String productMain = upDateInfoBean.getProductMain();
                            String projectDescription = upDateInfoBean.getProjectDescription();
                            String joiningAdvantage = upDateInfoBean.getJoiningAdvantage();
                            String joiningCondition = upDateInfoBean.getJoiningCondition();

                            // The record id is added only when the launching intent supplied one;
                            // without it the request carries no "id" part.
                            if (id != null) {
                                Params.put("id", id);
                            }

                            Params.put("projectName", projectName);
                            Params.put("itemAmount", itemAmount);
                            Params.put("productMain", productMain);
                            Params.put("projectDescription", projectDescription);
                            Params.put("joiningAdvantage", joiningAdvantage);
                            Params.put("joiningCondition", joiningCondition);
                            if (imgList.size() != 0) {
                                imgList.clear();
                            }
                            // Re-encodes every currently selected picture at JPEG quality 100, in
                            // grid order.
                            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                                imgList.add(getBitmapByte(Bimp.tempSelectBitmap.get(i).getBitmap()));
                            }
                            // up_loadParams must run first: it adds the company fields to Params
                            // and fills mainimgList and imgListName, which the load call reads.
                            up_loadParams(Params, MainSelectBitmapSize);
                            upEx_load(Params);
                        } else if (parent_activity.equals("claim")) {
                            Map<String, String> Params = new HashMap<String, String>();
                            Params.put("projectId", projectid);
                            up_loadParams(Params, MainSelectBitmapSize);
                            claim_load(Params);
                        } else if (parent_activity.equals("modification") && projecttype.equals("0")) {
                            Map<String, String> Params = new HashMap<String, String>();
                            Params.put("projectId", projectid);
                            Params.put("id", id);
                            up_loadParams(Params, MainSelectBitmapSize);
                            claimEx_load(Params);
                        }
                    }
                } else {
                    Util.showSToast(getContext(), "正在上传...");
                }

            }
        });
    }

    public interface MyCallClear {
        void clearUp();
    }

    /**
     * Shows the bottom popup with a prompt and a sample image for the chosen certificate. type
     * only picks how the sample image is laid out.
     */
    private void showPop(String text, int res, String type) {
        // 显示窗口
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // The sample image must be shown again, because the grid's add cell hides it.
        upload_image.setVisibility(View.VISIBLE);
        tx.setText(text);
        Drawable drawable = getResources().getDrawable(res);
        if (type.equals("normal")) {
            // In "normal" mode the sample keeps its aspect ratio at full screen width: a 400x300
            // drawable on a 1080-wide screen gets height 300*1080/400 = 810. Multiplying before
            // dividing keeps integer precision. The existing params object is changed in place.
            int width = wm.getDefaultDisplay().getWidth();
            LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) upload_image.getLayoutParams();
            laParams.height = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
            laParams.width = drawable.getIntrinsicWidth();
        } else if (type.equals("triad")) {
            // "triad" and "logo" both replace the params with wrap-content plus 10-pixel top and
            // bottom margins; later "normal" calls then edit this new params object.
            LinearLayout.LayoutParams linlayparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linlayparam.setMargins(0, 10, 0, 10);
            upload_image.setLayoutParams(linlayparam);
        } else if (type.equals("logo")) {
            LinearLayout.LayoutParams linlayparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linlayparam.setMargins(0, 10, 0, 10);
            upload_image.setLayoutParams(linlayparam);
        }
        upload_image.setImageResource(res);
    }

    /**
     * Adds the user id from preferences and the company fields, then turns each slot image allowed
     * in the current mode into JPEG bytes with its server field name. In combined mode, tags
     * ["1","4","5"] give two parts, unonlineImage and triadImage, and slot 1 is skipped.
     */
    private void up_loadParams(Map<String, String> Params, int MainSelectBitmapSize) {
        String companyName = upDateInfoBean.getCompanyName();
        String legal = upDateInfoBean.getLegalRepresentative();
        String phone = upDateInfoBean.getPhone();
        String companyAddress = upDateInfoBean.getCompanyAddress();
        String realName = upDateInfoBean.getRealName();
        String idCardNo = upDateInfoBean.getIdCardNo();

        Params.put("uid", SharePreferenceUtil.getUserid());
        Params.put("companyName", companyName);
        Params.put("legal", legal);
        Params.put("phone", phone);
        Params.put("companyAddress", companyAddress);
        Params.put("idCardNo", idCardNo);
        Params.put("realName", realName);

        // Cleared first so a retry after a failed upload does not send the previous attempt's
        // images twice.
        if (mainimgList.size() != 0)
            mainimgList.clear();
        if (imgListName.size() != 0)
            imgListName.clear();
        if (isChangCer) {
            // MainSelectBitmapSize comes from MainSelectBitmap.size(). MainSelectBitmapInt has the
            // same length because the two lists always change together, so get(i) stays in range.
            for (int i = 0; i < MainSelectBitmapSize; i++) {
                if (MainSelectBitmapInt.get(i).equals("4")) {
                    mainimgList.add(getBitmapByte(MainSelectBitmap.get(i).getBitmap()));
                    imgListName.add("unonlineImage");
                } else if (MainSelectBitmapInt.get(i).equals("5")) {
                    mainimgList.add(getBitmapByte(MainSelectBitmap.get(i).getBitmap()));
                    imgListName.add("triadImage");
                }
            }
        } else {
            for (int i = 0; i < MainSelectBitmapSize; i++) {
                if (MainSelectBitmapInt.get(i).equals("1")) {
                    mainimgList.add(getBitmapByte(MainSelectBitmap.get(i).getBitmap()));
                    imgListName.add("businessImage");
                } else if (MainSelectBitmapInt.get(i).equals("2")) {
                    mainimgList.add(getBitmapByte(MainSelectBitmap.get(i).getBitmap()));
                    imgListName.add("taxImage");
                } else if (MainSelectBitmapInt.get(i).equals("3")) {
                    mainimgList.add(getBitmapByte(MainSelectBitmap.get(i).getBitmap()));
                    imgListName.add("codeImage");
                } else if (MainSelectBitmapInt.get(i).equals("4")) {
                    mainimgList.add(getBitmapByte(MainSelectBitmap.get(i).getBitmap()));
                    imgListName.add("unonlineImage");
                }
            }
        }
    }

    /**
     * Empty content and file names make upload send only the certificate parts.
     */
    private void claim_load(Map<String, String> param) {
        thread_upload("https://api.projects.example/app_api/api/v1/project/unclaim/my", param, imgList, "", "", mainimgList, imgListName);
    }

    private void upEx_load(Map<String, String> param) {
        // Non-empty names make upload add each project picture as its own part, all sharing the
        // name "imageList" and the file name "imageList.png".
        thread_upload("https://api.projects.example/app_api/api/v1/project/upload", param, imgList, "imageList", "imageList.png", mainimgList, imgListName);
    }

    private void claimEx_load(Map<String, String> param) {
        thread_upload("https://api.projects.example/app_api/api/v1/project/unclaim/myupdate", param, imgList, "", "", mainimgList, imgListName);
    }

    /**
     * Opens a cancelable loading dialog, then performs the blocking request off the main thread.
     * Results return only through handler messages: 1 when status is "0", 2 for any other status,
     * and 3 when anything throws.
     */
    private void thread_upload(final String url, final Map<String, String> param, final List<byte[]> imagelist, final String contentName, final String fileName, final List<byte[]> mainimagelist, final List<String> imageName) {
        app78Dialog.showLoading("正在上传...");
        app78Dialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-200 response, a body that is not valid JSON, or a null parse result
                    // all throw and end in message 3.
                    JSONObject jo = JSONObject.parseObject(upload(url, param, imagelist, contentName, fileName, mainimagelist, imageName));
                    String status;
                    // A missing status becomes "" and so takes the failure path.
                    if (jo.getString("status") == null) {
                        status = "";
                    } else {
                        status = jo.getString("status").toString();
                    }
                    if (status.equals("0")) {
                        Message m = new Message();
                        // getString("info").toString() throws if "info" is absent, which sends
                        // message 3 instead of showing the server text.
                        m.obj = jo.getString("info").toString();
                        m.what = 1;
                        handler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        m.obj = jo.getString("info").toString();
                        m.what = 2;
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Encodes at JPEG quality 100. Closing a ByteArrayOutputStream does not affect toByteArray, so
     * the bytes are returned whether or not close succeeds. A null bitmap throws
     * NullPointerException from compress.
     */
    public byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results that arrive after the fragment has left its activity, since every case
            // below uses getActivity() or getContext().
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Cases 0 and 1 take the same success steps: reset the shared picture selection
                // and counters, show the server's info text, flag the upload in preferences, set
                // the refresh markers, pop the tracked activities and finish this one.
                case 0:
                    app78Dialog.cancel();
                    isUpload = false;
                    Bimp.tempSelectBitmap.clear();
                    Bimp.tempSelectBitmap_cache.clear();
                    Bimp.before_max = 0;
                    Bimp.max = 0;
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    SharePreferenceUtil.setIsUpLoad(true);
                    Bimp.UPLOADPROJECT = "uploadproject";
                    CheckingFragment.needRefresh = true;
                    MyActivityManager.getInstance().popAllActivity();
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 1:
                    app78Dialog.cancel();
                    isUpload = false;
                    Bimp.tempSelectBitmap.clear();
                    Bimp.tempSelectBitmap_cache.clear();
                    Bimp.before_max = 0;
                    Bimp.max = 0;
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    SharePreferenceUtil.setIsUpLoad(true);
                    Bimp.UPLOADPROJECT = "uploadproject";
                    CheckingFragment.needRefresh = true;
                    MyActivityManager.getInstance().popAllActivity();
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                // The server refused the data: its info text is shown and all selections stay in
                // place, so the user can fix them and submit again.
                case 2:
                    app78Dialog.cancel();
                    isUpload = false;
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // Network, HTTP-status or parse failure: a fixed retry message is shown and the
                // selections are kept.
                case 3:
                    app78Dialog.cancel();
                    isUpload = false;
                    Toast.makeText(getContext(), "上传失败！请重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };

    @SuppressLint("InflateParams")
    private void initPopWindow() {
        pop = new PopupWindow(getContext());
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.upload_ll_popup);
        // Measuring with UNSPECIFIED specs gives the layout's natural height before it is attached
        // to any window.
        w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        ll_popup.measure(w, h);
        mheigh = ll_popup.getMeasuredHeight();
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        tx = (TextView) view.findViewById(R.id.item_text);
        upload_image = (ImageView) view.findViewById(R.id.upload_image_popup);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        // A tap on the dimmed area around the panel closes the popup.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // The empty listener makes the prompt text clickable, so taps on it are consumed and do
        // not reach the parent's dismiss handler.
        tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For the picture grid (type 6) the app's own album screen opens. For a
                // certificate slot the system content picker is asked for one image, and the
                // result comes back as IMAGE_CODE.
                if (type == 6) {
                    Intent intent = new Intent(getContext(), AlbumActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.setType(IMAGE_TYPE);
                    startActivityForResult(getAlbum, IMAGE_CODE);
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    /**
     * Needs mounted external storage. The capture intent has no output URI, so the camera returns
     * only a thumbnail bitmap under the "data" extra, which onActivityResult reads. type picks
     * TAKE_PICTURE for the grid or CAMERA_CODE for a certificate slot.
     */
    public void photo() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (type == 6) {
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            } else {
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(openCameraIntent, CAMERA_CODE);
            }
        } else {
            Util.showSToast(getContext(), "请检查内存卡");
        }

    }

    /**
     * The transparent selector hides the default press highlight. Cell clicks split on position:
     * the cell one past the last picture opens the add popup, and any other cell opens the picture
     * viewer with its index.
     */
    private void initGridView() {
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(getActivity());
        adapter.update();
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //position--其对应图片在GridView中的位置。当position等于图片的总数，即tempSelectBitmap.size()时，为添加图片的位置。点击该位置，相当于点击了添加图片。
                if (position == Bimp.tempSelectBitmap.size()) {
                    // Setting type to 6 routes the camera and album buttons to the grid flows; the
                    // sample image is hidden because no certificate is being asked for.
                    type = 6;
                    pop.showAtLocation(UpLoadProjectPicFragment.this.view, Gravity.BOTTOM, 0, 0);
                    tx.setText("请上传项目图集");
                    upload_image.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(getContext(),
                            GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Refreshes before super.onStart so the grid picks up any change to Bimp.tempSelectBitmap
        // made while the fragment was stopped.
        adapter.update();
        super.onStart();
    }

    /**
     * Holds no list of its own: every count and cell is read from the static
     * Bimp.tempSelectBitmap, so any change there shows up at the next refresh.
     */
    public class GridAdapter extends BaseAdapter {

        private LayoutInflater inflater; // 视图容器
        private int selectedPosition = -1;// 选中的位置
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        //Bimp.tempSelectBitmap.size()--已经被选择图片的数量
        public int getCount() {
            // Pictures plus one trailing add cell, capped at 5. With 3 pictures there are 4 cells
            // and cell 3 is the add cell; with 5 pictures there are 5 cells and no add cell.
            if (Bimp.tempSelectBitmap.size() == 5) {
                return 5;
            }
            //此处加1是为了添加图片按钮所预留的Item位置，具体参见getView()的positon参数
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int arg0) {

            return null;
        }

        public long getItemId(int arg0) {

            return 0;
        }

        /**
         * In "checking" mode no cell is enabled, so the grid's item click listener never fires.
         */
        @Override
        public boolean isEnabled(int position) {
            if (parent_activity.equals("checking")) {
                return false;
            } else {
                return true;
            }
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Uses the usual view holder pattern: a new cell is inflated once, and recycled cells
         * reuse the holder stored in their tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.dele_image = (ImageView) convertView
                        .findViewById(R.id.item_dele_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 最后一个Item是添加图片所需的Item，点击其跳出弹框
            if (position == Bimp.tempSelectBitmap.size()) {
                // Cancels any image load still pending on a recycled view, so it cannot later
                // overwrite the add icon.
                ImageLoader.getInstance().cancelDisplayTask(holder.image);
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.shangchuan_t));
                holder.dele_image.setVisibility(View.GONE);
                if (position == 5) {
                    holder.image.setVisibility(View.GONE);
                    holder.dele_image.setVisibility(View.GONE);
                }
            } else {
                //按已选择的图片进行显示
                Bimp.tempSelectBitmap.get(position).showIn(holder.image);
                holder.dele_image.setVisibility(View.VISIBLE);
                holder.dele_image.setImageResource(R.drawable.ft_tp_g);

                // The listener captures this call's position. Deleting index 1 of 3 pictures
                // leaves 2, lowers Bimp.max from 3 to 2, and rebuilds the cache copy to match.
                holder.dele_image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bimp.tempSelectBitmap.remove(position);
                        Bimp.max = Bimp.max - 1;
                        adapter.notifyDataSetChanged();
                        adapter.update();
                        if (Bimp.tempSelectBitmap_cache != null)
                            Bimp.tempSelectBitmap_cache.clear();

                        Bimp.tempSelectBitmap_cache.addAll(Bimp.tempSelectBitmap);
                    }

                });
            }
            // Read-only pages never show the delete badge, whatever the branch above set.
            if (parent_activity.equals("checking")) {
                holder.dele_image.setVisibility(View.GONE);
            }
            return convertView;
        }

        // 逐个追上已选图片数量并通知刷新
        public void loading() {
            // Raises Bimp.max one step at a time until it equals the selection size, posting a
            // refresh per step and one more at the end. From max 2 and size 4 it posts three
            // refreshes and ends with before_max 4. Locking the class object keeps overlapping
            // update() calls from interleaving.
            new Thread(new Runnable() {
                public void run() {
                    synchronized (UpLoadProjectPicFragment.class) {
                        while (Bimp.max < Bimp.tempSelectBitmap.size()) {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            // Inside GridAdapter, handler means the adapter's own field below, not
                            // the fragment's result handler, so these messages only refresh the
                            // grid.
                            handler.sendMessage(message);
                        }
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        Bimp.before_max = Bimp.max;
                    }
                }
            }).start();
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView dele_image;
        }

        /**
         * Created when initGridView constructs the adapter, so refresh messages from the loading
         * thread run on that thread's looper.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                // A grid camera shot is added only while fewer than 5 pictures are selected. The
                // thumbnail is also passed to FileUtils.saveBitmap, named by the current time in
                // milliseconds. The cache is then rebuilt as a copy of the selection.
                if (Bimp.tempSelectBitmap.size() < 5 && resultCode == getActivity().RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    FileUtils.saveBitmap(bm, fileName);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    Bimp.tempSelectBitmap.add(takePhoto);
                    if (Bimp.tempSelectBitmap_cache != null)
                        Bimp.tempSelectBitmap_cache.clear();
                    Bimp.tempSelectBitmap_cache.addAll(Bimp.tempSelectBitmap);
                }
                break;
            case CAMERA_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) data.getExtras().get("data");
                    FileUtils.saveBitmap(bm, fileName);
                    // Removes earlier entries for this slot so each slot holds at most one image.
                    // i-- rechecks the element shifted into place: tags ["1","3","1"] with type 1
                    // become ["3","1"] and then ["3"].
                    for (int i = 0; i < MainSelectBitmapInt.size(); i++) {
                        if (MainSelectBitmapInt.get(i).equals("" + type)) {
                            MainSelectBitmap.remove(i);
                            MainSelectBitmapInt.remove(i);
                            i--;
                        }
                    }
                    // Shows the new photo in the slot's view and appends it with its tag; type 6
                    // never reaches here, because photo() sends the grid to TAKE_PICTURE.
                    switch (type) {
                        case 1:
                            upload_project_image1.setImageBitmap(bm);
                            ImageItem takePhoto1 = new ImageItem();
                            takePhoto1.setBitmap(bm);
                            MainSelectBitmap.add(takePhoto1);
                            MainSelectBitmapInt.add("" + type);
                            break;
                        case 2:
                            upload_project_image2.setImageBitmap(bm);
                            ImageItem takePhoto2 = new ImageItem();
                            takePhoto2.setBitmap(bm);
                            MainSelectBitmap.add(takePhoto2);
                            MainSelectBitmapInt.add("" + type);
                            break;
                        case 3:
                            upload_project_image3.setImageBitmap(bm);
                            ImageItem takePhoto3 = new ImageItem();
                            takePhoto3.setBitmap(bm);
                            MainSelectBitmap.add(takePhoto3);
                            MainSelectBitmapInt.add("" + type);
                            break;
                        case 4:
                            upload_project_image4.setImageBitmap(bm);
                            ImageItem takePhoto4 = new ImageItem();
                            takePhoto4.setBitmap(bm);
                            MainSelectBitmap.add(takePhoto4);
                            MainSelectBitmapInt.add("" + type);
                            break;
                        case 5:
                            upload_project_image3_1.setImageBitmap(bm);
                            ImageItem takePhoto5 = new ImageItem();
                            takePhoto5.setBitmap(bm);
                            MainSelectBitmap.add(takePhoto5);
                            MainSelectBitmapInt.add("" + type);
                            break;
                    }

                }
                break;
            // The picked URI is opened through the content resolver. The decode happens before any
            // slot entry is removed, so an IOException, which is ignored here, leaves the slot
            // unchanged.
            case IMAGE_CODE:
                if (resultCode == getActivity().RESULT_OK) {
                    ContentResolver resolver = getContext().getContentResolver();

                    //照片的原始资源地址
                    try {
                        Uri originalUri = data.getData();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;

                        //图片大小比例 1则原图
                        options.inSampleSize = 2;

                        //获得图片resource
                        InputStream in = resolver.openInputStream(originalUri);
                        Bitmap bm;
                        try {
                            bm = BitmapFactory.decodeStream(in, null, options);
                        } finally {
                            // The stream is closed in finally, so it is released even if decoding
                            // throws.
                            if (in != null) {
                                in.close();
                            }
                        }

                        //得到bitmap图片
                        ImageItem takePhoto = new ImageItem();
                        takePhoto.setBitmap(bm);

                        for (int i = 0; i < MainSelectBitmapInt.size(); i++) {
                            if (MainSelectBitmapInt.get(i).equals("" + type)) {
                                MainSelectBitmap.remove(i);
                                MainSelectBitmapInt.remove(i);
                                i--;
                            }
                        }
                        switch (type) {
                            case 1:
                                upload_project_image1.setImageBitmap(bm);
                                MainSelectBitmap.add(takePhoto);
                                MainSelectBitmapInt.add("" + type);
                                break;
                            case 2:
                                upload_project_image2.setImageBitmap(bm);
                                MainSelectBitmap.add(takePhoto);
                                MainSelectBitmapInt.add("" + type);
                                break;
                            case 3:
                                upload_project_image3.setImageBitmap(bm);
                                MainSelectBitmap.add(takePhoto);
                                MainSelectBitmapInt.add("" + type);
                                break;
                            case 4:
                                upload_project_image4.setImageBitmap(bm);
                                MainSelectBitmap.add(takePhoto);
                                MainSelectBitmapInt.add("" + type);
                                break;
                            case 5:
                                upload_project_image3_1.setImageBitmap(bm);
                                MainSelectBitmap.add(takePhoto);
                                MainSelectBitmapInt.add("" + type);
                                break;
                        }
                    } catch (IOException e) {
                    }
                }
                break;
        }
    }


    /**
     * Not an override; whoever forwards key events to it gets true for every key. Back during an
     * upload only closes the dialog and clears the flag; otherwise back finishes the activity with
     * the slide-out animation.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUpload) {
                app78Dialog.cancel();
                isUpload = false;
            } else {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        return true;
    }

    /**
     * Builds a new HTTP 1.1 client with UTF-8 content and expect-continue, and registers http on
     * port 80 and https on port 443. It returns the response body as a UTF-8 string for status 200
     * only; any other status throws HttpException.
     */
    private String upload(final String url, final Map<String, String> params, final List<byte[]> imagelist, final String contentName, final String fileName, final List<byte[]> mainimagelist, final List<String> imageName) throws Exception {

        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        HttpProtocolParams.setUseExpectContinue(httpParams, true);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager conman = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        HttpClient httpclient = new DefaultHttpClient(conman, httpParams);
        try {
            HttpPost httppost = new HttpPost(url);

            MultipartEntity reqEntity = new MultipartEntity();
            if (params != null && params.size() > 0) {
                // Each text field becomes a UTF-8 string part named by its map key; HashMap
                // iteration means the part order is not fixed.
                Iterator<Entry<String, String>> it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> entry = it.next();
                    StringBody body = new StringBody(entry.getValue(), Charset.forName("UTF-8"));
                    reqEntity.addPart(entry.getKey(), body);
                }
            }
            // With both names non-empty, the certificate parts are followed by the project
            // pictures; otherwise only the certificate parts are sent.
            if (!contentName.equals("") && !fileName.equals("")) {
                if (mainimagelist != null && mainimagelist.size() > 0) {
                    for (int i = 0; i < mainimagelist.size(); i++) {
                        // Part name and file name come from the parallel name list, so imageName
                        // must be at least as long as mainimagelist; up_loadParams adds one name
                        // per byte array.
                        ByteArrayBody bab = new ByteArrayBody(mainimagelist.get(i), imageName.get(i) + ".png");
                        reqEntity.addPart(imageName.get(i), bab);
                    }
                }

                if (imagelist != null && imagelist.size() > 0) {
                    for (int i = 0; i < imagelist.size(); i++) {
                        ByteArrayBody bab = new ByteArrayBody(imagelist.get(i), fileName);
                        reqEntity.addPart(contentName, bab);
                    }
                }
            } else {
                if (mainimagelist != null && mainimagelist.size() > 0) {
                    for (int i = 0; i < mainimagelist.size(); i++) {
                        ByteArrayBody bab = new ByteArrayBody(mainimagelist.get(i), imageName.get(i) + ".png");
                        reqEntity.addPart(imageName.get(i), bab);
                    }
                }
            }
            httppost.setEntity(reqEntity);
            HttpResponse response = httpclient.execute(httppost);
            if (response == null || response.getStatusLine().getStatusCode() != 200) {
                throw new HttpException("status code = " + (response == null ? " null " : response.getStatusLine().getStatusCode()));
            }
            // The body is read before the finally block shuts down the connection manager, which
            // closes the connection the response used.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so thread_upload's catch can post message 3.
            throw e;
        } finally {
            conman.shutdown();
        }
    }

    /**
     * Loads the URL without memory or disk caching, decoded as RGB_565 at 2 bytes per pixel
     * instead of ARGB_8888's 4. On success it fills the view and registers the image under this
     * slot's tag, which is what lets prefilled certificates pass validation.
     */
    public void showImage(final int type, String url, final ImageView imageView) {
        // 显示图片的配置
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
                ImageItem takePhoto = new ImageItem();
                takePhoto.setBitmap(loadedImage);
                MainSelectBitmap.add(takePhoto);
                MainSelectBitmapInt.add("" + type);
                super.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed download adds no tag, so the slot still counts as empty at submit time.
                Toast.makeText(getContext(), "图片未能正常显示！", Toast.LENGTH_SHORT).show();
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        super.onDestroy();
    }
}
