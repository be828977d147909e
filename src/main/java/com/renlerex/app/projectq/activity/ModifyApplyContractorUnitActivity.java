/*
 * Lets the user edit a subcontractor unit's name, responsible person, mobile number and ID card
 * number, prefilled from a DepartmentUnitEntityInfo passed in the starting Intent under "entity".
 * Submitting runs a chain of checks that stops at the first failing field and shows a toast for
 * it. Only when every check passes and the network is reachable does it show a progress dialog and
 * post the fields, with the unit and project IDs, from a worker thread. The worker hands the raw
 * server reply to a Handler built on the UI thread, which closes the dialog and reads the JSON
 * "Tag" to either finish or report an error.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.RegularityVerify;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.DepartmentUnitEntityInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改申包单位
 *
 */
public class ModifyApplyContractorUnitActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "ModifyApplyContractorUnitActivity";
	private Context mContext = this;
	
	private EditText mUnitNameEdit;//单位名称编辑框
	private EditText mResponsiblePersonEdit;//责任人编辑框
	private EditText mResponsiblePersonPhoneEdit;//责任人手机编辑框
	private EditText mIDCardNo; //身份证号
	
	/**
	 * Created and shown just before the upload starts, and closed in handleMessage once the reply
	 * arrives.
	 */
	private BufferDialog dialog;
	private Thread thread; //上传申包信息数据采用的子线程
	/**
	 * Assigned in handerMessage on the UI thread, so handleMessage runs there; the worker sends it
	 * exactly one message per upload.
	 */
	private Handler handler;
	private Intent intent = null;
	/**
	 * Supplies the prefilled text for the four edit boxes and the departmentUnitID and projectID
	 * sent with the update.
	 */
	private DepartmentUnitEntityInfo entityInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_apply_contractor_unit);
		
		// Data must load first because initializationView reads entityInfo's fields to prefill the
		// edit boxes.
		initializationData();
		initializationView();
	}
	
	/**
	 * 初始化视图
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.subpackage_unit_details);
		// edit_1 to edit_4 map to unit name, responsible person, phone and ID card, each filled
		// from the matching entity field.
		mUnitNameEdit = (EditText)findViewById(R.id.edit_1);
		mUnitNameEdit.setText(entityInfo.department);
		mResponsiblePersonEdit = (EditText)findViewById(R.id.edit_2);
		mResponsiblePersonEdit.setText(entityInfo.name);
		mResponsiblePersonPhoneEdit = (EditText)findViewById(R.id.edit_3);
		mResponsiblePersonPhoneEdit.setText(entityInfo.phone);
		
		mIDCardNo = (EditText)findViewById(R.id.edit_4);
		mIDCardNo.setText(entityInfo.IDCard);
		
		findViewById(R.id.submit).setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initializationData() {
		intent = getIntent();
		if(intent != null) {
			entityInfo = (DepartmentUnitEntityInfo) intent.getSerializableExtra("entity");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pro_back:
			finish();
			// Uses the reverse slide animation so leaving looks like returning to the previous
			// screen.
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.submit:
			submitApplyContractorUnitInfo();
			break;
		}
	}
	
	/**
	 * 提交修改申包单位信息
	 */
	private void submitApplyContractorUnitInfo() {
		// Checks run in a fixed order: unit, person, phone present, phone pattern, then ID card.
		// The first failure shows its own toast and nothing is sent; for example, a filled unit
		// with an empty person shows "请添加责任人".
		if(mUnitNameEdit != null && mUnitNameEdit.getText() != null 
				&& !mUnitNameEdit.getText().toString().trim().equals("")) {
			if(mResponsiblePersonEdit != null && mResponsiblePersonEdit.getText() != null 
					&& !mResponsiblePersonEdit.getText().toString().trim().equals("")) {
				
				if(mResponsiblePersonPhoneEdit != null && mResponsiblePersonPhoneEdit.getText() != null 
						&& !mResponsiblePersonPhoneEdit.getText().toString().trim().equals("")) {
					// Phone rule: 11 digits starting with 1, second digit 3 to 9, e.g. 17812345678
					// passes while 12812345678 fails.
					String phone = "^1[3-9][0-9]\\d{8}$";
					RegularityVerify phoneVerify = new RegularityVerify(
							mResponsiblePersonPhoneEdit.getText().toString().trim(), phone);
						boolean judPho = phoneVerify.verify();
						
						if(judPho) { //验证手机规则是否满足
							
							// The length guard rejects anything other than 15 or 18 characters
							// before the pattern runs. The pattern then accepts 15 digits, or 17
							// digits followed by a digit or X.
							if(mIDCardNo != null && mIDCardNo.getText() != null 
									&& !mIDCardNo.getText().toString().trim().equals("") 
									&& (mIDCardNo.getText().toString().trim().length() == 15 || mIDCardNo.getText().toString().trim().length() == 18)  ) {
								
								//填写身份证号码
								String IDCardNoNorm = "^\\d{15}$|^\\d{17}([0-9]|X)$";
								// Upper-casing lets a trailing lowercase x pass, so
								// "11010119900101123x" is checked as "11010119900101123X".
								String upperIDCardNo = mIDCardNo.getText().toString().trim().toUpperCase();
								RegularityVerify regularityVerify = new RegularityVerify(upperIDCardNo, IDCardNoNorm);
								boolean idCardVerify = regularityVerify.verify();
								Log.e(TAG, "verify = " + idCardVerify);
								if(idCardVerify) { //验证身份证号
									uploadApplyContractorUnitData();
								} else {
									CommonAPI.getInstance(mContext).showToast(mContext, "请输入有效身份证号码");
								}
								
							} else { //填写身份证号码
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
	 * 申请申包信息提交
	 */
	private void uploadApplyContractorUnitData() {
		// Network is checked only after all fields are valid, so an offline user still sees field
		// errors first.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(net) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在提交数据...");
			dialog.showProgressDialog();
			// handerMessage creates the handler before the worker that posts to it starts.
			thread = new Thread(new UploadDataThread());
			handerMessage();
			thread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	
	/**
	 * 提交申包单位信息数据线程
	 *
	 */
	public class UploadDataThread implements Runnable{

		@Override
		public void run() {
			// The fields are read again on the worker thread at run time. The ID card is sent
			// trimmed as typed, not as the upper-cased copy used for validation.
			String unit = mUnitNameEdit.getText().toString().trim();
			String responsiblePerson = mResponsiblePersonEdit.getText().toString().trim();
			String responsiblePersonPhone = mResponsiblePersonPhoneEdit.getText().toString().trim();
			String IDCardNo = mIDCardNo.getText().toString().trim();
			// Six name/value pairs followed by the service name "DepartmentUnitUpdate"; the
			// numeric IDs are turned into strings by appending "".
			String back = NetworkManage.getInstance().postData6Params("DepartmentUnitID", entityInfo.departmentUnitID+"",
					"Department", unit, 
					"Name", responsiblePerson, 
					"Phone", responsiblePersonPhone, 
					"ProjectID", entityInfo.projectID+"",
					"IDCard", IDCardNo,
					"DepartmentUnitUpdate");
			
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The reply travels under the key "msg", which handleMessage reads back.
			bundle.putString("msg", back);
			msg.setData(bundle);
			handler.sendMessage(msg);
			
		}
		
	}
	
	/**
	 * 申包信息处理
	 */
	private void handerMessage() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				// Closing the dialog before parsing means it disappears whatever the reply holds.
				dialog.closeProgressDialog();
				try {
					JSONObject obj = new JSONObject(result);
					// Tag 1 means success and finishes the screen, -1 is a server error and -2
					// means the unit is not found. Any other value only closes the dialog. An
					// unparsable reply or a missing Tag falls into the JSONException toast.
					int tag = obj.getInt("Tag");
					if(tag == 1) {
						CommonAPI.getInstance(mContext).showToast(mContext, "申包单位修改成功");
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						
					} else if(tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext, "申包单位修改服务器异常");
					} else if(tag == -2){
						CommonAPI.getInstance(mContext).showToast(mContext, "服务器没有该申包单位");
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
		// Interrupts a still-running upload when the screen is destroyed.
		if(thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}
}
