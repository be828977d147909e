/*
 * Shows a project's message box. On creation it reads the project from the launching intent and
 * the user from shared preferences. A worker thread then posts a paged request, and a main-thread
 * Handler parses the JSON reply into MessageBoxInfo rows for the list adapter. Tapping a row opens
 * a detail screen chosen by message type; for an invitation it asks join or refuse and posts the
 * answer on another worker. Every worker reports back through the single handler field, so each
 * request installs its Handler before its thread starts.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.MessageBoxAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MessageBoxInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProjectMessageBoxActivity extends Activity
		implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private static final String TAG = "ProjectMessageBoxActivity";

	/**
	 * Context used for every dialog, toast, adapter and intent in this screen.
	 */
	private Context mContext = this;
	private MessageBoxAdapter adapter;
	private PullToRefreshView mRefresh;
	private ListView mList;

	private ProjectOverviewInfo mProjectInfo;
	/**
	 * Parsed from the "userId" preference, which must hold a numeric string or creation throws
	 * NumberFormatException.
	 */
	private int mUserID;
	private String mName;
	private String[] mMsgType;
	private String[] mReadType;

	/**
	 * Nothing here changes these, so every request asks for page 1 with 10 rows.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;

	private Intent intent = null;
	private BufferDialog dialog;
	/**
	 * Backs the adapter; a tapped list position is used directly as an index into this list.
	 */
	private List<MessageBoxInfo> messageBoxData = new ArrayList<MessageBoxInfo>();

	private Thread thread;
	/**
	 * Reassigned by every request; workers read it only when they send, so a reply goes to
	 * whichever Handler was installed last.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_message_box);
		// This can start a request before mList is assigned. That works because the reply arrives
		// as a posted Message, handled only after onCreate returns and initializationView has set
		// mList.
		initializationData();
		initializationView();
		itemClickEvent();
	}

	private void initializationData() {
		intent = getIntent();
		if (intent != null) {
			// The launching intent must carry a ProjectOverviewInfo under "info", since mProjectID
			// is read from it below and in every request.
			mProjectInfo = (ProjectOverviewInfo) intent
					.getSerializableExtra("info");
		}
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
				.getSharePreferenceContentStr(mContext, "userId"));
		mName = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(
				mContext, "name");

		mMsgType = getResources().getStringArray(R.array.msg_box_type);
		mReadType = getResources().getStringArray(R.array.read_type);
		Log.e(TAG, "userID = " + mUserID);
		Log.e(TAG, "projectID = " + mProjectInfo.mProjectID);
		// Offline, only a toast is shown and no adapter is ever set, so the list stays blank.
		if (CommonAPI.getInstance(mContext).isNetworkAvailable(mContext)) {
			achieveMessage();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}

	private void itemClickEvent() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonAPI.printLog(TAG, "count = " + position);
				if (messageBoxData.size() == 0) {
					CommonAPI.getInstance(mContext).showToast(mContext,
							"还没有任何消息");
				} else {
					final MessageBoxInfo boxInfo = messageBoxData.get(position);
					// Types 1 and 2 act only while the row's replyType flag is false. Types 4 and
					// 5 share one screen, and any other type is ignored.
					int type = boxInfo.messageType;
					if (type == 1) {
						if (!boxInfo.replyType && !boxInfo.replyType) {
							jumpMsgDetails(boxInfo,
									ProjectBuildActivity.class);
						}
					} else if (type == 2) {
						if (!boxInfo.replyType && !boxInfo.replyType) {
							createJudgeDialog(boxInfo);
						}
					} else if (type == 3) {
						jumpMsgDetails(boxInfo, TaskActivity.class);
					} else if (type == 4) {
						jumpMsgDetails(boxInfo, AnnouncementActivity.class);
					} else if (type == 5) {
						jumpMsgDetails(boxInfo, AnnouncementActivity.class);
					} else if (type == 6) {
						jumpMsgDetails(boxInfo, ShareDetailsActivity.class);
					}
				}
			}
		});
	}

	/**
	 * Join sends Confirm "true" and refuse sends "false" for the row's messageReplyID; the reply
	 * is then handled by installConfirmHandler.
	 */
	protected void createJudgeDialog(final MessageBoxInfo boxInfo) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle(mContext.getString(R.string.confirm_join))
				.setPositiveButton(mContext.getString(R.string.join),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The confirm Handler must be in place before the worker starts,
								// or the reply would be parsed by the list handler under the wrong
								// key.
								installConfirmHandler();
								if (CommonAPI.getInstance(mContext)
										.isNetworkAvailable(mContext)) {
									thread = new Thread(new MyConfirmThread(
											true, boxInfo));
									thread.start();
								} else {
									CommonAPI.getInstance(null).showToast(
											mContext,
											"请检查网络");
								}

							}
						})
				.setNegativeButton(mContext.getString(R.string.refuse),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								installConfirmHandler();
								if (CommonAPI.getInstance(mContext)
										.isNetworkAvailable(mContext)) {
									thread = new Thread(new MyConfirmThread(
											false, boxInfo));
									thread.start();
								} else {
									CommonAPI.getInstance(null).showToast(
											mContext,
											"请检查网络");
								}

							}
						}).create();
		alertDialog.show();
	}

	/** Handles the reply to a join or refuse answer: both reload the list when it is taken. */
	private void installConfirmHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString(
						"confirm");
				try {
					JSONObject json = new JSONObject(
							result);
					int tag = json.getInt("Tag");
					if (tag == 1) {
						// achieveMessage installs the list Handler again, so later replies are
						// parsed as message lists.
						achieveMessage();
						CommonAPI
								.getInstance(mContext)
								.showToast(mContext,
										"回复成功");
					} else if (tag == -1) {
						CommonAPI
								.getInstance(mContext)
								.showToast(mContext,
										"异常");
					} else if (tag == -2) {
						CommonAPI
								.getInstance(mContext)
								.showToast(mContext,
										"没找到信息");
					} else if (tag == -3) {
						CommonAPI
								.getInstance(mContext)
								.showToast(
										mContext,
										"没找到邀请信息");
					} else {
						CommonAPI
								.getInstance(mContext)
								.showToast(mContext,
										"待查");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * The IDs are passed as strings, e.g. user 42 becomes "42", next to the serialized row under
	 * "boxInfo".
	 */
	protected void jumpMsgDetails(MessageBoxInfo boxInfo, Class<?> cla) {
		Intent intent = new Intent();
		intent.setClass(mContext, cla);
		intent.putExtra("userId", "" + mUserID);
		intent.putExtra("projectId", "" + mProjectInfo.mProjectID);
		intent.putExtra("name", mName);
		Bundle bundle = new Bundle();
		bundle.putSerializable("boxInfo", boxInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void achieveMessage() {
		// A new progress dialog is made on every call; jsonData closes it when the reply arrives.
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在请求信息数据");
		dialog.showProgressDialog();
		thread = new Thread(new MyMessageBoxThread(mProjectInfo.mProjectID,
				mUserID, mPageIndex, mPageSize, "MessageBox"));
		// The handler is created before the worker starts. The response is delivered through
		// whatever the handler field holds when the worker calls sendMessage.
		handlerMessage();
		thread.start();
	}

	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				jsonData(result);
			}
		};
	}

	/**
	 * Tag -1 shows a toast, and tag 1 replaces the rows. Any other tag leaves the current rows as
	 * they are. The adapter is rebuilt in every case.
	 */
	protected void jsonData(String result) {
		try {
			CommonAPI.printLog(TAG, result);
			// The progress dialog is closed before parsing, so a reply that is not JSON closes it
			// too.
			dialog.closeProgressDialog();
			JSONObject json = new JSONObject(result);

			int tag = json.getInt("Tag");

			if (tag == -1) {
				showException("暂无消息");
			} else if (tag == 1) {
				if (messageBoxData != null) {
					// Rows are cleared only on a successful reply, so a failed load keeps the
					// previous rows.
					messageBoxData.clear();
				}

				JSONObject jsonR = json.getJSONObject("Result");
				JSONArray jsonA_R = jsonR.getJSONArray("Rows");

				// Each row must have all seven keys. A missing one throws JSONException, leaving
				// the rows parsed before it and showing the error toast.
				for (int i = 0; i < jsonA_R.length(); i++) {
					JSONObject jsonA_J = jsonA_R.getJSONObject(i);
					long messageReplyID = jsonA_J.getLong("MessageReplyID");
					boolean replyType = jsonA_J.getBoolean("ReplyType");
					int projectID = jsonA_J.getInt("ProjectID");
					String title = jsonA_J.getString("Title");
					String addTime = jsonA_J.getString("AddTime");
					int messageType = jsonA_J.getInt("MessageType");
					long messageID = jsonA_J.getLong("MessageID");

					MessageBoxInfo info = new MessageBoxInfo(messageReplyID,
							replyType, projectID, title, addTime, messageType,
							messageID);
					messageBoxData.add(info);
				}
			}
		} catch (JSONException e) {
			showException("暂无消息");
		}
		setAdapter();
	}

	private void setAdapter() {
		// A new adapter is built over the same list on every reply rather than notifying the
		// existing one.
		if (messageBoxData != null && messageBoxData.size() >= 0) {
			adapter = new MessageBoxAdapter(mContext, mMsgType, mReadType,
					messageBoxData);
			mList.setAdapter(adapter);
		}
	}

	private void showException(String string) {
		CommonAPI.getInstance(mContext).showToast(mContext, string);
	}

	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView text = (TextView) findViewById(R.id.pro_title);
		text.setText(R.string.message_box);
		mRefresh = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		mRefresh.setOnHeaderRefreshListener(this);
		mRefresh.setOnFooterRefreshListener(this);
		// Pulling down reloads the list, while the footer's load-more mode is switched off.
		mRefresh.setEnablePullTorefresh(true);
		mRefresh.setEnablePullLoadMoreDataStatus(false);
		mRefresh.setLastUpdated(new Date().toLocaleString());
		mList = (ListView) findViewById(R.id.msg_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a two-second delay, the rows are cleared. When online, a bare worker is started,
		// and then achieveMessage starts a second request with a progress dialog. Each reply is
		// parsed by whatever Handler the field holds when it is sent.
		mRefresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				mRefresh.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
				mRefresh.onHeaderRefreshComplete();
				if (messageBoxData != null) {
					messageBoxData.clear();
					if (CommonAPI.getInstance(mContext).isNetworkAvailable(
							mContext)) {
						thread = new Thread(new MyMessageBoxThread(
								mProjectInfo.mProjectID, mUserID, mPageIndex,
								mPageSize, "MessageBox"));
						thread.start();
					}
				} else {
					mRefresh.onHeaderRefreshComplete("已是最新信息");
				}
				achieveMessage();
			}
		}, 2000);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// No further page is requested; the footer indicator is only closed after one second.
		mRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefresh.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Runs off the main thread. For the defaults it posts PageIndex "1", PageSize "10", UserID and
	 * ProjectID to the endpoint named by url.
	 */
	public class MyMessageBoxThread implements Runnable {
		private int project_id;
		private long user_id;
		private int page_index;
		private int page_size;
		private String url;

		public MyMessageBoxThread(int proId, long userId, int pageIndex,
				int pageSize, String _url) {
			project_id = proId;
			user_id = userId;
			page_index = pageIndex;
			page_size = pageSize;
			url = _url;
		}

		@Override
		public void run() {

			// A blocking network call. Its result string is handed to the main thread under the
			// key "msg", which the list Handler reads.
			String backResult = NetworkManage.getInstance().postData4Params(
					"PageIndex", "" + page_index, "PageSize", "" + page_size,
					"UserID", "" + user_id, "ProjectID", "" + project_id, url);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backResult);
			msg.setData(bundle);
			// The handler is read here, at send time, not when the worker was created.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts the invitation answer to "ProjectInviteConfirm" and returns the reply under the key
	 * "confirm" for the Handler from installConfirmHandler.
	 */
	public class MyConfirmThread implements Runnable {
		private boolean reply;
		private MessageBoxInfo info;

		public MyConfirmThread(boolean judge, MessageBoxInfo msg) {
			reply = judge;
			info = msg;
		}

		@Override
		public void run() {
			String back = NetworkManage.getInstance().postData2Params(
					"MessageReplyID", "" + info.messageReplyID, "Confirm",
					"" + reply, "ProjectInviteConfirm");

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("confirm", back);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}
}
