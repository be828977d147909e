/*
 * Loads one project's details from the server and shows them in a form. onCreate takes the project
 * overview passed in the "info" extra. When the network is available, it opens a progress dialog
 * and starts a worker thread that posts the project ID for "ProjectInfo". The thread hands the raw
 * response to a Handler created on the main thread, which parses it into a ProjectInfo and calls
 * setValue to fill the views. The edit button passes that ProjectInfo to
 * ProjectInfoModificationActivity, and onRestart fetches again so the form is reloaded on return.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @describe (项目信息)
 */
public class ProjectInformationActivity extends Activity implements
		View.OnClickListener {
	
	private static final String TAG = "ProjectInformationActivity";
	
	private Intent intent = null;
	
		private long mUserID;		
		private Context mContext = ProjectInformationActivity.this;
		//修改
		private TextView more;
				
		// define handler
		private Handler handler;		
				
		// define dialog
		private BufferDialog dialog = null;
		
		// define thread
		private Thread thread = null;
		
		// define layout
		private ScrollView mScroll;
				
		private EditText mProDepartmentName;
		private EditText mProManagerName;
		private EditText mProManagerPhone;
		private EditText mProName;
		private EditText mProType;
		private EditText mConstructionUnit;
		private EditText mBuildingArea;
		private EditText mProInvestment;   // 投资额
		private TextView mStartDate;       // 开工时间
		private TextView mEndDate;         // 计划完成日期
		private TextView mTotleTime;
		private TextView mSurplusTime;
		
		/**
		 * Overview passed in by the launching screen; its mProjectID is the only value the worker
		 * thread sends, so it must be set before the thread runs.
		 */
		private ProjectOverviewInfo overviewInfo;
		
		/**
		 * Latest parsed project details, written by the handler and read by setValue and by the
		 * edit button in onClick.
		 */
		private ProjectInfo mInfo;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_project_information);
		// Data is requested before the views are looked up. This works because the response
		// arrives through the main thread's message queue, so it is handled only after onCreate
		// returns and initializationView has assigned the fields.
		initializationData();
		initializationView();
		
	}
	private void initializationView(){		
		findViewById(R.id.pro_back).setOnClickListener(this);		
		((TextView)findViewById(R.id.pro_title)).setText(R.string.project_info);
		
		more = (TextView)findViewById(R.id.more);
		more.setText(R.string.edit);	
		more.setOnClickListener(this);
		mScroll = (ScrollView)findViewById(R.id.scrollview);
		
		mProDepartmentName = (EditText)findViewById(R.id.pro_department_name);
		mProManagerName = (EditText)findViewById(R.id.pro_manager_name);
		mProManagerPhone = (EditText)findViewById(R.id.pro_manager_phone);
		mProName = (EditText)findViewById(R.id.pro_name);
		mProType = (EditText)findViewById(R.id.pro_type);
		mConstructionUnit = (EditText)findViewById(R.id.construction_unit);
		mBuildingArea = (EditText)findViewById(R.id.building_area);
		mProInvestment = (EditText)findViewById(R.id.pro_investment);
		mStartDate = (TextView)findViewById(R.id.start_date);
		mEndDate = (TextView)findViewById(R.id.end_date);
		mTotleTime = (TextView)findViewById(R.id.totle_time);
		mSurplusTime = (TextView)findViewById(R.id.surplus_time);
		
	}
	/**
	 * initialization data
	 */
	private void initializationData(){
		intent = getIntent();
		if (intent != null) {
			overviewInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
		}
		
		// The stored user ID string is parsed as an int; a missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
		
		achieveProjectInfomation();
		
	}
	
	/**
	 * 
	 * @return void
	 * @describe (获取项目信息)
	 */
	private void achieveProjectInfomation(){
		// Each call builds a fresh dialog, handler and thread, so repeated calls from onRestart
		// replace the earlier ones held in these fields.
		boolean isNet = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (isNet) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在获取项目信息...");
			dialog.showProgressDialog();
			
			thread = new Thread(new ProjectInformationThread());
			
			// The handler must exist before the thread starts, because run() reads the handler
			// field to post its result.
			handlerMessage();
			thread.start();
			
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	
	private void handlerMessage(){
		handler = new Handler(){
			public void handleMessage(Message m_msg){
				super.handleMessage(m_msg);
				Bundle bundle = m_msg.getData();
				String string = bundle.getString("msg");
				Log.e("日志", "string = " + string);
				
				// 此处通过拿到的json字符串，做相应处理
				dialog.closeProgressDialog();
				
				JSONObject json;
				try {
					json = new JSONObject(string);
					
					// Tag 1 means success and -1 a server-side error; any other value leaves the
					// screen unchanged and shows no message.
					int Tag = json.getInt("Tag");
					if (Tag==1) {
						
						JSONObject jsonR = json.getJSONObject("Result");						
												
						// These seven fields are required. If any is missing or of the wrong type,
						// the getter throws JSONException and the outer catch shows the
						// parse-failure toast instead of filling the form.
						int m_ProjectID = jsonR.getInt("ProjectID");
						String m_ProjectName = jsonR.getString("ProjectName");
						String m_StartDate = jsonR.getString("StartDate");
						String m_PredictDate = jsonR.getString("PredictDate");
						String m_EndDate = jsonR.getString("EndDate");
						long m_UserID = jsonR.getLong("UserID");
						String m_Developer = jsonR.getString("Developer");
						// From here on each field is optional and falls back to a default on any
						// exception. For example, an absent "Area" gives 0, which setValue shows
						// as "0.00". ProjectType defaults to 1, while the other numbers default to
						// 0 and strings to "".
						int m_CompanyID;
						try{
							m_CompanyID = jsonR.getInt("CompanyID");
						}catch(Exception ex){
							m_CompanyID = 0;
						}
					
						int m_Attribute;
						try{
							m_Attribute = jsonR.getInt("Attribute");
						}catch(Exception ex){
							m_Attribute = 0;
						}
						
						String m_ProjectSector;
						try{
							m_ProjectSector = jsonR.getString("ProjectSector");
						}catch(Exception ex){
							m_ProjectSector = "";
						}					
						
						int m_ProjectType;
						try{
							m_ProjectType = jsonR.getInt("ProjectType");
						}catch(Exception ex){
							m_ProjectType = 1;
						}
						
						String m_ProjectTypeValue;
						try{
							m_ProjectTypeValue = jsonR.getString("ProjectTypeValue");
						}catch(Exception ex){
							m_ProjectTypeValue = "";
						}					
						
						String m_Construction;
						try{
							m_Construction = jsonR.getString("Construction");
						}catch(Exception ex){
							m_Construction = "";
						}
						
						long m_Investment;
						try{
							m_Investment =  jsonR.getLong("Investment");
						}catch(Exception ex){
							m_Investment = 0;
						}
						
						int m_Area;
						try{
							m_Area = jsonR.getInt("Area");
						}catch(Exception ex){
							m_Area = 0;
						}
						
						String m_Address;
						try{
							m_Address = jsonR.getString("Address");
						}catch(Exception ex){
							m_Address = "";
						}
						
						String m_BuildCompany;
						try{
							m_BuildCompany = jsonR.getString("BuildCompany");
						}catch(Exception ex){
							m_BuildCompany = "";
						}				
						
						String m_Inspect;
						try{
							m_Inspect = jsonR.getString("Inspect");
						}catch(Exception ex){
							m_Inspect = "";
						}
						
						String m_ProxyCompany;
						try{
							m_ProxyCompany = jsonR.getString("ProxyCompany");
						}catch(Exception ex){
							m_ProxyCompany = "";
						}							
						
						String m_DesignCompany;
						try{
							m_DesignCompany = jsonR.getString("DesignCompany");
						}catch(Exception ex){
							m_DesignCompany = "";
						}				
						
						int m_Floors;
						try {
							m_Floors = jsonR.getInt("Floors");
						} catch (Exception e) {
							m_Floors = 0;
						}
						
						int m_ProjectState;
						try {
							m_ProjectState = jsonR.getInt("ProjectState");
						} catch (Exception e) {
							m_ProjectState = 0;
						}
						
						long m_ProjectSize;
						try {
							m_ProjectSize = jsonR.getLong("ProjectSize");
						} catch (Exception e) {
							m_ProjectSize = 0;
						}
						
						String m_UserName;
						try {
							m_UserName = jsonR.getString("UserName");
						} catch (Exception e) {
							m_UserName = "";
						}		
						
						String m_UserMobile;
						try {
							m_UserMobile = jsonR.getString("UserMobile");
						} catch (Exception e) {
							m_UserMobile = "";
						}
						
						String m_Day;
						try {
							m_Day = jsonR.getString("Day");
						} catch (Exception e) {
							m_Day = "";
						}
						
						String m_CalenderDay;
						try {
							m_CalenderDay = jsonR.getString("CalendarDay");
						} catch (Exception e) {
							m_CalenderDay = "";
						}

						// Arguments are positional, so their order has to match the ProjectInfo
						// constructor's parameter order exactly.
						mInfo = new ProjectInfo(m_ProjectID, m_ProjectName, m_StartDate, m_PredictDate, 
								m_EndDate, m_UserID, m_Developer, m_CompanyID, m_Attribute, 
								m_ProjectSector, m_ProjectType, m_ProjectTypeValue, m_Construction, 
								m_Investment, m_Area, m_Address, m_BuildCompany, m_Inspect, m_ProxyCompany, 
								m_DesignCompany, m_Floors, m_ProjectState, m_ProjectSize, m_UserName, 
								m_UserMobile, m_Day, m_CalenderDay);
						
						// This runs inside handleMessage on the main thread, so setValue can touch
						// the views directly.
						setValue();
						
					}else if(Tag == -1){
						CommonAPI.getInstance(mContext).showToast(mContext, "服务器数据异常");
					}
					
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器数据解析失败");
				}		
				
			}
		};
	}	
	
	/**
	 * Fills the form from mInfo, so it may only be called after the handler has assigned mInfo.
	 */
	protected void setValue(){
		//判断用户ID
				int creatorID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
				if (creatorID == mInfo.userID) {
					more.setVisibility(View.VISIBLE);
				}
				
				mProDepartmentName.setText(mInfo.projectSector);
				mProManagerName.setText(mInfo.userName);
				mProManagerPhone.setText(mInfo.userMobile);
				mProName.setText(mInfo.projectName);
				mProType.setText(mInfo.projectTypeValue);
				mConstructionUnit.setText(mInfo.construction);
				// Area and investment are whole numbers shown with a fixed ".00" suffix, so an
				// area of 1200 is displayed as "1200.00".
				mBuildingArea.setText(mInfo.area+".00");
				mProInvestment.setText(mInfo.investment+".00");
				mStartDate.setText(mInfo.startDate);
				
				if (mInfo !=null && mInfo.endDate !=null ) {
					
					mEndDate.setText(mInfo.predictDate);
				}
				mTotleTime.setText(mInfo.day);
				mSurplusTime.setText(mInfo.calendarDay);		
	}
	
	/**
	 * Runs the blocking network call off the main thread and passes the raw response string, under
	 * the key "msg", to the handler for parsing.
	 */
	public class ProjectInformationThread implements Runnable{
		@Override
		public void run() {
			
			String message = NetworkManage.getInstance().postData1Param("ProjectID", overviewInfo.mProjectID+"", "ProjectInfo");
			
			Message m_msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", message);
			m_msg.setData(bundle);
			
			handler.sendMessage(m_msg);			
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
			// The currently loaded details are handed to the edit screen under the key
			// "projectInfo".
			intent = new Intent();
			intent.setClass(mContext, ProjectInfoModificationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("projectInfo", mInfo);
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
		
		// Any restart, including returning from the edit screen, triggers a full reload with a new
		// dialog and worker thread.
		achieveProjectInfomation();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// interrupt only sets the thread's interrupt flag; a blocking call that ignores
		// interruption is not stopped by it.
		if (thread!= null && thread.isAlive()) {
			thread.interrupt();
		}
		
	}
}
