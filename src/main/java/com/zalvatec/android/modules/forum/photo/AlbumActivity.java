/*
 * Grid picker over the device's images that edits the shared selection Bimp.tempSelectBitmap
 * directly, up to PublicWay.num items. Bimp.tempSelectBitmap_cache holds the last confirmed
 * selection. The finish button copies the current selection into it, while cancel and Back restore
 * the selection from it. Both paths then finish every activity in PublicWay.activityList, which
 * this activity joins in onCreate. A "folderName" extra limits the grid to that folder. Preview
 * opens GalleryActivity on the current selection, and onResume redraws because that page can
 * remove items.
 */
package com.zalvatec.android.modules.forum.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvatec.android.R;
import com.zalvatec.android.modules.forum.utils.Bimp;
import com.zalvatec.android.modules.forum.utils.ImageBucket;
import com.zalvatec.android.modules.forum.utils.ImageItem;
import com.zalvatec.android.modules.forum.utils.PublicWay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册：从手机里的图片中选择，选中的图片直接放进 Bimp.tempSelectBitmap（最多 PublicWay.num 张）。
 * 完成时把选择记入 Bimp.tempSelectBitmap_cache，取消时按它恢复。
 * 带 "folderName" 时只显示这个相册目录里的图片（由相册目录列表 ImageFile 打开）。
 */
public class AlbumActivity extends Activity {

    private GridView gridView;
    private TextView noPhotoTv;
    private Button okBtn;
    private Button previewBtn;
    private AlbumGridAdapter adapter;
    /**
     * The images shown in the grid, filled once in onCreate in the order getImageBuckets returns.
     */
    private List<ImageItem> dataList = new ArrayList<ImageItem>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.plugin_camera_album);
        PublicWay.activityList.add(this);

        String folderName = getIntent().getStringExtra("folderName");
        for (ImageBucket bucket : getImageBuckets(this)) {
            // Without the extra, the images of all folders are joined folder by folder, in the
            // order the folders were first seen.
            if (folderName == null || folderName.equals(bucket.bucketName)) {
                dataList.addAll(bucket.imageList);
            }
        }

        gridView = (GridView) findViewById(R.id.myGrid);
        noPhotoTv = (TextView) findViewById(R.id.myText);
        okBtn = (Button) findViewById(R.id.ok_button);
        previewBtn = (Button) findViewById(R.id.preview);
        Button cancelBtn = (Button) findViewById(R.id.cancel);

        adapter = new AlbumGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setEmptyView(noPhotoTv);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(dataList.get(position));
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing and then using addAll copies the entries, so later edits to the working
                // list leave the confirmed one unchanged.
                Bimp.tempSelectBitmap_cache.clear();
                Bimp.tempSelectBitmap_cache.addAll(Bimp.tempSelectBitmap);
                finishAll();
            }
        });
        previewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Bimp.tempSelectBitmap.size() > 0) {
                    Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
                    // "2" tells GalleryActivity that deletions stay unconfirmed until finish is
                    // pressed here. "ID" 0 opens the first selected image.
                    intent.putExtra("position", "2");
                    intent.putExtra("ID", 0);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 预览页可能删掉了图片
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * 选中或取消选中一张图片。
     */
    private void toggle(ImageItem item) {
        // Matching by file path rather than by object matters because a fresh query makes new
        // items for the same files.
        int index = indexOfSelected(item.getImagePath());
        if (index >= 0) {
            Bimp.tempSelectBitmap.remove(index);
            // After a removal, Bimp.max is clamped to the new selection size.
            fixMax();
        } else if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
            Toast.makeText(this, getString(R.string.only_choose_num, PublicWay.num), Toast.LENGTH_SHORT).show();
            return;
        } else {
            Bimp.tempSelectBitmap.add(item);
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    private int indexOfSelected(String path) {
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            // A linear scan that getView calls once per grid cell, so each cell costs one pass
            // over the selection.
            if (path.equals(Bimp.tempSelectBitmap.get(i).getImagePath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 上传页的图片网格把 Bimp.max 逐个加到已选数量，max 不能比已选数量大。
     */
    private static void fixMax() {
        // For example, with max 5 and a selection that drops to 3, max becomes 3. If max is
        // already no larger than the size, it stays as it is.
        if (Bimp.max > Bimp.tempSelectBitmap.size()) {
            Bimp.max = Bimp.tempSelectBitmap.size();
        }
    }

    private void updateButtons() {
        int size = Bimp.tempSelectBitmap.size();
        // For example, 2 picked images with a limit of 9 show "(2/9)" after the label.
        okBtn.setText(getString(R.string.unfinished) + "(" + size + "/" + PublicWay.num + ")");
        previewBtn.setEnabled(size > 0);
    }

    /**
     * 放弃本次的选择，恢复到打开相册前的状态。
     */
    private void cancel() {
        Bimp.tempSelectBitmap.clear();
        // Brings back the selection confirmed last time, which drops any picks and deletions made
        // since then.
        Bimp.tempSelectBitmap.addAll(Bimp.tempSelectBitmap_cache);
        // The restored list can be shorter than Bimp.max, so it is clamped here too.
        fixMax();
        finishAll();
    }

    /**
     * 关闭所有打开的图片选择页面。
     */
    private void finishAll() {
        // This activity is in the list as well, so it finishes too. The list is then cleared so it
        // keeps no finished activities.
        for (Activity activity : PublicWay.activityList) {
            activity.finish();
        }
        PublicWay.activityList.clear();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 按相册目录读出手机里的图片，新图片在前。
     */
    public static List<ImageBucket> getImageBuckets(Context context) {
        // LinkedHashMap keeps folders in the order their first image is seen. With the
        // newest-first sort, the folder holding the newest image comes first.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String name = cursor.getString(1);
                // Rows without a file path are skipped. A null folder name is still used as a key,
                // so such images are grouped together.
                if (path == null) {
                    continue;
                }
                ImageBucket bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(name, bucket);
                }
                ImageItem item = new ImageItem();
                item.setImagePath(path);
                bucket.imageList.add(item);
                bucket.count++;
            }
            cursor.close();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private class AlbumGridAdapter extends BaseAdapter {

        public int getCount() {
            return dataList.size();
        }

        public Object getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.plugin_camera_select_imageview, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
            ImageView choosedIv = (ImageView) convertView.findViewById(R.id.choosedbt);
            String path = dataList.get(position).getImagePath();
            ImageLoader.getInstance().displayImage("file://" + path, imageView);
            // The selection mark is recomputed on every bind, so recycled cells never show a mark
            // from an earlier item.
            choosedIv.setVisibility(indexOfSelected(path) >= 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
