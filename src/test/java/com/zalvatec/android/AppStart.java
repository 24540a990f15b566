package com.zalvatec.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.FragmentFactory;
import com.zalvatec.android.modules.other.GuideActivity;
import com.zalvatec.android.modules.other.MainActivity;
import com.zalvatec.android.modules.other.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Consultant;
import backend.Prosody;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run: its name matches no test pattern):
 * starts the backend stand-in, prosody and the consultant, launches WelcomeActivity as Android
 * launches the launcher, follows the screens the app opens (first start: guide, swiped to its end,
 * then the main screen; a second start goes straight to the main screen), and for each screen
 * prints its visible texts and saves a picture under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    private int shot;

    @Test
    public void start() throws Exception {
        Backend.start();
        Consultant.start();
        try {
            System.out.println("== first start");
            Activity main = launch();
            System.out.println("== second start");
            main.finish();
            // leaving the main screen ends the process, and with it the tab fragments it kept
            FragmentFactory.getAllLivedFragments().clear();
            launch();
        } finally {
            Consultant.stop();
            Prosody.stop();
            Backend.stop();
        }
    }

    private Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zalvatec.android", WelcomeActivity.class.getName());
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        show(activity);
        while (!(activity instanceof MainActivity)) {
            if (activity instanceof GuideActivity) {
                // a person swipes to the last page and taps it
                ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                show(activity);
                ViewGroup page = (ViewGroup) pager.getChildAt(pager.getChildCount() - 1);
                page.findViewById(R.id.image).performClick();
            }
            activity = next(activity);
            show(activity);
        }
        final MainActivity main = (MainActivity) activity;
        // the home tab shows the served projects below its header: a person scrolls down to them
        final ListView feed = ((PullToRefreshListView) main.findViewById(R.id.home_content_ptrlv)).getRefreshableView();
        Wait.untilLater(() -> feed.getAdapter().getCount() > feed.getHeaderViewsCount() + 1);
        feed.setSelection(feed.getHeaderViewsCount());
        Wait.untilLater(() -> texts(main).contains("示例火锅"));
        show(main);
        return main;
    }

    /** The activity that this one started, created as Android would create it. */
    @SuppressWarnings("unchecked")
    public static Activity next(final Activity from) throws Exception {
        Wait.untilLater(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the screen's visible texts and saves its picture. */
    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("-- " + name + ": " + texts(activity));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        if (shot == 0) {
            for (File old : dir.listFiles()) {
                old.delete();
            }
        }
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   picture: " + file.getPath());
    }

    /** The texts of every shown TextView on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
