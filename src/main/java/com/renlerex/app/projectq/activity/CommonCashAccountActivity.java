/*
 * Collects one cash-account entry: an amount, a short description, up to six photos and the
 * device's last known location, then uploads it all in the background. Photos come from the camera
 * directly or from the gallery through a crop step. Their file paths go into drr, small display
 * bitmaps into bmp at matching indexes, and full bitmaps into the static list
 * PhotoAlbumActivity.bitmap. setAdapter rebuilds the grid after every change. On submit the inputs
 * are checked, a MyThread runnable uploads them, and a Handler on the main thread reads the JSON
 * reply; a Tag of 1 clears the form and opens the stream screen.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

/**
 * 普通账务
 * mSecType : 子菜单位置 实则是账务二级 type
 * mFirType : 父菜单位置 实则是账务一级 type
 */
@SuppressLint({ "SimpleDateFormat", "ServiceCast" })
public class CommonCashAccountActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "CommonCashAccountActivity";
	private Context mContext = this;

	// Comes from the "projectInfo" extra; supplies the company and project IDs for the upload and
	// is handed on to the stream screen under "info".
	private ProjectOverviewInfo	mProjectInfo;
	private long				mUserID;

	private EditText			mAmountOfMoney;
	private EditText			mExplain;
	private GridView			mGrid;

	private ScrollView			mScroll;

	private int					mSecType;
	private int					mFirType;
	private String				mTitle;

	// Pixel size of R.dimen.dp; a grid cell is 9.4 of these wide and a cropped photo's frame
	// border is 1.6 of these.
	private	float				dp;

	// Display bitmaps, one per photo, in the same order as drr; the grid shows one cell for each,
	// plus an add cell while there are fewer than 6.
	public List<Bitmap>			bmp		= new ArrayList<Bitmap>();									// 多张本地图片
	// Local file paths of the photos in the order they were added. A gallery photo's path is
	// appended before cropping starts, so while the crop runs the last entry is only reserved.
	public List<String>			drr		= new ArrayList<String>();
	// File the camera was told to write to; onActivityResult reads it back for TAKE_PICTURE.
	private String				path	= "";

	private static final int	TAKE_PICTURE		= 1;												// 相机请求返回码
	private static final int	RESULT_LOAD_IMAGE	= 10;												// 相册请求返回码
	private static final int	CUT_PHOTO_REQUEST_CODE	= 11;												// 剪切

	private Dialog							build;
	
	// Read once when the activity is constructed, so cameraGainPicture sees the storage state from
	// that moment, while a grid tap reads the state again.
	String								sdcardState		= Environment.getExternalStorageState();
	String								sdcardPathDir	= Environment.getExternalStorageDirectory()
																.getPath() + "/mImage/";				// 存放照片的目录
	private PhotoAdapter				adapter;

	private BufferDialog				dialog;
	private Thread						thread;
	private Handler						handler;
	private HorizontalScrollView		horizontalScrollView;

	// Copy of drr's paths for the upload. MyThread keeps a reference to this same list object, and
	// it is cleared before each submit and in clearCache.
	List<String>						urList	= new ArrayList<String>();
	// Stays 0 until the first location fix arrives; the upload sends it scaled by 1,000,000.
	private double						mLongitude	= 0;
	private double						mLatitude	= 0;
	private LocationManagerProxy		mLocationManagerProxy;
	private String						mAddress;										// 地址信息

	private boolean						result	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initData must run before initUI because initUI shows mTitle, and setAdapter and
		// clickAddEvent both need mGrid, which initUI looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_cash_account);
		initData();
		initUI();
		setAdapter();
		clickAddEvent();																	// 点击事件
	}

	@SuppressWarnings("deprecation")
	private void initData()
	{
		dp = getResources().getDimension(R.dimen.dp);
		Intent intent = getIntent();
		if (intent != null)
		{
			// Each numeric extra must be present and hold an integer string, or parseInt throws;
			// userId is parsed as an int and then widened to long.
			mSecType = Integer.parseInt(intent.getStringExtra("position"));
			mFirType = Integer.parseInt(intent.getStringExtra("firType"));
			mUserID = Integer.parseInt(intent.getStringExtra("userId"));
			mTitle = intent.getStringExtra("values");
			mProjectInfo = (ProjectOverviewInfo) intent.getSerializableExtra("projectInfo");
			// mProjectInfo must not be null here, since it is dereferenced right away.
			CommonAPI.printLog(TAG, "mProjectInfo = " + mProjectInfo.mCompanyID);
		}

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		// 网络定位，最短间隔5000毫秒，距离间隔10米
		mLocationManagerProxy.requestLocationData("lbs", 5 * 1000, 10, new AMapLocationListener()
		{
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			@Override
			public void onProviderEnabled(String provider) {}

			@Override
			public void onProviderDisabled(String provider) {}

			@Override
			public void onLocationChanged(Location location)
			{

			}
			@Override
			public void onLocationChanged(AMapLocation arg0) // 定位回调函数
			{
				CommonAPI.printLog(TAG, arg0 + "");

				// A null fix leaves the previous coordinates and address in place.
				if (arg0 != null)
				{
					mLongitude = arg0.getLongitude();
					mLatitude = arg0.getLatitude();
					mAddress = arg0.getAddress();

					CommonAPI.printLog(TAG, "arg0.getLongitude() = " + arg0.getLongitude());
				}
			}
		});

		mLocationManagerProxy.setGpsEnable(false);
	}
	@SuppressWarnings("deprecation")
	private void initUI()
	{
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(mTitle);

		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.bill_stream);
		more.setOnClickListener(this);

		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mScroll.setVerticalScrollBarEnabled(false);
		mAmountOfMoney = (EditText) findViewById(R.id.amount_of_money);
		mExplain = (EditText) findViewById(R.id.explain);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.selectimg_horizontalScrollView);
		mGrid = (GridView) findViewById(R.id.gridview);
		mGrid.setSelector(new ColorDrawable(0));

		// 添加Layout监听
		final View decorView = getWindow().getDecorView();
		final WindowManager wm = getWindowManager();
		// Runs on every layout pass. When the visible frame is between 20% and 60% of the screen
		// height, it treats the keyboard as open and scrolls the form down so the lower fields
		// show. Example: on a 1920 px screen, a 1000 px frame gives 0.52 and scrolls; a 1850 px
		// frame gives 0.96 and does not.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				int displayheight = wm.getDefaultDisplay().getHeight(); // 屏幕的高度
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int dynamicHight = rect.bottom - rect.top; // 可视区域的高度
				float ratio = (float) dynamicHight / displayheight; // 可视区域的高度/屏幕的高度
				if (ratio > 0.2f && ratio < 0.6f) { // 键盘弹出
					mScroll.scrollBy(0, mScroll.getHeight());
				}
			}
		});
		
		findViewById(R.id.submit).setOnClickListener(this);
	}

	// Builds a new adapter and sizes the grid to exactly one column per cell. Example: with 2
	// photos and dp = 2, there are 3 columns, each (int) 18.8 = 18 px wide, so the grid is 54 px
	// wide.
	private void setAdapter()
	{
		adapter = new PhotoAdapter(mContext);
		adapter.setSelectedPosition(0);
		int size = 0;
		// The same rule as PhotoAdapter.getCount: the add cell disappears once there are 6 photos.
		if (bmp.size() < 6)
		{
			size = bmp.size() + 1;
		}
		else
		{
			size = bmp.size();
		}

		ViewGroup.LayoutParams params = mGrid.getLayoutParams();
		final int width = size * (int) (dp * 9.4f);
		params.width = width;
		mGrid.setLayoutParams(params);
		mGrid.setColumnWidth((int) (dp * 9.4f));
		mGrid.setStretchMode(GridView.NO_STRETCH);
		mGrid.setNumColumns(size);

		mGrid.setAdapter(adapter);
		// Scrolls the strip to its right end before the next draw, so the newest photo and the add
		// cell show. The listener then removes itself, and returning false skips that single
		// frame.
		horizontalScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{

			@Override
			public boolean onPreDraw()
			{
				horizontalScrollView.scrollTo(width, 0);
				horizontalScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("ServiceCast") 
	private void clickAddEvent()
	{
		// Hides the keyboard first. The position equal to bmp.size() is the add cell. With 6
		// photos there are only positions 0 to 5, so every tap opens a photo.
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (position == bmp.size())
				{
					// 点击添加图片
					String status = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(status))
					{
						buildDialogForPic(); // 来源对话框
					}
					else
					{
						CommonAPI.getInstance(mContext).showToast(mContext, "sdcard已拔出，不能选择照片");
					}
				}
				else
				{
					// 进入图片详情
					Intent intent = new Intent(CommonCashAccountActivity.this, PhotoAlbumActivity.class);
					// Passes the photo's index as "ID"; PhotoAlbumActivity.bitmap holds the
					// full-size images in that same order.
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	// Builds a new full-width source dialog at the bottom of the screen on every call. Each button
	// dismisses the dialog before it acts, and tapping outside also cancels it.
	protected void buildDialogForPic()
	{
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.item_photo_style_dialog, null);

		view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				build.dismiss();
				cameraGainPicture();
			}
		});
		view.findViewById(R.id.photo_album).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				build.dismiss();
				photoAlbumGainPicture();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		build.setContentView(view);
		Window window = build.getWindow();
		window.setGravity(Gravity.BOTTOM);

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = display.getWidth();

		window.setAttributes(lp);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.pro_back:
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				break;
			case R.id.more:
				enterAccountStream();
				break;
			case R.id.submit:
				// Nothing is validated or sent while the network is down.
				boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext); //检测网络
				if(net){
					getInfoFinishSubmit();
				} else {
					CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
				}
				
				break;
			default:
				break;
		}
	}

	// Clears the form and photo lists before opening the stream screen, so coming back shows an
	// empty form.
	private void enterAccountStream()
	{
		clearCache();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", mProjectInfo);
		intent.putExtras(bundle);

		intent.setClass(this, CashAccountStreamActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void photoAlbumGainPicture()
	{
		// The picked image comes back under RESULT_LOAD_IMAGE and is then sent to the crop screen.
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	private Uri			photoUri;

	// Names the file by the current time in milliseconds and has the camera write to it through
	// EXTRA_OUTPUT. If storage was not mounted when the activity was constructed, file stays null
	// and no camera starts. Any exception is caught and nothing is shown to the user.
	private void cameraGainPicture()
	{
		try
		{
			// 启动系统相机
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = null;
			if (Environment.MEDIA_MOUNTED.equals(sdcardState))
			{
				// 创建目录
				File fileDir = new File(sdcardPathDir);
				if (!fileDir.exists())
				{
					fileDir.mkdirs();
				}

				// 创建本地照片文件
				file = new File(sdcardPathDir + System.currentTimeMillis() + ".png");
			}
			if (file != null)
			{
				path = file.getPath();
				photoUri = Uri.fromFile(file);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		CommonAPI.printLog(TAG, "requestCode = " + requestCode);
		CommonAPI.printLog(TAG, "resultCode = " + resultCode);
		switch (requestCode)
		{
			case TAKE_PICTURE:
				// The check on drr.size() caps the list at 6 entries.
				if ((drr.size() < 6) && resultCode == RESULT_OK)
				{
					// The full-size image goes to the shared album list and a copy scaled to fit
					// 240 x 240 goes to bmp; a cancelled capture adds nothing.
					drr.add(path);
					Bitmap bitmap = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
					PhotoAlbumActivity.bitmap.add(bitmap);
					bitmap = CommonAPI.getInstance(null).zoomBitmap(bitmap, 240.0, 240.0);
					bmp.add(bitmap);
					setAdapter();
				}
				break;
			case RESULT_LOAD_IMAGE:
				// The 6-photo cap is checked here, before the crop, because startPhotoZoom
				// reserves the path in drr.
				if ((drr.size() < 6) && resultCode == RESULT_OK && null != data)
				{
					Uri selectedImgUri = data.getData();
					if (selectedImgUri != null)
					{
						startPhotoZoom(selectedImgUri);
					}
				}
				break;
			case CUT_PHOTO_REQUEST_CODE:
				if (resultCode == RESULT_OK && data != null)
				{
					// Reads the path reserved by startPhotoZoom, then frames the image at 960 x
					// 960 with a border of 1.6 dp for the grid.
					Bitmap bitmap = Bimp.getLoacalBitmap(drr.get(drr.size() - 1));
					PhotoAlbumActivity.bitmap.add(bitmap);
					bitmap = Bimp.createFramedPhoto(960, 960, bitmap, (int) (dp * 1.6f));
					bmp.add(bitmap);				
					setAdapter();
				}
				else
				{
					drr.remove(drr.size() - 1); // 裁剪取消：去掉为它预留的路径
				}
				break;
			default:
				break;
		}
	}

	// 剪切
	private void startPhotoZoom(Uri uri)
	{
		CommonAPI.printLog(TAG, "uri = " + uri);
		try
		{
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String date = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist(""))
			{
				FileUtils.createSDDir("");
			}
			drr.add(FileUtils.SDPATH + date + ".png");

			Uri uriPath = Uri.parse("file:///sdcard/formats/" + date + ".png");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 960);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPath);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false); // 设置为不返回数据
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/* ***************************** 上传 ************************************ */
	private void getInfoFinishSubmit()
	{
		if (mAmountOfMoney != null && mAmountOfMoney.getText() != null && !mAmountOfMoney.getText().toString().equals(""))
		{
			if (mExplain != null && mExplain.getText() != null && !mExplain.getText().toString().equals(""))
			{
				if (bmp != null && bmp.size() >= 1)
				{
					// 按单发表需要的参数，上次未成功提交的路径先清掉
					urList.clear();
					for (int i = 0; i < drr.size(); i++)
					{
						urList.add(drr.get(i));
					}
					// The amount must be a whole number within int range; anything else is
					// refused with a toast.
					int amountMoney;
					try
					{
						// Example: "100" gives 100, while "12.50" or "1,000" is refused.
						amountMoney = Integer.parseInt(mAmountOfMoney.getText().toString());
					}
					catch (NumberFormatException e)
					{
						CommonAPI.getInstance(mContext).showToast(mContext, "请填入正确金额");
						return;
					}
					String explain = mExplain.getText().toString();

					submitThread(amountMoney, explain, bmp, urList);
				}
				else
				{
					CommonAPI.getInstance(mContext).showToast(mContext, "请获取图片");
				}
			}
			else
			{
				CommonAPI.getInstance(mContext).showToast(mContext, "请简要描述本金额属性");
			}

		}
		else
		{
			CommonAPI.getInstance(mContext).showToast(mContext, "请填入金额");
		}
	}

	// Copies the IDs, types, location and address at this moment into the runnable, so later
	// location fixes do not change this upload. The handler is created here on the main thread, so
	// replies are handled there. It must be assigned before thread.start(), because run() reads
	// the handler field.
	private void submitThread(int amountMoney, String explain, List<Bitmap> bList, List<String> urList1)
	{
		int CompanyID = mProjectInfo.mCompanyID;
		int ProjectID = mProjectInfo.mProjectID;
		long UserID = mUserID;

		double Longtitude = this.mLongitude;
		double Latitude = this.mLatitude;

		CommonAPI.printLog(TAG, "longitude = " + Longtitude);
		CommonAPI.printLog(TAG, "latitude = " + Latitude);

		int FirType = this.mFirType;
		int SecType = this.mSecType;
		int TotalCount = amountMoney;
		String Comment = explain;
		String Address = mAddress;

		dialog = new BufferDialog(this);
		dialog.onCreateProgressDialog("正在创建账务");
		dialog.showProgressDialog();
		thread = new Thread(new MyThread(CompanyID, ProjectID, UserID, Longtitude, Latitude, FirType, SecType, TotalCount, Comment, Address));

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// The progress dialog closes on every reply. A reply that is not JSON or has no
				// Tag only prints a stack trace and shows no toast.
				dialog.closeProgressDialog();
				String object = msg.getData().getString("msg");
				try {
					JSONObject jsonObj = new JSONObject(object);
					int Tag = jsonObj.getInt("Tag");
					// Tag 1 means success; -1 and -2 get their own messages, and any other value
					// gets a general one.
					if(Tag == 1){
						enterAccountStream();
					} else if(Tag == -1){
						CommonAPI.getInstance(mContext).showToast(mContext, "信息异常");
					} else if(Tag == -2){
						CommonAPI.getInstance(mContext).showToast(mContext, "图片保存失败");
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext, "设置有误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	// Holds the values snapshotted by submitThread and performs the blocking upload off the main
	// thread.
	public class MyThread implements Runnable
	{
		private int			CompanyID;
		private int			ProjectID;
		private long		UserID;

		private double		Longtitude;
		private double		Latitude;

		private int			FirType;
		private int			SecType;
		private int			TotalCount;
		private String		Comment;
		private String		Address;

		private List<String>	bitUri;

		public MyThread(int CompanyID, int ProjectID, long UserID, double Longtitude, double Latitude, int FirType, int SecType, int TotalCount, String Comment, String Address)
		{
			this.CompanyID = CompanyID;
			this.ProjectID = ProjectID;
			this.UserID = UserID;
			this.Longtitude = Longtitude;
			this.Latitude = Latitude;
			this.FirType = FirType;
			this.SecType = SecType;
			this.TotalCount = TotalCount;
			this.Comment = Comment;
			this.Address = Address;
			this.bitUri = urList;
		}

		@Override
		public void run()
		{
			// Converts degrees to integer micro-degrees, truncating toward zero. Example: 30.5
			// becomes 30500000, and a missing fix is sent as 0.
			int longitude_ = (int) (Longtitude * 1000000);
			int latitude_ = (int) (Latitude * 1000000);
			CommonAPI.printLog("MyThread", "longitude = " + longitude_ + " latitude =  " + latitude_);
			// Sends the fields as name and value pairs together with the image paths in bitUri
			// under the action "AccountAdd"; Address is still null if no fix has arrived.
			String msg = NetworkManage.getInstance().upload10PImg2Server(		// 上传图片和相关数据
					"CompanyID", CompanyID + "",
					"ProjectID", ProjectID + "",
					"UserID", UserID + "", 
					"Longtitude", longitude_ + "",
					"Latitude", latitude_ + "",
					"FirType", FirType + "", 
					"SecType", SecType + "", 
					"TotalCount", TotalCount + "",
					"Comment", Comment, 
					"Address", Address, 
					bitUri, "AccountAdd");

			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("msg", msg);
			message.setData(data);
			if (!Thread.currentThread().isInterrupted())
			{
				handler.sendMessage(message);
			}
		}
	}

	private void achieveLocation()
	{

	}

	/* ***************************** 资源释放 ************************************ */

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.SDPATH1);
	
		for (int i = 0; i < bmp.size(); i++)
		{
			bmp.get(i).recycle();
		}
		
		for (int i = 0; i < PhotoAlbumActivity.bitmap.size(); i++)
		{
			PhotoAlbumActivity.bitmap.get(i).recycle();
		}

		PhotoAlbumActivity.bitmap.clear();
		bmp.clear();
		drr.clear();

		if (mLocationManagerProxy != null)
		{
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;

		// The network call itself is not cancelled here, but an interrupted upload sends no reply,
		// and a reply already sent is dropped, so nothing touches this screen once it is gone.
		if (thread != null && thread.isAlive())
		{
			thread.interrupt();
		}
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
	}

	// Empties the inputs and the photo lists, including the static album list, without recycling
	// the bitmaps. It then rebuilds the grid so only the add cell remains.
	public void clearCache()
	{
		urList.clear();
		mAmountOfMoney.setText(null);
		mExplain.setText(null);
		PhotoAlbumActivity.bitmap.clear();
		bmp.clear();
		drr.clear();
		setAdapter();
	}

	// Reads the activity's bmp list directly, so the cell count follows bmp; setAdapter also
	// resizes the grid to match.
	public class PhotoAdapter extends BaseAdapter
	{
		private Context	mContext;
		private int		mSelectedPosition	= -1;
		private boolean	shape;

		public PhotoAdapter(Context context)
		{
			mContext = context;
		}

		public boolean isShape()
		{
			return shape;
		}

		public void setShape(boolean shape)
		{
			this.shape = shape;
		}

		public int getCount() {
			// Example: 0 photos gives 1 cell (just the add cell), 5 gives 6 and 6 gives 6.
			return bmp.size() < 6 ? bmp.size() + 1 : bmp.size();
		}

		/**
		 * The grid's click handler works from the position alone, so no item object is needed.
		 */
		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			mSelectedPosition = position;
		}

		public int getSelectedPosition() {
			return mSelectedPosition;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vHolder = null;

			// Reuses a recycled cell's ImageView through its tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null)
			{
				vHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.item_photo, null);
				vHolder.img = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(vHolder);
			}
			else
			{
				vHolder = (ViewHolder) convertView.getTag();
			}

			if (position == bmp.size())
			{
				// The add icon is decoded from resources every time this cell is bound.
				vHolder.img.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_image_add));
				if (position == 6)
				{
					vHolder.img.setVisibility(View.GONE);
				}
			}
			else
			{
				vHolder.img.setImageBitmap(bmp.get(position));
			}
			return convertView;
		}

		class ViewHolder
		{
			ImageView	img;
		}
	}
}
