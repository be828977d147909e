/*
 * Shows task replies from an array wrapped by Arrays.asList, a fixed-size list backed by that
 * array. Each row shows the replier's name and phone joined by two spaces, the time, and the reply
 * text.
 */
package com.renlerex.app.projectq.adapter;

import java.util.Arrays;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.MsgReplyEntityInfo;

/**
 * 任务回复列表：回复人、电话、时间和内容
 */
public class TaskReplyAdapter extends ListItemAdapter<MsgReplyEntityInfo> {

	public TaskReplyAdapter(Context context, MsgReplyEntityInfo[] data) {
		super(context, Arrays.asList(data), R.layout.item_task_reply);
	}

	@Override
	protected void bindView(View view, MsgReplyEntityInfo info, int position) {
		setText(view, R.id.name, info.userName + "  " + info.mobile);
		setText(view, R.id.time, info.checkTime);
		setText(view, R.id.comment, info.replyComment);
	}
}
