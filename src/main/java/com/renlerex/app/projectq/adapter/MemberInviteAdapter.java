/*
 * Shows each found user's name and mobile number in the member row layout. The mobile goes into
 * the member_station field, which MembersAdapter uses for the post name.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.MemberMainInfo;

/**
 * 搜索到的用户：姓名和手机号
 */
public class MemberInviteAdapter extends ListItemAdapter<MemberMainInfo> {

	public MemberInviteAdapter(Context context, List<MemberMainInfo> data) {
		super(context, data, R.layout.item_member);
	}

	@Override
	protected void bindView(View view, MemberMainInfo info, int position) {
		setText(view, R.id.member_name, info.name);
		setText(view, R.id.member_station, info.mobile);
	}
}
