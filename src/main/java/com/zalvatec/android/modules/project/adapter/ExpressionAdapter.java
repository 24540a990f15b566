/*
 * Grid adapter that turns each item string into a drawable resource, looked up by name at runtime,
 * and shows it in a recycled row_expression view.
 */
package com.zalvatec.android.modules.project.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zalvatec.android.R;

import java.util.List;

/**
 * 表情格子，每项是表情图片名(tb_1.., delete_expression)
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		// getIdentifier returns 0 for a name with no matching drawable, and setImageResource(0)
		// leaves the cell empty instead of failing. Lookup by name costs more than a direct
		// reference, and it runs for every cell that is bound.
		int resId = getContext().getResources().getIdentifier(getItem(position), "drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}
}
