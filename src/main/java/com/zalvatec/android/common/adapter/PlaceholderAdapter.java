/*
 * Fills a list with one row that shows an icon and a message, such as an empty or error state. The
 * icon, text and click listener live in mutable fields that getView reads, so a caller changes
 * them with the setters and the row picks them up on its next bind. The listener passed at
 * construction, or a do-nothing one in its place, is kept apart so
 * restoreOnPlaceholderClickListener can put it back after the current listener was replaced.
 */
package com.zalvatec.android.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatec.android.R;

public class PlaceholderAdapter extends BaseAdapter {

    private Context context;
    private int placeholderRes = 0;
    private String placeholderText = "";
    private OnPlaceholderClickListener onPlaceholderClickListener;
    /**
     * Listener in effect when the constructor finished; only restoreOnPlaceholderClickListener
     * reads it.
     */
    private OnPlaceholderClickListener constructedClickListener;

    public PlaceholderAdapter(Context context, int placeholderRes, String placeholderText, OnPlaceholderClickListener onNoDataClickListener) {
        super();
        this.context = context;
        setPlaceholderRes(placeholderRes);
        setPlaceholderText(placeholderText);
        setOnPlaceholderClickListener(onNoDataClickListener);
        if (onNoDataClickListener == null) {
            setOnPlaceholderClickListener(new OnPlaceholderClickListener() {

                @Override
                public void onClick(View v) {
                    // nothing to do
                }
            });
        }
        // Runs after the null check, so this holds either the given listener or the empty
        // replacement, never null.
        constructedClickListener = onPlaceholderClickListener;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, so with one row the item is always 0.
        return position;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.view_placeholder, null);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.placeholder_iv);
            holder.msgTv = (TextView) convertView.findViewById(R.id.placeholder_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iconIv.setImageResource(placeholderRes);
        holder.msgTv.setText(placeholderText);

        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set through the setter takes effect at once; if it was set to null, taps are
        // ignored.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onPlaceholderClickListener != null) {
                    onPlaceholderClickListener.onClick(v);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView iconIv;
        TextView msgTv;
    }

    public interface OnPlaceholderClickListener {
        void onClick(View v);
    }

    public OnPlaceholderClickListener getOnPlaceholderClickListener() {
        return onPlaceholderClickListener;
    }

    public void setOnPlaceholderClickListener(OnPlaceholderClickListener onPlaceholderClickListener) {
        this.onPlaceholderClickListener = onPlaceholderClickListener;
    }

    /**
     * Puts back the listener given to the constructor, such as a retry after an empty state set
     * the listener to null.
     */
    public void restoreOnPlaceholderClickListener() {
        setOnPlaceholderClickListener(constructedClickListener);
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    /**
     * Only stores the value; the row shows it once the list next asks for the view.
     */
    public void setPlaceholderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    public void setPlaceholderText(String placeholderText) {
        this.placeholderText = placeholderText;
    }
}
