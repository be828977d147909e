/*
 * Drives the sign-in screen: it checks the typed user name and password, posts them to the server
 * on a worker thread, and handles the JSON reply on the main thread. A successful reply stores the
 * account details in shared preferences and opens MainActivity. The other buttons lead to
 * registration, back to ProjectQActivity, or hide the instruction image. The "jump" flag saved
 * here is what ProjectQActivity reads at launch to decide whether to sign in automatically.
 */
package com.renlerex.app.projectq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "LoginActivity";
	/**
	 * The activity itself serves as the Context for preferences, toasts and intents.
	 */
	private Context context = this;
	private Intent intent;
	private EditText mUserName;
	private EditText mPassword;
	private CheckBox mCheck;
	/**
	 * The thread and handler are created together in startThread; MyLoginThread reads the handler
	 * field when it finishes.
	 */
	private Thread thread;
	private Handler handler;
	private TextView mImmediateRegister;
	private ImageView mImageInstructions;
	private ImageView mImageDelete;
	private BufferDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}
	
	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		mUserName = (EditText) findViewById(R.id.login_user_name);
		// Prefills the name saved by the last successful login, so a returning user only types the
		// password.
		String str = CommonAPI.getInstance(context).getSharePreferenceContentStr(context, "userName");
		mUserName.setText(str);
		mPassword = (EditText) findViewById(R.id.login_password);
		mCheck = (CheckBox) findViewById(R.id.login_remember_me);
		mImmediateRegister = (TextView) findViewById(R.id.login_register_submit);
		// setFlags replaces every paint flag, which clears anti-aliasing, so the next line turns
		// it back on.
		mImmediateRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mImmediateRegister.getPaint().setAntiAlias(true);
		mImmediateRegister.setOnClickListener(this);
		findViewById(R.id.login_submit).setOnClickListener(this);
		mImageInstructions = (ImageView) findViewById(R.id.image_instructions);
		mImageDelete = (ImageView) findViewById(R.id.image_delete);
		mImageDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_submit:
			loginEvent();
			break;
		case R.id.login_register_submit:
			intent = new Intent();
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			// The screen finishes after starting the next one, so Back does not return to it.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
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
		}
	}

	/**
	 * The progress dialog is shown before validation, so each rejecting branch must close it
	 * itself.
	 */
	private void loginEvent() {
		dialog = new BufferDialog(context);
		dialog.onCreateProgressDialog(getString(R.string.being_login));
		dialog.showProgressDialog();
		// The name is accepted when its trimmed length is at least 6 and its untrimmed length is
		// at most 20. For example, " abcde " (5 characters once trimmed) is rejected, "abcdef"
		// passes, and a 21-character name is rejected. Only length is checked, not which
		// characters are used.
		if(mUserName!=null&&mUserName.getText()!=null&&!mUserName.getText().toString().trim().equals("")
				&&mUserName.getText().toString().trim().length()>=6&&mUserName.getText().toString().length()<=20){
			if(mPassword!=null&&mPassword.getText()!=null&&!mPassword.getText().toString().equals("")){
				String userName = mUserName.getText().toString();
				String password = mPassword.getText().toString();
				startThread(userName, password);
			}else{
				dialog.closeProgressDialog();
				CommonAPI.getInstance(context).showToast(context, "请输入密码");
			}
		}else{
			dialog.closeProgressDialog();
			CommonAPI.getInstance(context).showToast(context, "请输入6-20数字字母组合用户名");
		}
	}
	private void startThread(final String userName, final String password) {
		// First checks that a network is switched on, then that it can actually be used; each
		// failure closes the dialog and shows its own toast.
		boolean flag = CommonAPI.getInstance(null).isOpenNetWork(context);
		if(flag){
			boolean network = CommonAPI.getInstance(null).isNetworkAvailable(context);
			if(network){
				thread = new Thread(new MyLoginThread(userName, password));
				// The handler is created on the main thread, so handleMessage runs there and can
				// touch views and start activities. It must be assigned before thread.start(),
				// because the worker reads this field.
				handler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle bundle = msg.getData();
						String result = bundle.getString("msg");
						dialog.closeProgressDialog();
						try {
							JSONObject object = new JSONObject(result);
							int tag = object.getInt("Tag");
							// Tag 1 means success, with the account under "Result"; -1, -2 and -3
							// are separate failure codes, and any other value falls back to the
							// generic failure toast.
							if(tag == 1){
								JSONObject object2 = object.getJSONObject("Result");
								long userID = object2.getLong("UserID");
								String name = object2.getString("Name");
								String userName = object2.getString("UserName");
								String mobile = object2.getString("Mobile");
								CommonAPI.getInstance(context).setSharePreferenceContent(context, "userName", userName);
								// 只在记住密码时保存密码，供自动登录使用
								CommonAPI.getInstance(context).setSharePreferenceContent(context, "password", mCheck.isChecked() ? password : null);
								CommonAPI.getInstance(context).setSharePreferenceContent(context, "userId", userID+"");
								CommonAPI.getInstance(context).setSharePreferenceContent(context, "name", name);
								CommonAPI.getInstance(context).setSharePreferenceContent(context, "mobile", mobile);
								// "jump" records the remember-me choice; ProjectQActivity signs in
								// automatically on the next launch only when it is true.
								boolean isCheck = mCheck.isChecked();
								if(isCheck){
									CommonAPI.getInstance(context).setSharePreferenceContent(context, "jump", true);
								}else{
									CommonAPI.getInstance(context).setSharePreferenceContent(context, "jump", false);
								}
								jumpMain(userID,name);
								
							}else if(tag == -1){
								CommonAPI.getInstance(context).showToast(context, "用户名不存在或已被禁止使用");
							}else if(tag == -2){
								CommonAPI.getInstance(context).showToast(context, "请输入正确密码");
							}else if(tag == -3){
								CommonAPI.getInstance(context).showToast(context, "登录失败");
							}else{
								CommonAPI.getInstance(context).showToast(context, "登录失败");
							}
						} catch (JSONException e) {
							// This runs when the reply is not a JSON object or lacks the Tag or
							// Result fields.
							CommonAPI.getInstance(context).showToast(context, "请重新登录");
						}
					}
				};
				thread.start();
			}else{
				dialog.closeProgressDialog();
				CommonAPI.getInstance(null).showToast(context, "请检查网络");
			}
		}else{
			dialog.closeProgressDialog();
			CommonAPI.getInstance(context).showToast(context, "请打开网络");
		}
	}
	/**
	 * The user ID is sent as a string extra, matching the "userId" preference format.
	 */
	private void jumpMain(long userID, String name) {
		intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.putExtra("userId", userID+"");
		intent.putExtra("name", name);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A worker still running is only interrupted; its network call is not waited for.
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
	}

	public class MyLoginThread implements Runnable{
		private String uN;
		private String pw;
		public MyLoginThread(String userName, String password) {
			this.uN = userName;
			this.pw = password;
		}

		@Override
		public void run() {
			NetworkManage manage = NetworkManage.getInstance();
			String back = manage.postUserLoginData(uN, pw, "UserLogin");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			message.setData(bundle);
			// The "msg" key must match the key handleMessage reads back.
			handler.sendMessage(message);
		}
		
	}
}
