/*
 * Records one point-work entry (a chosen department unit, a worker name, a whole-number unit
 * price, a work description and one photo) and uploads it with the last location fix received.
 * onCreate reads the intent extras, starts location updates, loads the unit list and wires the
 * views. Tapping the grid opens the camera on a file named after the entered name, and
 * onActivityResult adds that path to drr. Submitting checks the fields in order, shows a progress
 * dialog and starts MyPointWorkInfoThread, which uploads and posts the server reply to the handler
 * built by handlerResult; a Tag of 1 closes the screen.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.RecordPointWorkadapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.UnitsList;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.DepartmentUnitEntityInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【记录点工】
 */
@SuppressLint("HandlerLeak")
public class RecordPointWorkersActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RecordPointWorkersActivity";

	/**
	 * Request code for the camera launch; onActivityResult acts only on this code.
	 */
	private static final int TAKE_PICTURE = 1; // 拍照
	private static final int RESULT_CODE = 2;
	private static final int ACHIEVE_POINT_WORK_PHOTO = 3; // 获取【点工】照片（3）

	/**上下文对象*/
	private Context mContext = this;

	/**工程详情*/
	private ProjectOverviewInfo info;

	/**单位List*/
	List<DepartmentUnitEntityInfo> unit;

	/**用户Id*/
	private long mUserID;

	/**记录类型*/
	private int mType;

	/**所属单位*/
	private EditText mpeopleCount;

	/**姓名*/
	private EditText mUnit_price;

	/**工作内容*/
	private EditText mWorkContent;

	/**单价*/
	private EditText mduration;

	/**Grid Image*/
	private GridView mGrid;

	private ScrollView mScroll;

	/**所属部门ID*/
	private int mDepartmentUnitID;

	/**拍照相关***/
	private Uri photoUri;

	/**定位*/
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Written by the location callback and left at 0.0 until the first fix, so a submit made
	 * before any fix sends zero coordinates.
	 */
	private double mLongtitude = 0.0;
	private double mLatitude = 0.0;
	/**
	 * Stays null until a non-null fix arrives.
	 */
	private String mAddress;

	/**
	 * Photo file paths shown by the grid adapter. The submit step hands this same list to the
	 * upload thread.
	 */
	private List<String> drr = new ArrayList<String>();

	/**
	 * Created by handlerResult on the UI thread, so the upload thread's message is handled on that
	 * thread.
	 */
	private Handler handler;

	/**
	 * Shared by the unit loading in initializationData and by the upload; handleMessage closes
	 * whichever dialog submit last assigned here.
	 */
	private BufferDialog dialog;

	/**
	 * Kept so onDestroy can interrupt an upload that is still running.
	 */
	private Thread thread;

	// 图片适配器
	private RecordPointWorkadapter adapter;
	/**
	 * Camera output path. It is set before the camera starts and read in onActivityResult, so it
	 * must survive recreation.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_point_workers);
		// Only on recreation. On a fresh start path stays "" and the unit ID stays 0.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			mDepartmentUnitID = savedInstanceState.getInt("departmentUnitID");
		}

		// The order matters: initializationData sets info and unit, initializationView finds
		// mGrid, and only then can the adapter and the grid click listener be attached.
		initializationData();

		initializationView();

		setGridAdapter();

		gridEvent();

		totalMoneyView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机在前台时本界面可能被系统回收：保存照片路径和所选单位
		outState.putString("path", path);
		// These keys must match the ones read back in onCreate.
		outState.putInt("departmentUnitID", mDepartmentUnitID);
	}

	/**初始化参数*/
	private void initializationData() {
		Intent intent = getIntent();
		if (intent != null) {
			info = (ProjectOverviewInfo) intent.getSerializableExtra("projectInfo");
			// Both extras arrive as strings; a missing or non-numeric value makes parseInt throw.
			// The int result widens to the long field.
			mUserID = Integer.parseInt(intent.getStringExtra("userId"));

			mType = Integer.parseInt(intent.getStringExtra("type"));
		}

		// 定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Asks for updates from the "lbs" provider with a 5 * 1000 = 5000 ms interval and a
		// distance of 10.
		mLocationManagerProxy.requestLocationData("lbs", 5 * 1000, 10, new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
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
			public void onLocationChanged(AMapLocation amapLocation) {
				// Only non-null fixes overwrite the stored values, so the last good position is
				// kept.
				if (amapLocation != null) {
					mLongtitude = amapLocation.getLongitude();
					mLatitude = amapLocation.getLatitude();
					mAddress = amapLocation.getAddress();
				}
			}
		});
		// 关闭GPS定位
		mLocationManagerProxy.setGpsEnable(false);

		// 获取单位
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		// The unit list is fetched between showing and closing the dialog. Without network, unit
		// stays null and tapping edit_1 shows a toast instead of the picker.
		if (net) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("\u83b7\u53d6\u5355\u4f4d...");
			dialog.showProgressDialog();
			UnitsList unitsList = new UnitsList();
			unit = unitsList.achieveUnit(info.mProjectID, "DepartmentUnitList");
			dialog.closeProgressDialog();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
		}
	}

	/**初始化控件*/
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView) findViewById(R.id.pro_title)).setText(R.string.point_workers);
		TextView more = ((TextView) findViewById(R.id.more));
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.point_work_stream);
		more.setOnClickListener(this);

		mScroll = (ScrollView) findViewById(R.id.scrollview);

		((TextView) findViewById(R.id.text_1)).setText(R.string.device_pcs);
		mpeopleCount = ((EditText) findViewById(R.id.edit_1));
		// This field is filled by tapping it, which opens the unit picker dialog.
		mpeopleCount.setOnClickListener(this);

		((TextView) findViewById(R.id.text_2)).setText(R.string.name);
		mUnit_price = ((EditText) findViewById(R.id.edit_2));

		((TextView) findViewById(R.id.text_3)).setText(R.string.unit_price);
		mduration = ((EditText) findViewById(R.id.edit_3));

		mWorkContent = ((EditText) findViewById(R.id.explain));
		mWorkContent.setHint(R.string.work_content);

		((TextView) findViewById(R.id.image_hint)).setText(R.string.start_photo);
		mGrid = ((GridView) findViewById(R.id.mygridview));
		findViewById(R.id.submit).setOnClickListener(this);
	}

	/**适配器*/
	private void setGridAdapter() {
		adapter = new RecordPointWorkadapter(mContext, drr);
		mGrid.setAdapter(adapter);
	}

	/**GridView Item事件*/
	private void gridEvent() {
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Acts only on the cell just past the last photo while no photo exists. With drr
				// empty, position 0 opens the camera; with one path in drr, position 1 fails the
				// size < 1 test, so at most one photo is taken.
				if (position == drr.size() && drr.size() < 1) {
					// A name is required here because it becomes the photo's file name.
					if (mUnit_price != null && null != mUnit_price.getText() && !mUnit_price.getText().toString().trim().equals("")) {
						Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						File file = null;
						// If the storage state is not mounted, file stays null and the camera is
						// not started, with no message shown.
						if (Environment.MEDIA_MOUNTED.equals(ConstantFlag.SDCARD_STATE)) {
							File dir = new File(ConstantFlag.SDCARD_PATH_DIR);
							if (!dir.exists()) {
								dir.mkdirs();
							}
							// For example, the name "A" gives SDCARD_PATH_DIR + "A.png"; taking a
							// photo again under the same name reuses that file.
							file = new File(ConstantFlag.SDCARD_PATH_DIR + mUnit_price.getText().toString().trim() + ".png");
						}
						if (null != file) {
							// Stored before launching the camera because the image goes to
							// EXTRA_OUTPUT, and the result intent is not read for it.
							path = file.getPath();
							photoUri = Uri.fromFile(file);
							openCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(openCamera, TAKE_PICTURE);
						}
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u586b\u5199\u59d3\u540d");
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// 拍照返回
			case TAKE_PICTURE: {
				if (resultCode == RESULT_OK) {

					// Adds the stored file path. A cancelled capture returns a result other than
					// RESULT_OK, so nothing is added.
					drr.add(path);
					// Rebuilds the adapter over the same list so the grid shows the new photo.
					setGridAdapter();
				}
			}
				break;
			default:
				break;
		}
	}

	private void totalMoneyView() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// 退出
			case R.id.pro_back: {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
				break;

			// 点工流水账
			case R.id.more:
				Intent intent = new Intent();
				intent.setClass(this, PointStreamActivity.class);
				// The IDs are sent as strings; for example, mUserID 12 becomes "12".
				intent.putExtra("userID", "" + mUserID);
				intent.putExtra("projectID", "" + info.mProjectID);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			// 所属单位
			case R.id.edit_1:
				// unit is null when there was no network in onCreate, and empty when the server
				// returned no units.
				if (null != unit && unit.size() > 0) {
					setUnit(mpeopleCount);
				} else {
					CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u53bb\u5206\u5305\u5355\u4f4d\u6dfb\u52a0\u6240\u5c5e\u5355\u4f4d");
				}
				break;

			// 提交
			case R.id.submit:
				// The network is checked again at submit time, independently of the check in
				// onCreate.
				boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
				if (net) {
					submitPointWorkData();
				} else {
					CommonAPI.getInstance(null).showToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
				}
				break;
			default:
				break;
		}
	}

	/**设置单位*/
	private void setUnit(final EditText editText) {
		// Item order follows unit, so the clicked index `which` maps back to the same entry when
		// the ID is read.
		final String[] type = new String[unit.size()];
		for (int i = 0; i < unit.size(); i++) {
			type[i] = unit.get(i).department;
		}
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.achieve_units)).setItems(type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				editText.setText(type[which]);
				// 所属单位id
				mDepartmentUnitID = unit.get(which).departmentUnitID;
			}
		}).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	/** 提交点工数据 */
	private void submitPointWorkData() {
		// 处理网络请求结果
		handlerResult();
		// 所属部门
		if (mpeopleCount != null && mpeopleCount.getText() != null && !mpeopleCount.getText().toString().equals("")) {
			// 姓名
			if (mUnit_price != null && mUnit_price.getText() != null && !mUnit_price.getText().toString().equals("")) {
				// 单价
				if (mduration != null && mduration.getText() != null && !mduration.getText().toString().equals("")) {
					// 工作内容
					if (mWorkContent != null && mWorkContent.getText() != null && !mWorkContent.getText().toString().equals("")) {
						// This value is 0 on every request sent from this screen.
						int pointworkersID = 0;
						int companyId = info.mCompanyID;
						int projectId = info.mProjectID;
						int pointType = mType;
						long addUserId = mUserID;
						int departmentUnitID = mDepartmentUnitID;
						// These are whatever the location listener stored last.
						double longtitu = mLongtitude;
						double latitu = mLatitude;
						String address = mAddress;
						String workContent = mWorkContent.getText().toString();
						// The unit price must be a whole number; any other text is refused with
						// the unit price toast.
						int unitPrice;
						try {
							// The input is trimmed before parsing: " 150 " gives 150, while
							// "150.5" or "abc" lands in the catch block.
							unitPrice = Integer.parseInt(mduration.getText().toString().trim());
						} catch (NumberFormatException e) {
							CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u6dfb\u52a0\u5355\u4ef7");
							return;
						}
						// 位置（出门）
						String outAddress = "";
						// 经纬度（出门）
						double outLatitu = 0.0;
						// The out fields are always sent as an empty string and zero coordinates.
						double outLongtitu = 0.0;
						String userName = mUnit_price.getText().toString().trim();
						String imgPath = "";
						String outImgPath = "";
						// This is the drr list itself, not a copy.
						List<String> submitImg = drr;
						// A photo is required. Because the checks are nested, only the first
						// missing field is reported.
						if (drr.size() > 0) {
							dialog = new BufferDialog(mContext);
							dialog.onCreateProgressDialog("\u6b63\u5728\u8fdb\u884c\u70b9\u5de5,\u8bf7\u7a0d\u7b49");
							dialog.showProgressDialog();
							// The constructor captures every value at this moment, so later edits
							// to the fields do not change the upload.
							thread = new Thread(new MyPointWorkInfoThread(pointworkersID, companyId, projectId, pointType, addUserId, departmentUnitID, longtitu, latitu, address, workContent, unitPrice,
									outAddress, outLatitu, outLongtitu, userName, imgPath, outImgPath, submitImg, "PointworkersAdd"));
							thread.start();
						} else {
							CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u62cd\u7167");
						}
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u7b80\u8981\u63cf\u8ff0\u672c\u6b21\u8bb0\u5f55");
					}
				} else {
					CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u6dfb\u52a0\u5355\u4ef7");
				}
			} else {
				CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u7559\u4e0b\u60a8\u7684\u59d3\u540d");
			}
		} else {
			CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u8bbe\u7f6e\u5355\u4f4d\u7f16\u53f7");
		}
	}

	/**处理网络请求结果*/
	private void handlerResult() {
		// A new handler is made on each submit. submitPointWorkData calls this before starting the
		// thread, so handler is set before the thread can post to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				// The dialog closes before parsing, so it closes whatever the reply is.
				dialog.closeProgressDialog();
				try {
					// A reply that is not a JSON object, or one without an integer Tag, throws
					// JSONException and shows the network toast.
					JSONObject obj = new JSONObject(result);

					int tag = obj.getInt("Tag");
					// Only Tag 1 finishes the screen. Tags -1, -2 and -3 each show their own
					// toast, and any other value shows a generic one.
					if (tag == 1) {
						// 点工成功
						CommonAPI.getInstance(mContext).showToast(mContext, "\u70b9\u5de5\u6210\u529f");
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					} else if (tag == -1) {
						// 提交异常，请再次提交
						CommonAPI.getInstance(mContext).showToast(mContext, "\u63d0\u4ea4\u5f02\u5e38\uff0c\u8bf7\u518d\u6b21\u63d0\u4ea4");
					} else if (tag == -2) {
						// 点工图片为null
						CommonAPI.getInstance(mContext).showToast(mContext, "\u70b9\u5de5\u56fe\u7247\u4e3anull");
					} else if (tag == -3) {
						// 请再次提交
						CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u518d\u6b21\u63d0\u4ea4");
					} else {
						// 重新提交
						CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u91cd\u65b0\u63d0\u4ea4");
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
				}
			}
		};
	}

	/**
	 * 使用线程，提交点工数据和图片
	 */
	public class MyPointWorkInfoThread implements Runnable {

		private int pointworkersID;

		private int companyId;

		private int projectId;

		private int pointType;

		private long addUserId;

		private int departmentUnitID;

		private double longtitu;

		private double latitu;

		private String address;

		private String workContent;

		private int unitPrice;

		// 位置（出门）
		private String outAddress;

		private double outLatitu;

		private double outLongtitu;

		private String userName;

		private String imgPath;

		private String outImgPath;

		private List<String> imgAddress;

		private String url;

		/**
		 * The outLatitude and outLongtitude parameters are stored in outLatitu and outLongtitu.
		 */
		public MyPointWorkInfoThread(int pointworkersID, int companyId, int projectId, int pointType, long addUserId, int departmentUnitID, double longtitu, double latitu, String address, String workContent,
				int unitPrice, String outAddress, double outLatitude, double outLongtitude, String userName, String imgPath, String outImgPath, List<String> submitImg, String url) {
			this.pointworkersID = pointworkersID;
			this.companyId = companyId;
			this.projectId = projectId;
			this.pointType = pointType;
			this.addUserId = addUserId;
			this.departmentUnitID = departmentUnitID;
			this.longtitu = longtitu;
			this.latitu = latitu;
			this.address = address;
			this.workContent = workContent;
			this.unitPrice = unitPrice;
			// 位置（出门）
			this.outAddress = outAddress;
			outLatitu = outLatitude;
			outLongtitu = outLongtitude;
			this.userName = userName;
			this.imgPath = imgPath;
			this.outImgPath = outImgPath;
			this.imgAddress = submitImg;
			this.url = url;
		}

		@Override
		public void run() {
			// 经纬度按1E6倍取整上传
			int mLongtitude = (int) (longtitu * 1E6);
			int mLatitude = (int) (latitu * 1E6);
			int mOutLongtitude = (int) (outLongtitu * 1E6);
			int mOutLatitude = (int) (outLatitu * 1E6);
			// Arguments are passed as key/value string pairs, followed by the image path list and
			// the request name; the returned string is the server reply.
			String val = NetworkManage.getInstance().upload17PImg2Server("PointworkersID", pointworkersID + "", "CompanyID", companyId + "", "ProjectID", projectId + "",
					"PointType", pointType + "", "UserID", addUserId + "", "DepartmentUnitID", departmentUnitID + "", "Longtitude", mLongtitude + "", "Latitude",
					mLatitude + "", "Address", address, "Comment", workContent, "UnitPrice", unitPrice + "", "OutAddress", outAddress, "OutLatitude", mOutLatitude + "",
					"OutLongtitude", mOutLongtitude + "", "UserName", userName, "ImgPath", imgPath, "OutImgPath", outImgPath, imgAddress, url);

			// The reply goes under the Bundle key "msg", which handleMessage reads.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("msg", val);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates started in initializationData; the field is then cleared.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
		// Only a thread that is still alive is interrupted.
		if (thread != null && thread.isAlive()) {
			// 中断线程
			thread.interrupt();
		}
	}
}
