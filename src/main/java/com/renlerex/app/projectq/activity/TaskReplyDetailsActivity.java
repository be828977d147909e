/*
 * Shows the details of one message and, for the message's sender, the replies that have been
 * submitted. onCreate binds the views, reads the user, project and MessageBoxInfo from the
 * launching Intent, and, when the network is up, starts a worker thread that posts the user ID and
 * message ID and hands the response string back through a Handler. jsonValues parses that response
 * into a MsgDetailsInfo in mMsgDetailsData or sets mHintError. startSetValue then fills the text
 * views, the image grid and the reply list, or shows the hint in place of the scroll view. Tapping
 * an image opens PictureShowActivity with its bitmap.
 */
package com.renlerex.app.projectq.activity;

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

public class TaskReplyDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * Refers to the activity itself and serves as the Context for the dialogs, adapters, toasts
	 * and the network checks.
	 */
	private Context mContext = this;
	private BufferDialog dialog;
	/**
	 * Error text set by jsonValues; startSetValue shows it when no details were parsed.
	 */
	private String mHintError;
	private Thread thread;
	private Handler handler;
	private static final String TAG = "TaskReplyDetailsActivity";

	private String mName;
	private long mUserID;
	private int mProjectID;

	/**
	 * Holds the MessageBoxInfo from the Intent; achieveTask only sends a request when this list
	 * has exactly one entry, and the worker reads messageID from index 0.
	 */
	private List<MessageBoxInfo> mMsgBData = new ArrayList<>();
	/**
	 * Gains at most one MsgDetailsInfo, added by jsonValues on Tag 1; startSetValue reads index 0
	 * only.
	 */
	private List<MsgDetailsInfo> mMsgDetailsData = new ArrayList<>();
	/**
	 * Kept as a field so the cancel listener inside showPicture can dismiss the dialog it belongs
	 * to.
	 */
	private Dialog build;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_reply_details);
		// Views must be bound before initData, because the request's result is written into them.
		findViewById();
		initData();
	}

	private ScrollView mScroll;
	private TextView mHintErrorT;
	private TextView mSender;
	private TextView mReceivePeople;
	private TextView mTitle;
	private TextView mMsgTime;
	private TextView mMsgCont;
	private MyGridView mGrid;
	private MyListView myList;

	private void findViewById() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView) findViewById(R.id.pro_title))
				.setText(R.string.information_detail);
		mHintErrorT = (TextView) findViewById(R.id.hint_error);

		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mSender = (TextView) findViewById(R.id.sender);
		mReceivePeople = (TextView) findViewById(R.id.receive_people);
		mTitle = (TextView) findViewById(R.id.msg_title);
		mMsgTime = (TextView) findViewById(R.id.msg_time);
		mMsgCont = (TextView) findViewById(R.id.msg_content);
		mGrid = (MyGridView) findViewById(R.id.msg_grid);
		myList = (MyListView) findViewById(R.id.mylistview);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Both IDs arrive as decimal strings, so "42" gives 42; Integer.parseInt throws
			// NumberFormatException on a null or non-numeric extra.
			mUserID = Integer.parseInt(intent.getStringExtra("userId"));
			mProjectID = Integer.parseInt(intent.getStringExtra("projectId"));
			mName = intent.getStringExtra("name");

			MessageBoxInfo msgBInfo = (MessageBoxInfo) intent
					.getSerializableExtra("boxInfo");
			mMsgBData.add(msgBInfo);
		}
		// Checked here so that no progress dialog or thread is started without a connection; the
		// user only gets a toast.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			achieveTask();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		default:
			break;
		}

	}

	/**
	 * 解析返回的json数据，json类型需要封装成实体类到集合中去
	 * @param backValues 返回的json转成string类型数据
	 */
	protected void jsonValues(String backValues) {
		try {
			// Expects an object with an integer Tag; only Tag 1 carries Result, a JSON object
			// stored as a string and parsed a second time.
			JSONObject json = new JSONObject(backValues);
			int tag = json.getInt("Tag");
			if (tag == 1) { // 查询有结果，Result必传
				String result = json.getString("Result");
				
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
				String[] img = new String[jsonI.length()];
				// Copies each image path, in order, as its string form into an array of the same
				// length; an empty ImgPath gives an empty img.
				if (jsonI != null && jsonI.length() >= 0) {
					for (int i = 0; i < jsonI.length(); i++) {
						img[i] = jsonI.get(i).toString();
					}
				}
				
				JSONArray jsonM = jsonR.getJSONArray("MessageReply");
				MsgReplyEntityInfo[] msgRE = null;
				if (jsonM != null && jsonM.length() >= 0) {
					msgRE = new MsgReplyEntityInfo[jsonM.length()];
					for (int i = 0; i < jsonM.length(); i++) {
						JSONObject jsonMR = jsonM.getJSONObject(i);
						long messageReplyID = jsonMR.getLong("MessageReplyID");
						long messageId = jsonMR.getLong("MessageID");
						
						long userID = jsonMR.getLong("UserID");
						// ReplyComment and SourceID may be absent: their lookups are wrapped so
						// that a missing value leaves "" or 0, while any other missing field
						// throws JSONException and ends in the parse-error branch.
						String replyComment = "";
						try {
							replyComment = jsonMR.getString("ReplyComment");
						} catch (Exception e) {
						}
						String checkTime = jsonMR.getString("CheckTime");
						
						boolean replyType = jsonMR.getBoolean("ReplyType");
						int replyState = jsonMR.getInt("ReplyState");
						long sourceID = 0;
						try {
							sourceID = jsonMR.getLong("SourceID");
						} catch (Exception e) {
						}
						boolean replySubmit_ = jsonMR.getBoolean("ReplySubmit");
						String userName_ = jsonMR.getString("UserName");
						String mobile = jsonMR.getString("Mobile");
						msgRE[i] = new MsgReplyEntityInfo(messageReplyID,
								messageId, userID, replyComment, checkTime, replyType,
								replyState, sourceID, replySubmit_, userName_, mobile);
					}
				}
				
				boolean replySubmit = jsonR.getBoolean("ReplySubmit");
				String replyNames = jsonR.getString("ReplyNames");
				
				MsgDetailsInfo msgDetails = new MsgDetailsInfo(userName, projectID,
						comment, title, addTime, messageType, messageID, companyID,
						sendUserID, img, msgRE, replySubmit, replyNames);
				mMsgDetailsData.add(msgDetails);
			} else if (tag == -1) {		// 异常
				dialog.closeProgressDialog();
				mHintError = "异常";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				mHintErrorT.setText(mHintError);
			} else if (tag == -2) {	// 没有找到消息
				dialog.closeProgressDialog();
				mHintError = "没有找到消息";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				mHintErrorT.setText(mHintError);
			} else {
				dialog.closeProgressDialog();
				mHintError = "未知失败";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				mHintErrorT.setText(mHintError);
			}
		} catch (JSONException e) {
			dialog.closeProgressDialog();
			mHintError = "解析有误";
			mScroll.setVisibility(View.GONE);
			mHintErrorT.setVisibility(View.VISIBLE);
			mHintErrorT.setText(mHintError);
		}
		// Runs after every branch; after a failure mMsgDetailsData stays empty, so startSetValue
		// shows mHintError.
		dialog.closeProgressDialog();
		startSetValue();
	}

	/**
	 * 请求网络数据
	 */
	private void achieveTask() {
		// Returns with no dialog shown unless exactly one message box entry came with the Intent.
		if (mMsgBData == null || mMsgBData.size() != 1) {
			return;
		}

		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog(getString(R.string.being_loaded_data));
		dialog.showProgressDialog();

		thread = new Thread(new MyDetailsThread());
		// Created on the calling thread, the UI thread when reached from onCreate, so
		// handleMessage, jsonValues and every view update run there; it is assigned before
		// thread.start so the worker never reads a null handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String backValues = msg.getData().getString("msg");

				jsonValues(backValues);
			}
		};
		thread.start();
	}

	/**
	 * 请求网络数据线程
	 */
	public class MyDetailsThread implements Runnable {
		@Override
		public void run() {
			// Runs off the UI thread: posts UserID and MessageID with "MessageInfo" as the last
			// argument and sends the result back under the key "msg".
			String backValues = "";
			boolean b = CommonAPI.getInstance(mContext)
					.isNetworkAvailable(mContext);
			if (b) {
				backValues = NetworkManage.getInstance().postData2Params(
						"UserID", "" + mUserID, "MessageID",
						"" + mMsgBData.get(0).messageID, "MessageInfo");
			} else {
				// With no network, the progress dialog is closed and a failure string from
				// resources is sent in place of a response.
				dialog.closeProgressDialog();
				backValues = getString(R.string.data_loaded_failure_qlease_check_net);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backValues);
			msg.setData(bundle);

			handler.sendMessage(msg);
		}
	}

	private TaskAnnouncementAdapter adapter;
	private TaskReplyAdapter listAdapter;
	
	/**
	 * 设置界面值
	 */	
	protected void startSetValue() {
		// Only index 0 is shown; an empty list means the request failed, so the error hint
		// replaces the content.
		if (mMsgDetailsData != null && mMsgDetailsData.size() >= 1) {
			boolean replySubmit = mMsgDetailsData.get(0).replySubmit;
			CommonAPI.printLog(TAG, ""+replySubmit);
			mSender.setText(mMsgDetailsData.get(0).msgSender);
			mReceivePeople.setText(mMsgDetailsData.get(0).replyNames);
			mTitle.setText(mMsgDetailsData.get(0).title);
			mMsgTime.setText(mMsgDetailsData.get(0).addTime);
			mMsgCont.setText(mMsgDetailsData.get(0).comment);
			// Any non-null image array, even an empty one, gets a grid adapter whose tap callback
			// passes the tapped bitmap to showPictureScreen.
			if (mMsgDetailsData.get(0).imgPath != null && mMsgDetailsData.get(0).imgPath.length >= 0) {
				adapter = new TaskAnnouncementAdapter(mContext, mMsgDetailsData.get(0).imgPath, new IndexCallBack() {
							@Override
							public void onIndex(int position, Bitmap bitmap) {
								showPictureScreen(position, bitmap);
							}
						});
			}
			// When imgPath is null, adapter keeps its earlier value, which is null on the first
			// call.
			mGrid.setAdapter(adapter);
			// Replies are listed only when mUserID equals the message's SendUserID; for anyone
			// else the list is hidden.
			if (mMsgDetailsData.get(0).sendUserID != mUserID) {
				myList.setVisibility(View.GONE);
			} else {
					if (mMsgDetailsData.get(0).messageReply != null && mMsgDetailsData.get(0).messageReply.length > 0) {
						// Two passes keep only the submitted replies, in order: the first counts
						// them to size the array, the second copies them. For example, replySubmit
						// flags true, false, true give sign 2 and in = {reply0, reply2}.
						int sign = 0;
						for (int i = 0; i < mMsgDetailsData.get(0).messageReply.length; i++) {
							if (mMsgDetailsData.get(0).messageReply[i].replySubmit) {  // 条件成立则返回true  已提交
								sign ++;
							}
						}
						
						if (sign > 0) {
							MsgReplyEntityInfo[] in = new MsgReplyEntityInfo[sign];
							
							int j = 0;
							for (int i = 0; i < mMsgDetailsData.get(0).messageReply.length; i++) {
								if (mMsgDetailsData.get(0).messageReply[i].replySubmit) {  // 条件成立则返回true  已提交
									
									in[j] = mMsgDetailsData.get(0).messageReply[i];
									j ++;
								}
							}
							listAdapter = new TaskReplyAdapter(mContext, in);
							myList.setAdapter(listAdapter);	
						} else {
							// With no submitted replies, or no replies at all, the list gets no
							// adapter and stays empty but visible.
							return;
						}
					} else {
						return;
					}	
			}
		} else {
			mScroll.setVisibility(View.GONE);
			mHintErrorT.setVisibility(View.VISIBLE);
			mHintErrorT.setText(mHintError);
		}
	}

	/**
	 * Shows the bitmap in a centered dialog as wide as the default display, with a transparent
	 * background; the cancel view or a touch outside the dialog dismisses it.
	 */
	private void showPicture(int position, Bitmap bitmap) {
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_show_picture_dialog, null);

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageBitmap(bitmap);

		layout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						build.dismiss();
					}
				});

		build.setContentView(layout);
		Window window = build.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = d.getWidth();
		window.setAttributes(p);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}
	
	private void showPictureScreen(int position, Bitmap bitmap) {
		Intent intent = new Intent(this, PictureShowActivity.class);
		// Bitmap is Parcelable, so it can travel in the Intent extras.
		intent.putExtra("bitmap", bitmap);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束多线程
		if (thread != null && thread.isAlive()) {
			// Requests interruption only if the worker is still running; interrupt sets the
			// thread's interrupted flag.
			thread.interrupt();
		}
	}
}
