/*
 * List adapter over the phone's image folders, loaded once in the constructor through
 * AlbumActivity.getImageBuckets. Each row shows a folder's first image as its cover, plus the
 * folder name and image count. Tapping a row opens AlbumActivity with that folder name in
 * "folderName", and the album then shows only that folder. The list is not reloaded, so images
 * added later appear only in a new adapter.
 */
package com.zalvatec.android.modules.forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvatec.android.R;
import com.zalvatec.android.modules.forum.photo.AlbumActivity;
import com.zalvatec.android.modules.forum.utils.ImageBucket;

import java.util.List;

/**
 * 相册目录列表：每个目录显示第一张图片、目录名和图片数，点击后在相册里只显示这个目录的图片。
 */
public class FolderAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageBucket> buckets;

    public FolderAdapter(Context context) {
        mContext = context;
        // Runs the MediaStore query once, on the constructing thread, and keeps the result as a
        // snapshot.
        buckets = AlbumActivity.getImageBuckets(context);
    }

    public int getCount() {
        return buckets.size();
    }

    public Object getItem(int position) {
        return buckets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the ListView has no recycled view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_folder, parent, false);
        }
        final ImageBucket bucket = buckets.get(position);
        ImageView coverIv = (ImageView) convertView.findViewById(R.id.file_image);
        TextView nameTv = (TextView) convertView.findViewById(R.id.name);
        TextView numTv = (TextView) convertView.findViewById(R.id.filenum);
        ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).getImagePath(), coverIv);
        nameTv.setText(bucket.bucketName);
        numTv.setText(String.valueOf(bucket.count));
        // The listener is set again on every bind, so a recycled row opens the folder it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AlbumActivity.class);
                // Folders are matched by display name, so all folders sharing a name appear
                // together in the album.
                intent.putExtra("folderName", bucket.bucketName);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
