/*
 * Pager over the current selection in Bimp.tempSelectBitmap, opening at index "ID", where the
 * delete button removes the page being shown. A deletion edits the shared list directly. When
 * "position" is "1", the result is also copied into Bimp.tempSelectBitmap_cache so it counts as
 * confirmed. Emptying the list closes the page, and both the back and send buttons only finish it.
 */
package com.zalvatec.android.modules.forum.photo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zalvatec.android.R;
import com.zalvatec.android.modules.forum.utils.Bimp;
import com.zalvatec.android.modules.forum.utils.PublicWay;

/**
 * 查看已选的图片（Bimp.tempSelectBitmap），可以删除当前这张。
 * "ID" 是先显示的图片序号；"position" 为 "1" 时从上传项目页打开，删除即生效，
 * 为 "2" 时从相册预览打开，删除要等相册里点完成才生效。
 */
public class GalleryActivity extends Activity {

    private ViewPager pager;
    private Button sendBtn;
    private GalleryAdapter adapter;
    private String position;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plugin_camera_gallery);
        position = getIntent().getStringExtra("position");
        int id = getIntent().getIntExtra("ID", 0);

        pager = (ViewPager) findViewById(R.id.gallery01);
        sendBtn = (Button) findViewById(R.id.send_button);
        Button backBtn = (Button) findViewById(R.id.gallery_back);
        Button delBtn = (Button) findViewById(R.id.gallery_del);

        adapter = new GalleryAdapter();
        pager.setAdapter(adapter);
        // ViewPager clamps the item to the valid range, so an out-of-range "ID" opens the nearest
        // end page.
        pager.setCurrentItem(id);
        updateSendButton();

        View.OnClickListener finishListener = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
        backBtn.setOnClickListener(finishListener);
        sendBtn.setOnClickListener(finishListener);
        delBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delete(pager.getCurrentItem());
            }
        });
    }

    private void delete(int index) {
        // The index is the pager's current item, which is within the list while the pager has
        // pages.
        Bimp.tempSelectBitmap.remove(index);
        // 上传页的图片网格把 Bimp.max 逐个加到已选数量，max 不能比已选数量大
        if (Bimp.max > Bimp.tempSelectBitmap.size()) {
            Bimp.max = Bimp.tempSelectBitmap.size();
        }
        // With "2" the cache is left untouched, so cancelling in the album brings the deleted
        // images back.
        if ("1".equals(position)) {
            Bimp.tempSelectBitmap_cache.clear();
            Bimp.tempSelectBitmap_cache.addAll(Bimp.tempSelectBitmap);
        }
        // With nothing left to show, the page closes instead of redrawing.
        if (Bimp.tempSelectBitmap.size() == 0) {
            finish();
            return;
        }
        // Because every page is rebuilt, the pages after the deleted one each move down by one
        // index.
        adapter.notifyDataSetChanged();
        updateSendButton();
    }

    private void updateSendButton() {
        sendBtn.setText(getString(R.string.unfinished) + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
    }

    private class GalleryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The pages keep no link to their list entries, so this is the only way for a refresh to
         * drop stale images.
         */
        @Override
        public int getItemPosition(Object object) {
            // 删除后所有页面重新生成
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each page is a new ImageView, and the selected item fills it itself.
            Bimp.tempSelectBitmap.get(position).showIn(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added by instantiateItem, which is also the object that
            // isViewFromObject compares against.
            container.removeView((View) object);
        }
    }
}
