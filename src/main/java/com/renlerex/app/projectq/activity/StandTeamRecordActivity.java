/*
 * Lists a project's machine duty records for the current user and lets a record be checked out
 * with a photo and the current location. A worker thread fetches the list and posts the reply to
 * the shared handler, which parses the JSON, appends rows to mDutyData and rebuilds the adapter.
 * Tapping a record's photo action opens the camera; on return the photo path is queued in drr and
 * UploadOutImgAsync sends it with the coordinates. The handler field switches between a
 * list-parsing handler and a refresh handler, so handlerMessage must run before the list thread
 * starts and restartStandTeamData before the upload finishes.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.StandTeamRecordAdapter;
import com.renlerex.app.projectq.bitmap.BitmapHelp;
import com.renlerex.app.projectq.camera.FileUtils;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.PhotoCallBack;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MachineDutyInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 台班纪录
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "SdCardPath" })
public class StandTeamRecordActivity extends Activity implements View.OnClickListener {
	private Context mContext = this;

	private ListView mList;
	private StandTeamRecordAdapter adapter;

	/*
	 * 台班记录
	 */
	private List<MachineDutyInfo> mDutyData = new ArrayList<MachineDutyInfo>();

	// Sent as the page number of the list request; with mPageSize only the first ten records are
	// requested.
	private int mPageIndex = 1;

	private int mPageSize = 10;

	private ProjectOverviewInfo mProjectInfo;

	private long mUserID;

	// Worker that runs the list request; interrupted in onDestroy if still alive.
	private Thread thread;

	// Delivers worker and upload results on the main thread; reassigned by handlerMessage and
	// restartStandTeamData, so whichever ran last decides how the next message is read.
	private Handler handler;


	/** 拍照输出图片的URI */
	private Uri photoUri;

	private static final int CUT_PHOTO_REQUEST_CODE = 11;
	private static final int TAKE_PICTURE = 1;
	private static final String TAG = "StandTeamRecordActivity";
	// File path of the photo being taken, recorded before the camera starts and queued into drr
	// when it returns OK.
	private String path = "";

	private UploadOutImgAsync async;

	private BitmapUtils bitmapUtils;
	// Filled in later by the location listener; until the first fix its numbers stay 0.0 and its
	// address null.
	private Coordinate coordinate;
	// Record whose photo action was tapped last; the upload sends its ID, machine number and name.
	MachineDutyInfo mDutyInfo;

	private BufferDialog dialog;

	// Paths of photos waiting to be sent; all of them go with each upload, so a path stays queued
	// until an upload returns Tag 1.
	public List<String> drr = new ArrayList<String>();

	// True after opening the add screen so onRestart reloads the list; set false before the camera
	// starts so returning from it does not reload.
	private boolean activityFlag = false;

	private int mFirstVisibleItem = 0;

	private int mVisibleItemCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stand_team_record);

		initializationData();
		initUI();
		dealWithEvent();
	}

	private void initializationData() {
		mProjectInfo = (ProjectOverviewInfo) getIntent().getSerializableExtra(
				"info");
		// The stored user ID must be a decimal string within int range, otherwise Integer.parseInt
		// throws NumberFormatException and onCreate fails.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
				.getSharePreferenceContentStr(mContext,
						"userId"));
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon_image_add);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_image_add);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Caps decoded images at one third of the screen size, and RGB_565 uses two bytes per
		// pixel.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(mContext).scaleDown(3));

		// Starts location updates early so a fix may be ready by the time a checkout is uploaded.
		coordinate = getCoordinate();
		achieveStandTeamRercode();
	}

	private void achieveStandTeamRercode() {
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net == true) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在获取台班");
			dialog.showProgressDialog();
			thread = new Thread(new MachineDutyListThread());
			// The handler must exist before the thread starts, because the thread posts its reply
			// to whatever handler holds at that moment.
			handlerMessage();
			thread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}

	}

	private void handlerMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String backValue = bundle.getString("msg");
				// The dialog closes for every reply, even when Tag is not 1 and nothing is shown.
				dialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(backValue);
					int tag = json.getInt("Tag");
					if (tag == 1) {
						String result = json.getString("Result");
						Log.i("abc", result);
						// Result is itself a JSON string, so it is parsed a second time to reach
						// the Rows array.
						JSONObject jsonR = new JSONObject(result);
						JSONArray array = jsonR.getJSONArray("Rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonM = array.getJSONObject(i);
							int machineDutyID = jsonM.getInt("MachineDutyID");
							int projectID = jsonM.getInt("ProjectID");
							long userID = jsonM.getLong("UserID");
							String checkTime = jsonM.getString("CheckTime");
							String outTime = jsonM.getString("OutTime");
							String address = jsonM.getString("Address");
							String inImagePath = jsonM
									.getString("InImagePath");
							String outImagePath = jsonM
									.getString("OutImagePath");
							String machineNo = jsonM.getString("MachineNo");
							String machineName = jsonM.getString("MachineName");
							boolean isOut = jsonM.getBoolean("IsOut");

							MachineDutyInfo info = new MachineDutyInfo(
									machineDutyID, projectID, userID, checkTime,
									outTime, address, inImagePath,
									outImagePath, machineNo, isOut, machineName);
							// Rows are appended, so callers clear mDutyData before a reload to
							// avoid duplicates.
							mDutyData.add(info);
						}
						setAdapter();

					}
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"数据读取出错");
				}

			}

		};
	}

	protected void setAdapter() {
		if (mDutyData.size() >= 0) {
			// A new adapter is built over the whole list each time, then the list scrolls to
			// mFirstVisibleItem.
			adapter = new StandTeamRecordAdapter(mContext, mDutyData,
					new PhotoCallBack() {

						@Override
						public void photographInfo(List<?> list) {
							// The adapter passes the tapped record as the first list element.
							mDutyInfo = (MachineDutyInfo) list.get(0);

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File file = null;
							// Without mounted storage no file is made and the camera is not
							// launched.
							if (Environment.MEDIA_MOUNTED
									.equals(ConstantFlag.SDCARD_STATE)) {
								File fileDir = new File(
										ConstantFlag.SDCARD_PATH_DIR);
								if (!fileDir.exists()) {
									fileDir.mkdirs();
								}
								// Naming by current milliseconds gives each photo its own file,
								// e.g. 1700000000000.png.
								file = new File(ConstantFlag.SDCARD_PATH_DIR
										+ System.currentTimeMillis() + ".png");
							}
							if (file != null) {
								path = file.getPath();
								photoUri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										photoUri);
								activityFlag = false;
								startActivityForResult(intent, TAKE_PICTURE);
							}

						}
					});

			mList.setAdapter(adapter);
			mList.setSelection(mFirstVisibleItem);
		}
	}

	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);

		((TextView) findViewById(R.id.pro_title)).setText(R.string.stand_team_record);

		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.machine_team_stream);
		more.setOnClickListener(this);

		findViewById(R.id.add_machine_team).setOnClickListener(this);

		mList = (ListView) findViewById(R.id.listview);
	}

	private void dealWithEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.more:
			Intent intent = new Intent();
			intent.setClass(mContext, StandTeamStreamActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("overviewInfo", mProjectInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.add_machine_team:
			activityFlag = true;
			Intent intentMacTeam = new Intent();
			intentMacTeam.setClass(this, AugmentMachineTeamActivity.class);
			Bundle bundleMacTeam = new Bundle();
			bundleMacTeam.putSerializable("projectInfo", mProjectInfo);
			intentMacTeam.putExtras(bundleMacTeam);
			startActivity(intentMacTeam);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// Only ensures the storage directory exists; the camera writes the photo to path
				// through EXTRA_OUTPUT.
				startPhotoZoom(photoUri);
				drr.add(path);
				boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
						mContext);
				if (net == true) {
					uploadOutImgPath();
				} else {
					CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
				}
			}
			break;

		default:
			break;
		}
	}

	private void uploadOutImgPath() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在办理签退");
		dialog.showProgressDialog();
		async = new UploadOutImgAsync(coordinate, mDutyInfo, mProjectInfo);
		async.execute();
		// Swaps in the refresh handler now, before onPostExecute runs on the main thread, so the
		// success message clears and reloads the list.
		restartStandTeamData();
	}

	private Coordinate getCoordinate() {
		final Coordinate coordinate = new Coordinate();
		// Requests network-based fixes every 5000 ms or 10 m of movement with GPS switched off;
		// the Coordinate is returned at once and updated in place by the listener.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationData(
				"lbs", 5000, 10,
				new AMapLocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {

					}

					@Override
					public void onProviderEnabled(String provider) {

					}

					@Override
					public void onProviderDisabled(String provider) {

					}

					@Override
					public void onLocationChanged(Location location) {

					}

					@Override
					public void onLocationChanged(AMapLocation aMapLocation) {
						if (aMapLocation != null) {
							coordinate.longitude = aMapLocation.getLongitude();
							coordinate.latitude = aMapLocation.getLatitude();
							coordinate.address = aMapLocation.getAddress();
							Log.e(TAG, "coordinate.longitude = "
									+ coordinate.longitude
									+ ",coordinate.latitude = "
									+ coordinate.latitude
									+ ",coordinate.address = "
									+ coordinate.address);
						}
					}
				});

		mLocationManagerProxy.setGpsEnable(false);
		return coordinate;
	}

	class Coordinate {
		double longitude;
		double latitude;
		String address;
	}

	private LocationManagerProxy mLocationManagerProxy;

	private class UploadOutImgAsync extends AsyncTask<String, Void, String> {

		private Coordinate coordinate;
		private MachineDutyInfo dutyInfo;
		private ProjectOverviewInfo overviewInfo;

		public UploadOutImgAsync(Coordinate coordinate,
				MachineDutyInfo dutyInfo, ProjectOverviewInfo overviewInfo) {
			super();
			this.coordinate = coordinate;
			this.dutyInfo = dutyInfo;
			this.overviewInfo = overviewInfo;
		}

		@Override
		protected String doInBackground(String... params) {
			final String longtitu = "0";
			final String latitu = "0";
			// Degrees become integer microdegrees by scaling by 1e6 and truncating, e.g.
			// 116.397128 gives 116397128; with no fix yet this is 0.
			final int longitude = (int) (coordinate.longitude * 1e6);
			final int latitude = (int) (coordinate.latitude * 1e6);
			final String address = coordinate.address;
			Log.e("longitude", "longitude = " + longitude);
			Log.e("latitude", "latitude = " + latitude);

			// Check-in coordinates are sent as "0" and only the Out fields carry the current
			// position; the queued photos in drr are sent as the files.
			String backValues = NetworkManage.getInstance().upload18PImg2Server("MachineDutyID", dutyInfo.machineDutyID+"", 
					"CompanyID",overviewInfo.mCompanyID + "",
					"ProjectID",overviewInfo.mProjectID + "","UserID", mUserID+"",
					"DepartmentUnitID","0","Longtitude", longtitu,"OutLongtitude", longitude+"",
					"Latitude", latitu,"OutLatitude",latitude+"","Address","", "OutAddress", address,
					"Comment", "","InImagePath", "","OutImagePath","",
					"MachineNo", dutyInfo.machineNo,"Quantity", "0", "UnitPrice","0","Time", "0",
					"MachineName", dutyInfo.machineName,
					drr,"MachineDutyAdd");
			return backValues;
		}

		@Override
		protected void onPostExecute(String result) {
		
			super.onPostExecute(result);

			// Only a Tag of 1 triggers a refresh; tags -1 to -4 show the matching server message
			// and other tags show nothing.
			dialog.closeProgressDialog();

			JSONObject object;
			try {
				object = new JSONObject(result);
				int tag = object.getInt("Tag");
				if (tag == 1) {
					CommonAPI.getInstance(mContext).showToast(mContext, "签到成功");
					drr.clear(); // 已上传的图片不再随下一次签退发送
					Message mess = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("achieve", "achieveData");
					mess.setData(bundle);
					// Goes to the handler set by restartStandTeamData, which reads the "achieve"
					// key.
					handler.sendMessage(mess);
				} else if (tag == -1) {
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器异常");
				} else if (tag == -2) {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"服务器没有接收到台班签到图片");
				} else if (tag == -3) {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"服务器签退图片保存失败");
				} else if (tag == -4) {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"服务器检测无此台班记录");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 确保图片存储目录存在
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		CommonAPI.printLog(TAG, "uri = " + uri);
		try {
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onResume();
		// Reloads only when returning from the add screen.
		if (activityFlag) {
			if (activityFlag) {
				mDutyData.clear();
				achieveStandTeamRercode();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationManagerProxy != null) {
			// Stops location updates so the listener no longer writes into coordinate.
			mLocationManagerProxy.destory();
		}
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		if (async != null
				&& async.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			async.cancel(true);
		}
	}

	public  class MachineDutyListThread implements Runnable {
		@Override
		public void run() {
			// Sends page, size, user and project to the MachineDutyList endpoint and hands the raw
			// reply to the handler under "msg".
			String back = NetworkManage.getInstance().postData4Params(
					"PageIndex", mPageIndex + "", "PageSize", mPageSize + "",
					"UserID", mUserID + "", "ProjectID",
					mProjectInfo.mProjectID + "", "MachineDutyList");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	// Replaces handler with one that, on an "achieve" value of "achieveData", clears the list and
	// fetches it again; that fetch installs the list-parsing handler again.
	public void restartStandTeamData(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String str = bundle.getString("achieve");
				if(str.equals("achieveData")){
					 mDutyData.clear();
					 achieveStandTeamRercode();
				}
			}
		};
	}
}
