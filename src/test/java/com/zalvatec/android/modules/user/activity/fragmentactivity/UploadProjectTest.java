/*
 * Robolectric tests and shared helpers for the project upload wizard, a pager with an applicant
 * page, a project page and a pictures page. The helpers drive the app as a user would. tabIntent
 * and fromTab open a screen through a row of MainActivity's user tab. page, type and next fill a
 * page and press its next button. shoot answers the camera Intent with a made-up bitmap, and
 * inAlbum puts one PNG into a fake media provider for the album picker. The test goes through each
 * page's validation toasts in order, submits, checks the request the backend recorded, then finds
 * the project under review.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.FragmentFactory;
import com.zalvatec.android.modules.forum.photo.AlbumActivity;
import com.zalvatec.android.modules.forum.photo.GalleryActivity;
import com.zalvatec.android.modules.forum.utils.Bimp;
import com.zalvatec.android.modules.other.MainActivity;
import com.zalvatec.android.modules.user.entity.MyProjectBean;
import com.zalvatec.android.modules.user.widget.MyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload wizard as the user tab opens it: the rules of each page, then the submit and the project under review. */
@RunWith(RobolectricTestRunner.class)
public class UploadProjectTest extends BackendTest {

    /**
     * Twenty characters: enough for the brief's length rule, which refuses the two-character "烤鱼".
     */
    private static final String TEXT = "总部提供选址装修培训和开业的全程支持服务";

    @Before
    public void login() {
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setPhonenum("13800138000");
        // The picture helpers use external storage, for example inAlbum writes under the public
        // DCIM directory, so it is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /** The Intent a row of the user tab starts; the tab is then closed, so nothing of it outlives the test. */
    public static Intent tabIntent(int row) {
        // FragmentFactory keeps fragments in a collection outside any activity. It is cleared
        // before building the tab so new fragments are made, and again after MainActivity is
        // destroyed so none of its fragments reach the next caller.
        FragmentFactory.getAllLivedFragments().clear();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_bottom_user_pl).performClick();
        // Lets the user tab finish its pending main-looper work before its row is clicked.
        shadowOf(main.get().getMainLooper()).idle();
        main.get().findViewById(row).performClick();
        // The Intent is taken from the started queue rather than run, so the caller decides how to
        // build the screen.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        FragmentFactory.getAllLivedFragments().clear();
        return intent;
    }

    /** Starts the screen a row of the user tab opens, with the Intent the tab builds. */
    public static <T extends Activity> T fromTab(int row, Class<T> screen) {
        Intent intent = tabIntent(row);
        // Fails early if the row opens a screen other than the expected one.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    static MyUpLoadProjectActivity open(Intent intent) {
        MyUpLoadProjectActivity activity = Robolectric.buildActivity(MyUpLoadProjectActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Treats the fragment manager's list position as the pager page and returns that fragment's
     * root view; passing an activity other than MyUpLoadProjectActivity throws ClassCastException.
     */
    static View page(Activity activity, int index) {
        Fragment f = ((MyUpLoadProjectActivity) activity).getSupportFragmentManager().getFragments().get(index);
        return f.getView();
    }

    static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    static void next(View page) {
        page.findViewById(R.id.next_bt).performClick();
    }

    /** Fills page 0 with a valid applicant. */
    static void applicant(View page) {
        // Six valid fields; the 18-character ID number with a trailing X is accepted, while the
        // test shows a 10-digit one is refused.
        type(page, R.id.username_et, "张三");
        type(page, R.id.idnumber_et, "11010519900101123X");
        type(page, R.id.companyname_et, "示例餐饮公司");
        type(page, R.id.legalrepresentative_et, "张三");
        type(page, R.id.contactway_et, "010-12345678");
        type(page, R.id.companyaddress_et, "北京市示例路8号");
    }

    /** Takes a photo for a certificate slot or the gallery through the bottom popup's camera button. */
    public static void shoot(Activity activity, View slot) {
        // The slot's click shows a bottom popup, whose camera button starts ACTION_IMAGE_CAPTURE
        // for a result.
        slot.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        // Takes the for-result Intent off the queue, so each call of shoot answers its own
        // capture.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent data = new Intent();
        // No camera runs: a 40x30 bitmap comes back in the "data" extra, the thumbnail form the
        // capture action uses when no output file is given.
        data.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, data);
    }

    /** A PNG file of that size in the phone's album, as the media provider lists it. */
    static void inAlbum(int width, int height) throws Exception {
        // Writes an all-black RGB PNG named shop.png of the given size; calling again overwrites
        // the same file.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shop.png");
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        final MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
        rows.addRow(new Object[] {file.getPath(), "Camera"});
        // The provider's query returns the one row (file path, bucket "Camera") whatever URI,
        // projection or selection is asked for, so the album lists just that picture; the other
        // methods do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /**
     * Reads the width of the bitmap an ImageView shows; throws if the drawable is missing or is
     * not a BitmapDrawable.
     */
    static int width(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /** Adds the separate certificates (1, 2, 3) and the trademark filing (4). */
    static void certificates(Activity activity, View page) {
        // Slots 1 to 3 take the separate certificates and slot 4 the trademark filing, each
        // through its own camera result.
        shoot(activity, page.findViewById(R.id.upload_project_image1));
        shoot(activity, page.findViewById(R.id.upload_project_image2));
        shoot(activity, page.findViewById(R.id.upload_project_image3));
        shoot(activity, page.findViewById(R.id.upload_project_image4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadReachesTheServerAndIsListedUnderReview() throws Exception {
        MyUpLoadProjectActivity activity = fromTab(R.id.user_uploadproject_rl, MyUpLoadProjectActivity.class);
        MyViewPager pager = (MyViewPager) activity.findViewById(R.id.viewpager);

        View page0 = page(activity, 0);
        // With every field empty, the first check gives the completeness toast.
        next(page0);
        assertEquals("请填写完整您要上传的资料!", ShadowToast.getTextOfLatestToast());
        applicant(page0);
        // A 10-digit ID number gives the ID toast; the full number then moves the pager to page 1.
        type(page0, R.id.idnumber_et, "1101051990");
        next(page0);
        assertEquals("请填写正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(page0, R.id.idnumber_et, "11010519900101123X");
        next(page0);
        assertEquals(1, pager.getCurrentItem());

        View page1 = page(activity, 1);
        type(page1, R.id.projectname_et, "示例烤鱼");
        type(page1, R.id.mainproduct_et, "烤鱼");
        type(page1, R.id.companybrief_et, "烤鱼");
        type(page1, R.id.joinadv_et, TEXT);
        type(page1, R.id.joinreq_et, TEXT);
        // Without an amount chosen, the page counts as incomplete even with every text field
        // filled.
        next(page1);
        assertEquals("请填写完整您要上传的资料!", ShadowToast.getTextOfLatestToast());
        // the amount comes from the popup list
        page1.findViewById(R.id.invest_ll).performClick();
        ListView amounts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Row 3 of the amounts popup is "10-20万元", as the next assertion confirms.
        amounts.getAdapter().getView(3, null, amounts).performClick();
        assertEquals("10-20万元", ((TextView) page1.findViewById(R.id.invest_tv)).getText().toString());
        next(page1);
        // The two-character brief fails the length rule; replacing it with TEXT moves to page 2.
        assertEquals("您的项目简介字数不符合要求", ShadowToast.getTextOfLatestToast());
        type(page1, R.id.companybrief_et, TEXT);
        next(page1);
        assertEquals(2, pager.getCurrentItem());
        // the second step's header shows it done
        assertEquals(R.drawable.project_bg2, shadowOf(activity.findViewById(R.id.press1_iv).getBackground()).getCreatedFromResId());

        View page2 = page(activity, 2);
        // With no pictures at all, the next button asks for the certificates first.
        next(page2);
        assertEquals("请上传证件照", ShadowToast.getTextOfLatestToast());
        certificates(activity, page2);
        // the gallery's picture comes from the album: picked, previewed, done, then shown in the grid
        inAlbum(48, 32);
        GridView gallery = (GridView) page2.findViewById(R.id.GridView1);
        // With nothing picked yet, clicking grid position 0 opens the bottom popup, whose photo
        // button starts the album.
        gallery.performItemClick(null, 0, 0);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        // Built from the Intent the wizard started; selecting grid item 0 then picks the only
        // album picture, the 48x32 PNG.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((GridView) album.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
        album.findViewById(R.id.preview).performClick();
        GalleryActivity preview = Robolectric.buildActivity(GalleryActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        // The preview shows the picture at its decoded width, 48.
        assertEquals(48, width((ImageView) ((ViewGroup) preview.findViewById(R.id.gallery01)).getChildAt(0)));
        // OK finishes the album and leaves one picture in Bimp's static selection, which the
        // wizard's grid then shows at 48 px wide.
        album.findViewById(R.id.ok_button).performClick();
        assertTrue(album.isFinishing());
        assertEquals(1, Bimp.tempSelectBitmap.size());
        assertEquals(48, width((ImageView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.item_grida_image)));

        next(page2);
        // Submitting finishes the wizard; the request the backend recorded last for the upload
        // path is then read.
        Wait.until(() -> activity.isFinishing());
        Backend.Request sent = Backend.get().last("/api/v1/project/upload");
        assertEquals("示例烤鱼", sent.param("projectName"));
        assertEquals("10-20万元", sent.param("itemAmount"));
        assertEquals("1", sent.param("uid"));
        assertEquals("11010519900101123X", sent.param("idCardNo"));
        // The five file names cover the four certificates and the gallery picture.
        assertTrue(sent.files.keySet().containsAll(java.util.Arrays.asList("businessImage", "taxImage", "codeImage", "unonlineImage", "imageList")));
        assertEquals("上传成功，请等待审核", ShadowToast.getTextOfLatestToast());

        // the tab of projects under review lists it
        MyProjectActivity projects = fromTab(R.id.myproject_rl, MyProjectActivity.class);
        // the lists load 500 ms after they open
        shadowOf(projects.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // A new upload lands on tab 0, the projects under review.
        Fragment checking = projects.getSupportFragmentManager().getFragments().get(0);
        ListView list = ((PullToRefreshListView) checking.getView().findViewById(R.id.normal_ll2)).getRefreshableView();
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof MyProjectBean);
        assertEquals("示例烤鱼", ((MyProjectBean) list.getAdapter().getItem(0)).getProjectname());
    }
}
