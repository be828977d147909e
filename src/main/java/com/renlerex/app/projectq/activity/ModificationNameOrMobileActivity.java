/*
 * Edits the signed-in user's name and mobile number and saves them to the server. The current
 * values come from shared preferences and are shown only as hints, so an empty field keeps the
 * stored value. Saving reloads those values, validates the mobile number when one is typed, and
 * posts both fields from a worker thread. The reply reaches a Handler that, on success, writes the
 * submitted values back to preferences and closes the screen; mName and mobile carry those values
 * from submit to the handler.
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
import com.renlerex.app.projectq.common.RegularityVerify;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ModificationNameOrMobileActivity extends Activity implements View.OnClickListener {

	private Context mContext = this;
	private long mUserID ;
	/**
	 * Hold the stored values, overwritten with the typed ones just before submit; the handler
	 * saves them on success.
	 */
	private String mName ;
	private String mobile;
	private EditText nameEdit;
	private EditText mobileEdit;
	private BufferDialog dialog;
	private Handler handler;
	private Thread thread;
	private static final String TAG = "ModificationNameOrMobileActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_name_or_mobile);
		initData();
		initUI();
	}

	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.info_modification);
		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.save);
		more.setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.name_layout);
		// Set as hints, not text, so getText() stays empty until the user types.
		nameEdit.setHint(mName);
		mobileEdit = (EditText) findViewById(R.id.mobile_layout);
		mobileEdit.setHint(mobile); 
	}

	private void initData() {
		// Parses the stored "userId" as an int, so it must be present and numeric.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
		mName = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "name");
		mobile = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "mobile");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.more:
			dealWithInfo();
			break;
		}
	}
	
	private void dealWithInfo() {
		// Builds the handler before any thread can start, since run() sends through it.
		handlerMessage();
		// Resetting mName and mobile also discards values typed in an earlier save that the server
		// rejected.
		initData(); // 未修改的一项按已保存的信息提交
		// Eleven digits: a 1, then 3 to 9, then nine more digits. "13812345678" passes,
		// "12812345678" fails at the second digit, and a ten-digit number fails on length.
		String phoneVerify = "^1[3-9][0-9]\\d{8}$";
		String nameE = nameEdit.getText().toString().trim();
		String mobileE = mobileEdit.getText().toString().trim();
		CommonAPI.printLog(TAG, "nameE = " + nameE);
		CommonAPI.printLog(TAG, "mobileE = " + mobileE);
		// Input is trimmed, so a field holding only spaces counts as empty.
		if (nameE.equals("") && mobileE.equals("")) {
			CommonAPI.getInstance(mContext).showToast(mContext,"请填写需要修改的客户信息");
		}else{
			// The three branches are exclusive, so at most one request starts. With only a name
			// typed, the stored mobile is sent without checking, since only typed numbers are
			// validated.
			if(!nameE.equals("") && mobileE.equals("")){
				mName = nameE;
				startThread(mName, mobile);
			}
			if(nameE.equals("") && !mobileE.equals("")){
				RegularityVerify verify1 = new RegularityVerify(mobileE, phoneVerify);
				boolean ver = verify1.verify();
				if(ver){
					mobile = mobileE;
					startThread(mName, mobile);
				}else{
					CommonAPI.getInstance(mContext).showToast(mContext,"请填写正确手机号码");
				}
			}
			// With both fields typed, nothing is sent unless the mobile passes, so a valid name is
			// dropped along with a bad number.
			if(!nameE.equals("") && !mobileE.equals("")){
				RegularityVerify verify1 = new RegularityVerify(mobileE, phoneVerify);
				boolean ver = verify1.verify();
				if(ver){
					mobile = mobileE;
					mName = nameE;
					startThread(mName, mobile);
				}else{
					CommonAPI.getInstance(mContext).showToast(mContext,"请填写正确手机号码");
				}
			}
		}
	}
	
	public class MySubmitThread implements Runnable{
		
		private String subName;
		private String subMobile;
		
		public MySubmitThread (String n , String m){
			subName = n;
			subMobile = m;
		}

		@Override
		public void run() {
			// Posts the id, name and mobile with the "UpdateUserInfo" action and forwards the raw
			// reply under "msg".
			String back = NetworkManage.getInstance().postData3Params("UserID", ""+ mUserID, "Name", subName, "Mobile", subMobile, "UpdateUserInfo");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
		    msg.setData(bundle);
		    handler.sendMessage(msg);
		}
		
	}
	
	private void handlerMessage() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				// Closes the dialog made by startThread before reading the reply.
				dialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(result);
					int tag = json.getInt("Tag");
					// On Tag 1 the values in mName and mobile, the ones just submitted, become the
					// stored profile. Other tags leave preferences unchanged and the screen open.
					if (tag == 1) {
						CommonAPI.getInstance(mContext).showToast(mContext,"修改成功 ");
						CommonAPI.getInstance(mContext).setSharePreferenceContent(mContext,"name", mName);
						CommonAPI.getInstance(mContext).setSharePreferenceContent(mContext,"mobile", mobile);
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,"请重新保存信息");
					} else if (tag == -2) {
						CommonAPI.getInstance(mContext).showToast(mContext,"没有查到信息");
					} else if (tag == -3) {
						CommonAPI.getInstance(mContext).showToast(mContext,"手机以被注册");
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext,"信息保存失败");
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks Tag shows a toast and keeps the screen
					// open.
					CommonAPI.getInstance(mContext).showToast(mContext,"请使用密码登陆");
				}
			};
		};
	}
	
    private void startThread(String name ,String mobile){
    	// The dialog is created before the thread starts because the handler closes it when the
    	// reply arrives. With no network, nothing is sent and only a toast is shown.
    	boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在提交修改信息");
			dialog.showProgressDialog();
			thread = new Thread(new MySubmitThread(name, mobile));
			thread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext,"请检查网络");
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the most recent submit if it is still running when the activity is destroyed.
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		}
	}
}
