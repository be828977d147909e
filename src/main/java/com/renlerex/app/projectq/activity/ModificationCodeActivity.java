/*
 * Lets the signed-in user change their password. A confirm tap checks connectivity, validates the
 * three fields, then sends the old and new password from a worker thread. The worker hands the
 * server's JSON reply to a Handler, rebuilt on each confirm, which maps its Tag to a toast and on
 * success stores the new password and closes the screen. The user id arrives as a string extra
 * named "userId".
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ModificationCodeActivity extends Activity implements
		View.OnClickListener {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mNewPassword_;
	private long mUserID;
	private Context mContext = this;
	private BufferDialog dialog;
	private Handler handler;
	private Thread thread;
	private static final String TAG = "ModificationCodeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_code);
		initData();
		initUI();
	}

	private void initData() {
		String userID = getIntent().getStringExtra("userId");
		// The extra must be a decimal int string; a missing extra or other text makes parseInt
		// throw during onCreate.
		mUserID = Integer.parseInt(userID);
	}

	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.modification_code);
		mOldPassword = (EditText) findViewById(R.id.old_code);
		mNewPassword = (EditText) findViewById(R.id.new_code);
		mNewPassword_ = (EditText) findViewById(R.id.new_code_);
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		case R.id.confirm:
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
					mContext);
			if (net) {
				dealWithConfirm();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			break;
		}
	}

	private void dealWithConfirm() {
		// The handler is rebuilt on every tap, before validation, so it is assigned before any
		// worker thread reads it in run().
		handlerMessage();
		// Checks run in order and stop at the first failure: old password empty, either new field
		// empty, then the two new fields differing. For example, "abc1" and "abc2" give the
		// mismatch toast and send nothing.
		if (mOldPassword == null || mOldPassword.getText() == null
				|| mOldPassword.getText().toString().equals("")) {
			CommonAPI.getInstance(mContext).showToast(mContext, "请填写原始密码");
		} else {

			if (mNewPassword == null
					|| mNewPassword.getText().toString().equals("")
					|| mNewPassword_ == null
					|| mNewPassword_.getText().toString().equals("")) {

				CommonAPI.getInstance(mContext).showToast(mContext, "请输入新密码");

			} else {

				if (mNewPassword.getText().toString()
						.equals(mNewPassword_.getText().toString())) {

					String oldPas = mOldPassword.getText().toString();
					String newPas = mNewPassword.getText().toString();

					// Connectivity is checked a second time here, after onClick already checked
					// it.
					if (CommonAPI.getInstance(mContext).isNetworkAvailable(
							mContext)) {
						// A new dialog is made for each submit; the handler closes whichever one
						// this field points to when the reply arrives.
						dialog = new BufferDialog(mContext);
						dialog.onCreateProgressDialog("正在校验密码");
						dialog.showProgressDialog();
						thread = new Thread(
								new MyModificationCodeThread(oldPas, newPas));
						thread.start();

					} else {

						CommonAPI.getInstance(mContext).showToast(mContext,
								"请检查网络");

					}
				} else {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"两次新密码输入不相同");
				}
			}
		}
	}

	public class MyModificationCodeThread implements Runnable {

		/**
		 * The passwords are captured at submit time, so edits made while the request is in flight
		 * don't change what is sent.
		 */
		private String oldPas;
		private String newPas;

		public MyModificationCodeThread(String old, String newP) {
			oldPas = old;
			newPas = newP;
		}

		@Override
		public void run() {
			// Blocking post of three named parameters with the "UpdatePassWord" action; the reply
			// string is forwarded unchanged under "msg".
			String backResult = NetworkManage.getInstance().postData3Params(
					"UserID", "" + mUserID, "Password", oldPas, "NewPassword",
					newPas, "UpdatePassWord");

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backResult);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	private void handlerMessage() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				String result = msg.getData().getString("msg");
				// The dialog closes first, so every outcome, including an unparsable reply,
				// dismisses it.
				dialog.closeProgressDialog();
				// Tag [ 1修改成功 -1修改失败 -2 找不到user表 , -3原始密码错误]
				try {
					JSONObject json = new JSONObject(result);
					int tag = json.getInt("Tag");
					// Only Tag 1 leaves the screen; every other value, including unlisted ones,
					// just shows a toast so the user can retry.
					if (tag == 1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"密码修改成功");
						// 成功后在记住密码时将新密码保存本地
						CommonAPI.getInstance(mContext).savePasswordIfRemembered(mContext, mNewPassword.getText().toString());
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"密码修改失败");
					} else if (tag == -2) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"请检查用户信息");
					} else if (tag == -3) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"原始密码校验错误");
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"密码修改失败，请检查用户信息");
					}
				} catch (JSONException e) {
					// A reply that is not JSON or has no Tag ends here with a toast, and the
					// screen stays open.
					CommonAPI.getInstance(mContext).showToast(mContext,
							"请使用密码登陆");
				}
			};
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the last started request if it is still running when the screen goes away.
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		}
	}
}
