/*
 * Shows a single clickable image as the whole content of a list, for use when there is nothing
 * else to show. The adapter always reports one row whose item is the image resource id. Each
 * getView call binds that id and routes taps on the row to the listener given to the constructor,
 * or to a do-nothing listener when none was given.
 */
package com.zalvatec.android.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvatec.android.R;

public class NoDataImageAdapter extends BaseAdapter {

    private Context context;
    private int noDataResInt = 0;
    private OnNoDataClickListener onNoDataClickListener;

    public NoDataImageAdapter(Context context, int noDataResInt, OnNoDataClickListener onNoDataClickListener) {
        super();
        this.context = context;
        this.noDataResInt = noDataResInt;
        this.onNoDataClickListener = onNoDataClickListener;
        // A null listener is swapped for an empty one, so every tap has a receiver.
        if (onNoDataClickListener == null) {
            this.onNoDataClickListener = new OnNoDataClickListener() {

                @Override
                public void onClick(View v) {
                    // nothing to do
                }
            };
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return noDataResInt;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated only when there is no recycled view; the holder stored as its tag saves the
            // lookups on later calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_nodata, null);
            holder.noDataIv = (ImageView) convertView.findViewById(R.id.view_nodata_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.noDataIv.setImageResource(noDataResInt);
        // Set on every call so a recycled view forwards taps to this adapter's listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNoDataClickListener != null) {
                    onNoDataClickListener.onClick(v);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView noDataIv;
    }

    public interface OnNoDataClickListener {
        void onClick(View v);
    }
}
