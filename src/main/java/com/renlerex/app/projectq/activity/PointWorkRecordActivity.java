/*
 * Shows one project's point-work records for a user in a list, opens a dialog to add a new record
 * by type, and lets a row start a photo sign-out that is uploaded with the current network
 * location. onCreate reads the user id and project from the launching intent, starts a location
 * request that fills a shared Coordinate in place, and fetches records on a worker thread. The
 * worker posts its result to the Handler held in the handler field, which parses it into
 * mPointWorkersRecordData and binds a new adapter. A row's photo callback launches the camera, and
 * on success an AsyncTask uploads the gathered paths, then refetches the list. The handler field
 * is shared: whichever of handlerData or restartPointWorkData ran last decides how the next
 * message is handled.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.PointWorkersRecordAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.PhotoCallBack;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.PointWorkersRecordInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点工记录
 */
@SuppressLint("HandlerLeak")
public class PointWorkRecordActivity extends Activity implements OnClickListener{
	private static final String TAG = "PointWorkRecordActivity";
	/**
	 * Used as the context for dialogs, toasts, the adapter and intents.
	 */
	private Context mContext = this;
	private ListView mList;
	private PointWorkersRecordAdapter adapter;
	/**
	 * Owned here and handed to each new adapter. Every refresh clears it and refills it in place,
	 * because jsonData only appends.
	 */
	private List<PointWorkersRecordInfo> mPointWorkersRecordData = new ArrayList<PointWorkersRecordInfo>();
	private Dialog build;
	private long mUserID;
	private ProjectOverviewInfo mProjectInfo;
	/**
	 * Updated on every scroll so setAdapter can restore the position after rebuilding the adapter.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	/**
	 * Replaced by handlerData before each fetch and by restartPointWorkData after each upload
	 * starts. The worker thread and the upload task post to whichever instance is current when
	 * they send.
	 */
	private Handler	handler;
	//专业
	public static final int BIG_WORK = 0;
	public static final int HELPER = 1;
	/**
	 * The record from the row whose photo callback ran last. The sign-out upload is sent for this
	 * record.
	 */
	private PointWorkersRecordInfo personalWorkersRecordInfo;
	
	//照相
	private static final int CUT_PHOTO_REQUEST_CODE = 11;
	/**
	 * Path of the photo being taken. It only joins drr if the camera returns RESULT_OK.
	 */
	private String path = "";
	public List<String> drr = new ArrayList<String>();
	private static final int TAKE_PICTURE = 1;
	private Uri photoUri;
	//上传照片
	private UploadOutImgAsync async;
	/**
	 * Filled asynchronously by the location listener. Until the first fix arrives, longitude and
	 * latitude are 0 and address is null.
	 */
	private Coordinate coordinate;
	private BufferDialog dialog;
	
	//上班下班
	private String[] pointType;
	/**
	 * Set true before opening the stream or add screen and false before the camera. This makes
	 * onRestart refetch only after returning from those screens; after a photo, the upload
	 * refreshes the list instead.
	 */
	private boolean activityFlag = false;
	//经纬度
	private LocationManagerProxy mLocationManagerProxy;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_work_record);
		
		initData();
		initUI();
		
		// initData starts the fetch before initUI assigns mList. This is fine because the result
		// comes through a Handler on the main thread, which cannot run until onCreate returns.
		dealWithEvent();
	}
	
	private void dealWithEvent(){
		mList.setOnScrollListener(new OnScrollListener() {
			boolean flag = false;
			/**
			 * 滚动状态改变时调用
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当不滚动时
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					flag = false;
					// Rows are redrawn only once scrolling stops.
					adapter.notifyDataSetChanged();
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					flag = true;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					flag = true;
					break;
				default:
					break;
				}
			}
			/**
			 * 滚动时调用
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Kept so a later setAdapter call can scroll back to the same first row.
				mFirstVisibleItem = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
			}
		});
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		/**获取上班下班*/
		pointType = getResources().getStringArray(R.array.point_workers_type);
		Intent intent = getIntent();
		// The user id must arrive as a decimal string extra. A missing or non-numeric value makes
		// Integer.parseInt throw here.
		mUserID = Integer.parseInt(intent.getStringExtra("userId"));
		mProjectInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
		/**获取经纬度*/
		coordinate = getCoordinate();
		/**获取列表数据*/
		achievePointWorkRercode();
	}
	/**
	 * 初始化布局
	 */
	private void initUI() {
		//返回
		findViewById(R.id.pro_back).setOnClickListener(this);
		//标题
		TextView titleView = (TextView) findViewById(R.id.pro_title);
		titleView.setText(R.string.point_work_record);
		//点工流水
		TextView morePointWorkView = (TextView) findViewById(R.id.more);
		morePointWorkView.setVisibility(View.VISIBLE);
		morePointWorkView.setText(R.string.point_work_stream);
		morePointWorkView.setOnClickListener(this);
		//添加记录
		LinearLayout add_layout = (LinearLayout) findViewById(R.id.add_worker);
		add_layout.setOnClickListener(this);
		
		// Assigned last, but dealWithEvent and setAdapter both depend on it, so it must be set
		// before either runs.
		mList = (ListView) findViewById(R.id.listview);
	}
	
	/**
	 * 设置adapter
	 */
	protected void setAdapter() {
		if(null != mPointWorkersRecordData && mPointWorkersRecordData.size() >= 0){
			// A fresh adapter is built after every fetch, even when the result added no rows.
			adapter = new PointWorkersRecordAdapter(mContext,pointType, mPointWorkersRecordData,new PhotoCallBack() {
				@Override
				public void photographInfo(List<?> list) {
					// The first element of the callback list is taken as the record to sign out.
					personalWorkersRecordInfo = (PointWorkersRecordInfo) list.get(0);
					//调用系统照相功能
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = null;
					// A file is only created when ConstantFlag.SDCARD_STATE equals MEDIA_MOUNTED.
					// Otherwise file stays null and the camera is not launched.
					if(Environment.MEDIA_MOUNTED.equals(ConstantFlag.SDCARD_STATE)){
						File dir = new File(ConstantFlag.SDCARD_PATH_DIR);
						if(!dir.exists()){
							dir.mkdirs();
						}
						// The current time in milliseconds gives each shot a new file name in the
						// same directory.
						file = new File(ConstantFlag.SDCARD_PATH_DIR+System.currentTimeMillis() + ".png");
					}
					if (file != null) {
						path = file.getPath();//获取照片路径
						photoUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						// Cleared so that returning from the camera does not trigger the onRestart
						// refetch.
						activityFlag = false;
						startActivityForResult(intent, TAKE_PICTURE);
					}
				}
			});
			mList.setAdapter(adapter);
			// Restores the scroll position saved by onScroll, since a new adapter would otherwise
			// start at the top.
			mList.setSelection(mFirstVisibleItem);
		}else{
			CommonAPI.getInstance(mContext).showToast(mContext, "没有点工");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			if(resultCode == RESULT_OK){//拍照返回
				// On cancel the path is dropped. When offline, the path stays in drr and is sent
				// with the next upload that runs.
				drr.add(path);
				boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
				if(net){//有网络
					uploadOutImgPath();
				}else{
					CommonAPI.getInstance(null).showToast(mContext,"请检查网络");
				}
			}
			break;
		}
	}

	/**
	 * 上传签退图片
	 */
	private void uploadOutImgPath() {
		// Overwrites the shared dialog field. onPostExecute of the upload closes whatever dialog
		// the field holds at that time.
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在办理签退");
		dialog.showProgressDialog();
		// The Coordinate object itself is passed, so the upload reads whatever the location
		// listener stored by the time doInBackground runs.
		async = new UploadOutImgAsync(coordinate,personalWorkersRecordInfo,mProjectInfo);
		// restartPointWorkData installs the refresh handler right after execute. onPostExecute
		// runs later on the main thread, so that handler is in place when it sends.
		async.execute();
		//重新拉取点工记录
		restartPointWorkData();
	}
	
	/**
	 * 重新拉取点工记录
	 */
	private void restartPointWorkData() {
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String data = msg.getData().getString("achieve");
				// Only a bundle with "achieve" set to "achieveData" acts. The list is cleared
				// first because jsonData appends to it.
				if("achieveData".equals(data)){
					if(null != mPointWorkersRecordData){
						mPointWorkersRecordData.clear();
						achievePointWorkRercode();
					}
				}
				
			}
			
		};
	}
	
	/**
	 * Holds the latest location fix, shared between the listener and the upload task.
	 */
	class Coordinate{
		double longitude;// 经度
		double latitude;// 纬度
		String address;
	}
	
	/**
	 * 获取经纬度
	 */
	private Coordinate getCoordinate(){
		final Coordinate coordinate = new Coordinate();
		
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// The listener keeps writing into the same Coordinate returned below, so callers see later
		// fixes without calling again.
		mLocationManagerProxy.requestLocationData("lbs", 5000, 10, new AMapLocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}
				
				@Override
				public void onProviderEnabled(String provider) {}
				
				@Override
				public void onProviderDisabled(String provider) {}
				
				@Override
				public void onLocationChanged(Location location) {}
				
				@Override
				public void onLocationChanged(AMapLocation aMapLocation) {
					// Null fixes are ignored, so the previous values stay.
					if(aMapLocation != null){
						coordinate.longitude = aMapLocation.getLongitude();// 经度
						coordinate.latitude = aMapLocation.getLatitude();// 纬度
						/**
						 * 获取地址
						 */
						coordinate.address = aMapLocation.getAddress();
						Log.e(TAG, "coordinate.longitude = "+coordinate.longitude+",coordinate.latitude = "+coordinate.latitude+",coordinate.address = "+coordinate.address);
					}
				} 
			});
		/*禁止使用gps*/
		mLocationManagerProxy.setGpsEnable(false);
		// Returned at once, usually before any fix has arrived.
		return coordinate;
	}
	

	@Override
	protected void onRestart() {
		super.onResume();
		// Refetches only when activityFlag was set by opening the stream or add screen.
		if(activityFlag){
			if(null != mPointWorkersRecordData){
				mPointWorkersRecordData.clear();
				achievePointWorkRercode();
			}
		}
		
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.more:
			activityFlag = true;
			Intent intent = new Intent();
			intent.setClass(PointWorkRecordActivity.this, PointStreamActivity.class);
			intent.putExtra("userID", ""+mUserID);
			// The user and project ids are sent to the stream screen as strings.
			intent.putExtra("projectID", ""+mProjectInfo.mProjectID);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.add_worker:
			addWorker();
			break;
		case R.id.big_workers:
			// These three ids come only from the addWorker dialog layout, so build has been set
			// whenever they fire.
			build.dismiss();
			addWorkers(BIG_WORK);
			break;
		case R.id.helper:
			build.dismiss();
			addWorkers(HELPER);
			break;
		case R.id.cancel:
			build.dismiss();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 添加工种
	 */
	private void addWorkers(int type) {
		activityFlag = true;
		Intent intent = new Intent();
		intent.setClass(mContext, RecordPointWorkersActivity.class);
		intent.putExtra("userId", ""+mUserID);
		intent.putExtra("type", ""+type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("projectInfo", mProjectInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Only Tag 1 adds rows, one per element of Result; Tag -1 shows a toast and any other tag does
	 * nothing. Every key except Time is required. For example, if the third of three elements
	 * lacks Day, a JSONException ends the loop: the first two stay added and the parse-failure
	 * toast shows.
	 */
	protected void jsonData(String result) {
		try {
			int i;
			JSONObject pJsonObject = new JSONObject(result);
			int pTag;
			pTag = pJsonObject.getInt("Tag");
			if(pTag == 1){
				JSONArray rJsonArray = pJsonObject.getJSONArray("Result");
				for (i = 0; i < rJsonArray.length(); i++) {
					JSONObject rJsonObject = rJsonArray.getJSONObject(i);
					int pointType = rJsonObject.getInt("PointType");
					int pointworkersID = rJsonObject.getInt("PointworkersID");
					String PointTypeValue = rJsonObject.getString("PointTypeValue");
					String Comment = rJsonObject.getString("Comment");
					int UnitPrice = rJsonObject.getInt("UnitPrice");
					int Time = 0;
					try {
						// A missing or non-integer Time falls back to 0 instead of failing the
						// whole record.
						Time = rJsonObject.getInt("Time");
					} catch (Exception e) {
					}
					int Day = rJsonObject.getInt("Day");
					boolean IsOut= rJsonObject.getBoolean("IsOut");
					String CheckTime = rJsonObject.getString("CheckTime");
					String OutTime = rJsonObject.getString("OutTime");
					String imgPath = rJsonObject.getString("ImgPath");
					String outImaPath = rJsonObject.getString("OutImgPath");
					String userName = rJsonObject.getString("UserName");
					PointWorkersRecordInfo pwrInfo = new PointWorkersRecordInfo(pointType, pointworkersID, PointTypeValue, Comment, UnitPrice, Time, Day, IsOut, CheckTime, OutTime, imgPath, outImaPath, userName);
					mPointWorkersRecordData.add(pwrInfo);
				}
			}else if (pTag == -1){
				CommonAPI.getInstance(mContext).showToast(mContext, "异常");
			}
		} catch (JSONException e) {
			CommonAPI.getInstance(mContext).showToast(mContext, "数据解析失败");
		}
	}
	
	/**
	 * 添加工作dialog
	 */
	private void addWorker(){
		// A new dialog is built on every click and kept in build, so the choice handlers in
		// onClick can dismiss it.
		build = new Dialog(mContext,R.style.room_dialog);
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View layout=inflater.inflate(R.layout.item_add_point_work_dialog, null);
		
		layout.findViewById(R.id.big_workers).setOnClickListener(this);
		layout.findViewById(R.id.helper).setOnClickListener(this);
		layout.findViewById(R.id.cancel).setOnClickListener(this);
		
		build.setContentView(layout);
		Window window = build.getWindow();
		window.setGravity(Gravity.BOTTOM);
		//去除左右间隙
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Setting the width to the display width makes the bottom-aligned dialog span the full
        // screen.
        p.width = d.getWidth(); //宽度设置为全屏
        window.setAttributes(p);     //设置生效
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
        build.show();
	}
	/**
	 * 获取点工记录
	 */
	private void achievePointWorkRercode() {
		// When offline, only a toast is shown and no fetch starts. After a refresh this leaves the
		// list already cleared.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(net){//有网络
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在获取取数据");
			dialog.showProgressDialog();
			// Requests a page of 50 records for the project in mProjectInfo.
			thread = new Thread(new MyGainPointWorkRecordThread(mProjectInfo.mProjectID,50));
			
			// handlerData must run before thread.start, so the thread posts to the fetch handler
			// and not the refresh handler.
			handlerData();
			thread.start();
		}else{
			CommonAPI.getInstance(null).showToast(mContext,"请检查网络");
		}
	}
	
	/**
	 * 处理点工记录
	 */
	private void handlerData() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String result = bundle.getString("msg");
				Log.e(TAG, "result = "+result);
				// Closes the progress dialog created in achievePointWorkRercode, then parses the
				// rows and rebinds the list.
				dialog.closeProgressDialog();
				jsonData(result);
				setAdapter();
			}
		};
		
	}
	
	/**
	 * The most recent fetch thread, kept so onDestroy can interrupt it.
	 */
	private Thread		thread	= null;
	/**
	 * 获取点工记录线程
	 */
	public class MyGainPointWorkRecordThread implements Runnable{
		private int projectId;
		private int pageSize;
		public MyGainPointWorkRecordThread(int projectid,int pagesize){
			projectId = projectid;
			pageSize = pagesize;
		}
		@Override
		public void run() {
			// Posts ProjectID, PageSize and UserID to the PointworkersList call. The reply string
			// is passed on unchanged.
			String result = NetworkManage.getInstance().postData3Params(
					"ProjectID", ""+projectId, 
					"PageSize",""+pageSize, 
					"UserID", ""+mUserID,
					"PointworkersList");
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			message.setData(bundle);
			// The handler field is read at send time, so this message goes to whichever handler is
			// current then.
			handler.sendMessage(message);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destory();
		}
		if(thread != null){
			if (thread.isAlive()) {
				// Interrupts the fetch thread only if it is still running when the screen is
				// destroyed.
				thread.interrupt();
			}
		}
	}
	/**
	 * 上传图片
	 * @param "PointworkersID" 点工记录ID
	 * @param "CompanyID" 公司ID
	 * @param "ProjectID" 项目ID
	 * @param "PointType" 点工类型0-上班，1-下班
	 * @param "UserID" 用户ID
	 * @param "DepartmentUnitID" 部门ID 0
	 * @param "Longtitude" 经度
	 * @param "Latitude" 纬度
	 * @param "Address" 地址
	 * @param "Comment" 点工记录注释
	 * @param "UnitPrice" 工价，当PointType=0，传 0
	 */
	private class UploadOutImgAsync extends AsyncTask<String, Void, String>{
		/**
		 * The coordinate, record and project are captured when the task is built. The coordinate
		 * is still read live, since it is the same object.
		 */
		private Coordinate coordinate;
		private PointWorkersRecordInfo dutyInfo;
		private ProjectOverviewInfo	overviewInfo;
	
		public UploadOutImgAsync(Coordinate coordinate,PointWorkersRecordInfo dutyInfo,ProjectOverviewInfo overviewInfo){
			this.coordinate = coordinate;
			this.dutyInfo = dutyInfo;
			this.overviewInfo = overviewInfo;
		}
		@Override
		protected String doInBackground(String... params) {
			String longtitu = "0";
			String latitu = "0";
			// Degrees are scaled by 1e6 and truncated to int; for example 113.264385 becomes
			// 113264385. Before any fix this is 0.
			int longitude = (int) (coordinate.longitude*1e6);
			int latitude = (int) (coordinate.latitude*1e6);
			String address = coordinate.address;
			Log.e("longitude", "longitude = "+longitude);
			Log.e("latitude", "latitude = "+latitude);
			// The check-in location fields are sent as "0" or empty. Only the Out* fields carry
			// the current location. Every path gathered in drr since the last successful sign-out
			// is uploaded with this request.
			String backValues = NetworkManage.getInstance().upload17PImg2Server(
					"PointworkersID", ""+dutyInfo.pointworkersID,
					"CompanyID", ""+overviewInfo.mCompanyID,
					"ProjectID", ""+overviewInfo.mProjectID,
					"PointType", ""+dutyInfo.pointType,
					"UserID", ""+mUserID,
					"DepartmentUnitID", "0",
					"Longtitude", longtitu,
					"Latitude", latitu,
					"Address", "",
					"Comment", "",
					"UnitPrice", "0",
					"OutAddress", address,
					"OutLatitude", ""+latitude,
					"OutLongtitude", ""+longitude,
					"UserName",dutyInfo.userName,
					"ImgPath","",
					"OutImgPath","",
					drr,
					"PointworkersAdd"
			);
			return backValues;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog opened in uploadOutImgPath before the reply is checked.
			dialog.closeProgressDialog();
			int pTag;
			try {
				pTag = new JSONObject(result).getInt("Tag");
				// Tag 1 posts achieveData to the handler, which clears the list and refetches.
				// Tags -1 to -4 only show a toast, any other tag does nothing, and an unparseable
				// reply is only logged.
				if(pTag == 1){//成功
					CommonAPI.getInstance(mContext).showToast(mContext, "签到成功");
					drr.clear(); // 已上传的图片不再随下一次签退发送
					Message mess = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("achieve", "achieveData");
					mess.setData(bundle);
					handler.sendMessage(mess);
				} else if (pTag == -1){
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器异常");
				} else if (pTag == -2){
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器没有接收到点工签退图片");
				} else if (pTag == -3){
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器签退图片保存失败");
				} else if (pTag == -4){
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器检测无此点工记录");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}

		
		
	}

}
