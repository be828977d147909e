/*
 * Binds project members to item_member rows: the name goes into member_name and the post name into
 * member_station. MemberInviteAdapter fills the same member_station field with a mobile number.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.MemberOverviewInfo;

/**
 * 项目成员列表：姓名和职务
 */
public class MembersAdapter extends ListItemAdapter<MemberOverviewInfo> {

	public MembersAdapter(Context context, List<MemberOverviewInfo> data) {
		super(context, data, R.layout.item_member);
	}

	@Override
	protected void bindView(View view, MemberOverviewInfo info, int position) {
		setText(view, R.id.member_name, info.mUserName);
		setText(view, R.id.member_station, info.mPostName);
	}
}
