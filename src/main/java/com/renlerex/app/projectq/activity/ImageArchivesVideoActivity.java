/*
 * Lets the user add a video to a project's image archive and sends it to a server. onCreate reads
 * the project info from the launching intent, wires the title bar and a grid of chosen file paths,
 * then listens for taps on the grid's add cell, which opens a bottom dialog for picking a video. A
 * captured video's result is resolved to a file path through the content resolver and appended to
 * drr. Its bytes are then posted on a background thread by uploadVideo, which always takes the
 * last path in drr. The title bar's more button forwards the same project info to
 * ImageArchivesActivity.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.TaskIssueImgAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.view.MyGridView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 *       Class Note : 影像档案——添加视频,以及视频的上传
 */
public class ImageArchivesVideoActivity extends Activity implements OnClickListener {

	private static final String TAG = "ImageArchivesVideoActivity";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: TAKE_VIDEO
	 * for camera capture, LIB_VIDEO for the gallery picker.
	 */
	private static final int TAKE_VIDEO = 10;
	private static final int LIB_VIDEO = 11;
	private static final int CUT_VIDEO = 12;
	
	/**
	 * Project read from the "info" extra; it stays null if the activity is started without that
	 * extra, and the more button passes it on unchanged.
	 */
	private ProjectOverviewInfo mProjectInfo;
	/**
	 * Holds the launching intent first, then is overwritten by each outgoing intent built in the
	 * picker and click handlers.
	 */
	private Intent intent = null;
	private Context mContext = this;
	private EditText mDesEdit;
	private EditText mExplainEdit;
	private MyGridView mGrid;
	private Dialog build;
	/**
	 * File paths of chosen videos, given to the grid adapter and read by uploadVideo from a worker
	 * thread.
	 */
	public List<String> drr = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_archives_video);
		
		initializationData();
		initializationView();
		
		gridviewEvent();
	}

	/**
	 *       Method Note : 初始化相关数据
	 */
	private void initializationData() {
		intent = getIntent();
		if (intent != null) {
			mProjectInfo = (ProjectOverviewInfo) intent.getSerializableExtra("info");
		}
	}
	
	/**
	 *       Method Note : 初始化相关按钮事件
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView pro_title = (TextView) findViewById(R.id.pro_title);
		pro_title.setText(R.string.add_video);
		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.image_stream);
		more.setOnClickListener(this);
		
		mDesEdit = (EditText) findViewById(R.id.designation_edit);
		mExplainEdit = (EditText) findViewById(R.id.explain);
		mGrid = (MyGridView) findViewById(R.id.mygridview);
		// The grid's last cell is the add cell, at position drr.size().
		mGrid.setAdapter(new TaskIssueImgAdapter(mContext, drr));
		findViewById(R.id.submit).setOnClickListener(this);
	}
	
	/**
	 *       Method Note : 声明GridView事件
	 */
	private void gridviewEvent() {
		mGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the add cell reacts; taps on existing video cells are ignored. With two
				// paths in drr, the add cell is at position 2.
				if (position == drr.size()) {
					String sdcardState = Environment.getExternalStorageState();
					// The picker is offered only when external storage is mounted; otherwise a
					// toast is shown.
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						buildDialogForPic();
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext, "sdcard已拔出，不能选择照片");
					}
				}
			}
		});
	}
	
	/**
	 *       Method Note : 构建DialogForPic对话框
	 */
	protected void buildDialogForPic() {
		//重新定义dialog
		build = new Dialog(mContext, R.style.room_dialog);
		// Inflated with a null parent because the dialog window's layout is set below.
		View item_pick_photo = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_video_style_dialog, null);
		Button tuxiang = (Button) item_pick_photo.findViewById(R.id.shoot);
		// The capture button is hidden, so the dialog shows only the library and cancel choices;
		// its listener stays attached.
		tuxiang.setVisibility(View.GONE);
		tuxiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each choice dismisses the dialog before launching the next activity, so the
				// dialog is not left showing on return.
				build.dismiss();
				shootGainVideo();
			}
		});
		item_pick_photo.findViewById(R.id.video_recouse).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				videoLibGainVideo();
			}
		});
		item_pick_photo.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		build.setContentView(item_pick_photo);
		Window window = build.getWindow();
		//set pos, align to bottom..
		window.setGravity(Gravity.BOTTOM);
		//Get the WindowManager
		WindowManager manager1 = getWindowManager();
		//Get the screen parameters
		Display display = manager1.getDefaultDisplay();
		//Get the current control parameters
		LayoutParams params = window.getAttributes();
		//set width
		params.width = display.getWidth();
		// Width is set to the default display's full pixel width, so the bottom sheet spans the
		// screen edge to edge.
		window.setAttributes(params);
		//set animation..
		window.setWindowAnimations(R.style.dialogWindowAnim);
		// A transparent window background lets the inflated layout's own shape show, and tapping
		// outside cancels the dialog.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}
	
	/**
	 *       Method Note : 从视频库中获取视频
	 */
	protected void videoLibGainVideo() {
		intent  = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Any video MIME type is accepted from the ACTION_GET_CONTENT picker.
		intent.setType("video/*");    
		startActivityForResult(intent, LIB_VIDEO);   
	}

	/**
	 *       Method Note : 通过摄像头拍摄视频
	 */
	protected void shootGainVideo() {
		intent  = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
		// Quality 1 asks the camera app for high quality; 0 would ask for low.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, TAKE_VIDEO);      
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_VIDEO:
			// The camera app returns the new video's content URI in data; a null intent or URI
			// leaves drr unchanged.
			if (data != null) {
				Uri resultUri = data.getData();
				if (resultUri != null) {
					// Only the DATA column is requested, so column 0 of the first row is the file
					// path on disk.
					Cursor cursor = getContentResolver().query(resultUri, new String[] { MediaStore.Images.Media.DATA },
				            null, null, null);
					//如果能查询到就返回数据
					if (cursor != null && cursor.moveToFirst()) {
						String filePath = cursor.getString(0);
						
						// The path is appended before the thread starts, so drr.get(drr.size() -
						// 1) in uploadVideo picks this video.
						drr.add(filePath);
						
						//视频的上传，网络请求放在子线程
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs off the main thread because Android forbids network calls
								// there.
								uploadVideo();
							}
						}).start();
					}
				}
			}
			break;
		case LIB_VIDEO:
			if (data != null) {
				data.getData();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the raw bytes of the newest file in drr as the POST body, with no multipart framing,
	 * then reads the reply into a buffer. Any exception, such as a missing file or no connection,
	 * is printed and swallowed, so the path stays in drr whether or not the upload succeeds.
	 */
	private void uploadVideo() {
		try {
		//视频上传的入口url（ip/项目名称/servlet/类名称）
		String actionUrl = "http://192.168.1.26:8080/test1/servlet/Videoservlet";
		URL url = new URL(actionUrl); //发出请求的请求名称
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Allow Inputs
		con.setDoInput(true); //使用输入流
		//	       允许对外输出流
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		// getOutputStream opens the connection; the file body is streamed into it afterwards.
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		File file = new File(drr.get(drr.size() - 1));
		FileInputStream fStream = new FileInputStream(file);
		// 每次写入1kb
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int length = -1;
		// Copies in 1 KB chunks. For example, a 2500-byte file is written as 1024, 1024 and 452
		// bytes, and then read returns -1.
		while ((length = fStream.read(buffer)) != -1) {
			// 将数据写入DataOutputStream 中
			ds.write(buffer, 0, length);
		}
		// 关闭文件输入流
		fStream.close();
		// 清空缓存，写入文件
		ds.flush();
		// getInputStream completes the request and waits for the server's response, which is then
		// read one byte at a time.
		InputStream is = con.getInputStream();
		int ch;
		StringBuffer b = new StringBuffer();
		while ((ch = is.read()) != -1) {
			b.append((char) ch);
		}
		ds.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			break;
		// Opens the image stream list for the same project, passing mProjectInfo under the same
		// "info" key this activity reads on start.
		case R.id.more:
			intent = new Intent();
			intent.setClass(mContext, ImageArchivesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", mProjectInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
