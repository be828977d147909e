/*
 * Loads the income type list for a project and lets the user open one type's account screen. On
 * creation it reads the user id and project info from the launching intent, shows a progress
 * dialog and starts a background thread. That thread posts FirType to AccountTypeList and hands
 * the response string to the main thread through a Handler. The Handler parses it into mData and
 * binds mData to a PettyCashAdapter_ex. Tapping a row starts CommonCashAccountActivity with that
 * row's type key and name.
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
import com.renlerex.app.projectq.adapter.PettyCashAdapter_ex;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description: the charge info (收入，支出，概览)入口页面
 */
@SuppressLint("UseSparseArrays")
public class PettyCashActivity_ex extends Activity implements View.OnClickListener{
	
	private static final String TAG="PettyCashActivity";
	/**
	 * Points at the activity itself and serves as the context for the dialog, the adapter and
	 * outgoing intents.
	 */
	private Context mContext=this;
	private long mUserID;
	private ProjectOverviewInfo mProjectInfo;
	private ListView mList;
	/**
	 * Each entry is a one-entry map from SecType to TypeName, kept in server order. Parsed rows
	 * are appended and the list is never cleared.
	 */
	private List<HashMap<Integer, String>> mData=new ArrayList<HashMap<Integer,String>>();
	private BufferDialog dialog;
	private Handler handler;
	private Thread thread;
	/**
	 * Sent as the FirType request parameter, so the thread posts the string "3".
	 */
	private int mFirType=3;
	private PettyCashAdapter_ex adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_petty_cash);
		initializationData();
		initializationView();
		itemClickEvent();
	}
	
	/*
	 * Function  : 初始化数据
	 * Parameters: none
	 * Return    : none
	 */
	private void initializationData(){
		Intent intent=getIntent();
		// The "userId" extra must be a numeric string within int range; otherwise parseInt throws
		// during onCreate.
		mUserID=Integer.parseInt(intent.getStringExtra("userId"));
		mProjectInfo=(ProjectOverviewInfo) intent.getSerializableExtra("projectInfo");
		//获取收入类型
		achievePettyCashType();
	}
	
	/*
	 * Function  : 初始化控件数据
	 * Parameters: none
	 * Return    : none
	 */
	private void initializationView(){
		findViewById(R.id.pro_back).setOnClickListener(this);//返回监听
		((TextView)findViewById(R.id.pro_title)).setText(R.string.petty_cash);//标题
		TextView more=(TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.bill_stream);
		more.setOnClickListener(this);
		mList=(ListView) findViewById(R.id.listview);
		//建立Handler对象来实现主线程跟子线程的通信
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result=msg.getData().getString("msg");
				// The response is parsed into mData before the adapter is built, so the new
				// adapter sees every parsed row.
				jsonBackValues(result);
				if(mData!=null && mData.size()>=0){
					adapter=new PettyCashAdapter_ex(mContext,mData);
					mList.setAdapter(adapter);
				}
			}
		};
	}
	
	/*
	 * Function  : 加载解析JSON数据
	 * Parameters: JSON-->(String : json)
	 * Return    : none
	 */
	protected void jsonBackValues(String value) {
		try {
			JSONObject json=new JSONObject(value);
			// Only a Tag of 1 fills the list. Any other Tag, or a JSONException, just closes the
			// dialog and leaves mData unchanged.
			int tag=json.getInt("Tag");
			//服务器返回数据成功
			if(tag==1){
				//关闭对话框
				dialog.closeProgressDialog();
				JSONArray jsonAR=json.getJSONArray("Result");
				// Runs once per element of Result. An empty array adds no rows, and the list is
				// then bound with no items.
				for(int i=0;i<=jsonAR.length()-1;i++){
					JSONObject jsonR=jsonAR.getJSONObject(i);
					int secType=jsonR.getInt("SecType");
					String typeName=jsonR.getString("TypeName");
					HashMap<Integer,String> hash=new HashMap<Integer, String>();
					// For example {"SecType":5,"TypeName":"A"} becomes the map {5 → "A"}.
					hash.put(secType, typeName);
					mData.add(hash);
				}
			}else if(tag==-1){
				dialog.closeProgressDialog();
			}else{
				dialog.closeProgressDialog();
			}
		} catch (JSONException e) {
			dialog.closeProgressDialog();
		}
	}
	
	/*
	 * Function  : listview监听
	 * Parameters: none
	 * Return    : none
	 */
	private void itemClickEvent() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row map holds exactly one key, so this loop runs once and starts one
				// activity for the tapped row.
				Set<Integer> sets=mData.get(position).keySet();
				for(Iterator<Integer> it=sets.iterator();it.hasNext();){
					int key=it.next();
					CommonAPI.printLog(TAG, key+"");
					String value=mData.get(position).get(key);
					jumpCommonCashAccount(key,value);
				}
			}	
		});
	}
	
	/*
	 * Function  : 跳转com.renlerex.app.projectq.activity.CommonCashAccountActivity
	 * Parameters: (int:position 收入分类的类型 ,String:value 值)
	 * Return    : none
	 */
	protected void jumpCommonCashAccount(int position, String value) {
		Intent intent=new Intent();
		intent.setClass(mContext,CommonCashAccountActivity.class);
		// The user id and type key go out as strings, so the receiving screen has to parse them
		// back.
		intent.putExtra("userId", ""+mUserID);
		intent.putExtra("position", ""+position);//现在把收入分类的具体下标给传过去
		intent.putExtra("values", value);//现在把收入分类的具体内容传过去
		Bundle bundle=new Bundle();
		bundle.putSerializable("projectInfo",mProjectInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Function  : 获取账户收入类型
	 * Parameters: none
	 * Return    : none
	 */
	private void achievePettyCashType(){
		dialog=new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在获取收入类型");
		dialog.showProgressDialog();
		// The network call runs off the main thread, and its result reaches the UI only through
		// handler.
		thread=new Thread(new MyIncomeTypeThread(mFirType));
		thread.start();
	}
	
	/**
	 * 辅助线程（获取账户收入类型）
	 */
	public class MyIncomeTypeThread implements Runnable{
		private int type;
		public MyIncomeTypeThread(int temp){
			this.type=temp;
		}
		
		@Override
		public void run() {
			// Sends the type as text, e.g. FirType="3", to AccountTypeList. The reply string
			// travels to handleMessage in the bundle under "msg".
			String back=NetworkManage.getInstance().postData1Param("FirType",type+"","AccountTypeList");
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("msg", back);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	} 

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the fetch thread if it is still running when the activity is destroyed.
		if(thread!=null && thread.isAlive()){
			thread.interrupt();
		}
	}

}
