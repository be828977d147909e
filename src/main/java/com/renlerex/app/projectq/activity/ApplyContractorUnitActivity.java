/*
 * Shows the subcontractor units registered for a project and leads to screens that add or edit
 * them. On creation and on each restart it posts the project id to the server on a worker thread.
 * A Handler on the UI thread parses the JSON reply into mData and binds it to the list. Tapping a
 * row opens the edit screen with that row's unit, and the header row opens the add screen with the
 * project info.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.ApplyContractorUnitAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.DepartmentUnitEntityInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 申请分包单位界面
 * 
 */

public class ApplyContractorUnitActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "ApplyContractorUnitActivity";
	private Context mContext = this;
	private Intent intent = null;
	private ProjectOverviewInfo overviewInfo;
	private ListView mList;
	/**
	 * Rows of the list in server order. List positions index straight into it, and each reload
	 * appends to it, so it must be cleared before a new request.
	 */
	private List<DepartmentUnitEntityInfo> mData = new ArrayList<DepartmentUnitEntityInfo>();
	private ApplyContractorUnitAdapter adapter;
	private BufferDialog dialog;
	private Handler handler;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_contractor_unit);
		initializationData();
		initializationView();
		itemClickEvent();
	}

	private void initializationView() {
		// 标题栏
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView) findViewById(R.id.pro_title))
				.setText(R.string.apply_contractor_unit);
		findViewById(R.id.apply_contractor_unit_layout)
				.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.listview);
	}

	private void initializationData() {
		intent = getIntent();
		if (intent != null) {
			overviewInfo = (ProjectOverviewInfo) intent
					.getSerializableExtra("info");
		}
		// The load starts only after the project info is read, because the worker needs its
		// project id.
		achieveApplyContractorUnitList();
	}

	private void achieveApplyContractorUnitList() {
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在获取分包列表");
			dialog.showProgressDialog();
			thread = new Thread(new ApplyContractorUnitThread());
			// Built after the thread object but before start, so it exists by the time run sends
			// its message. Each load replaces the previous Handler.
			handlerMessage();
			thread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}

	/**
	 * 业务区域
	 */

	private void itemClickEvent() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row index maps directly to mData, the list the adapter was given.
				DepartmentUnitEntityInfo entityInfo = mData.get(position);
				modifyDepartmentUnit(entityInfo);
			}
		});
	}

	protected void modifyDepartmentUnit(DepartmentUnitEntityInfo entity) {
		intent = new Intent();
		intent.setClass(mContext, ModifyApplyContractorUnitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String string = bundle.getString("msg");
				// The progress dialog closes before parsing, so it goes away whatever the reply
				// holds.
				dialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(string);
					int tag = json.getInt("Tag");
					if (tag == 1) {
						JSONArray jsonArray = json.getJSONArray("Result");
						// Every field is required. A missing or mistyped key throws JSONException
						// and shows the error toast. Units parsed before that point stay in mData,
						// but the list is not rebound.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonR = jsonArray.getJSONObject(i);
							int departmentUnitID = jsonR
									.getInt("DepartmentUnitID");
							String department = jsonR.getString("Department");
							String name = jsonR.getString("Name");
							String phone = jsonR.getString("Phone");
							int projectID = jsonR.getInt("ProjectID");
							String IDCard = jsonR.getString("IDCard");
							DepartmentUnitEntityInfo entityInfo = new DepartmentUnitEntityInfo(
									departmentUnitID, department, name, phone,
									projectID, IDCard);
							mData.add(entityInfo);
						}
						// This holds for every successful parse, so a Tag 1 reply with an empty
						// Result array still binds an empty list.
						if (mData != null && 0 <= mData.size()) {
							setAdapter();
						}
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"服务器数据异常");
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"服务器数据异常");
				}
			}
		};
	}

	/**
	 * Builds a new adapter over mData on each successful load.
	 */
	protected void setAdapter() {
		adapter = new ApplyContractorUnitAdapter(mContext, mData);
		mList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.apply_contractor_unit_layout:
			intent = new Intent();
			intent.setClass(mContext, IncreaseApplyContractorUnitActivity.class);
			Bundle bundle = new Bundle();
			// The add screen gets the same project info this screen received. When the user comes
			// back, onRestart reloads the list.
			bundle.putSerializable("info", overviewInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is cleared first because the reload appends to it, and the shown list is told
		// so. The reload also picks up units added or edited on the screens opened from here.
		mData.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		achieveApplyContractorUnitList();
	}

	/**
	 * 分包列表请求线程
	 */
	class ApplyContractorUnitThread implements Runnable {
		@Override
		public void run() {
			// Sends the project id under the key ProjectID with the endpoint name
			// DepartmentUnitList.
			String back = NetworkManage.getInstance().postData1Param(
					"ProjectID", overviewInfo.mProjectID + "",
					"DepartmentUnitList");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			message.setData(bundle);
			// Posts the raw reply to the Handler under the key msg, and the UI thread parses it
			// there.
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the worker only if it is still running when the screen goes away.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

}
