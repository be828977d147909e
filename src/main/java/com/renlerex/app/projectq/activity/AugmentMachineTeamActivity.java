/*
 * Collects a machine number, a machine name and one camera photo, then uploads them with the
 * device's latest coordinates and address to the server action MachineDutyAdd. onCreate wires the
 * buttons and starts network location updates, whose listener keeps overwriting mLongitude,
 * mLatitude and mAddress. The photo button fixes a file path before launching the camera, and
 * onActivityResult accepts that path into drr only when the camera reports success. submit
 * validates the input, shows a progress dialog and starts AddMachineDutyAsync, whose onPostExecute
 * closes the dialog and reports the server's Tag. onDestroy stops the location updates.
 */
package com.renlerex.app.projectq.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

/**
 * 新增台班：机械编号、机械名称和签到照片，连同定位提交 MachineDutyAdd
 */
public class AugmentMachineTeamActivity extends Activity implements OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static final int TAKE_PICTURE = 1;
	private Context mContext = this;
	private ProjectOverviewInfo mProjectInfo;
	private EditText mMachineNo;
	private EditText mMachineName;
	private ImageView mImage;
	/**
	 * Holds at most one photo path, because onActivityResult clears it before adding. submit
	 * treats an empty list as "no photo yet", and the list is passed as-is to the upload.
	 */
	private List<String> drr = new ArrayList<String>();
	/**
	 * Set when the camera is launched, before any photo exists. onActivityResult reads it back, so
	 * it must not change between the launch and the result.
	 */
	private String path;
	/**
	 * Zero until the first location fix arrives. submit sends whatever value is current.
	 */
	private double mLongitude;
	private double mLatitude;
	/**
	 * Starts empty and is never null, since the listener maps a null address to "".
	 */
	private String mAddress = "";
	private LocationManagerProxy mLocationManagerProxy;
	private BufferDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_augment_machine_team);
		mProjectInfo = (ProjectOverviewInfo) getIntent().getSerializableExtra("projectInfo");
		((TextView) findViewById(R.id.pro_title)).setText(R.string.add_machine_team);
		mMachineNo = (EditText) findViewById(R.id.edit_1);
		mMachineName = (EditText) findViewById(R.id.edit_2);
		mImage = (ImageView) findViewById(R.id.imageview);
		findViewById(R.id.pro_back).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Requests updates from the "lbs" provider with a minimum interval of 5000 ms and a
		// minimum distance of 10 m. Every fix overwrites the three location fields.
		mLocationManagerProxy.requestLocationData("lbs", 5000, 10, new AMapLocationListener() {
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

			// Only this AMapLocation overload stores data. The plain Location overload above does
			// nothing.
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				mLongitude = aMapLocation.getLongitude();
				mLatitude = aMapLocation.getLatitude();
				mAddress = aMapLocation.getAddress() == null ? "" : aMapLocation.getAddress();
			}
		});
		// With GPS disabled, fixes come only from the network-based provider requested above.
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			// The transition is set after finish so the closing animation replaces the default
			// one.
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.photo:
			File dir = new File(ConstantFlag.SDCARD_PATH_DIR);
			dir.mkdirs();
			// The current time in milliseconds names the file, so each capture gets a new file and
			// an older photo is not overwritten.
			File file = new File(dir, System.currentTimeMillis() + ".png");
			path = file.getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// it in the intent. This is why onActivityResult reads path rather than data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, TAKE_PICTURE);
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
			// Clearing first keeps only the latest photo, so a retake replaces the earlier one
			// instead of appending.
			drr.clear();
			drr.add(path);
			// The preview is scaled to exactly 240 x 240 regardless of aspect ratio. zoomBitmap
			// returns null if the file could not be decoded.
			mImage.setImageBitmap(CommonAPI.getInstance(null).zoomBitmap(BitmapFactory.decodeFile(path), 240.0, 240.0));
		}
	}

	private void submit() {
		String machineNo = mMachineNo.getText().toString().trim();
		String machineName = mMachineName.getText().toString().trim();
		// The checks run in order and stop at the first failure, so the user sees one message at a
		// time: number, then name, then photo, then network.
		if (machineNo.equals("")) {
			CommonAPI.getInstance(null).showToast(mContext, "请输入机械编号");
		} else if (machineName.equals("")) {
			CommonAPI.getInstance(null).showToast(mContext, "请输入机械名称");
		} else if (drr.size() == 0) {
			CommonAPI.getInstance(null).showToast(mContext, "请拍摄台班签到照片");
		} else if (!CommonAPI.getInstance(null).isNetworkAvailable(mContext)) {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		} else {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在添加台班");
			dialog.showProgressDialog();
			// The trimmed inputs become params[0] and params[1]. The coordinates, address and
			// photo list are read from fields inside the task.
			new AddMachineDutyAsync().execute(machineNo, machineName);
		}
	}

	private class AddMachineDutyAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread. The user id comes from the "userId" preference and is null
			// if it was never saved.
			String userID = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId");
			// Arguments are key/value pairs, then the file list, then the action name. Coordinates
			// are sent as integers in millionths of a degree: a longitude of 116.397128 becomes
			// 116397128. Fields this screen does not fill are sent as "0" or "".
			return NetworkManage.getInstance().upload18PImg2Server("MachineDutyID", "0",
					"CompanyID", mProjectInfo.mCompanyID + "",
					"ProjectID", mProjectInfo.mProjectID + "", "UserID", userID,
					"DepartmentUnitID", "0", "Longtitude", (int) (mLongitude * 1e6) + "", "OutLongtitude", "0",
					"Latitude", (int) (mLatitude * 1e6) + "", "OutLatitude", "0", "Address", mAddress, "OutAddress", "",
					"Comment", "", "InImagePath", "", "OutImagePath", "",
					"MachineNo", params[0], "Quantity", "0", "UnitPrice", "0", "Time", "0",
					"MachineName", params[1],
					drr, "MachineDutyAdd");
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.closeProgressDialog();
			try {
				// Tag 1 means the duty was added and closes the screen. Tag -2 means the server
				// received no image. Any other tag, or a reply that is not JSON, shows a generic
				// failure and leaves the screen open for another try.
				int tag = new JSONObject(result).getInt("Tag");
				if (tag == 1) {
					CommonAPI.getInstance(mContext).showToast(mContext, "台班添加成功");
					finish();
				} else if (tag == -2) {
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器没有接收到台班签到图片");
				} else {
					CommonAPI.getInstance(mContext).showToast(mContext, "台班添加失败");
				}
			} catch (JSONException e) {
				CommonAPI.getInstance(mContext).showToast(mContext, "台班添加失败");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location updates registered in onCreate.
		mLocationManagerProxy.destory();
	}
}
