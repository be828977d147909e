/*
 * A form that collects a contractor unit's name, responsible person, phone number and ID card
 * number, then submits them for the current project. Validation is nested, so only the first
 * failing field shows its toast. When all fields pass and a network is available, a progress
 * dialog is shown and a fresh Handler is created. A worker thread is then started to post the data
 * to DepartmentUnitAdd. The Handler closes the dialog and, on Tag 1, finishes the screen with a
 * back animation.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.RegularityVerify;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class IncreaseApplyContractorUnitActivity extends Activity implements OnClickListener {

	private static final String TAG = "IncreaseApplyContractorUnitActivity";
	
	private Context mContext = this;
	private Intent intent = null;
	private ProjectOverviewInfo overviewInfo;
	private long mUserID;
	private BufferDialog dialog;
	private Thread thread;
	private Handler handler;
	private EditText mUnitNameEdit;
	private EditText mResponsiblePersonEdit;
	private EditText mResponsiblePersonPhoneEdit;
	private EditText mIDCardNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_increase_apply_contractor_unit);
		
		// Data is loaded first; overviewInfo is not needed until the upload, which supplies
		// ProjectID from it.
		initializationData();
		initializationView();
	}
	
	/**
	 *       Method Note : 数据的初始化
	 */
	private void initializationData() {
		intent = getIntent();
		if (intent != null) {
			//获得项目详情对象ProjectOverviewInfo
			overviewInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
		}
		//获得用户ID
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
	}
	
	/**
	 *       Method Note : 初始化控件
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.add_apply_contractor_unit);
		mUnitNameEdit = (EditText) findViewById(R.id.edit_1);
		mResponsiblePersonEdit = (EditText) findViewById(R.id.edit_2);
		mResponsiblePersonPhoneEdit = (EditText) findViewById(R.id.edit_3);
		mIDCardNo = (EditText) findViewById(R.id.edit_4);
		findViewById(R.id.submit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.submit:
			//提交相应的数据到服务器
			submitApplyContractorUnitInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 *       Method Note : 上传申包人单位信息
	 */
	@SuppressLint("DefaultLocale")
	private void submitApplyContractorUnitInfo() {
		// Each check needs non-empty trimmed text, and the else branches are ordered so the
		// outermost failing field decides the toast.
		if (mUnitNameEdit != null && mUnitNameEdit.getText() != null && !mUnitNameEdit.getText().toString().trim().equals("")) {
			if (mResponsiblePersonEdit != null && mResponsiblePersonEdit.getText() != null && !mResponsiblePersonEdit.getText().toString().trim().equals("")) {
				if (mResponsiblePersonPhoneEdit != null && mResponsiblePersonPhoneEdit.getText() != null && !mResponsiblePersonPhoneEdit.getText().toString().trim().equals("")) {
					//验证电话号码合法性
					RegularityVerify verify2 = new RegularityVerify(mResponsiblePersonPhoneEdit.getText().toString().trim(), "^1[3-9][0-9]\\d{8}$");
					boolean judPho = verify2.verify();
					if (judPho) {
						//验证身份证号
						if (mIDCardNo != null && mIDCardNo.getText() != null && !mIDCardNo.getText().toString().trim().equals("")) {
							// A length of 15 or 18 is checked before the regex; the regex then
							// requires 15 digits, or 17 digits followed by a digit or X.
							if (mIDCardNo.getText().toString().trim().length() == 15 || mIDCardNo.getText().toString().trim().length() == 18) {
								String IDCardNoNorm = "^\\d{15}$|^\\d{17}([0-9]|X)$";
								// Uppercasing lets a trailing lowercase x pass, although the
								// upload sends the trimmed text as typed, without uppercasing.
								String string = mIDCardNo.getText().toString().trim().toUpperCase();
								RegularityVerify regularityVerify = new RegularityVerify(string, IDCardNoNorm);
								boolean verify = regularityVerify.verify();
								Log.e(TAG, "verify = " + verify);
								if (verify) {
									//经系统二次确认无误后——提交申包人单位到服务器
									uploadApplyContractorUnitData();
								} else {
									CommonAPI.getInstance(mContext).showToast(mContext, "请输入有效身份证号码");
								}
							} else {
								CommonAPI.getInstance(mContext).showToast(mContext, "请输入有效身份证号码");
							}
						} else {
							CommonAPI.getInstance(mContext).showToast(mContext, "请输入有效身份证号码");
						}
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext, "请正确添加责任人手机号码");
					}
				} else {
					CommonAPI.getInstance(mContext).showToast(mContext, "请正确添加责任人手机号码");
				}
			} else {
				CommonAPI.getInstance(mContext).showToast(mContext, "请添加责任人");
			}
		} else {
			CommonAPI.getInstance(mContext).showToast(mContext, "请添加单位");
		}
	}

	/**
	 *       Method Note : 联网上传申包人单位信息数据
	 */
	private void uploadApplyContractorUnitData() {
		// The network check comes before the dialog, so an offline tap shows only a toast.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在提交数据...");
			dialog.showProgressDialog();
			//handler消息处理，需在线程启动前创建
			handerMessage();
			//提交数据
			thread = new Thread(new UploadDataThread());
			thread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	
	public class UploadDataThread implements Runnable {

		@Override
		public void run() {
			// Field values are read again when the thread runs, not taken from the validation
			// step.
			String unit = mUnitNameEdit.getText().toString().trim();
			String responsiblePerson = mResponsiblePersonEdit.getText().toString().trim();
			String responsiblePersonPhone = mResponsiblePersonPhoneEdit.getText().toString().trim();
			String IDCardNo = mIDCardNo.getText().toString().trim();
			// Sends six name/value pairs, with DepartmentUnitID fixed at "0" and ProjectID taken
			// from overviewInfo, to the DepartmentUnitAdd action.
			String back = NetworkManage.getInstance().postData6Params("DepartmentUnitID", "0", "Department", unit, "Name", responsiblePerson, "Phone", responsiblePersonPhone, "ProjectID", overviewInfo.mProjectID+"", "IDCard", IDCardNo, "DepartmentUnitAdd");
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("msg", back);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	private void handerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
			    String string = data.getString("msg");
				// The dialog is closed before parsing, so it goes away whatever the reply holds.
				dialog.closeProgressDialog();
				try {
					JSONObject jsonO = new JSONObject(string);
					// Tag 1 shows success and finishes, and -1 shows a server error; any other tag
					// shows nothing and leaves the form open for another submit.
					int tag = jsonO.getInt("Tag");
					if (tag == 1) {
						CommonAPI.getInstance(mContext).showToast(mContext, "申包成功");
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext, "服务器申包异常s");
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器数据解析异常");
				}
			}
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops only a worker that is still alive; a thread that has already finished needs
		// nothing.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}
}
