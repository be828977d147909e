/*
 * Binds inbox messages, turning the numeric message type and the reply flag into labels from two
 * string arrays supplied by the caller.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.MessageBoxInfo;

/**
 * 消息盒子列表：消息类型、标题、时间和是否已读
 */
public class MessageBoxAdapter extends ListItemAdapter<MessageBoxInfo> {
	private String[] mMsgType;
	private String[] mReadType;

	public MessageBoxAdapter(Context context, String[] msgType, String[] readType, List<MessageBoxInfo> data) {
		super(context, data, R.layout.item_message_box);
		mMsgType = msgType;
		mReadType = readType;
	}

	@Override
	protected void bindView(View view, MessageBoxInfo info, int position) {
		// messageType is one-based: type 1 shows msgType[0], so the array needs an entry for every
		// type value.
		setText(view, R.id.text, mMsgType[info.messageType - 1]);
		setText(view, R.id.title, info.title);
		setText(view, R.id.time, info.addTime);
		// false selects readType[0] and true selects readType[1].
		setText(view, R.id.unread, mReadType[info.replyType ? 1 : 0]);
	}
}
