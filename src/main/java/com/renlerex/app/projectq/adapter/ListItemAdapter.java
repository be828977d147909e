/*
 * Base class for the list adapters. It keeps the context, the backing list and a row layout id,
 * and answers count, item and id from that list. getView inflates a row only when no recycled view
 * is offered, then hands the row to the subclass's bindView.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表适配器的公共部分：每项用 layoutId 布局显示，由子类填写内容
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;
	private int mLayoutId;

	public ListItemAdapter(Context context, List<T> data, int layoutId) {
		mContext = context;
		mData = data;
		mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows still hold an earlier item's content, so each bindView must set every
		// field on every call.
		if (convertView == null) {
			convertView = View.inflate(mContext, mLayoutId, null);
		}
		bindView(convertView, mData.get(position), position);
		return convertView;
	}

	protected abstract void bindView(View view, T item, int position);

	protected void setText(View view, int id, CharSequence text) {
		((TextView) view.findViewById(id)).setText(text);
	}
}
