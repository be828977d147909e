/*
 * Collects up to nine images from the camera or gallery, plus a name and a description, and
 * uploads them as a new image archive for the project passed in the "info" extra. A click on the
 * grid's trailing add cell opens a bottom dialog offering camera or album. Results return through
 * onActivityResult, which appends local file paths to drr and rebuilds the adapter. Submit checks
 * the fields, shows a progress dialog and starts ImgArchivesThread, whose reply the Handler parses
 * on the main thread. On success the form is cleared and ImageArchivesActivity is opened with the
 * same project.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.TaskIssueImgAdapter;
import com.renlerex.app.projectq.camera.FileUtils;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影像档案上传页
 */
public class ImageArchivesPictureActivity extends Activity implements OnClickListener{

	private final static String TAG = "ImageArchivesPictureActivity";
	private Context mContext = ImageArchivesPictureActivity.this;

	private ProjectOverviewInfo mProjectInfo;	
	private long mUserID;
	private Uri photoUri;
	private Intent intent = null;
	private EditText mDesignation;
	private EditText mExplain;	
	private MyGridView mGrid;
	private TaskIssueImgAdapter adapter;
	private Dialog build;
	private Thread thread;
	private Handler handler;
	private BufferDialog dialog;

	//图片请求码
	private static final int TAKE_PICTURE = 10;
	private static final int RESULT_LOAD_IMAGE= 11;
	private static final int CUT_PHOTO_REQUEST_CODE = 12;
	/**
	 * Read once when the activity is constructed; cameraGainPicture checks this value, while the
	 * grid click reads the state afresh.
	 */
	String sdcardState = Environment.getExternalStorageState();
	//将照片保存到手机内存卡路径
	String sdcardPathDir =Environment.getExternalStorageDirectory().getPath() + "/mImage/";

	//拍照图片path
	private String path = "";
	//影像图片存放路径
	public List<String> drr = new ArrayList<String>();
	//网络上传链路数组
	List<String> urList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_archives_picture);
		initializationData();
		initializationView();
		setAdapter();		
		myGridViewEvent();
	}	

	/**
	 * 影像列表
	 */
	private void setAdapter() {
		// urList becomes the same list object as drr, not a copy, so the upload thread sends
		// exactly the paths shown in the grid.
		urList = drr;
		for(int i = 0; i < urList.size(); i++){
			Log.e(TAG, "urList = "+urList.get(i));
		}
		//适配器中添加一个占位图
		adapter = new TaskIssueImgAdapter(mContext,drr);
		mGrid.setAdapter(adapter);
	}

	/**
	 * 数据初始化
	 */
	private void initializationData() {
		intent = getIntent();
		if(intent != null){
			mProjectInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
		}
		// The stored user ID string is parsed as an int and widened to long; a missing or
		// non-numeric value throws NumberFormatException.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext,"userId"));
	}

	/**
	 * 控件初始化
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.add_picture);
		TextView more = (TextView)findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.image_stream);
		more.setOnClickListener(this);
		mDesignation = (EditText) findViewById(R.id.designation_edit);
		mExplain = (EditText) findViewById(R.id.explain);		
		mGrid = (MyGridView) findViewById(R.id.mygridview);
		findViewById(R.id.submit).setOnClickListener(this);
	}		
	
	/**
	 * 影像档案GirdView点击事件
	 */
	private void myGridViewEvent() {
		mGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter shows one extra cell after the images, at position drr.size(); with
				// 3 images that is position 3, and only that cell opens the picker.
				if(position == drr.size()){
					String sdcardState = Environment.getExternalStorageState();
					if(Environment.MEDIA_MOUNTED.equals(sdcardState)){
						buildDialogForPic();
					}
					else{
						CommonAPI.getInstance(mContext).showToast(mContext,"sdcard已拔出，不能选择照片");
					}
				}

			}
		});

	}

	/**
	 * 获取照片来源
	 */
	protected void buildDialogForPic() {
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_photo_style_dialog, null);
		//相机选项
		layout.findViewById(R.id.camera).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
				cameraGainPicture();
			}
		});
		//相册选项
		layout.findViewById(R.id.photo_album).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
				photoAlbumGainPicture();
			}
		});
		//取消按钮
		layout.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		//对话框
		build.setContentView(layout);
		Window window = build.getWindow();  
		window.setGravity(Gravity.BOTTOM);

		// The dialog's width is set to the display width so the bottom sheet spans the screen.
		WindowManager m = this.getWindowManager();  
		Display d = m.getDefaultDisplay();  // 获取屏幕宽、高  
		android.view.WindowManager.LayoutParams p = window.getAttributes();  // 获取对话框当前的参数值  
		p.width = d.getWidth();    // 宽度设置为屏幕  
		window.setAttributes(p);     // 设置生效

		window.setWindowAnimations(R.style.dialogWindowAnim);//添加动画 
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();		

	}

	/** 
	 * 查看系统图片 
	 */  
	protected void photoAlbumGainPicture() { 
		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);   
		startActivityForResult(i, RESULT_LOAD_IMAGE);    
	}  

	/**
	 * 拍照获取照片
	 */
	protected void cameraGainPicture() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = null;
		// If storage was not mounted when the activity was constructed, file stays null and the
		// camera is never launched.
		if(Environment.MEDIA_MOUNTED.equals(sdcardState)){
			File fileDir = new File(sdcardPathDir);
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}
			file = new File(sdcardPathDir + System.currentTimeMillis() + ".png");
		}
		if(file != null){
			// path is kept in a field because the camera writes to photoUri and returns no path;
			// onActivityResult adds this saved path.
			path = file.getPath();
			photoUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		switch (requestCode) {
		//相机获取照片
		case TAKE_PICTURE:
			// A cancelled shot or a list already holding 9 leaves drr unchanged; the adapter is
			// rebuilt in every case.
			if(drr.size() < 9 && resultCode == RESULT_OK){
				drr.add(path);

			}
			setAdapter();
			break;
		//相册获取照片
		case RESULT_LOAD_IMAGE:
			// The picked image is copied into the app folder by startPhotoSave, which appends the
			// copy's path itself.
			if(drr.size() < 9 && resultCode == RESULT_OK && data != null){
				uri = data.getData();
				if(uri != null){
					startPhotoSave(uri);
				}		
			}
			setAdapter();
			break;
		}	
	}


	/**
	 * 从相册获取照片保存到手机小文件夹里面
	 * param uri
	 */
	private void startPhotoSave(Uri uri) {
		try {
			// The copy is named by the current time to the second, with the hour in 12-hour "hh"
			// form.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			//图片文件解析
			ContentResolver cr = getContentResolver();
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
			//图片保存将路径保存到集合里面
			if(bitmap != null){
				// Only a result equal to "ok" adds the path; any exception from decoding or saving
				// is caught and ignored, leaving drr unchanged.
				String imgPath = CommonAPI.getInstance(mContext).savePhoto2SDCard(FileUtils.SDPATH, address+".png",bitmap);
				if(imgPath.equals("ok")){
					drr.add(FileUtils.SDPATH + address + ".png");

				}
			}	
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			break;
		case R.id.more:
			enterStream();
			break;
		case R.id.submit:
			//提交影像档案数据到服务器
			submitImageArchivesPicture();
			break;
		}
	}

	/**
	 * 进入影像档案流程页
	 */
	private void enterStream() {
		intent = new Intent();
		intent.setClass(mContext,ImageArchivesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", mProjectInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 影像上传到服务器
	 */
	private void submitImageArchivesPicture() {
		//名称
		if(mDesignation != null 
				&& mDesignation.getText() != null
				&& !mDesignation.getText().toString().trim().equals("")){
			//设计说明
			if(mExplain != null 
					&& mExplain.getText() != null
					&& !mExplain.getText().toString().trim().equals("")){
				//影像图片
				if(drr.size() > 0){
					// Checks run in the order name, description, images; the first that fails
					// shows its toast and nothing is sent.
					submitImageArchives();
				}else{
					CommonAPI.getInstance(null).showToast(mContext,"请添加影像");
				}	
			}else{
				CommonAPI.getInstance(null).showToast(mContext,"请简要备注本次影像的精要");
			}		
		}else{
			CommonAPI.getInstance(null).showToast(mContext,"请添加影像名称");
		}	

	}

	/**
	 * 影像档案提交
	 */
	private void submitImageArchives() {
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(net){
			// The progress dialog is kept in a field so the Handler can close it when the reply
			// arrives.
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在创建新影像...");
			dialog.showProgressDialog();
			thread = new Thread(new ImgArchivesThread());
			// handlerMessage runs before start so that handler is set by the time run() sends its
			// message.
			handlerMessage();
			thread.start();
		}else{
			CommonAPI.getInstance(null).showToast(mContext,"网络异常");
		}
	}

	/**
	 * 处理消息
	 */
	private void handlerMessage() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String string = bundle.getString("msg");
				// Closed before parsing so the dialog goes away even when the reply is not valid
				// JSON.
				dialog.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(string);
					int tag = jsonObject.getInt("Tag");
					// Tag 1 clears the form and opens the list page; -1 shows a receive error; any
					// other Tag only closes the dialog.
					if(tag == 1){
						CommonAPI.getInstance(null).showToast(mContext,"新影像提交成功");
						clearData();
						enterStream();
					}else if(tag == -1){
						CommonAPI.getInstance(null).showToast(mContext,"数据接收异常");
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(null).showToast(mContext,"服务器数据解析异常");
				}
			}

		};
	}

	/**
	 * 清空数据
	 */
	protected void clearData() {
		mDesignation.setText(null);
		mExplain.setText(null);
		drr.clear();
		// After setAdapter, urList is the same list as drr, so this clear finds it already empty;
		// setAdapter then shows only the add cell.
		urList.clear();
		setAdapter();	
	}

	/**
	 * 关闭线程
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the upload thread if it is still running when the page is destroyed.
		if(thread != null){
			if(thread.isAlive()){
				thread.interrupt();
			}
		}
	}

	/**
	 * 提交影像档案到服务器线程
	 */
	public class ImgArchivesThread implements Runnable{

		@Override
		public void run() {
			// The new record is sent with ID 0, Type 0 and an empty ImgPath; the images travel as
			// files from uri, which is urList and therefore drr.
			int imageArchivesID = 0;
			long userID = mUserID;
			String directions = mExplain.getText().toString().trim();
			int type = 0;
			int projectID = mProjectInfo.mProjectID;
			int companyID = mProjectInfo.mCompanyID;
			String imgPath = "";
			String title = mDesignation.getText().toString().trim();
			List<String> uri = urList;
			// The raw reply of the "ImageArchives" call goes to handler under "msg" for parsing on
			// the main thread.
			String string = NetworkManage.getInstance().upload8PImg2Server("ImageArchivesID", "" + imageArchivesID, "UserID", "" + userID, "Directions", directions, "Type", "" + type, "ProjectID", "" + projectID, "CompanyID", "" + companyID, "ImgPath", imgPath, "Title", title, uri, "ImageArchives");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", string);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}	
}
