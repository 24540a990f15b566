/*
 * Binds a list of image URL strings to RecyclerView rows, each a CacheImageView inflated from
 * item_layout. On every bind it shows a default drawable, resolves relative URLs against the API
 * base path, loads the image with memory and disk caching, and sizes the view to the default
 * drawable's pixel dimensions. A click listener set before binding receives the row view and its
 * position.
 */
package com.zalvatec.android.modules.discover.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvatec.android.R;
import com.zalvatec.android.common.widget.CacheImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * mDatas is used as given and must be non-null, since getItemCount reads its size.
     */
    private List<String> mDatas;
    /**
     * 点击事件回调接口
     */
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    /**
     * 设置回调监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public GalleryAdapter(Context context, List<String> datats) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
    }

    /**
     * Replaces the list reference without notifying, so the caller must call a notify method
     * before the RecyclerView redraws.
     */
    public void setDatas(List<String> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The default image is set first so that a recycled row does not keep the previous row's
        // picture while the new one loads, since resetViewBeforeLoading is false.
        holder.mImg.setImageResource(R.drawable.zwt_388_710);
        initLogo(holder.mImg, mDatas.get(position));

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

        }
    }

    private void initLogo(CacheImageView image, String url) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Loading waits 1000 ms before starting and downsamples by powers of two.
        DisplayImageOptions options = builder.cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).delayBeforeLoading(1000)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.zwt_388_710).displayer(new SimpleBitmapDisplayer())
                .build();

        // A null url loads an empty string. A url not starting with http gets the API base path
        // put in front, so /img/a.png becomes the base path followed by /img/a.png.
        String logoUrl = "";
        if (url != null) {
            logoUrl = url;
            if (!logoUrl.startsWith("http")) {
                logoUrl = "http://api.host.example/78_api" + logoUrl;
            }
        }
        image.load(logoUrl, options, null);
        setImageSize(image);
    }

    private void setImageSize (View view) {
        // Width and height come from the decoded default drawable, so every image view gets the
        // same fixed pixel size whatever picture is loaded.
        Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.zwt_388_710);
        int height = mBitmap.getHeight();
        int width = mBitmap.getWidth();
        ViewGroup.LayoutParams linearParams = view.getLayoutParams();
        linearParams.height = height;
        linearParams.width = width;
        view.setLayoutParams(linearParams);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The holder's image field is filled here rather than in the ViewHolder constructor.
        viewHolder.mImg = (CacheImageView) view.findViewById(R.id.id_index_gallery_item_image);
        return viewHolder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CacheImageView mImg;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    public interface OnItemClickListener {
            void onItemClick(View view, int position);
    }
}
