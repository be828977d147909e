/*
 * Lets the user pick members of a project from a server-provided list and returns the picks to the
 * screen that opened it. onCreate parses the "projectID" extra and the stored user ID, then a
 * worker thread requests "ProjectUserList" and posts the raw response to a main-thread Handler.
 * jsonBackMemberList turns the response into MemberOverviewInfo entries. filledData converts these
 * to SortModel rows with a pinyin-based initial letter, and the rows are sorted with
 * PinyinComparator and shown through SortAdapter. Taps toggle each row's selection, and the
 * confirm button returns the selected IDs and names through setResult.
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
import com.renlerex.app.projectq.adapter.SortAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.contacts.CharacterParser;
import com.renlerex.app.projectq.contacts.PinyinComparator;
import com.renlerex.app.projectq.contacts.SortModel;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.IsSelectedProjectMember;
import com.renlerex.app.projectq.prop.MemberOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectMemberActivity extends Activity implements
		View.OnClickListener {
	
	private static final String TAG = "ProjectMemberActivity";
	
	private Context mContext = ProjectMemberActivity.this;
	
	/**
	 * Result code passed to setResult together with the selected members.
	 */
	private final int mResultCode = 2;
	
	private int mProjectID;
	
	private long mUserID;
	
	private Intent intent;
	
	private Handler handler;
	
	private BufferDialog dialog;
	
	private Thread thread;
	
	private ListView mList;

	/**
	 * Members in server order, appended while parsing and never cleared, then converted into
	 * SortModel rows.
	 */
	private List<MemberOverviewInfo> mMemberOvervireInfoData = new ArrayList<MemberOverviewInfo>();
	
	private SortAdapter adapter;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/**
	 * Sorted rows backing the list; it stays null until the first response is handled, and its
	 * objects carry the selection flags that submitMember reads.
	 */
	private List<SortModel> SourceDateList;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_member);
		// Loading starts before mList is found. This works because the response is handled through
		// the main thread's message queue after onCreate has finished.
		initializationData();
		initializationView();
	}
	
	private void initializationData(){
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		intent = getIntent();
		if (intent != null) {
			// The project ID arrives as a string extra and is parsed; a missing or non-numeric
			// value makes parseInt throw.
			mProjectID = Integer.parseInt(intent.getStringExtra("projectID"));
		}
		
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
		
		boolean isNet = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (isNet) {
			downloadMember();
		} else {
			// Without a network no request is made, so the list stays empty and confirming only
			// shows the "select members" toast.
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
		
		
		
	}
	
	private void initializationView(){
		findViewById(R.id.pro_back).setOnClickListener(this);		
		((TextView)findViewById(R.id.pro_title)).setText(R.string.project_members);
		
		TextView more = (TextView)findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.confirm);
		more.setOnClickListener(this);
		
		mList = (ListView)findViewById(R.id.listview);
		
		listEvent();	
		
	}
	
	private void downloadMember(){
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在获取项目成员");
		dialog.showProgressDialog();
		
		thread = new Thread(new MyMemberManageThread());
		
		// The handler must be assigned before start, since run() reads it to post the reply.
		handlerMsg();		
		thread.start();
		
	}
	
	private void handlerMsg(){
		handler = new Handler(){
			public void handleMessage(Message m_msg){
				super.handleMessage(m_msg);
				Bundle bundle = m_msg.getData();
				String backInfo = bundle.getString("msg");
				
				jsonBackMemberList(backInfo);
				
			}
		};
	}
	
	/**
	 * @param backInfo
	 *            json data
	 */
	protected void jsonBackMemberList(String backInfo) {
		
		CommonAPI.printLog(TAG, "backInfo = " + backInfo);
		
		// Dismissed before parsing, so it closes on both success and failure.
		dialog.closeProgressDialog();
		
		try {
			
			JSONObject json = new JSONObject(backInfo);
			int Tag = json.getInt("Tag");
			
			// Any Tag other than 1, and any JSON error, only writes a log line; the list stays
			// empty.
			if (Tag == 1) {
				
				JSONArray array = json.getJSONArray("Result");
				for (int i = 0; i < array.length(); i++) {
					
					JSONObject object = array.getJSONObject(i);
					long id = object.getLong("UserID");
					String name = object.getString("UserName");
					
					// Only UserID and UserName are taken from each element; the other constructor
					// arguments are fixed zeros and nulls.
					MemberOverviewInfo overviewInfo = new MemberOverviewInfo(id, 0, name, null, null, 0, 0, null);
					mMemberOvervireInfoData.add(overviewInfo);
				}
									
				setAdapter();
					
			} else {
				CommonAPI.printLog(TAG, "服务器异常");
			}
		} catch (JSONException e) {
			CommonAPI.printLog(TAG, "解析异常");
		}
	}
	
	private void setAdapter(){
		if (mMemberOvervireInfoData.size()>=0) {
			SourceDateList = filledData(mMemberOvervireInfoData);
			
			Collections.sort(SourceDateList, pinyinComparator);
			
			okAdapter();
		}
	}
	
	private void okAdapter(){
		// The adapter wraps SourceDateList itself, so toggling flags on those objects and calling
		// notifyDataSetChanged redraws the new state.
		adapter = new SortAdapter(mContext, SourceDateList);
		mList.setAdapter(adapter);
	}
	
	/**
	 * 
	 * @return void
	 * @describe (设置item选中事件)
	 */
	private void listEvent(){
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes SourceDateList directly, since the adapter was built from that
				// list in the same order.
				if (!SourceDateList.get(position).isSelected()) {
					SourceDateList.get(position).setSelected(true);
					adapter.notifyDataSetChanged();
				}else {
					SourceDateList.get(position).setSelected(false);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * 为ListView填充数据
	 * @param info
	 * @return
	 */
	private List<SortModel> filledData(List<MemberOverviewInfo> info){
		List<SortModel> mSortList = new ArrayList<SortModel>();		
		
		for(int i=0; i<info.size(); i++){
			SortModel sortModel = new SortModel();			
			MemberOverviewInfo overviewInfo = info.get(i);
			
			long id = overviewInfo.mUserID;
			String name = overviewInfo.mUserName;
			
			sortModel.setName(name);
			sortModel.setUserID(id);
			
			// The name is converted to pinyin and its first character is uppercased. Pinyin
			// starting with "zhang" gets "Z", while pinyin starting with a digit or symbol falls
			// into "#". An empty pinyin string would make substring(0, 1) throw.
			String pinyin = characterParser.getSelling(name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
				
			mSortList.add(sortModel);
		}
		
		return mSortList;
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pro_back:			
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);			
			break;
			
		case R.id.more:
			submitMember();
			
			break;
		}
	}
	
	/**
	 * 
	 * @return void
	 * @describe (提交项目成员)
	 */
	private void submitMember(){
		
		List<IsSelectedProjectMember> isSPM = new ArrayList<IsSelectedProjectMember>();
		// the member list is null until it has been downloaded
		for(int i = 0; SourceDateList != null && i< SourceDateList.size(); i++){
			CommonAPI.printLog(TAG, "SourceDateList.get(i).isSelected() = " + SourceDateList.get(i).isSelected());
			if (SourceDateList.get(i).isSelected()) {
				long userID = SourceDateList.get(i).getUserID();
				String userName = SourceDateList.get(i).getName();
				
				IsSelectedProjectMember spm = new IsSelectedProjectMember(userID, userName);
				isSPM.add(spm);					
			}
			
			if (i < SourceDateList.size()-1) {
				boolean isSelected = SourceDateList.get(i+1).isSelected();
			}
		}
		if (isSPM.size()>0) {
			intent = new Intent();
			
			// Two parallel arrays: index j in both describes the same member, in the list's sorted
			// display order.
			long mMemberU[] = new long[isSPM.size()];
			String mMemberN[] = new String[isSPM.size()];
			for (int j = 0; j < isSPM.size(); j++) {
				mMemberU[j] = isSPM.get(j).userID;
				mMemberN[j] = isSPM.get(j).userName;
			}
			
			intent.putExtra("memberU", mMemberU);
			intent.putExtra("memberN", mMemberN);
			setResult(mResultCode, intent);;
			
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
		}else {
			// With nothing selected the screen stays open and no result is set.
			CommonAPI.getInstance(mContext).showToast(mContext, "请选择项目成员");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// interrupt only flags the worker; it does not by itself stop a call that ignores
		// interruption.
		if (thread!= null && thread.isAlive()) {
			thread.interrupt();
		}
		
	}
	
	/**
	 * Sends the user and project IDs as strings to "ProjectUserList" off the main thread and posts
	 * the raw reply under "msg".
	 */
	public class MyMemberManageThread implements Runnable {

		@Override
		public void run() {
		
			String backInfo = NetworkManage.getInstance().postMemberManageData(mUserID+"", mProjectID+"", "ProjectUserList");
			
			Message m_msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backInfo);
			m_msg.setData(bundle);
			
			handler.sendMessage(m_msg);
		}		
	
	}
}
