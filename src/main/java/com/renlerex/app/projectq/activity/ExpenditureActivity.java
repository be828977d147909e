/*
 * Shows a project's expenditure second-level types as a list and opens a detail screen for the
 * chosen type. onCreate reads the user id and project info from the intent. If the network is
 * available, it shows a progress dialog and starts a worker thread. That thread posts FirType to
 * AccountTypeList through NetworkManage and hands the response string to a main-thread Handler.
 * The handler parses the response into single-entry SecType-to-TypeName maps and binds them to an
 * ExpenditureAdapter. A row tap opens CommonCashAccountActivity for that type, and the "more"
 * button opens CashAccountStreamActivity.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.ExpenditureAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类    名:ExpenditureActivity.java
 * 描    述: 我的模块的子模块： 支出
 */
@SuppressLint("UseSparseArrays")
public class ExpenditureActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "ExpenditureActivity";
	
	/**
	 * Refers to the activity itself and is used for the dialog, toasts, the adapter and intents.
	 */
	private Context mContext = this;
	private ListView mList;
	private ExpenditureAdapter adapter;
	/**
	 * Sent as FirType in the request and forwarded as "firType" to the detail screen; nothing here
	 * changes it from 1.
	 */
	private int mFirType = 1; 							//一级类型
	private Handler handler;
	private BufferDialog dialog;
	/**
	 * Each map holds exactly one entry, SecType to TypeName, and list index matches the ListView
	 * row position.
	 */
	private List<HashMap<Integer,String>> mData = new ArrayList<HashMap<Integer,String>>();
	private Thread thread;
	private long mUserID; 								//用户ID
	private ProjectOverviewInfo mProjectInfo; 			//项目基本信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenditure);
		// initUI creates the handler before initData starts the worker that posts to it.
		initUI();
		initData();
		itemClickEvent();
	}
	
	private void initData(){
		Intent intent = getIntent();
		// The "userId" extra arrives as a string; a missing or non-numeric value makes parseInt
		// throw NumberFormatException.
		mUserID = Integer.parseInt(intent.getStringExtra("userId"));
		mProjectInfo = (ProjectOverviewInfo) intent.getSerializableExtra("projectInfo");
		CommonAPI.printLog(TAG, ""+mProjectInfo);
		// Without network no request or dialog is started, so the list never gets an adapter.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(net){
			achieveExpenditureType();
		}else{
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	
	private void initUI(){
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.expenditure);	
		TextView more = ((TextView)findViewById(R.id.more));
		more.setVisibility(View.VISIBLE);	
		more.setText(R.string.bill_stream);
		more.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.listview);
		handlerEvent();
	}
	
	private void handlerEvent(){
		// Created on the main thread, so handleMessage runs there and may touch the ListView.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				jsonBackValues(result);
				if(mData != null && mData.size() >= 0){
					// Rebuilt after each parse; when Result is empty the adapter simply shows no
					// rows.
					adapter = new ExpenditureAdapter(mContext, mData);
					mList.setAdapter(adapter);
				}
			}
		};
	}
	
	/**
	 * item单机事件
	 * */
	@SuppressWarnings("unchecked")
	private void itemClickEvent(){
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row map has one key, so this loop runs once per click; a row {3:"Rent"}
				// calls jumpCommonCashAccount(3, "Rent").
				for(@SuppressWarnings("rawtypes")
				Iterator iterator = mData.get(position).keySet().iterator();iterator.hasNext();){
					int key = (Integer) iterator.next();
					CommonAPI.printLog(TAG, ""+key);
					String value = mData.get(position).get(key);
					jumpCommonCashAccount(key, value);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.more:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Passed under "info", whereas the detail screen receives the same object under
			// "projectInfo".
			bundle.putSerializable("info",mProjectInfo);
			intent.putExtras(bundle);
			intent.setClass(this,CashAccountStreamActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	/**
	 * The position parameter receives the row's SecType key, not the list index; every value
	 * except the project info is sent as a string.
	 */
	private void jumpCommonCashAccount(int position,String values){
		Intent intent = new Intent();
		intent.setClass(mContext,CommonCashAccountActivity.class);
		intent.putExtra("userId", ""+mUserID);
		intent.putExtra("position",""+position);
		intent.putExtra("firType", ""+mFirType);
		intent.putExtra("values", values);
		Bundle bundle = new Bundle();
		bundle.putSerializable("projectInfo", mProjectInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Starts the worker from initData; initUI has already assigned the handler it posts to.
	 */
	private void achieveExpenditureType(){
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在获取类型");
		dialog.showProgressDialog();
		thread = new Thread(new MyExpenditureTypeThread(mFirType));
		thread.start();
	}
	
	/**
	 * Only Tag 1 adds rows, appending one map per Result element without clearing earlier ones.
	 * Any other Tag or a JSONException just closes the dialog and leaves mData unchanged.
	 */
	protected void jsonBackValues(String result){
		try {
			JSONObject json = new JSONObject(result);
			int tag = json.getInt("Tag");
			if(1 == tag){
				dialog.closeProgressDialog();
				JSONArray jsonAR = json.getJSONArray("Result");
				for(int i = 0;i < jsonAR.length();++i){
					JSONObject jsonR = jsonAR.getJSONObject(i);
					int secType = jsonR.getInt("SecType");
					String typeName = jsonR.getString("TypeName");
					HashMap<Integer,String> hash = new HashMap<Integer,String>();
					hash.put(secType,typeName);
					mData.add(hash);
				}
			}else if(-1 == tag){
				dialog.closeProgressDialog();
			}else{
				dialog.closeProgressDialog();
			}
		} catch (JSONException e) {
			dialog.closeProgressDialog();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// interrupt only sets the worker's interrupt flag, and run never checks it.
		if(thread != null && thread.isAlive()){
			thread.interrupt();
		}
	}
	
	public class MyExpenditureTypeThread implements Runnable{
		private int type;
		public MyExpenditureTypeThread(int type){
			this.type = type;
		}
		
		@Override
		public void run() {
			// Runs on the worker thread so the network call stays off the main thread.
			String back = NetworkManage.getInstance().postData1Param("FirType",""+type,"AccountTypeList");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			msg.setData(bundle);
			// The handler is non-null here because initUI assigns it before initData starts this
			// thread.
			handler.sendMessage(msg);
		}
	}
	
}
