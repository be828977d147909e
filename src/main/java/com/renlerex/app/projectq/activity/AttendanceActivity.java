/*
 * Shows one user's attendance records for a project, and lets the user check in or check out by
 * taking a camera photo tagged with the current location. On create, the user id is read from
 * preferences and the project from the launching intent, location updates start filling a shared
 * Coordinate, and one page of records loads on a background thread that reports back through the
 * handler field. Tapping add, or a row's photo callback, opens the camera on a timestamped file,
 * and onActivityResult uploads that photo as a new check-in or as a sign-out of the record held in
 * out. Every request replaces the dialog, thread and handler fields, and the handler is always
 * assigned before the thread starts because run() posts to it.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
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
import com.renlerex.app.projectq.adapter.AttendanceAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.PhotoCallBack;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.AttendanceListInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AttendanceActivity";
	/**
	 * Filled by the adapter's photo callback with the record to sign out; while it is non-empty,
	 * the next camera result becomes a sign-out of out.get(0); it is emptied before a new check-in
	 * and after a successful sign-out.
	 */
	private List<AttendanceListInfo> out; // 签退考勤记录
	private Context mContext = this;
	private Intent intent = null;
	/**
	 * Parsed from the "userId" preference string with Integer.parseInt, so a missing or
	 * non-numeric value throws NumberFormatException during onCreate.
	 */
	private long mUserID; // userid
	private ProjectOverviewInfo overviewInfo;
	private ListView mList;
	private AttendanceAdapter adapter;
	private List<AttendanceListInfo> attendanceData = new ArrayList<AttendanceListInfo>(); // 考勤流
	private BufferDialog dialog;
	/**
	 * Each request overwrites both handler and thread, so onDestroy only interrupts and clears the
	 * most recent pair.
	 */
	private Handler handler;
	private Thread thread;
	/**
	 * Neither paging value is changed in this class, so each load asks for page 1 with 5 rows.
	 */
	private int mPageIndex = 1; // 页索引
	private int mPageSize = 5; // 页大小
	private static final int TAKE_PICTURE = 1;
	/**
	 * Path of the file the camera was told to write; onActivityResult copies it into drr once the
	 * capture returns OK.
	 */
	private String path = "";
	private Uri photoUri;
	private Coordinate coordinate; // 经纬地址类
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Image list handed to the upload call; it is rebuilt on every camera result and holds at most
	 * that one path.
	 */
	public  List<String> drr = new ArrayList<String>(); // 存放上传图片
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);
		initData();
		initUI();
		// Without a network connection no list request is made and the list stays empty until an
		// upload triggers a reload.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			AchieveAttendanceList();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
		evnet();
	}

	/**
	 * 初始化资源数据
	 */
	private void initData() {
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
				.getSharePreferenceContentStr(mContext, "userId"));
		CommonAPI.printLog(TAG, "mUserID = " + mUserID);
		this.intent = getIntent();
		if (intent != null) {
			overviewInfo = (ProjectOverviewInfo) intent
					.getSerializableExtra("info");

		}
		// The Coordinate is returned at once with 0.0 coordinates and a null address, and the
		// location callback fills it in later.
		coordinate = getCoordinate();
	}

	/**
	 * 获取经纬度信息
	 */
	private Coordinate getCoordinate() {
		// Declared final so the anonymous listener can write into it; this same object is the one
		// the upload threads later read.
		final Coordinate coordinate = new Coordinate();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates, with 5000 and 10 as the time and distance
		// thresholds; the listener stays registered until onDestroy calls destory().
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

					// Only the AMapLocation callback updates the coordinate, and a null fix is
					// ignored, so the last good fix stays in place.
					@Override
					public void onLocationChanged(AMapLocation arg0) {
						if (arg0 != null) {
							coordinate.longitude = arg0.getLongitude();
							coordinate.latitude = arg0.getLatitude();
							coordinate.address = arg0.getAddress();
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

	/**
	 * 初始化UI
	 */
	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView mProTitle = (TextView) findViewById(R.id.pro_title);
		mProTitle.setText(R.string.attendance);
		TextView mAttendanceParticular = (TextView) findViewById(R.id.more);
		mAttendanceParticular.setText(R.string.attendance_stream);
		mAttendanceParticular.setVisibility(View.VISIBLE);
		mAttendanceParticular.setOnClickListener(this);
		findViewById(R.id.add_attendance).setOnClickListener(this);
		mList = (ListView) findViewById(R.id.listview);
	}

	/**
	 * 事件
	 */
	private void evnet() {

	}

	/**
	 * 获取考勤列表
	 */
	private void AchieveAttendanceList() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在获取考勤信息");
		dialog.showProgressDialog();
		thread = new Thread(new AttendanceListThread());
		// The Handler is created on the main thread, so handleMessage runs there and may touch the
		// list view; it must exist before thread.start() because run() posts to this field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String back = bundle.getString("msgList");
				// The dialog is closed before parsing so that it disappears even when the reply
				// fails to parse.
				dialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(back);
					int tag = json.getInt("Tag");
					// Tag 1 carries Result.Rows, and -1 means there are no records; any other tag
					// is ignored without a message.
					if (tag == 1) {
						JSONObject jsonRe = json.getJSONObject("Result");
						JSONArray array = jsonRe.getJSONArray("Rows");
						// Clearing first makes a reload after an upload replace the old rows
						// rather than append to them.
						attendanceData.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonR = array.getJSONObject(i);
							int workAttendanceID = jsonR
									.getInt("WorkAttendanceID");
							String address = jsonR.getString("Address");
							String imagePath = jsonR.getString("ImagePath");
							String checkTime = jsonR.getString("CheckTime");
							String outTime = jsonR.getString("OutTime");
							String outAddress = jsonR.getString("OutAddress");
							String outImagePath = jsonR
									.getString("OutImagePath");
							boolean isOut = jsonR.getBoolean("IsOut");
							AttendanceListInfo listInfo = new AttendanceListInfo(
									workAttendanceID, address, imagePath,
									checkTime, outTime, outAddress,
									outImagePath, isOut);
							attendanceData.add(listInfo);
						}
						// An empty Rows array leaves the list view's current adapter in place.
						if (attendanceData.size() > 0) {
							setListAdapter();
						}
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"暂无考勤信息");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	/**
	 * A fresh adapter is built over attendanceData on each load; its callback receives the record
	 * chosen for sign-out and then starts the camera.
	 */
	protected void setListAdapter() {
		if (attendanceData != null) {
			adapter = new AttendanceAdapter(mContext, attendanceData,
					new PhotoCallBack() {

						@Override
						public void photographInfo(List<?> list) {
							if (out != null) {
								out.clear();
							}
							// Replacing out here is what makes onActivityResult take the sign-out
							// branch for this photo.
							out = (List<AttendanceListInfo>) list;
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File file = null;
							// When the storage state does not equal MEDIA_MOUNTED, file stays
							// null, no camera is launched and nothing is shown to the user.
							if (Environment.MEDIA_MOUNTED
									.equals(ConstantFlag.SDCARD_STATE)) {
								File file_dir = new File(
										ConstantFlag.SDCARD_PATH_DIR);
								if (!file_dir.exists()) {
									file_dir.mkdirs();
								}
								file = new File(
										ConstantFlag.SDCARD_PATH_DIR
												+ System.currentTimeMillis()
												+ ".png");
							}
							if (file != null) {
								path = file.getPath();
								// EXTRA_OUTPUT makes the camera write the image to this file, so
								// onActivityResult relies on path and never reads the returned
								// intent.
								photoUri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										photoUri);
								startActivityForResult(intent,
										AttendanceActivity.TAKE_PICTURE);
							}
						}
					});
		}
		mList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes with the reverse slide animation to match how screens are pushed in.
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		case R.id.more:
			// Opens the attendance stream screen with the same project overview under the "info"
			// key.
			intent = new Intent();
			intent.setClass(mContext, AttendanceStreamActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", overviewInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.add_attendance:
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
					mContext);
			if (net) {
				createNewAttendance();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}

			break;
		}

	}

	/**
	 * 新建考勤
	 */
	private void createNewAttendance() {
		// 新建考勤不带签退的记录
		if (out != null) {
			// Emptying out sends the coming camera result down the new check-in branch.
			out.clear();
		}
		// Follows the same file setup as the adapter callback, but out is left empty, so the
		// upload becomes a check-in.
		intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = null;
		if (Environment.MEDIA_MOUNTED.equals(ConstantFlag.SDCARD_STATE)) {
			File file_dir = new File(ConstantFlag.SDCARD_PATH_DIR);
			if (!file_dir.exists()) {
				file_dir.mkdirs();
			}
			file = new File(ConstantFlag.SDCARD_PATH_DIR
					+ System.currentTimeMillis() + ".png");
		}
		if (file != null) {
			path = file.getPath();
			photoUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Cleared before the result check, so a cancelled capture leaves drr empty and uploads
		 // nothing.
		 drr.clear();
		if (resultCode == RESULT_OK) {
			drr.add(path);
			if (drr.size() > 0) {
				// Picks the branch: with out holding one record, e.g. ID 42, the photo signs out
				// record 42; with out null or empty, it creates a new check-in.
				if (out != null && out.size() > 0) {
					boolean net = CommonAPI.getInstance(null)
							.isNetworkAvailable(mContext);
					if (net) {
						uploadOutAttendance();
					} else {
						CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
					}
				} else {
					boolean net = CommonAPI.getInstance(null)
							.isNetworkAvailable(mContext);
					if (net) {
					uploadNewBuildAttendance();
				} else {
					CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
				}
				}
			}
		}
	}

	/**
	 * 上传签退
	 */
	private void uploadOutAttendance() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在办理签退...");
		dialog.showProgressDialog();
		// Same pattern as the list load: new dialog, new thread, handler assigned, then start.
		thread = new Thread(new OutAttendanceThread());
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String result = bundle.getString("out");
				dialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(result);
					int tag = json.getInt("Tag");
					// On success out is emptied so the next photo becomes a check-in, and the list
					// is reloaded to show the sign-out.
					if (tag == 1) {
						if (out != null) {
							out.clear();
						}
						CommonAPI.getInstance(mContext).showToast(mContext,
								"签退成功");
						AchieveAttendanceList();
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"考勤新建服务器异常");
					} else if (tag == -2) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"考勤新建图片为空");
					} else if (tag == -3) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"考勤新建服务器图片保存失败");
					} else if (tag == -4) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"没有该考勤信息");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	/**
	 * 考勤新建
	 */
	private void uploadNewBuildAttendance() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在创建新考勤...");
		dialog.showProgressDialog();
		thread = new Thread(new NewBuildAttendanceThread());
		// Called before thread.start() so that the handler field is set when the upload thread
		// posts its reply.
		handlerNewAttendance();
		thread.start();
	}

	private void handlerNewAttendance() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// Reads the "newAtt" key that NewBuildAttendanceThread writes.
				String newAtt = bundle.getString("newAtt");
				dialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(newAtt);
					int tag = json.getInt("Tag");
					if (tag == 1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"考勤新建成功");
						// A successful check-in reloads page 1 so the new record appears.
						AchieveAttendanceList();
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"考勤新建服务器异常");
					} else if (tag == -2) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"考勤新建图片为空");
					} else if (tag == -3) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"考勤新建服务器图片保存失败");
					} else if (tag == -4) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"没有该考勤信息");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationManagerProxy != null) {
			// Stops the location updates started in getCoordinate.
			mLocationManagerProxy.destory();
		}
		// An interrupted sign-in or sign-out sends no reply, and a reply already sent is dropped,
		// so nothing touches this screen once it is gone.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
		if (handler != null) {
			// A null token removes every pending message, including a reply posted just before the
			// interrupt.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Uploads a sign-out to the same "WorkAttendanceAdd" method as a check-in, sending zeros and
	 * an empty address for the check-in fields and the current location for the Out fields.
	 */
	public class OutAttendanceThread implements Runnable {

		@Override
		public void run() {
			// CompanyID 企业ID
			// WorkAttendanceID 考勤ID
			// ProjectID 项目ID
			// UserID 用户ID
			// Longtitude 经度
			// Latitude 纬度
			// Address 地址
			int longitude = 0;
			int latitude = 0;
			String inAddress = "";
			// OutLongtitude 经度
			// OutLatitude 纬度
			// OutAddress 地址
			int outLongitude = (int) (coordinate.longitude * 1000000);
			// Degrees are scaled by one million and truncated to int, e.g. 30.5 becomes 30500000
			// and -12.25 becomes -12250000; before the first fix both are 0.
			int outLatitude = (int) (coordinate.latitude * 1000000);
			String outAddress = coordinate.address;
			// Ten name/value pairs in order, then the image list and the method name; the record
			// being signed out is identified by out.get(0).workAttendanceID.
			String back = NetworkManage
					.getInstance()
					.upload10PImg2Server(
							"CompanyID",
							""
									+ overviewInfo.mCompanyID,
							"WorkAttendanceID",
							""
									+ out.get(0).workAttendanceID,
							"ProjectID",
							"" + overviewInfo.mProjectID,
							"UserID",
							""
									+ mUserID,
							"Longtitude",
							"" + longitude,
							"Latitude",
							"" + latitude,
							"Address",
							inAddress,
							"OutLongtitude",
							"" + outLongitude,
							"OutLatitude",
							"" + outLatitude, "OutAddress", outAddress,
							drr, "WorkAttendanceAdd");
			Message msgNewBuildAttendance = new Message();
			Bundle bundle = new Bundle();
			// The "out" key must match what the sign-out handler reads.
			bundle.putString("out", back);
			msgNewBuildAttendance.setData(bundle);
			if (!Thread.currentThread().isInterrupted()) {
				handler.sendMessage(msgNewBuildAttendance);
			}
		}

	}

	/**
	 * Creates a check-in: the WorkAttendanceID is sent as "0", the current location fills the
	 * check-in fields, and the Out fields are zeros and an empty address.
	 */
	public class NewBuildAttendanceThread implements Runnable {

		@Override
		public void run() {
			// Uses the same scaling by one million with truncation as the sign-out, so an unfilled
			// coordinate is sent as 0.
			int longitude = (int) (coordinate.longitude * 1000000);
			int latitude = (int) (coordinate.latitude * 1000000);
			String inAddress = coordinate.address;
			int outLongitude = 0;
			int outLatitude = 0;
			String outAddress = "";
			String back = NetworkManage
					.getInstance()
					.upload10PImg2Server(
							"CompanyID",
							""
									+ overviewInfo.mCompanyID,
							"WorkAttendanceID", "0", "ProjectID",
							"" + overviewInfo.mProjectID,
							"UserID",
							""
									+ mUserID,
							"Longtitude", "" + longitude, "Latitude",
							"" + latitude, "Address",
							inAddress,
							"OutLongtitude",
							"" + outLongitude,
							"OutLatitude",
							"" + outLatitude, "OutAddress",
							outAddress, drr,
							"WorkAttendanceAdd");
			Message msgNewBuildAttendance = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("newAtt", back);
			msgNewBuildAttendance.setData(bundle);
			if (!Thread.currentThread().isInterrupted()) {
				handler.sendMessage(msgNewBuildAttendance);
			}
		}

	}

	/**
	 * 获取考勤记录的线程
	 * 
	 */
	public class AttendanceListThread implements Runnable {

		@Override
		public void run() {
			// PageIndex 页索引
			// PageSize 页大小
			// UserID 操作人
			// ProjectID 项目编号
			// WorkAttendanceList 考勤列表
			String backValue = NetworkManage
					.getInstance()
					.postData4Params(
							"PageIndex",
							"" + mPageIndex,
							"PageSize",
							"" + mPageSize,
							"UserID",
							"" + mUserID,
							"ProjectID",
							"" + overviewInfo.mProjectID,
							"WorkAttendanceList");

			Message msgList = new Message();
			Bundle bundle = new Bundle();
			// The "msgList" key must match what the list handler reads.
			bundle.putString("msgList", backValue);
			msgList.setData(bundle);
			handler.sendMessage(msgList);
		}

	}

	/**
	 * Written by the location callback and read by the upload threads; until the first fix it
	 * holds 0.0 for both coordinates and a null address.
	 */
	class Coordinate {
		double longitude;
		double latitude;
		String address;
	}
}
