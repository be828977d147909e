/*
 * Shows the full details of one message from the message center and links on to a related
 * knowledge-base entry. initData reads the user and project IDs and a MessageBoxInfo from the
 * intent, then, if the network is up, shows a progress dialog and starts MyDetailsThread. The
 * thread posts the user ID and message ID and hands the response text back through the Handler
 * built in handlerMessage, so jsonResult runs on the UI thread. jsonResult turns a successful
 * reply into a MsgDetailsInfo with its replies, or hides the scroll view and shows an error text,
 * and then startSetValue fills the labels. The "enter details" button opens
 * KnowledgeDetailsActivity with the SourceID of the first reply.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MessageBoxInfo;
import com.renlerex.app.projectq.prop.MsgDetailsInfo;
import com.renlerex.app.projectq.prop.MsgReplyEntityInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到项目的详细页面（消息中心）
 */
public class ShareDetailsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShareDetailsActivity";
	private Context mContext = this;
	private long mUserID;
	private int mProjectID;
	private String mName;
	private Intent intent = null;
	// 消息中列表类信息集合
	private List<MessageBoxInfo> mMsgBoxData = new ArrayList<MessageBoxInfo>();
	// 消息中心获取消息详细信息类
	private List<MsgDetailsInfo> mMsgDetailsData = new ArrayList<MsgDetailsInfo>();

	private TextView mHintErrorT;
	private ScrollView mScroll;
	private TextView mSender;
	private TextView mRecevie;
	private TextView mMsgTitle;
	private TextView mTime;
	private TextView mContent;
	
	/**
	 * Error text shown in place of the message body; jsonResult sets it for each failure case.
	 */
	private String mHintError;
	// 子线程
	private Thread thread;
	// Handler处理机制
	private Handler handler;
	// 加载数据对话框
	private BufferDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_details);
		
		initData();
		initUI();
	}

	private void initUI() {
		// 返回箭头
		findViewById(R.id.pro_back).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(getString(R.string.information_detail));
		
		mHintErrorT = (TextView) findViewById(R.id.hint_error);
		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mSender = (TextView) findViewById(R.id.sender);
		mRecevie = (TextView) findViewById(R.id.receive_people);
		mMsgTitle = (TextView) findViewById(R.id.msg_title);
		mTime = (TextView) findViewById(R.id.msg_time);
		mContent = (TextView) findViewById(R.id.msg_content);
		
		findViewById(R.id.enter_details).setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// The IDs come as decimal strings; a missing or non-numeric extra makes parseInt throw
		// during onCreate.
		mUserID = Integer.parseInt(intent.getStringExtra("userId"));
		mProjectID = Integer.parseInt(intent.getStringExtra("projectId"));
		mName = intent.getStringExtra("name");
		
		MessageBoxInfo msgInfo = (MessageBoxInfo) intent.getSerializableExtra("boxInfo");
		mMsgBoxData.add(msgInfo);
		
		// 判断网络是否可用
		boolean netResult = CommonAPI.getInstance(null).isNetworkAvailable(
				mContext);
		if (netResult) {
			// 所有的请求都是判断如果没有联网数据，显示暂无网络连接提示信息并不进行加载数据

			if (mMsgBoxData != null && mMsgBoxData.size() == 1) {
				dialog = new BufferDialog(mContext);
				dialog.onCreateProgressDialog(getString(R.string.being_loaded_data));
				dialog.showProgressDialog();

				thread = new Thread(new MyDetailsThread());
				// The handler must exist before the thread starts, because run ends with
				// handler.sendMessage; a Handler built with no Looper argument binds to the
				// current (main) thread, so handleMessage can touch views.
				handlerMessage();
				thread.start();
			}

		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
		
	}
	
	private void handlerMessage() {
		handler = new Handler() {
			public void handleMessage(Message msg) {

				// The text is either the server response or, when the thread found no network, a
				// localized failure message; that message is not JSON, so jsonResult ends in its
				// parse-error branch.
				String result = msg.getData().getString("msg");

				dialog.closeProgressDialog();
				jsonResult(result);
			}
		};
	}

	// 接收json数据
	protected void jsonResult(String backValues) {
		try {
			JSONObject obj = new JSONObject(backValues);
			// Tag 1 is success; -1, -2 and any other value each show their own error text instead
			// of the message.
			int tag = obj.getInt("Tag");
			if (tag == 1) {
				String msgResult = obj.getString("Result");

				// Result is read as text and parsed again into its own object.
				JSONObject obj1 = new JSONObject(msgResult);
				String userName = obj1.getString("UserName");
				int projectID = obj1.getInt("ProjectID");
				String comment = obj1.getString("Comment");
				String title = obj1.getString("Title");
				String addTime = obj1.getString("AddTime");
				int messageType = obj1.getInt("MessageType");
				long messageID = obj1.getLong("MessageID");
				int companyID = obj1.getInt("CompanyID");
				long sendUserID = obj1.getLong("SendUserID");

				JSONArray newArrayTemp;
				// getJSONArray throws when MessageReply is missing, which sends the whole reply to
				// the parse-error branch.
				newArrayTemp = obj1.getJSONArray("MessageReply");
				JSONObject newObject;

				MsgReplyEntityInfo[] messageReply = null;
				if (newArrayTemp != null && newArrayTemp.length() >= 0) {
					// An empty MessageReply gives a zero-length array, which later makes the
					// details button show the toast instead of opening the knowledge entry.
					messageReply = new MsgReplyEntityInfo[newArrayTemp.length()];

					for (int i = 0; i < newArrayTemp.length(); i++) {
						newObject = newArrayTemp.getJSONObject(i);

						long messageReplyID = newObject.getLong("MessageReplyID");
						long messageIDS = newObject.getLong("MessageID");
						long userID = newObject.getLong("UserID");
						
						String replyComment = "";
						// ReplyComment is optional: a missing or non-string value becomes an empty
						// string, while every other reply field is required and its absence fails
						// the whole parse.
						try {
							replyComment = newObject.getString("ReplyComment");
						} catch (Exception e) {
							replyComment = "";
						}
						
						String checkTime = newObject.getString("CheckTime");
						boolean replyType = newObject.getBoolean("ReplyType");
						int replyState = newObject.getInt("ReplyState");
						
						long sourceID = 0;
						try {
							// A missing SourceID becomes 0, so the details button would then open
							// knowledge-base ID "0".
							sourceID = newObject.getLong("SourceID");
						} catch (Exception e) {
							sourceID = 0;
						}
						
						boolean replySubmitValue = newObject.getBoolean("ReplySubmit");
						String replyUserName = newObject.getString("UserName");
						String Mobile = newObject.getString("Mobile");

						messageReply[i] = new MsgReplyEntityInfo(messageReplyID, messageIDS, userID, replyComment,
								checkTime, replyType, replyState, sourceID, replySubmitValue, replyUserName, Mobile);

					}
				}
				boolean replySubmit = obj1.getBoolean("ReplySubmit");
				String replyNames = obj1.getString("ReplyNames");
				

				MsgDetailsInfo info = new MsgDetailsInfo(userName, projectID, comment,
						title, addTime, messageType, messageID, companyID,
						sendUserID, null, messageReply, replySubmit, replyNames);
				mMsgDetailsData.add(info);
			} else if (tag == -1) { // 失败返回
				dialog.closeProgressDialog();
				mHintError = "异常";
				mScroll.setVisibility(View.GONE);
				mHintErrorT.setVisibility(View.VISIBLE);
				mHintErrorT.setText(mHintError);
				
			} else if (tag == -2) { // 失败返回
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

		// Every branch ends here, so the dialog is closed and startSetValue runs even after an
		// error; startSetValue changes nothing when no message was parsed.
		dialog.closeProgressDialog();

		startSetValue();
	}
	
	// 开启子线程，请求数据
	public class MyDetailsThread implements Runnable {

		@Override
		public void run() {

			String backStr = "";
			// 判断网络连接是否可用
			boolean netResult = CommonAPI.getInstance(mContext)
					.isNetworkAvailable(mContext);
			if (netResult) {
				// Both IDs are sent as strings with the name "MessageInfo"; the returned text is
				// passed on to the handler unchanged.
				backStr = NetworkManage
						.getInstance()
						.postData2Params(
								"UserID",
								"" + mUserID,
								"MessageID",
								"" + mMsgBoxData.get(0).messageID,
								"MessageInfo");
			} else {

				dialog.closeProgressDialog();
				backStr = getString(R.string.data_loaded_failure_qlease_check_net);

			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backStr);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	private void startSetValue() {
		if (mMsgDetailsData != null && mMsgDetailsData.size() >= 1) {
			// The sender label shows the message's msgSender and the receiver label shows the
			// reply names.
			mSender.setText(mMsgDetailsData.get(0).msgSender);
			mRecevie.setText(mMsgDetailsData.get(0).replyNames);
			mMsgTitle.setText(mMsgDetailsData.get(0).title);
			
			mTime.setText(mMsgDetailsData.get(0).addTime);
			mContent.setText(mMsgDetailsData.get(0).comment);
		}
	}

	// 主要处理 跳转到消息详情 按钮事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			ShareDetailsActivity.this.finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.enter_details:

			// Needs a parsed message with at least one reply; the first reply's long SourceID is
			// narrowed to int and sent as a decimal string under "knowledgeBaseID".
			if (mMsgDetailsData != null && mMsgDetailsData.size() > 0 && mMsgDetailsData.get(0).messageReply.length > 0) {
				int knowledgeDetailsID = (int) mMsgDetailsData.get(0).messageReply[0].sourceID;
				Log.e(TAG, "knowledgeDetailsID = " + knowledgeDetailsID);
				intent = new Intent();
				intent.setClass(mContext, KnowledgeDetailsActivity.class);
				intent.putExtra("knowledgeBaseID",
						"" + knowledgeDetailsID);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			} else {
				// Shown whenever no message was parsed or it has no replies, not only when
				// offline.
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}

			break;
		default:
			break;
		}
	}
}
