/*
 * Runs the account registration screen: the submit button checks five text fields in a fixed order
 * and stops at the first failure with a toast. If every check passes and the network is up, a
 * worker thread posts the details to the server and hands the reply string to a handler made on
 * the UI thread. The handler parses the JSON reply. On success it stores the profile in shared
 * preferences and opens the main screen; otherwise it shows a toast that depends on the reply's
 * tag.
 */
package com.renlerex.app.projectq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.RegularityVerify;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is an anonymous inner class of the activity, which the lint check for this
 * annotation would otherwise flag.
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends Activity implements View.OnClickListener,
		ConstantFlag {
	private static final String TAG = "RegisterActivity";
	private Context context = this;
	private ImageView mImageInstructions, mImageDelete;
	private Intent intent;
	private EditText mUserName, mName, mPhoneNumber, mPassword,
			mRepeatPassword;
	/**
	 * Assigned in uploadRegisterInfo just before the worker starts, and read by
	 * MyRegisterThread.run when it sends its result.
	 */
	private Handler handler;
	/**
	 * Kept so that onDestroy can interrupt a registration request that is still running.
	 */
	private Thread thread;
	/**
	 * Created on each submit and shown before validation. Every rejection path, each network
	 * failure, and the handler's reply all close it.
	 */
	private BufferDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initUI();
	}

	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(getResources().getString(R.string.register));
		mUserName = (EditText) findViewById(R.id.register_user_name);
		mName = (EditText) findViewById(R.id.register_name);
		mPhoneNumber = (EditText) findViewById(R.id.register_phone_number);
		mPassword = (EditText) findViewById(R.id.register_password);
		mRepeatPassword = (EditText) findViewById(R.id.register_repeat_password);
		findViewById(R.id.register_submit).setOnClickListener(this);

		mImageInstructions = (ImageView) findViewById(R.id.image_instructions);
		mImageDelete = (ImageView) findViewById(R.id.image_delete);

		mImageDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back opens ProjectQActivity explicitly and finishes this screen.
		case R.id.pro_back:
			intent = new Intent();
			intent.setClass(context, ProjectQActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.image_delete:
			mImageInstructions.setVisibility(View.GONE);
			mImageDelete.setVisibility(View.GONE);
			break;
		case R.id.register_submit:
			registerEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * The user id is stored as decimal text, so 42 becomes "42". Finishing after starting
	 * MainActivity keeps this screen off the back stack.
	 */
	private void finishRegister(String userName, String phoneNumber, long userId, String name, String password) {
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "userName", userName);
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "mobile", phoneNumber);
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "userId", userId+"");
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "name", name);
		// Whether the password is written at all is left to CommonAPI.savePasswordIfRemembered.
		CommonAPI.getInstance(context).savePasswordIfRemembered(context, password);
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void registerEvent() {
		dialog = new BufferDialog(context);
		dialog.onCreateProgressDialog(getString(R.string.data_unloading));
		dialog.showProgressDialog();
		// The length bounds apply to the trimmed text, so "  abc1234 " counts as 7 characters and
		// passes.
		if (mUserName == null || mUserName.getText() == null
				|| mUserName.getText().toString().trim().equals("")
				|| mUserName.getText().toString().trim().length() < 7
				|| mUserName.getText().toString().trim().length() > 20) {
			dialog.closeProgressDialog();
			CommonAPI.getInstance(context).showToast(context, "请输入7-20位由字母数字组成的用户名");
			return;
		} else {
			if (mName == null || mName.getText() == null
					|| mName.getText().toString().trim().equals("")) {
				dialog.closeProgressDialog();
				CommonAPI.getInstance(context).showToast(context, "请输入姓名");
				return;
			} else {
				// Only the trimmed length is checked here; the digit pattern is tested later.
				if (mPhoneNumber == null || mPhoneNumber.getText() == null
						|| mPhoneNumber.getText().toString().trim().equals("")
						|| mPhoneNumber.getText().toString().trim().length() != 11) {
					dialog.closeProgressDialog();
					CommonAPI.getInstance(context).showToast(context,
							"请输入您的手机号码");
					return;
				} else {
					// The password is not trimmed, so spaces count towards the 6-character
					// minimum.
					if (mPassword== null ||mPassword.getText() == null
							|| mPassword.getText().toString().equals("")
							|| mPassword.getText().toString().length() < 6) {
						dialog.closeProgressDialog();
						CommonAPI.getInstance(context).showToast(context, "请输入不少于6位的密码");
						return;
					} else {
						// The repeat must match the untrimmed password exactly.
						if (mRepeatPassword != null
								&& mRepeatPassword.getText() != null && mRepeatPassword.getText().toString().equals(mPassword.getText().toString())) {
							String userName = mUserName.getText().toString().trim();
							String name = mName.getText().toString().trim();
							String phoneNumber = mPhoneNumber.getText().toString().trim();
							String password = mPassword.getText().toString();
							// The pattern needs a leading letter followed by 5 to 20 word
							// characters, which may include underscores. "a1234567" passes and
							// "1abcdefg" fails; together with the earlier check, the usable length
							// is 7 to 20.
							RegularityVerify user = new RegularityVerify(userName, "^([a-z]|[A-Z])\\w{5,20}$");
							boolean judUserName = user.verify();
							// The pattern requires exactly 11 digits with 1 first and 3 to 9
							// second: 13912345678 matches and 12912345678 does not.
							RegularityVerify phone = new RegularityVerify(phoneNumber, "^1[3-9][0-9]\\d{8}$");
							boolean judPho = phone.verify();
							if (judUserName) {
								if (judPho) {
									// The progress dialog stays open; the handler closes it when
									// the reply arrives.
									uploadRegisterInfo(userName, name, phoneNumber, password);
								} else {
									dialog.closeProgressDialog();
									CommonAPI.getInstance(context).showToast(context, "请输入正确电话号码");
									return;
								}
							} else {
								dialog.closeProgressDialog();
								CommonAPI.getInstance(context).showToast(context, "用户名请输入以字母开始的用户名");
								return;
							}

						} else {
							dialog.closeProgressDialog();
							CommonAPI.getInstance(context).showToast(context, "两次密码不一致");
							return;
						}
					}
				}
			}
		}
	}

	public void uploadRegisterInfo(String userName, String name, String phoneNumber, String password) {
		// Two separate checks give two different toasts.
		boolean openNetWork = CommonAPI.getInstance(null).isOpenNetWork(
				context);
		if (openNetWork) {
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
					context);
			if (net) {
				// the handler must exist before the worker thread posts its result
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// The handler belongs to the UI thread that created it, so it can close
						// the dialog and read views. The reply is stored under the key "msg" set
						// by MyRegisterThread.
						Bundle bundle = msg.getData();
						dialog.closeProgressDialog();
						String result = bundle.getString("msg");
						jsonData(result);
					}

				};
				// A new thread is started on each successful submit.
				thread = new Thread(new MyRegisterThread(userName, name, phoneNumber, password));
				thread.start();
			} else {
				dialog.closeProgressDialog();
				CommonAPI.getInstance(context).showToast(context, "请检查网络");
			}

		} else {
			dialog.closeProgressDialog();
			CommonAPI.getInstance(context).showToast(context, "请打开网络");
		}
	}

	/**
	 * The "Tag" value selects the outcome. Tag 1 reads "Result" as the new user id; tags -1, -2
	 * and -3 each give their own toast, and any other value gives a generic one. A JSONException
	 * from parsing or a missing key is only printed, and no toast is shown.
	 */
	public void jsonData(String values) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(values);
			int tag = jsonObject.getInt("Tag");
			CommonAPI.printLog(TAG, tag + "");
			if (tag == 1) {//返回自己的ID
				long userID = jsonObject.getLong("Result");
				// These values are read again from the fields when the reply arrives, not taken
				// from the values sent to the server.
				String userName = mUserName.getText().toString().trim();
				String phoneNumber = mPhoneNumber.getText().toString().trim();
				String name = mName.getText().toString().trim();
				String password = mPassword.getText().toString();
				finishRegister(userName, phoneNumber, userID, name, password);
			} else if (tag == -1) {
				CommonAPI.getInstance(context).showToast(context, "本账号已存在于项目中");
			} else if (tag == -2) {
				CommonAPI.getInstance(context).showToast(context, "手机号码已被注册");
			} else if (tag == -3) {
				CommonAPI.getInstance(context)
						.showToast(context, "提交失败,请稍后再试");
			} else {
				CommonAPI.getInstance(context).showToast(context, "注册失败,请重新提交");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker is interrupted only if it is still alive.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}

	}

	/**
	 * Holds the validated values for the worker. Inside run, its field names hide the activity
	 * fields of the same names.
	 */
	public class MyRegisterThread implements Runnable {
		String mUserName, mName , mPhone, mPasswod;;

		public MyRegisterThread(String userName, String name, String phoneNumber, String password) {
			this.mUserName = userName;
			this.mName = name;
			this.mPhone = phoneNumber;
			this.mPasswod = password;
		}

		@Override
		public void run() {
			NetworkManage nm = NetworkManage.getInstance();
			// This request blocks, which is why it runs on the worker thread rather than the UI
			// thread.
			String backValue = nm.postUserRegisterData(mUserName, mName, mPhone, mPasswod, "UserRegister");
			CommonAPI.printLog(TAG, "backValue = " + backValue);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backValue);
			msg.setData(bundle);
			// Delivers the reply to the UI-thread handler set in uploadRegisterInfo.
			handler.sendMessage(msg);
		}

	}
}
