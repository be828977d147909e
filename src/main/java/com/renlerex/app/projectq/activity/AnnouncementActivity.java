/*
 * Shows the details of one notice message. It reads the user ID, the project ID and a serialized
 * MessageBoxInfo from the launching Intent, then a worker thread passes UserID and MessageID to
 * NetworkManage and sends the reply text to a main-thread Handler. The handler closes the progress
 * dialog and parses the JSON into MsgDetailsInfo. It then fills the text views and, when image
 * paths exist, an image grid whose taps open PictureShowActivity. Failed parses and non-success
 * tags hide the scroll view and show an error hint instead.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.TaskAnnouncementAdapter;
import com.renlerex.app.projectq.bitmap.DragImageView;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.IndexCallBack;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MessageBoxInfo;
import com.renlerex.app.projectq.prop.MsgDetailsInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */
@SuppressWarnings("deprecation")
public class AnnouncementActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AnnouncementActivity";
	private Context mContext = this;
	/**
	 * Although declared long, this is filled by Integer.parseInt, so an ID outside the int range
	 * throws NumberFormatException in onCreate.
	 */
	private long mUserID;
	private int mProjectID;
	private String mName;
	private String mHintError;
	private TextView mHintErrorT;

	/**
	 * Holds the single entry added in initData, and the worker thread reads its index 0 for the
	 * MessageID.
	 */
	private List<MessageBoxInfo> mMsgBoxData = new ArrayList<MessageBoxInfo>();
	/**
	 * Filled by jsonResult; the handler shows only element 0.
	 */
	private List<MsgDetailsInfo> mMsgDetailsData = new ArrayList<MsgDetailsInfo>();

	private TextView mSender;
	private TextView mRecevie;
	private ScrollView mScroll;
	private TextView mMsgTitle;
	private TextView mTime;
	private TextView mContent;
	private MyGridView mGrid;
	private Handler handler;
	private BufferDialog dialog;
	private TaskAnnouncementAdapter adapter;
	private Dialog build;
	private Thread thread;
	private DragImageView image;

	private int state_height;
	private int window_width, window_height;
	private ViewTreeObserver viewTreeObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		initData();
		initUI();
	}

	private void initData() {
		Intent intent = this.getIntent();
		// parseInt throws if the "userId" or "projectId" extra is missing or not numeric, so the
		// launcher must pass both as decimal strings.
		this.mUserID = Integer.parseInt(intent.getStringExtra("userId"));
		this.mProjectID = Integer.parseInt(intent.getStringExtra("projectId"));
		this.mName = intent.getStringExtra("name");
		MessageBoxInfo msgInfo = (MessageBoxInfo) intent.getSerializableExtra("boxInfo");
		this.mMsgBoxData.add(msgInfo);
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(net){
			if(mMsgBoxData != null && mMsgBoxData.size() == 1){
					// The progress dialog is shown before the thread starts, and the handler
					// closes it once the reply arrives.
					dialog = new BufferDialog(mContext);
					dialog.onCreateProgressDialog(getString(R.string.being_loaded_data));
					dialog.showProgressDialog();
					thread = new Thread(new MyDetailsThread());
					// The handler is assigned before MyDetailsThread starts and posts to it; it is
					// bound to the main looper because initData runs in onCreate.
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// The reply can be the network-failure resource string rather than
							// JSON; in that case jsonResult throws JSONException and the "解析失败"
							// hint is shown.
							String result = msg.getData().getString("msg");
							dialog.closeProgressDialog();
							jsonResult(result);

							if (mMsgDetailsData != null && mMsgDetailsData.size() >= 1) {
								mSender.setText(mMsgDetailsData.get(0).msgSender);//发件人
								mRecevie.setText(mMsgDetailsData.get(0).replyNames);
								mMsgTitle.setText(mMsgDetailsData.get(0).title);//主题
								mTime.setText(mMsgDetailsData.get(0).addTime);//时间
								mContent.setText(mMsgDetailsData.get(0).comment);//内容
								// An empty image list leaves the grid without an adapter, so no
								// images are shown.
								if(mMsgDetailsData.get(0).imgPath != null && mMsgDetailsData.get(0).imgPath.length > 0){
									String[] img = mMsgDetailsData.get(0).imgPath;
									// The adapter reports the tapped index and its bitmap, and
									// showPictureScreen uses only the bitmap.
									adapter = new TaskAnnouncementAdapter(mContext, img,new IndexCallBack() {
										@Override
										public void onIndex(int index, Bitmap bitmap) {
											showPictureScreen(index, bitmap);
										}
									});
									mGrid.setAdapter(adapter);
								}
							}
						}
					};
					// The thread is started only after the handler is assigned, because run()
					// calls handler.sendMessage directly.
					thread.start();
			}
		}else{
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	
	private void showPicture(int position,Bitmap bitmap){
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_show_picture_dialog, null);
		ImageView image = (ImageView)layout.findViewById(R.id.image);
		image.setImageBitmap(bitmap);
		layout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						build.dismiss();
					}
				});
		build.setContentView(layout);
		Window window = build.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = display.getWidth();
		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}
	
	private void showPictureScreen(int position,Bitmap bitmap){
		Intent intent = new Intent(AnnouncementActivity.this,PictureShowActivity.class);
		// The bitmap travels as a Parcelable extra under the key "bitmap", and the receiving
		// activity must read it under that key.
		intent.putExtra("bitmap", bitmap);
		startActivity(intent);
	}

	/**
	 * The handler only handles messages after onCreate returns, so these views are always set
	 * before handleMessage touches them.
	 */
	private void initUI() {

		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) this.findViewById(R.id.pro_title);
		title.setText(getString(R.string.information_detail));
		mHintErrorT = (TextView) this.findViewById(R.id.hint_error);

		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mSender = (TextView) findViewById(R.id.sender);
		mRecevie = (TextView) findViewById(R.id.receive_people);
		mMsgTitle = (TextView) findViewById(R.id.msg_title);
		mTime = (TextView) findViewById(R.id.msg_time);
		mContent = (TextView) findViewById(R.id.msg_content);
		mGrid = (MyGridView) findViewById(R.id.msg_grid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			this.finish();
			// This is called after finish() so that the closing uses the back-slide animations
			// instead of the default transition.
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;

		default:
			break;
		}

	}

	// 解析消息详情的数据
	protected void jsonResult(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int tag = json.getInt("Tag");
			if (tag == 1) {
				String values = json.getString("Result");
				JSONObject jsonR = new JSONObject(values);
				String sender = jsonR.getString("UserName");
				String comment = jsonR.getString("Comment");
				String title = jsonR.getString("Title");
				String sendTime = jsonR.getString("AddTime");
				int msgType = jsonR.getInt("MessageType");// 消息业务类型
				String replyNames = jsonR.getString("ReplyNames");
				boolean replySubmit = jsonR.getBoolean("ReplySubmit");
				JSONArray jsonI = jsonR.getJSONArray("ImgPath");
				if (jsonI != null && jsonI.length() >= 0) {
					// An empty ImgPath array still creates a detail entry, with a zero-length
					// image array.
					String[] img = new String[jsonI.length()];
					for (int i = 0; i < jsonI.length(); i++) {
						img[i] = (String) jsonI.get(i);
					}
					// The fields this response does not carry are filled with 0 or null.
					MsgDetailsInfo detailsInfo = new MsgDetailsInfo(sender, 0, comment, title, sendTime, msgType, 0, 0,
							0, img, null, replySubmit, replyNames);
					mMsgDetailsData.add(detailsInfo);
				}

			} else if (tag == -1) {
				mHintError = "异常";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				mHintErrorT.setText(mHintError);

			} else if (tag == -2) {
				mHintError = "没有信息";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				mHintErrorT.setText(mHintError);
			} else {
				mHintError = "未知错误";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				mHintErrorT.setText(mHintError);
			}
		} catch (JSONException e) {
			mHintError = "解析失败";
			mScroll.setVisibility(View.GONE);
			mHintErrorT.setVisibility(View.VISIBLE);
			mHintErrorT.setText(mHintError);
		}
	}

	// 读取消息详情的数据的线程类
	public class MyDetailsThread implements Runnable {

		@Override
		public void run() {
			String backValues;
			// The network is checked again on this thread, because the connection may drop between
			// onCreate and the request.
			boolean b = CommonAPI.getInstance(mContext).isNetworkAvailable(mContext);
			if (b) {
				backValues = NetworkManage.getInstance().postData2Params("UserID", mUserID + "", "MessageID",
						mMsgBoxData.get(0).messageID + "", "MessageInfo");
			} else {
				// When offline, the dialog is closed here and the failure text is still sent, so
				// the handler always runs once per thread.
				dialog.closeProgressDialog();
				backValues = getString(R.string.data_loaded_failure_qlease_check_net);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			// The key "msg" must match the key that handleMessage reads.
			bundle.putString("msg", backValues);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading thread is interrupted only if it is still running when the activity is
		// destroyed.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	
	
	/**
	 * The bitmap is scaled uniformly by screenWidth/width on both axes, which keeps its aspect
	 * ratio. For example, a 200x100 bitmap with screenWidth 800 gives a scale of 4 and an 800x400
	 * result, whatever screenHight is.
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int screenWidth, int screenHight){
		// 获取这个图片的宽和高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) screenWidth) / width;
		float scaleHeight = ((float) screenHight) / height;
		// 设置缩放比例
		matrix.postScale(scaleWidth, scaleWidth);
		// 建立新的bitmap，其内容是对原bitmap的缩放后的图
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	
}
