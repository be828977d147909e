/*
 * Binds each already-sent notice or task to an item_already_task row with its title and add time.
 * List handling and row recycling come from ListItemAdapter.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.AlreadyTaskInfo;

/**
 * 已发送的公告或任务列表
 */
public class AlreadyTaskAdapter extends ListItemAdapter<AlreadyTaskInfo> {

	public AlreadyTaskAdapter(Context context, List<AlreadyTaskInfo> data) {
		super(context, data, R.layout.item_already_task);
	}

	@Override
	protected void bindView(View view, AlreadyTaskInfo info, int position) {
		setText(view, R.id.title, info.title);
		setText(view, R.id.time, info.addTime);
	}
}
