package com.renlerex.app.projectq.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlerex.app.projectq.LoginActivity;
import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.activity.PersonalInfoActivity;
import com.renlerex.app.projectq.common.CommonAPI;

/**
 * 个人中心：显示姓名，进入个人信息，退出登录
 */
public class PersonalCenterFragment extends Fragment implements OnClickListener {
	private Context mContext;
	private TextView mUserName;

	public PersonalCenterFragment(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_personalcenter, null);
		((TextView) layout.findViewById(R.id.tab_fragment_title)).setText(R.string.personal_center);
		mUserName = (TextView) layout.findViewById(R.id.user_name);
		layout.findViewById(R.id.user_info).setOnClickListener(this);
		layout.findViewById(R.id.exit_register).setOnClickListener(this);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		mUserName.setText(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "name"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info:
			startActivity(new Intent(mContext, PersonalInfoActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.exit_register:
			CommonAPI.getInstance(mContext).setSharePreferenceContent(mContext, "jump", false);
			startActivity(new Intent(mContext, LoginActivity.class));
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		default:
			break;
		}
	}
}
