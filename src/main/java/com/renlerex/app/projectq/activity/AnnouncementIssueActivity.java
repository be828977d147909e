/*
 * Lets a user write a project announcement with a title, a body and up to nine images, posts it to
 * the server, and then opens the list of sent announcements. Project, company and user ids are
 * read once in onCreate. Images come from the camera, or from a gallery pick that goes through the
 * system crop screen, and their file paths collect in drr, which backs the image grid. Submitting
 * checks the text, shows a progress dialog and runs the upload on a worker thread. The worker
 * hands the raw reply back through a Handler on the UI thread, where it is parsed. Both a
 * successful publish and the sent-list button clear the form.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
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
 * @Description 公告发布界面
 * 
 */

public class AnnouncementIssueActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "AnnouncementIssueActivity";
	private Context mContext = this;
	private Intent intent = null;
	private EditText mThemeEdit;
	private EditText mAnnouncementTextEdit;
	private BufferDialog dialog;
	private long mUserID;
	private int mProjectID;
	private int mCompanyID;
	private Handler handler;
	private Thread thread;
	private ProjectOverviewInfo mOverviewInfo;
	private MyGridView mGrid;
	private TaskIssueImgAdapter adapter;
	/**
	 * File paths of the chosen images, in order. The grid adapter, the result handling in
	 * onActivityResult and the upload runnable all work on this same list object.
	 */
	public List<String> drr = new ArrayList<String>();
	private ScrollView mScroll;

	/* 用来标识请求照相功能的activity */
	private static final int TAKE_PICTURE = 10;
	private static final int RESULT_LOAD_IMAGE = 11;
	private static final int CUT_PHOTO_REQUEST_CODE = 12;

	private Dialog build;
	/**
	 * Read once when the activity object is built, so cameraGainPicture uses the storage state
	 * from that moment, while the grid click checks it again at tap time.
	 */
	String sdcardState = Environment.getExternalStorageState();
	String sdcardPathDir = Environment.getExternalStorageDirectory().getPath()
			+ "/mImage/";
	private Uri photoUri;
	/**
	 * Path of the file the camera was last asked to write. onActivityResult adds it to drr only
	 * when the camera returns RESULT_OK.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement_issue);
		initializationData();
		initializationView();
		settingsAdapter();
		gridEvnet();
	}

	private void initializationData() {
		intent = getIntent();
		if (intent != null) {
			mOverviewInfo = (ProjectOverviewInfo) intent
					.getSerializableExtra("info");
			// The stored user id is a string parsed as an int. Integer.parseInt throws
			// NumberFormatException if the string is null or not numeric, which would abort
			// onCreate.
			mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
					.getSharePreferenceContentStr(mContext, "userId"));
			mProjectID = mOverviewInfo.mProjectID;
			mCompanyID = mOverviewInfo.mCompanyID;
		}
	}

	/** 初始化View **/
	private void initializationView() {
		// 标题栏
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView) findViewById(R.id.pro_title))
				.setText(R.string._announcement);
		TextView more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText(R.string.already_send_announcement);
		more.setOnClickListener(this);
		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mScroll.setVerticalScrollBarEnabled(false);
		mThemeEdit = (EditText) findViewById(R.id.edit_1);
		mAnnouncementTextEdit = (EditText) findViewById(R.id.edit_2);
		mGrid = (MyGridView) findViewById(R.id.mygridview);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	/**
	 * The size check always holds, so each call builds a fresh adapter over drr and sets it on the
	 * grid. This is how additions to and removals from drr become visible.
	 */
	private void settingsAdapter() {
		if (0 <= drr.size()) {
			adapter = new TaskIssueImgAdapter(mContext, drr);
			mGrid.setAdapter(adapter);
		}
	}

	/**
	 * 业务区域
	 */
	private void gridEvnet() {
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a tap at index drr.size(), one past the last stored path, opens the picker;
				// taps on earlier items do nothing here. For example, with three images stored,
				// only position 3 reacts.
				if (position == drr.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						buildDialogForPic();
					} else {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"sdcard已拔出，不能选择照片");
					}
				}
			}
		});
	}

	/**
	 * 选择照片方式对话框
	 */
	protected void buildDialogForPic() {
		// Each option button dismisses the sheet before acting, and Cancel only dismisses.
		// Touching outside the sheet also closes it.
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.item_photo_style_dialog,
				null);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.camera:
					build.dismiss();
					cameraGainPicture();
					break;
				case R.id.photo_album:
					build.dismiss();
					photoAlbumGainPicture();
					break;
				case R.id.cancel:
					build.dismiss();
					break;
				}
			}
		};
		convertView.findViewById(R.id.camera).setOnClickListener(clickListener);
		convertView.findViewById(R.id.photo_album).setOnClickListener(
				clickListener);
		convertView.findViewById(R.id.cancel).setOnClickListener(clickListener);

		build.setContentView(convertView);
		Window window = build.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// Pins the dialog to the bottom edge and stretches it to the full display width.
		p.width = display.getWidth();
		window.setAttributes(p);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}

	/**
	 * 
	 * 说明 启动相机 创建大图对象，文件名用的当前时间 将照相后的图片保存到取得的大图uri中
	 * 创建协议启动拍照程序，名称为 MediaStore.ACTION_IMAGE_CAPTURE
	 */
	protected void cameraGainPicture() {
		// 1. 启动Android内部相机程序
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// 4. 大图对象
		File imageStorageDir = null;
		// If storage was not mounted, imageStorageDir stays null and no camera is launched, so the
		// tap has no visible result.
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			imageStorageDir = new File(sdcardPathDir);// 根目录
			if (!imageStorageDir.exists()) {// 判断文件夹是否存在，不存在就创建
				imageStorageDir.mkdirs();
			}
			// The directory is created first, then the variable is reused for the target file,
			// named by the current time in milliseconds plus .png, so successive photos get
			// distinct names.
			imageStorageDir = new File(sdcardPathDir + System.currentTimeMillis()
					+ ".png");
		}

		// 5. 将大图文件对象转换成Uri，作为输出路径
		if (imageStorageDir != null) {
			path = imageStorageDir.getPath();
			photoUri = Uri.fromFile(imageStorageDir);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

			// 6. 启动照相程序,传递出去，确定是否成功
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}

	/**
	 * 
	 * 描述: 从图库获取图片
	 * 
	 */
	protected void photoAlbumGainPicture() {
		// 返回结果则为图库
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// A camera result adds the path only while fewer than nine images are stored and the
			// shot was confirmed. A cancelled shot leaves drr unchanged.
			if (drr.size() < 9 && resultCode == RESULT_OK) {
				drr.add(path);
				settingsAdapter();
			}
			break;
		case RESULT_LOAD_IMAGE:
			// Gallery picks face the same nine-image limit, checked before startPhotoZoom appends
			// the crop path. An eighth image can still be added, making nine, but never a tenth.
			if (drr.size() < 9 && resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					// The gallery image is not added directly. startPhotoZoom adds the path for
					// the cropped copy once the crop screen has been started.
					startPhotoZoom(selectedImage);
				}
			}
			break;
		case CUT_PHOTO_REQUEST_CODE:
			// A confirmed crop only refreshes the grid, because its path is already in drr. Any
			// other outcome removes the last entry, which is the one startPhotoZoom added.
			// Example: with two images stored, a gallery pick makes drr size 3; cancelling the
			// crop removes index 2, leaving size 2.
			if (resultCode == RESULT_OK && null != data) {
				settingsAdapter();
			} else {
				if (drr != null && drr.size() > 0) {
					drr.remove(drr.size() - 1);
				}
			}
		default:
			break;
		}
	}

	/**
	 * 启动系统裁剪，裁剪结果以PNG保存
	 */
	private void startPhotoZoom(Uri uri) {
		try {
			// The timestamp string names both the crop output file and the path recorded in drr.
			// Any exception in this method is swallowed, so a failed launch adds nothing and shows
			// nothing.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddhhmmss");
			String address = sDateFormat.format(new Date());
			if (!FileUtils.isFileExist("")) {
				FileUtils.createSDDir("");
			}
			Uri cropUri = Uri.parse("file:///sdcard/formats/" + address
					+ ".png");
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// Asks the crop screen for a 480 by 480 PNG written to cropUri, rather than an image
			// returned as data in the result intent.
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
			// 裁剪后保存到文件中；裁剪启动失败时不留路径
			drr.add(FileUtils.SDPATH + address + ".png");
		} catch (Exception e) {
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
			enterAnnouncementList();
			break;
		case R.id.submit:
			// The network check runs before validation, so with no network the user sees only the
			// network toast, even if the fields are empty.
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
					mContext);
			if (net) {
				submitData();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the sent-announcements screen with the same project info, then resets the form so the
	 * text boxes and image list are empty. It runs from the top-bar button and after a successful
	 * publish.
	 */
	private void enterAnnouncementList() {
		intent = new Intent();
		intent.setClass(mContext, AlreadySendAnnouncementActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", mOverviewInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		clearContainer();
	}

	private void clearContainer() {
		drr.clear();
		mThemeEdit.setText(null);
		mAnnouncementTextEdit.setText(null);
		settingsAdapter();
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		// 处理耗时操作完成的消息
		handlerMsg();
		// Checks run in order and stop at the first failure: empty title, empty body, title over
		// 50 characters, body over 1000. Emptiness uses the trimmed text but length uses the raw
		// text, so 48 letters plus three trailing spaces (51) is rejected. The trimmed values are
		// what get sent.
		if (!(mThemeEdit != null && mThemeEdit.getText() != null && !mThemeEdit
				.getText().toString().trim().equals(""))) {
			CommonAPI.getInstance(mContext).showToast(mContext, "请添加公告主题");
		} else if (!(mAnnouncementTextEdit != null
				&& mAnnouncementTextEdit.getText() != null && !mAnnouncementTextEdit
				.getText().toString().trim().equals(""))) {
			CommonAPI.getInstance(mContext).showToast(mContext, "请添加正文");
		} else if (mThemeEdit.getText().length() > 50) {
			CommonAPI.getInstance(mContext).showToast(mContext,
					"提交失败，主题不得超过50字");
		} else if (mAnnouncementTextEdit.getText().length() > 1000) {
			CommonAPI.getInstance(mContext).showToast(mContext,
					"提交失败，正文不得超过1000字");
		} else {
			String theme = mThemeEdit.getText().toString().trim();
			String text = mAnnouncementTextEdit.getText().toString().trim();
			// The Handler was created at the start of submitData, before validation, so it exists
			// before the thread starts. The progress dialog stays up until handleMessage closes
			// it, which happens for every reply.
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在发布公告");
			dialog.showProgressDialog();
			// The runnable gets the trimmed strings, and takes its images from drr at the moment
			// it is built.
			thread = new Thread(new AnnouncementIssueThread(theme, text));
			thread.start();
		}
	}

	private void handlerMsg() {
		// A Handler built without arguments binds to the looper of the thread that creates it,
		// here the UI thread. So the toasts and navigation in handleMessage run there, even though
		// the message comes from the worker.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String result = bundle.getString("msg");
				CommonAPI.printLog(TAG, "result = " + result);
				dialog.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Tag 1 means published and leads to the sent list, and -1 shows a server
					// error. Any other Tag only closes the dialog. Malformed JSON or a missing Tag
					// ends in the read-failure toast.
					int tag = jsonObject.getInt("Tag");
					if (tag == 1) {// 公告发布成功
						CommonAPI.getInstance(mContext).showToast(mContext,
								"公告发布成功");
						enterAnnouncementList();
					} else if (tag == -1) {// 服务器异常
						CommonAPI.getInstance(mContext).showToast(mContext,
								"服务器异常");
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"数据读取失败");
				}
			}
		};
	}

	/**
	 * 公告发布请求线程
	 */
	public class AnnouncementIssueThread implements Runnable {

		private String theme;
		private String text;
		private List<String> uri;

		public AnnouncementIssueThread(String theme, String text) {
			this.theme = theme;
			this.text = text;
			// Keeps a reference to drr itself, not a copy, so the upload sees whatever the list
			// holds when run reads it.
			uri = drr;
		}

		@Override
		public void run() {
			// Passes the sender, project and company ids as strings, plus the title, the body and
			// the image paths, as named pairs with the endpoint name. The reply string comes back
			// and is forwarded unparsed.
			String back = NetworkManage.getInstance()
					.upload5PImg2Server("SendUserID", mUserID + "",
							"ProjectID", mProjectID + "", "CompanyID",
							mCompanyID + "", "Title", theme, "Comment", text, uri,
							"ProjectReleaseAnnounce");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", back);
			msg.setData(bundle);
			// The reply crosses back to the UI thread in a Bundle under the key msg, which
			// handleMessage reads.
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a worker that is still running is interrupted when the screen is destroyed.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

}
