/*
 * Fetches the income account types for a project from the server and shows them as a list. Tapping
 * a row opens CommonCashAccountActivity for that type, and the "more" view opens
 * CashAccountStreamActivity. A worker thread posts the raw reply to a Handler on the UI thread.
 * The Handler parses the reply into mData and then binds a new IncomeAdapter. The Handler is
 * created in initializationView, so it must run before initializationData can start the thread.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.IncomeAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class IncomeActivity extends Activity implements OnClickListener {
	
	private static final String TAG = "IncomeActivity";
	private Context mContext = this;
	private ProjectOverviewInfo mProjectInfo;
	private long mUserID;
	private BufferDialog dialog;
	private Thread thread;
	private ListView mList;
	private IncomeAdapter adapter;
	private Handler handler;
	// Sent as the FirType request parameter and forwarded unchanged as the "firType" extra to the
	// detail screen.
	private int mFirType = 2; //收入类型的传递
	
    // One map per element of the server's Result array, in server order, each holding a single
    // SecType to TypeName pair; entries are only ever appended.
    private List<HashMap<Integer, String>> mData = new ArrayList<HashMap<Integer,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		
		// 先创建handler，再启动联网线程
		initializationView();
		// Runs after initializationView so that the Handler and mList exist before the worker
		// thread can post to them.
		initializationData();
		
		itemClickEvent();
	}
	
	private void initializationData() {
		Intent intent = getIntent();
		//获取userId
		mUserID = Integer.parseInt(intent.getStringExtra("userId"));
		//获取项目详情对象
		mProjectInfo = (ProjectOverviewInfo) intent.getSerializableExtra("projectInfo");
		
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			//获取收入类型列表
			achieveIncomeType();
		} else {
			// Without a network no request is made, so the list stays empty.
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView pro_title = (TextView) findViewById(R.id.pro_title);
		pro_title.setText(R.string.earning);
		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.bill_stream);
		more.setOnClickListener(this);
		
		mList = (ListView) findViewById(R.id.listview);
		
	    // A Handler built on the main thread binds to its looper, so handleMessage runs where the
	    // ListView may be touched.
	    handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
			    String result = data.getString("msg");
			    //解析json...
				jsonBackValues(result); 
				// The adapter is rebuilt over the same mData even when parsing added nothing, so a
				// failed reply leaves whatever rows were already there.
				if (mData != null && mData.size() >= 0) {
					//设置adapter
					adapter = new IncomeAdapter(mContext, mData);
					//加载adapter
					mList.setAdapter(adapter);
				}
			}
		};
	}
	
	private void itemClickEvent() {
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each map has exactly one key, so the loop runs once per tap; a row {3="X"} calls
				// jumpCommonCashAccount(3, "X").
				Set<Integer> keys = mData.get(position).keySet();
				for (int key : keys) {
					CommonAPI.printLog(TAG, key+"");
					//跳转到CommonCashAccount页面
					//获取标题字段值
					String values = mData.get(position).get(key);
					//发送数据
					jumpCommonCashAccount(key, values);
				}
			}
		});
	}
	
	// position receives the row's SecType key, not its list index; every extra except projectInfo
	// is sent as a string.
	protected void jumpCommonCashAccount(int position, String values) {
		Intent intent = new Intent();
		intent.setClass(mContext, CommonCashAccountActivity.class);
		intent.putExtra("userId", mUserID+"");
		intent.putExtra("position", position+"");
		intent.putExtra("firType", mFirType+"");
		intent.putExtra("values", values);
		Bundle bundle = new Bundle();
		bundle.putSerializable("projectInfo", mProjectInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void achieveIncomeType() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在获取收入类型");
		dialog.showProgressDialog();
		
		// Kept in a field so onDestroy can interrupt it.
		thread = new Thread(new MyIncomeTypeThread(mFirType));
		thread.start();
	}
	
	public class MyIncomeTypeThread implements Runnable {
		private int type;
		
		public MyIncomeTypeThread(int temp) {
			this.type = temp;
		}

		@Override
		public void run() {
			//联网获取错误或正确信息
			String back = NetworkManage.getInstance().postData1Param("FirType", type+"", "AccountTypeList");
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("msg", back);
			msg.setData(data);
			//发送相应的数据
			handler.sendMessage(msg);
		}
		
	}
	
	protected void jsonBackValues(String back) {
		try {
			JSONObject jsonO = new JSONObject(back);
			// getInt throws JSONException when Tag is absent, which lands in the catch; only Tag 1
			// adds rows, and every path closes the progress dialog.
			int tag = jsonO.getInt("Tag");
			if (tag == 1) {
				dialog.closeProgressDialog();
				JSONArray jsonAR = jsonO.getJSONArray("Result");
				for (int i = 0; i < jsonAR.length(); i++) {
					JSONObject jsonR = jsonAR.getJSONObject(i);
					int secType = jsonR.getInt("SecType");
					String typeName = jsonR.getString("TypeName");
					HashMap<Integer, String> hash = new HashMap<Integer, String>();
					hash.put(secType, typeName);
					mData.add(hash);
				}
			} else if (tag == -1) {
				dialog.closeProgressDialog();
			} else {
				dialog.closeProgressDialog();
			}
		} catch (JSONException e) {
			dialog.closeProgressDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.more:
			//跳转到账目流
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", mProjectInfo);
			intent.putExtras(bundle);
			intent.setClass(this, CashAccountStreamActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// interrupt only sets the thread's interrupt flag; it does not cancel a call that ignores
		// it.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}
}
