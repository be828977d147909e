/*
 * Shows the logged-in user's name and mobile number, read from shared preferences under "name" and
 * "mobile", and opens screens for changing them or the password. onResume reloads and redisplays
 * the values so changes made on those screens appear on return. On first start, onCreate and
 * onResume both load and display them.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;

/**
 * 个人信息界面
 *
 */
public class PersonalInfoActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "PersonalInfoActivity";
	private Context mContext = this;
	private TextView mNameT;
	private TextView mPhoneT;
	private String mobile;
	private String mName;
	/**
	 * Parsed from the stored "userId" string and passed on to the password screen.
	 */
	private long mUserID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		
		initData();
		initUI();
		dealWithEvent();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// All three values come from the same shared preferences source, so the keys must match
		// those used at login.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
		mName = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "name");
		mobile = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "mobile");
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.personal_info);
		mNameT = (TextView)findViewById(R.id.name);
		findViewById(R.id.user_layout).setOnClickListener(this);
		mPhoneT = (TextView)findViewById(R.id.phone_number);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.password_layout).setOnClickListener(this);
	}
	
	/**
	 * 显示姓名和手机号
	 */
	private void dealWithEvent() {
		// initUI must run before this, since it assigns the two TextViews.
		mNameT.setText(mName);
		mPhoneT.setText(mobile);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.user_layout:
			// The name and phone rows both open ModificationNameOrMobileActivity with no extras,
			// so the Intent does not say which row was tapped.
			Intent name = new Intent();   
			name.setClass(this, ModificationNameOrMobileActivity.class);
			startActivity(name);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.phone_layout:
			Intent phone = new Intent();   
			phone.setClass(this, ModificationNameOrMobileActivity.class);
			startActivity(phone);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.password_layout:
			Intent pwd = new Intent();   
			pwd.setClass(this, ModificationCodeActivity.class);
			// The numeric ID is turned back into a string under the "userId" key.
			pwd.putExtra("userId", ""+mUserID);
			startActivity(pwd);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rereads preferences on every return so edits saved elsewhere replace the shown name and
		// phone.
		initData();
		dealWithEvent();
	}
}
