/*
 * Lets the user write a text log entry for a project, attach up to six photos taken with the
 * camera or picked from the gallery and cropped, and submit it with the latest network location
 * fix. Photo file paths go into drr, thumbnails into bmp (which the grid shows), and full-size
 * bitmaps into the static PhotoAlbumActivity.bitmap list that the album screen reads. On submit,
 * drr is copied into urList and handed to a worker thread that uploads everything. The thread
 * posts the server reply to a main-thread Handler, which parses its JSON "Tag" field. onDestroy
 * deletes the temporary image folders, recycles every bitmap, stops location updates and
 * interrupts a running upload.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.camera.Bimp;
import com.renlerex.app.projectq.camera.FileUtils;
import com.renlerex.app.projectq.camera.PhotoAlbumActivity;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShallRecordActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "ShallRecordActivity";
	/**
	 * Each request code is distinct, so onActivityResult can tell which started activity returned.
	 */
	private static final int RESULT_LOAD_IMAGE = 10;
	private static final int CUT_PHOTO_REQUEST_CODE = 11;
	private static final int TAKE_PICTURE = 1;
	private Context mContext = this; 
	private ScrollView mScroll;
	private EditText mShall;
	private HorizontalScrollView horizontalScrollView;
	private ProjectOverviewInfo mProjectInfo;
	private GridView mGrid;
	private ShallRecordAdapter adapter;
	/**
	 * Thumbnails shown in the grid, in order. Its size decides where the add tile sits and how
	 * many cells the grid has.
	 */
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	/**
	 * Local file paths of the attached photos, later used as the upload list. The onActivityResult
	 * branches only add to it while it holds fewer than six entries.
	 */
	public List<String> drr = new ArrayList<String>();
	List<String> urList = new ArrayList<String>();
	/**
	 * Pixel value of the R.dimen.dp resource. It is the base unit for grid column width and the
	 * thumbnail frame width.
	 */
	private float dp;
	private long mUserID; // 用户ID
	private Uri photoUri;
	/**
	 * Path of the pending camera shot. It is set before the camera starts and read back when
	 * TAKE_PICTURE returns, because the camera writes to EXTRA_OUTPUT and returns no path.
	 */
	private String path = "";
	/**
	 * Storage state read once when the activity is constructed. cameraGainPicture uses this
	 * snapshot, while the grid click reads the state again.
	 */
	String sdcardState = Environment.getExternalStorageState();
	String sdcardPathDir = Environment.getExternalStorageDirectory().getPath()
			+ "/mImage/";
	private Dialog build;
	private BufferDialog dialog;
	private Thread thread;
	private Handler handler;
	private LocationManagerProxy mLocationManagerProxy;
	private double mLongitude = 0.0; // 经度数值
	private double mLatitude = 0.0; // 纬度数值
	/**
	 * Stays null until the first location callback supplies an address.
	 */
	private String mAddress;
	
	/**
	 * The adapter reads the outer bmp list directly, so it must be refreshed (setAdapter) after
	 * bmp changes.
	 */
	public class ShallRecordAdapter extends BaseAdapter {
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private int mSelectedPosition = AdapterView.INVALID_POSITION;
		private Context mContext;

		public ShallRecordAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			// One extra cell is the add tile while fewer than six photos exist. For example, 2
			// photos give 3 cells; 6 photos give 6 cells and no add tile.
			return (bmp.size() < 6) ? bmp.size() + 1 : bmp.size();
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			mSelectedPosition = position;
		}

		public int getSelectedPosition() {
			return mSelectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vHolder;
			// Recycled views reuse the ImageView cached in their tag, so findViewById runs only
			// for newly inflated cells.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_photo, null);
				vHolder.img = (ImageView) convertView
						.findViewById(R.id.imageview);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// The cell just past the last thumbnail is the add tile and shows the add icon.
			if (position == bmp.size()) {
				vHolder.img.setImageBitmap(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.icon_image_add));
				if (position == 6) {
					vHolder.img.setVisibility(View.GONE);
				}
			} else {

				vHolder.img.setImageBitmap(bmp.get(position));
			}
			
			return convertView;
		}
	}

	/**
	 * Holder stored with setTag on each cell view, to cache its ImageView.
	 */
	class ViewHolder {
		ImageView img;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shall_record);
		initData();
		initUI();
		setAdapter();
		clickAddEvent();
	}
	
	/**
	 * 初始化数据并开始定位
	 */
	private void initData() {
		dp = getResources().getDimension(R.dimen.dp);
		
		Intent intent = getIntent();
		if (intent != null) {
			// mProjectInfo is later dereferenced by enterShallStream and submitThread.
			mProjectInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
			// 获取用户ID
			mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
		}
		
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Requests fixes from the "lbs" provider at most every 5000 ms or 10 m. Only the
		// AMapLocation callback stores anything, and each fix overwrites the previous one.
		mLocationManagerProxy.requestLocationData(
				"lbs", 5000L, 10.0F, new AMapLocationListener() {
			@Override
			public void onStatusChanged(String paramString, int paramInt,
					Bundle paramBundle) {
				
			}
			
			@Override
			public void onProviderEnabled(String paramString) {
				
			}
			
			@Override
			public void onProviderDisabled(String paramString) {
				
			}

			@Override
			@Deprecated
			public void onLocationChanged(Location paramLocation) {
				
			}

			@Override
			public void onLocationChanged(AMapLocation arg0) {
				CommonAPI.printLog(TAG, "" + arg0);
		  		// A null fix leaves the earlier values in place. Before any fix they stay at 0.0
		  		// and null.
		  		if (arg0 != null) {
		  			mLongitude = arg0.getLongitude();
		  			mLatitude = arg0.getLatitude();
		  			mAddress = arg0.getAddress();
		  			CommonAPI.printLog(TAG, "arg0.getLongitude() = " + arg0.getLongitude());
		  		}
			}
		});
		// 不使用GPS定位
		mLocationManagerProxy.setGpsEnable(false);
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.shall_record);
		TextView more = (TextView)findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.shall_stream);
		more.setOnClickListener(this);
		mScroll = (ScrollView) findViewById(R.id.scrollview);
		// 滚动条不在视线范围之内
		mScroll.setVerticalScrollBarEnabled(false);
		mShall = (EditText) findViewById(R.id.edit);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.selectimg_horizontalScrollView);
		mGrid = (GridView) findViewById(R.id.gridview);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.confirm).setOnClickListener(this);
	}
	
	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// A new adapter and grid size are built every time the photo set changes.
		adapter = new ShallRecordAdapter(mContext);
		adapter.setSelectedPosition(0);
		// The cell count matches getCount. The grid is one row with that many columns, so it
		// scrolls sideways inside the HorizontalScrollView.
		int size = (bmp.size() < 6) ? bmp.size() + 1 : bmp.size();
		ViewGroup.LayoutParams params = mGrid.getLayoutParams();
		// Width is the column width times the cell count. For example, with dp = 10 px a column is
		// 94 px, and 3 cells give 282 px.
		final int width = (int) (dp * 9.4f) * size;
		params.width = width;
		mGrid.setLayoutParams(params);
		mGrid.setColumnWidth((int) (dp * 9.4f));
		mGrid.setStretchMode(GridView.NO_STRETCH);
		mGrid.setNumColumns(size);
		mGrid.setAdapter(adapter);
		// Just before the next draw, scrolls to the right end so the newest cell and add tile are
		// visible. The listener then removes itself so this happens once, and returning false
		// skips that one draw pass.
		horizontalScrollView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						horizontalScrollView.scrollTo(width, 0);
						horizontalScrollView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	/**
	 * 每一个item绑定一个点击事件
	 */
	private void clickAddEvent() {
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 隐藏软键盘
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

				// Tapping the add tile opens the camera/album chooser only while external storage
				// is mounted. Any other cell opens PhotoAlbumActivity at that index, passed as
				// "ID".
				if (position == bmp.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						// 弹出拍照/相册选择框
						buildDialogForPic();
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"sdcard已拔出，不能选择照片");
					}

				} else {
					// 点击Gridview的照片进入相册
					Intent intent = new Intent(ShallRecordActivity.this,
							PhotoAlbumActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 弹框
	 */
	protected void buildDialogForPic() {
		// Builds a bottom dialog as wide as the screen. Each button dismisses the dialog before
		// acting, and a tap outside cancels it.
		build = new Dialog(mContext, R.style.room_dialog);
		View view = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_photo_style_dialog, null);
		view.findViewById(R.id.camera).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						build.dismiss();
						cameraGainPicture();

					}
				});

		view.findViewById(R.id.photo_album).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						build.dismiss();
						photoAlbumGainPicture();
					}
				});

		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						build.dismiss();
					}
				});
		build.setContentView(view);
		Window win = build.getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams lp = win.getAttributes();
		// Screen width in pixels, so the dialog spans the full width.
		lp.width = d.getWidth(); // 宽度等于屏幕宽度

		win.setAttributes(lp);
		win.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画

		win.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}

	/**
	 * 相册选择
	 */
	protected void photoAlbumGainPicture() {

		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The chosen image's URI comes back under RESULT_LOAD_IMAGE and is then sent to cropping.
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	/**
	 * 相机拍摄
	 */
	protected void cameraGainPicture() {
		try {
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File file = null;

			// If the snapshot state is not mounted, file stays null and the camera is never
			// started. Any exception is swallowed, so a failure just starts nothing.
			if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {

				File path = new File(sdcardPathDir);
				if (!path.exists()) {
					path.mkdirs();
				}
				// The file name is the current time in milliseconds with a .png suffix.
				file = new File(sdcardPathDir + System.currentTimeMillis()
						+ ".png");
			}
			if (file != null) {
				path = file.getPath();
				photoUri = Uri.fromFile(file);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intentFromCapture, TAKE_PICTURE);
			}
		} catch (Exception e1) {
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bm;
		CommonAPI.printLog(TAG, "requestCode = " + requestCode);
		CommonAPI.printLog(TAG, "resultCode = " + resultCode);
		switch (requestCode) {

		case TAKE_PICTURE:

			// The path saved in path is appended first. The full bitmap decoded from it goes to
			// the shared album list, and a 240x240 scaled copy becomes the grid thumbnail.
			if (drr.size() < 6 && resultCode == RESULT_OK) {

				drr.add(path);
				bm = Bimp.getLoacalBitmap(drr.get(drr.size() - 1)); // 本地压缩
				PhotoAlbumActivity.bitmap.add(bm);
				bm = CommonAPI.getInstance(null).zoomBitmap(bm, 240, 240);
				bmp.add(bm);
				setAdapter();
			}

			break;
		case RESULT_LOAD_IMAGE:// 从相册选取图片

			// A gallery pick adds nothing here; startPhotoZoom reserves the path before cropping.
			if (drr.size() < 6 && resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// 启动图片裁剪
						startPhotoZoom(uri);
					}
				}
			}

			break;
		case CUT_PHOTO_REQUEST_CODE: // 处理剪切图片返回的数据
			bm = null;
			if (resultCode == RESULT_OK && data != null) {
				// Reads the last drr entry, which startPhotoZoom appended just before starting the
				// crop.
				bm = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
				PhotoAlbumActivity.bitmap.add(bm);

				// The thumbnail is 240x240 with a frame 1.6 dp wide.
				bm = Bimp.createFramedPhoto(240, 240, bm, (int) (1.6f * dp));
				bmp.add(bm);
				setAdapter();
			} else {
				drr.remove(drr.size() - 1); // 裁剪取消：去掉为它预留的路径
			}
			break;

		default:
			break;

		}
	}

	@SuppressLint("SimpleDateFormat")
	private void startPhotoZoom(Uri uri) {

		CommonAPI.printLog(TAG,"uri = " + uri);
		Uri ur;
		try {

			// A second-resolution timestamp names both the reserved path and the crop output.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String fileName = dateFormat.format(new Date());
			// An IOException here is caught below before the path is appended, so drr is left
			// unchanged and no crop starts.
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			// The drr path is appended before the crop; a cancelled crop takes it out again.
			drr.add(FileUtils.SDPATH + fileName + ".png");
			// The crop activity writes its result to this file URI.
			ur = Uri.parse("file:///sdcard/formats/" + fileName + ".png");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra("output", ur);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.PNG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Back finishes the activity, "more" opens the record stream, and confirm validates and
		// submits.
		switch (v.getId()) {
			case R.id.pro_back:
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				break;
			case R.id.more:
				enterShallStream();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.confirm:
				submitShallRecordData();
				break;
		}
	}
	
	/**
	 * IDs are passed as strings. Because the form is cleared right after starting the stream
	 * screen, any unsaved text and photos are dropped.
	 */
	private void enterShallStream() {
		Intent intent = new Intent();
		intent.putExtra("project", "" + mProjectInfo.mProjectID);
		intent.putExtra("userId", "" + mUserID);
		intent.setClass(ShallRecordActivity.this, ShallStreamActivity.class);
		startActivity(intent);
		clearContainer();
	}
	
	/**
	 * Empties all four collections, including the static album list, then rebuilds the grid so
	 * only the add tile remains.
	 */
	private void clearContainer() {
		// 清空队列并且给GridView重新赋值
		urList.clear();
		drr.clear();
		bmp.clear();
		PhotoAlbumActivity.bitmap.clear();
		// 清空EditText中的文字并重置适配器
		mShall.setText(null);
		setAdapter();
	}
	
	private void submitShallRecordData() {
		if (mShall == null || mShall.getText() == null) {
			CommonAPI.getInstance(mContext).showToast(mContext, "请填写记录");
			return;
		}
		// The trimmed text must be 1 to 1000 characters. For example, text of spaces only trims to
		// "" and is rejected with the same toast.
		if (mShall.getText().toString().trim().equals("")
				|| mShall.getText().toString().trim().length() > 1000) {
			CommonAPI.getInstance(mContext).showToast(mContext, "字数在1000字以内");
			return;
		}
		if (bmp == null || bmp.size() < 0) {
			return;
		}

		// urList is filled afresh, so a retry after a failed submission sends each path once.
		urList.clear();
		for (int i = 0; i < drr.size(); i++) {
			urList.add(drr.get(i));
		}
		
		String shall = mShall.getText().toString();
		// Uploads only when the network is reachable; otherwise a toast is shown and nothing is
		// sent.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			submitThread(shall, urList);
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	
	/**
	 *  上传数据
	 * @param share 提交的记录
	 * @param filenames 需要上传的图片路径地址
	 */
	private void submitThread(String share, List<String> filenames) {
		// Location, address and IDs are copied into the runnable now, so later fixes do not change
		// what this upload sends.
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在建立记录");
		dialog.showProgressDialog();
		int companyId = mProjectInfo.mCompanyID;
		int projectId = mProjectInfo.mProjectID;
		long userId = mUserID;
		double longtit = mLongitude;
		double latitu = mLatitude;
		String ress = mAddress;
		List<String> list = filenames;
		String url = "ProjectLogAdd";
		thread = new Thread(new ShallRecordThread(companyId, 
				projectId, userId, share, longtit, 
				latitu, ress, list, url));
		// The handler is created here on the main thread before thread.start(), so the worker can
		// post to it and handleMessage runs on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String str = msg.getData().getString("msg");
				Log.e(TAG, "result = " + str);
				dialog.closeProgressDialog();
				JSONObject js;
				try {
					js = new JSONObject(str);
					// Tag 1 means success: the app opens the stream, shows a toast and clears the
					// form. -1 and -2 each get their own toast, and any other value gets a generic
					// failure message.
					int option = js.getInt("Tag");
					// 上传参数成功
					if (option == 1) {
						enterShallStream();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						CommonAPI.getInstance(mContext).showToast(mContext, "日志上传成功");
						clearContainer();
					} else if (option == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext, "上传异常");
					} else if (option == -2) {
						CommonAPI.getInstance(mContext).showToast(mContext, "请再次保存记录");
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext, "提交失败,数据内容或GPS地址未获取");
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that has no integer Tag, ends up here.
					CommonAPI.getInstance(mContext).showToast(mContext, "解析失败");
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Holds the values captured by submitThread and runs the blocking upload on a worker thread.
	 */
	public class ShallRecordThread implements Runnable  {
		private int companyId;
		int projectId;
		long userId;
		String record;
		double longtit;
		double latitu;
		String address;
		List<String> uri;
		String url;
		
		public ShallRecordThread(int comId, int proId, 
				long useId, String cont, double longtit, 
				double lati, String ress, List<String> list, String ur) {
			companyId = comId;
			projectId = proId;
			userId = useId;
			record = cont;
			this.longtit = longtit;
			this.latitu = lati;
			this.address = ress;
			uri = list;
			url = ur;
		}

		@Override
		public void run() {
			Log.e(TAG, "record = " + record);
			Log.e(TAG, "userId = " + userId);
			// 经纬度换算为百万分之一度的整数
			int longtitude = (int) (longtit * 1000000);
			int latitude = (int) (latitu * 1000000);
			// Sends the form fields together with the image files in uri to the "ProjectLogAdd"
			// endpoint and waits for the server's reply string.
			String back = NetworkManage.getInstance().upload7PImg2Server(
					"CompanyID", "" + companyId, "ProjectID", "" + projectId, 
					"UserID", "" +userId, "LogContent", record,
					"Longtitude", "" + longtitude, 
					"Latitude", "" + latitude, "Address", address, uri, url);
			// The reply travels to the UI thread in a Bundle under the key "msg", which
			// handleMessage reads.
			Message msg = new Message();  
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			msg.setData(bundle);
			handler.sendMessage(msg);
 		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the temporary image folders written during this session.
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.SDPATH1);
		
		// Thumbnails and full bitmaps are recycled before the lists are cleared, freeing their
		// pixel memory.
		for (int i = 0; i < bmp.size(); i++) {
			bmp.get(i).recycle();
		}
		
		for (int j = 0; j < PhotoAlbumActivity.bitmap.size(); j++) {
			PhotoAlbumActivity.bitmap.get(j).recycle();
		}
		
		PhotoAlbumActivity.bitmap.clear();
		bmp.clear();
		drr.clear();
		
		// Stops location updates. The field is then nulled so the proxy is not reused.
		if (mLocationManagerProxy != null) {
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
        
        // Interrupts the upload thread only if it is still running.
        if ((thread != null) && (thread.isAlive())) {
            thread.interrupt();
        }
	}
}
