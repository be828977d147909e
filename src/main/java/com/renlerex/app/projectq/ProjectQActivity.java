/*
 * Serves as the launch screen: it shows the version, then either auto-signs in with stored
 * credentials or offers register and login buttons. Auto sign-in happens only when the "jump"
 * preference is true and the network is on and usable. It posts the stored name and password on a
 * worker thread, waits two more seconds, and hands the reply to a main-thread handler. On success
 * the handler stores the account and opens MainActivity. On failure it shows the buttons again so
 * the user can continue by hand.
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ProjectQActivity extends Activity implements View.OnClickListener {
	
	private String TAG = "ProjectQActivity";
	private Context context = this;
	private Intent intent;
	private Button but_reg;
	private Button but_log;
	private String version;
	private Thread thread;
	private Handler handler;
	private BufferDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_project_q);
		// Sets the entry animation for this screen when it is opened from another one.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		// For example, version code 3 gives "Ver 3.0".
		version = "Ver "+CommonAPI.getInstance(context).getVersionCode(context)+".0";
		but_reg = (Button)findViewById(R.id.pro_register);
		but_log = (Button)findViewById(R.id.pro_login);
		TextView ver = (TextView) findViewById(R.id.pro_version);
		ver.setText(version);
		boolean isJump = CommonAPI.getInstance(context).getSharePreferenceContentBool(context, "jump");
		boolean flag = CommonAPI.getInstance(null).isOpenNetWork(context);
		if(flag){
			boolean network = CommonAPI.getInstance(null).isNetworkAvailable(context);
			if(network){
				// The buttons are hidden while auto sign-in runs. Each failure path calls showBut
				// to restore them.
				if(isJump){
					but_reg.setVisibility(View.INVISIBLE);
					but_log.setVisibility(View.INVISIBLE);
					String userName = CommonAPI.getInstance(context).getSharePreferenceContentStr(context, "userName");
					String password = CommonAPI.getInstance(context).getSharePreferenceContentStr(context, "password");
					startAutoLogin(userName,password);
				}else{
					but_reg.setOnClickListener(this);
					but_log.setOnClickListener(this);
				}
			}else{
				showBut();
				but_reg.setOnClickListener(this);
				but_log.setOnClickListener(this);
			}
		}else{
			CommonAPI.getInstance(null).showToast(context, "请打开网络");
			showBut();
		}
		// Listeners are attached here on every path, including when the network is off, so the
		// buttons always respond.
		but_reg.setOnClickListener(this);
		but_log.setOnClickListener(this);
	}

	private void startAutoLogin(final String userName, final String password) {
		// This repeats the availability check, so a network that drops between the two checks
		// still ends in a toast rather than a request.
		boolean network = CommonAPI.getInstance(null).isNetworkAvailable(context);
		if(network){
			thread = new Thread(new MyAutoLoginThread(userName, password));
			handler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bundle bundle = msg.getData();
					String result = bundle.getString("msg");
					CommonAPI.printLog(TAG, "result = "+result);
					try {
						JSONObject object = new JSONObject(result);
						int tag = object.getInt("Tag");
						if(tag == 1){
							JSONObject object2 = object.getJSONObject("Result");
							long userID = object2.getLong("UserID");
							String name = object2.getString("Name");
							String userName = object2.getString("UserName");
							String mobile = object2.getString("Mobile");
							CommonAPI.getInstance(context).setSharePreferenceContent(context, "userName", userName);
							// The stored password is written back unchanged. "jump" is left as it
							// was, so the next launch auto-signs in again.
							CommonAPI.getInstance(context).setSharePreferenceContent(context, "password", password);
							CommonAPI.getInstance(context).setSharePreferenceContent(context, "userId", userID+"");
							CommonAPI.getInstance(context).setSharePreferenceContent(context, "name", name);
							CommonAPI.getInstance(context).setSharePreferenceContent(context, "mobile", mobile);
							jumpMain(userID,name);
						}else if(tag == -1){
							showBut();
							CommonAPI.getInstance(context).showToast(context, "用户名不存在或已被禁止使用");
						}else if(tag == -2){
							showBut();
							CommonAPI.getInstance(context).showToast(context, "请输入正确密码");
						}else if(tag == -3){
							showBut();
							CommonAPI.getInstance(context).showToast(context, "登录失败");
						}else{
							showBut();
							CommonAPI.getInstance(context).showToast(context, "登录失败");
						}
					} catch (JSONException e) {
						showBut();
						CommonAPI.getInstance(context).showToast(context, "请重新登录");
					}
				}

				// Builds the same MainActivity intent as LoginActivity and finishes the outer
				// activity, not the handler.
				private void jumpMain(long userID ,String name) {
					intent = new Intent();
					intent.setClass(context, MainActivity.class);
					intent.putExtra("userId", userID+"");
					intent.putExtra("name", name);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			};
			thread.start();
		}else{
			CommonAPI.getInstance(null).showToast(context, "请检查网络");
		}
	}
	/**
	 * Restores both buttons after they were hidden for auto sign-in.
	 */
	protected void showBut() {
		but_reg.setVisibility(View.VISIBLE);
		but_log.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pro_register:
			intent = new Intent();
			intent.setClass(context, RegisterActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.pro_login:
			intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An interrupt during the sleep in MyAutoLoginThread is caught, so the worker still posts
		// its message.
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
		}
	}

	/**
	 * Runs on the worker thread. It depends on the handler field having been set before start().
	 */
	public class MyAutoLoginThread implements Runnable{
		private String uN;
		private String pw;
		public MyAutoLoginThread(String userName, String password) {
			this.uN = userName;
			this.pw = password;
		}

		@Override
		public void run() {
			NetworkManage manage = NetworkManage.getInstance();
			String back = manage.postUserLoginData(uN, pw, "UserLogin");
			try {
				// The pause comes after the reply arrives. The launch screen therefore stays up
				// for the request time plus about two seconds.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			message.setData(bundle);
			handler.sendMessage(message);
		}
		
	}
}
