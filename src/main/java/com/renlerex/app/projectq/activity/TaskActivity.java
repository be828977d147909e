/*
 * Shows one task message and lets the user reply to it. onCreate binds the views, then initData
 * reads the user, project and MessageBoxInfo from the Intent and, if the network is up,
 * achieveTask starts MyDetailsThread; its JSON answer reaches jsonValues on the main thread
 * through handler, and jsonValues fills mMsgDetailsData before startSetValue puts it on screen.
 * The submit button runs dealWithSubmit, which posts the typed text from MyReplyThread and handles
 * the answer in a second handler. The fields thread, handler and dialog are shared and replaced by
 * each request, and a worker posts to whatever handler the field holds when it sends.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.TaskAnnouncementAdapter;
import com.renlerex.app.projectq.adapter.TaskReplyAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.IndexCallBack;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MessageBoxInfo;
import com.renlerex.app.projectq.prop.MsgDetailsInfo;
import com.renlerex.app.projectq.prop.MsgReplyEntityInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.MyGridView;
import com.renlerex.app.projectq.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务
 */

@SuppressLint("HandlerLeak")
public class TaskActivity extends Activity implements View.OnClickListener {

	/**
	 * The activity itself, used as the context for toasts, dialogs and adapters.
	 */
	private Context mContext = this;

	private static final String TAG = "RaskActivity";
	private ScrollView mScroll;
	private EditText mCallMsg;

	/**
	 * Compared with the message's SendUserID to decide whether the reply list is shown.
	 */
	private long mUserID;
	private int mProjectID;
	private String mName;
	/**
	 * Holds the one MessageBoxInfo taken from the Intent; both worker threads read index 0.
	 */
	private List<MessageBoxInfo> mMsgBData = new ArrayList<MessageBoxInfo>();
	/**
	 * jsonValues adds one entry per successful load, and startSetValue reads only index 0.
	 */
	private List<MsgDetailsInfo> mMsgDetailsData = new ArrayList<MsgDetailsInfo>();
	/**
	 * Rebuilt on the main thread before each worker starts, so its messages are handled on the UI
	 * thread.
	 */
	private Handler handler;
	private Thread thread;
	/**
	 * Error text that startSetValue shows in place of the details when none were loaded.
	 */
	private String mHintError;// 提示异常
	private TaskReplyAdapter listAdapter;
	private MyListView myList;
	private Dialog build;
	
	private TextView
      mSender,
      mReceivePeople,
      mTitle,
      mMsgTime,
      mMsgCont,
      mHintErrorT;
	private MyGridView mGrid;
	private TextView submit;
	private BufferDialog dialog;
	private TaskAnnouncementAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		findViewById();
		initData();
	}

	private void findViewById() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView) findViewById(R.id.pro_title)).setText(R.string.information_detail);
		this.mHintErrorT = (TextView) this.findViewById(R.id.hint_error);
		this.mScroll = (ScrollView) this.findViewById(R.id.scrollview);
		this.mSender = (TextView) this.findViewById(R.id.sender);
		this.mReceivePeople = (TextView) this.findViewById(R.id.receive_people);
		this.mTitle = (TextView) this.findViewById(R.id.msg_title);
		this.mMsgTime = (TextView) this.findViewById(R.id.msg_time);
		this.mMsgCont = (TextView) this.findViewById(R.id.msg_content);
		this.mGrid = (MyGridView) this.findViewById(R.id.msg_grid);
		this.mCallMsg = (EditText) this.findViewById(R.id.call_msg);
		this.myList = (MyListView) this.findViewById(R.id.mylistview);
		this.submit = (TextView) this.findViewById(R.id.submit);
		this.submit.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = this.getIntent();
		if (null != intent) {
			// Both ids must be numeric strings: a missing or non-numeric extra makes parseInt
			// throw. For example "42" parses to 42 and is widened to long.
			this.mUserID = Integer.parseInt(intent.getStringExtra("userId"));
			this.mProjectID = Integer.parseInt(intent.getStringExtra("projectId"));
			this.mName = intent.getStringExtra("name");
			MessageBoxInfo msgBInfo = (MessageBoxInfo) intent.getSerializableExtra("boxInfo");
			this.mMsgBData.add(msgBInfo);
		}
		// Without a network no request is made and no progress dialog appears, so the screen keeps
		// its layout defaults.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			achieveTask();// 任务明细
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}

	/**
	 * 任务明细
	 */
	private void achieveTask() {
		// The detail request needs exactly one box info, since its message id is the request key.
		if (null != mMsgBData && mMsgBData.size() == 1) {
			this.dialog = new BufferDialog(mContext);
			this.dialog.onCreateProgressDialog(getString(R.string.being_loaded_data));
			this.dialog.showProgressDialog();
			thread = new Thread(new MyDetailsThread());
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The key "msg" matches the one MyDetailsThread puts in its bundle.
					String backValues = msg.getData().getString("msg");
					jsonValues(backValues);
				}
			};
			// The worker reads the handler field when it sends, so the handler is assigned before
			// the thread starts.
			thread.start();
		}
	}

	protected void startSetValue() {
		if (mMsgDetailsData != null && mMsgDetailsData.size() >= 1) {
			// When the current user has already replied, the reply box and submit button are
			// hidden.
			boolean replySubmit = mMsgDetailsData.get(0).replySubmit;
			CommonAPI.printLog(TAG, "" + replySubmit);
			if (replySubmit) {// 是否提交过回复。 false：未提交过；true：提交过
				mCallMsg.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
			}
			mSender.setText(mMsgDetailsData.get(0).msgSender);
			mReceivePeople.setText(mMsgDetailsData.get(0).replyNames);
			mTitle.setText(mMsgDetailsData.get(0).title);
			mMsgTime.setText(mMsgDetailsData.get(0).addTime);
			mMsgCont.setText(mMsgDetailsData.get(0).comment);
			// The image grid gets an adapter only when a path array is present; tapping an image
			// opens it full screen.
			if (null != mMsgDetailsData.get(0).imgPath && mMsgDetailsData.get(0).imgPath.length >= 0) {
				adapter = new TaskAnnouncementAdapter(mContext, mMsgDetailsData.get(0).imgPath, new IndexCallBack() {
					@Override
					public void onIndex(int position, Bitmap bitmap) {
						showPictureScreen(position, bitmap);
					}
				});
			}
			mGrid.setAdapter(adapter);
			// Replies are listed only to the sender of the message: with SendUserID 7, a user id
			// of 7 shows the list and 8 hides it.
			if (mMsgDetailsData.get(0).sendUserID != mUserID) {
				myList.setVisibility(View.GONE);
			} else {
				if (mMsgDetailsData.get(0).messageReply != null && mMsgDetailsData.get(0).messageReply.length >= 0) {
					listAdapter = new TaskReplyAdapter(mContext, mMsgDetailsData.get(0).messageReply);
					myList.setAdapter(listAdapter);
				}
			}
		} else {
			// Reached when jsonValues added nothing, e.g. Tag -2 leaves the list empty, so
			// "没有找到消息" is shown here.
			mScroll.setVisibility(View.GONE);
			mHintErrorT.setVisibility(View.VISIBLE);
			this.mHintErrorT.setText(mHintError);
		}
	}

	/**
	 * Builds a centered, screen-wide dialog showing the bitmap; its cancel button or a touch
	 * outside closes it.
	 */
	private void showPicture(int position, Bitmap bitmap) {
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.item_show_picture_dialog, null);

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageBitmap(bitmap);
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		build.setContentView(layout);

		Window window = build.getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager manager = this.getWindowManager();
		Display display = manager.getDefaultDisplay(); // 获取屏幕宽度用
		WindowManager.LayoutParams params = window.getAttributes();
		// Width comes from the default display, so the dialog spans the screen.
		params.width = display.getWidth(); // 宽度设置
		window.setAttributes(params);

		window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}
	
	private void showPictureScreen(int position, Bitmap bitmap) {
		Intent intent = new Intent(this, PictureShowActivity.class);
		// Bitmap is Parcelable, so the whole image travels inside the Intent.
		intent.putExtra("bitmap", bitmap);
		this.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			// The reverse slide animation is set after finish so closing mirrors the entry
			// animation.
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.submit:
			// 提交 判断网络
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
			if (net) {
				dealWithSubmit();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			break;
		default:
			break;
		}
	}

	private void dealWithSubmit() {
		// Empty text only shows a toast and sends nothing; text made only of spaces still counts
		// as content because it is compared with "" alone.
		if (mCallMsg != null && !mCallMsg.getText().toString().equals("")) {
			String callComment = mCallMsg.getText().toString();
			this.dialog = new BufferDialog(mContext);
			this.dialog.onCreateProgressDialog("正在提交");
			this.dialog.showProgressDialog();
			thread = new Thread(new MyReplyThread(callComment));//回复
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The key "submit" matches the bundle written by MyReplyThread.
					String values = msg.getData().getString("submit");
					dialog.closeProgressDialog();
					JSONObject json;
					try {
						json = new JSONObject(values);
						int tag = json.getInt("Tag");
						// Only Tag -1 counts as failure; any other tag is treated as success and
						// closes the screen.
						if (tag == -1) {
							CommonAPI.getInstance(mContext).showToast(mContext, "提交异常");
						} else {
							CommonAPI.getInstance(mContext).showToast(mContext, "回复成功");
							finish();
							overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						}
					} catch (JSONException e) {
					}

				}
			};
			thread.start();

		} else {
			CommonAPI.getInstance(mContext).showToast(mContext, "请添加回复内容");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An interrupt is requested only while a worker is still running when the screen is
		// destroyed.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	/**
	 * Parses the detail response by its Tag. Tag 1 builds one MsgDetailsInfo, while -1, -2 and any
	 * other value show an error text in place of the content. Whatever the outcome, the dialog is
	 * closed and startSetValue runs.
	 */
	protected void jsonValues(String backValues) {
		JSONObject json;
		try {
			// 结果
			json = new JSONObject(backValues);
			// 标记
			int tag = json.getInt("Tag");
			if (tag == 1) {
				String result = json.getString("Result");
				// Result is read as text and parsed again as its own object holding the message
				// fields.
				JSONObject jsonR = new JSONObject(result);
				String userName = jsonR.getString("UserName");
				int projectID = jsonR.getInt("ProjectID");
				String comment = jsonR.getString("Comment");
				String title = jsonR.getString("Title");
				String addTime = jsonR.getString("AddTime");
				int messageType = jsonR.getInt("MessageType");
				long messageID = jsonR.getLong("MessageID");
				int companyID = jsonR.getInt("CompanyID");
				long sendUserID = jsonR.getLong("SendUserID");
				
				JSONArray jsonI = jsonR.getJSONArray("ImgPath");
				// Image paths are copied in array order as strings.
				String[] img = new String[jsonI.length()];
				if (jsonI != null && jsonI.length() >= 0) {
					for (int i=0;i<jsonI.length();i++) {
						img[i]=jsonI.get(i).toString();
					}
				}
				
				MsgReplyEntityInfo[] msgRE = null;
				JSONArray jsonM = jsonR.getJSONArray("MessageReply");
				if (jsonM != null && jsonM.length() >= 0) {
					msgRE = new MsgReplyEntityInfo[jsonM.length()];
					for (int i = 0; i < jsonM.length(); i++) {
						JSONObject jsonMR = jsonM.getJSONObject(i);
						long messageReplyID = jsonMR.getLong("MessageReplyID");
						long messageId = jsonMR.getLong("MessageID");
						long userID = jsonMR.getLong("UserID");

						// ReplyComment and SourceID are optional: if reading them throws, they
						// keep "" and 0. Every other reply key is required.
						String replyComment="";
						try {
							replyComment = jsonMR.getString("ReplyComment");
						} catch (Exception e) {
						}
						String checkTime= jsonMR.getString("CheckTime");
						boolean replyType= jsonMR.getBoolean("ReplyType");
						int replyState= jsonMR.getInt("ReplyState");

						long sourceID=0;
						try {
							sourceID = jsonMR.getLong("SourceID");
						} catch (Exception e) {
						}
						boolean replySubmit_= jsonMR.getBoolean("ReplySubmit");
						String userName_= jsonMR.getString("UserName");
						String mobile= jsonMR.getString("Mobile");
						
						msgRE[i] = new MsgReplyEntityInfo(messageReplyID, messageId, userID, replyComment, checkTime, replyType, replyState, sourceID, replySubmit_, userName_, mobile);
					}
				}

				// ReplySubmit here is the message-level flag that startSetValue uses to hide the
				// reply input.
				boolean replySubmit = jsonR.getBoolean("ReplySubmit");
				String replyNames = jsonR.getString("ReplyNames");

				MsgDetailsInfo msgDetails = new MsgDetailsInfo(userName, projectID, comment, title, addTime, messageType, messageID, companyID, sendUserID, img,
						msgRE, replySubmit, replyNames);
				// Only a fully parsed message is added, so a missing required key adds nothing.
				mMsgDetailsData.add(msgDetails);
			} else if (tag == -1) {
				// Each error branch closes the dialog, stores the message in mHintError and swaps
				// the content for the error text.
				dialog.closeProgressDialog();
				mHintError = "异常";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				this.mHintErrorT.setText(mHintError);
			} else if (tag == -2) {
				dialog.closeProgressDialog();
				mHintError = "没有找到消息";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				this.mHintErrorT.setText(mHintError);
			} else {
				dialog.closeProgressDialog();
				mHintError = "未知失败";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				this.mHintErrorT.setText(mHintError);
			}
		} catch (JSONException e) {
			// Any missing key or non-JSON text lands here, including the network-failure string
			// sent by MyDetailsThread, and "解析有误" is shown.
			dialog.closeProgressDialog();
			mHintError = "解析有误";
			mScroll.setVisibility(View.GONE);
			mHintErrorT.setVisibility(View.VISIBLE);
			this.mHintErrorT.setText(mHintError);
		}
		// Also closes the dialog after a successful parse; startSetValue then fills the views or
		// shows mHintError.
		dialog.closeProgressDialog();
		startSetValue();
	}

	/**
	 * 任务明细
	 */
	public class MyDetailsThread implements Runnable {
		@Override
		public void run() {
			String backValues = null;
			// The network is checked again here because the request runs later, on this thread.
			boolean b = CommonAPI.getInstance(mContext).isNetworkAvailable(mContext);
			if (b) {
				// Posts the user id and the box's message id to the "MessageInfo" action.
				backValues = NetworkManage.getInstance().postData2Params("UserID", "" + mUserID, "MessageID", "" + mMsgBData.get(0).messageID, "MessageInfo");
			} else {
				dialog.closeProgressDialog();
				// This text is not JSON, so jsonValues reports it as a parse error.
				backValues = getString(R.string.data_loaded_failure_qlease_check_net);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backValues);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 回复
	 */
	public class MyReplyThread implements Runnable {
		private String comment;

		public MyReplyThread(String value) {
			this.comment = value;
		}

		@Override
		public void run() {
			// The reply is keyed by the box info's MessageReplyID and sent to the
			// "ProjectTaskReply" action.
			String backValue = NetworkManage.getInstance().postData2Params("MessageReplyID", "" + mMsgBData.get(0).messageReplyID, "ReplyComment", comment,
					"ProjectTaskReply");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("submit", backValue);
			msg.setData(bundle);
			handler.sendMessage(msg);

		}
	}

}
