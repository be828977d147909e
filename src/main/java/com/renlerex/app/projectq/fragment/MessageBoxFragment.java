/*
 * Shows the user's messages for one project in a pull-to-refresh list and routes taps on them by
 * message type. Each network call runs on a new Thread whose Runnable posts the reply string in a
 * Bundle to whatever Handler the shared handler field holds when it sends, so a Handler is
 * installed before each thread starts. Loading runs achieveMessage, MyMessageBoxThread, jsonData,
 * then setAdapter. A project-invitation tap runs createJudgeDialog, InviteProject, createDialog,
 * MyConfirmThread, then installConfirmHandler, which on success reloads the list. The thread and
 * dialog fields hold only the most recent ones.
 */
package com.renlerex.app.projectq.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.activity.AnnouncementActivity;
import com.renlerex.app.projectq.activity.ProjectBuildActivity;
import com.renlerex.app.projectq.activity.ShareDetailsActivity;
import com.renlerex.app.projectq.activity.TaskActivity;
import com.renlerex.app.projectq.adapter.MessageBoxAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MessageBoxInfo;
import com.renlerex.app.projectq.utils.BufferDialog;
import com.renlerex.app.projectq.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both refresh listeners of PullToRefreshView; init registers it for header and
 * footer pulls.
 */
public class MessageBoxFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private static final String TAG = "MessageBoxFragment";
	private Activity mActivity;
	private Context mContext;
	private PullToRefreshView mRefresh;
	private ListView mList;
	/**
	 * Loaded from resources in initData and handed, with mReadType, unchanged to
	 * MessageBoxAdapter.
	 */
	private String[] mMsgType;
	private String[] mReadType;
	private BufferDialog dialog;
	/**
	 * Runnables read this field when they send, not when they are built, and each flow overwrites
	 * it, so a reply goes to the Handler installed last.
	 */
	private Handler handler;
	/**
	 * Only the latest worker is kept; onPause and onDestroy can interrupt just this one.
	 */
	private Thread thread;
	/**
	 * Page number sent as PageIndex, starting at 1; only onHeaderRefresh raises it and nothing
	 * lowers it.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	private String mName;
	private long mUserID;
	private int mProjectID;
	/**
	 * The one list the adapter shows and item clicks index into; jsonData clears and refills it in
	 * place.
	 */
	private List<MessageBoxInfo> messageBoxData = new ArrayList<MessageBoxInfo>();
	private MessageBoxAdapter adapter;
	
	/**
	 * projectId must be decimal int text, for example "12" gives 12; other text makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public MessageBoxFragment(Context context, String projectId){
		mContext = context;
		mProjectID = Integer.parseInt(projectId);
	}
	
	public static MessageBoxFragment getInstance(Context context,
			String flag) {
		return new MessageBoxFragment(context, flag);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_messagebox,
				null);
		// init assigns mList, which itemClickEvent and the later setAdapter both use, so it must
		// run first.
		init(layout);
		initData();
		itemClickEvent();
		return layout;
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The stored userId is parsed as an int and then widened to long; a missing or non-numeric
		// value throws NumberFormatException here.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext,"userId"));
		mName = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext,"name");
		mMsgType = getActivity().getResources().getStringArray(R.array.msg_box_type);
		mReadType = getActivity().getResources().getStringArray(R.array.read_type);
		// Without a connection no request starts and the list gets no adapter until a header
		// refresh.
		if (CommonAPI.getInstance(mActivity).isNetworkAvailable(mActivity)) {
			achieveMessage();
		}else{
			CommonAPI.getInstance(getActivity()).showToast(getActivity(),"请检查网络");
		}
	}
	/**
	 * 更新UI
	 */
	private void handlerMessage(){
		// A Handler built without a Looper binds to the creating thread's Looper, here the main
		// thread, so jsonData runs where it may touch views.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				jsonData(result);
			}
		};
	}
	
	/**
	 * 消息箱
	 */
	private void achieveMessage(){
		// Each call makes a new dialog; jsonData closes whichever one the field holds when the
		// reply arrives.
		dialog = new BufferDialog(getActivity());
		dialog.onCreateProgressDialog("正在请求信息数据");
		dialog.showProgressDialog();
		Log.e(TAG, "mProjectID = " + mProjectID + "mUserID = " + mUserID + "mPageIndex = " + mPageIndex + "mPageSize = " + mPageSize);
		// Page values are copied into the runnable now, so later changes to mPageIndex do not
		// alter this request.
		thread = new Thread(new MyMessageBoxThread(mProjectID,mUserID, mPageIndex, mPageSize,"MessageBox"));
		// The handler is set before start so the reply reaches this parser.
		handlerMessage();
		thread.start();
	}
	
	private void init(View layout) {
		TextView title = (TextView) layout.findViewById(R.id.tab_fragment_title);
		title.setText(getActivity().getResources().getString(R.string.message_box));
		mRefresh = (PullToRefreshView) layout.findViewById(R.id.pullToRefreshView);
		mRefresh.setOnHeaderRefreshListener(this);
		mRefresh.setOnFooterRefreshListener(this);
		mRefresh.setEnablePullTorefresh(true);
		mRefresh.setEnablePullLoadMoreDataStatus(false);
		mRefresh.setLastUpdated(new Date().toLocaleString());
		mList = (ListView) layout.findViewById(R.id.msg_list);
	}

	private void itemClickEvent() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CommonAPI.printLog(TAG, "count = "+position);
				// Shows a toast when the list holds no messages.
				if (messageBoxData.size()==0) {
					CommonAPI.getInstance(getActivity()).showToast(getActivity(), "还没有任何消息");
				}else {
					// position indexes messageBoxData directly, so the adapter must show exactly
					// this list in this order.
					MessageBoxInfo boxInfo = messageBoxData.get(position);
					int type = boxInfo.messageType;
					if ( type == 1 ){//项目邀请
						// A true replyType ignores the tap; false opens ProjectBuildActivity.
						if ( boxInfo.replyType || boxInfo.replyType ) {//已查看或不理睬
						} else {
							jumpMsgDetails(boxInfo, ProjectBuildActivity.class);
						}
					} else if (type == 2 ){//加入项目邀请
						if ( boxInfo.replyType || boxInfo.replyType ) {//已查看或不理睬
						} else {
							// For type 2 the info request and dialog start only with a connection.
							boolean net = CommonAPI.getInstance(null).isNetworkAvailable(getActivity());
							if (net) {
								//此处提示是否加入项目
								createJudgeDialog(boxInfo);
							} else {
								CommonAPI.getInstance(null).showToast(getActivity(), "请检查网络");
							}
						}
					} else if (type == 3 ) {//添加任务以及任务信息
						// Types 3 to 6 open a detail screen; types outside 1 to 6 do nothing.
						jumpMsgDetails(boxInfo, TaskActivity.class);
					} else if (type == 4 ){
						jumpMsgDetails(boxInfo, AnnouncementActivity.class);
					} else if (type == 5 ){
						jumpMsgDetails(boxInfo, AnnouncementActivity.class);
					} else if (type == 6 ){
						jumpMsgDetails(boxInfo, ShareDetailsActivity.class);
					} 
				}
			}
		});
		
	}

	protected void createJudgeDialog(final MessageBoxInfo boxInfo) {
		dialog = new BufferDialog(getActivity());
		dialog.onCreateProgressDialog("正在获取项目信息...");
		dialog.showProgressDialog();
		// The handler is assigned after the thread is built but before it starts, which is all the
		// reply needs.
		thread = new Thread(new InviteProject(boxInfo));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String string = msg.getData().getString("addProject");
				// The dialog closes before parsing, so every branch, including a JSON failure,
				// leaves it closed.
				dialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(string);
					int tag = json.getInt("Tag");
					if (tag == 1) {
						// On Tag 1, Result.Comment becomes the confirmation dialog's message.
						JSONObject j = json.getJSONObject("Result");
						String comment = j.getString("Comment");
						createDialog(boxInfo, comment);
					} else if (tag == -1) {
						CommonAPI.getInstance(getActivity()).showToast(getActivity(), "加入的项目信息获取异常");
					} else if (tag == -2) {
						CommonAPI.getInstance(getActivity()).showToast(getActivity(), "没有找到加入的项目邀请信息");
						dialog.closeProgressDialog();
					} else {
						CommonAPI.getInstance(getActivity()).showToast(getActivity(), "加入的项目信息获取失败");
						dialog.closeProgressDialog();
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(getActivity()).showToast(getActivity(), "加入的项目信息获取为失败");
				}
			}
		};
		thread.start();
	}

	protected void createDialog(final MessageBoxInfo boxInfo, String comment) {
		// Join sends Confirm true and refuse sends false, both for the same messageReplyID.
		new AlertDialog.Builder(mActivity).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(
                getActivity().getString(R.string.confirm_join)).setMessage(comment).setPositiveButton(
                getActivity().getString(R.string.join), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// The handler is replaced before the thread starts, so the reply reaches
                    	// the confirm parser, not the invite parser.
                    	installConfirmHandler();
                    	if (CommonAPI.getInstance(mActivity).isNetworkAvailable(mActivity)) {
                    		thread = new Thread(new MyConfirmThread(true, boxInfo));
        					thread.start();
        				}else {
        					CommonAPI.getInstance(null).showToast(getActivity(), "请检查网络");
        				}
                    }
                }).setNegativeButton(getActivity().getString(R.string.refuse), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	//此处需要判断网络
                    	installConfirmHandler();
                    	// The refuse path starts its request without a network check.
                    	thread = new Thread(new MyConfirmThread(false, boxInfo));
    					thread.start();
                    }
                }).create().show();
	}
	
	/** Handles the reply to a join or refuse answer: both reload the list when it is taken. */
	private void installConfirmHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("confirm");
				try {
					JSONObject json = new JSONObject(result);
					int tag = json.getInt("Tag");
					if (tag == 1) {
						// On Tag 1, achieveMessage reloads the current page; it also shows a
						// progress dialog and installs the list handler in place of this one.
						achieveMessage();
						CommonAPI.getInstance(mActivity).showToast(mActivity,"回复成功");
					} else if (tag == -1) {
						CommonAPI.getInstance(mActivity).showToast(mActivity,"异常");
					} else if (tag == -2) {
						CommonAPI.getInstance(mActivity).showToast(mActivity,"没找到信息");
					} else if (tag == -3) {
						CommonAPI.getInstance(mActivity).showToast(mActivity,"没找到邀请信息");
					} else {
						CommonAPI.getInstance(mActivity).showToast(mActivity,"待查");
					}
				} catch (JSONException e) {
					// Other tags only show a toast; a JSON failure is only printed.
					e.printStackTrace();
				}
			}
		};
	}

	public class MyConfirmThread implements Runnable {
		private boolean reply;
		private MessageBoxInfo info;
		
		public MyConfirmThread(boolean judge, MessageBoxInfo msg) {
			this.reply = judge;
			this.info = msg;
		}
		@Override
		public void run() {
			// Both values are sent as text, with reply becoming "true" or "false".
			String back = NetworkManage.getInstance().postData2Params("MessageReplyID", ""+info.messageReplyID,"Confirm", ""+reply, "ProjectInviteConfirm");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("confirm", back);
			msg.setData(bundle);
			// handler is read now, so the reply goes to the Handler installed at this moment.
			handler.sendMessage(msg);
		}
	}

	public class InviteProject implements Runnable{
		private MessageBoxInfo boxInfo;
		public InviteProject(MessageBoxInfo boxInfo) {
			this.boxInfo = boxInfo;
		}

		@Override
		public void run() {
			// mUserID is read from the fragment when run executes, since this inner class is not
			// static.
			String backValues = NetworkManage.getInstance().postData2Params("UserID", "" + mUserID,
					"MessageID", "" + boxInfo.messageID, "MessageInfo");
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("addProject", backValues);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	protected void jumpMsgDetails(MessageBoxInfo boxInfo, Class<?> cla) {
		// extras carry userId and projectId as strings, name, and boxInfo serialized, so
		// MessageBoxInfo must be Serializable.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(getActivity());
			if (net) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), cla);
				intent.putExtra("userId", ""+mUserID);
				intent.putExtra("projectId", ""+mProjectID);
		        intent.putExtra("name", mName);
				Bundle bundle = new Bundle();
				bundle.putSerializable("boxInfo", boxInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				// The slide animation follows startActivity.
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				CommonAPI.getInstance(mContext).showToast(mContext, "网络异常");
			}
	}

	protected void setAdapter() {
		// The test holds for any non-null list, so each call binds a new adapter, even over an
		// empty list.
		if (messageBoxData != null && messageBoxData.size() >= 0) {
			adapter = new MessageBoxAdapter(getActivity(), mMsgType, mReadType, messageBoxData);
			mList.setAdapter(adapter);
		}
	}

	/**
	 * JSON数据处理
	 */
	private void jsonData(String result){
		MessageBoxInfo msg = null;
		try {
			CommonAPI.printLog(TAG, result);
			// The progress dialog closes before parsing, so a reply that is not JSON closes it
			// too.
			dialog.closeProgressDialog();
			JSONObject json = new JSONObject(result);
			int tag = json.getInt("Tag");
			// Tag -1 shows a toast and keeps the previous entries; tags other than 1 and -1 change
			// nothing.
			if (tag == -1) {
				showException("暂无消息");
			} else if (tag == 1) {
				if (messageBoxData != null) {
					// The list is cleared only on Tag 1, so a success replaces entries rather than
					// appending; a reply with three rows leaves exactly three.
					messageBoxData.clear();
				}
				JSONObject jsonR = json.getJSONObject("Result");
				JSONArray jsonA_R = jsonR.getJSONArray("Rows");
				for (int i = 0; i < jsonA_R.length(); i++) {
					JSONObject jsonA_J = jsonA_R.getJSONObject(i);
					// Each row needs all seven keys; a missing key throws JSONException, keeps the
					// rows parsed so far and shows the toast.
					long messageReplyID = jsonA_J.getLong("MessageReplyID");
					boolean replyType = jsonA_J.getBoolean("ReplyType");
					int projectID = jsonA_J.getInt("ProjectID");
					String title = jsonA_J.getString("Title");
					String addTime = jsonA_J.getString("AddTime");
					int messageType = jsonA_J.getInt("MessageType");
					long messageID = jsonA_J.getLong("MessageID");
					msg = new MessageBoxInfo(messageReplyID,replyType,projectID,title,addTime,messageType,messageID);
					messageBoxData.add(msg);
				}
			}
		} catch (JSONException e) {
			showException("暂无消息");
		}
		
		// Runs after every outcome, so the list is rebound even when parsing fails.
		setAdapter();
	}
	
	private void showException(String string) {
		CommonAPI.getInstance(getActivity()).showToast(getActivity(), string);
	}
	
	/**
	 * Holds a copy of the request parameters taken at construction.
	 */
	public class MyMessageBoxThread implements Runnable {
		private long user_id;
		private String url;
		private int page_index;
		private int page_size;
		private int project_id;
		public MyMessageBoxThread(int proId, long userId, int pageIndex, int pageSize, String _url){
			this.project_id = proId;
			this.user_id = userId;
			this.page_index = pageIndex;
			this.page_size = pageSize;
			this.url = _url;
		}
		@Override
		public void run() {
			// The log shows the fragment's current fields, which can differ from the copy sent.
			Log.e(TAG, "mProjectID = " + mProjectID + "mUserID = " + mUserID + "mPageIndex = " + mPageIndex + "mPageSize = " + mPageSize);
			// url names the endpoint; the four key-value pairs are posted with it.
			String backResult = NetworkManage.getInstance().postData4Params("PageIndex", ""+ page_index, "PageSize", ""+page_size, "UserID", ""+user_id, "ProjectID", ""+ project_id, url);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backResult);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	
	 @Override
	    public void onHeaderRefresh(PullToRefreshView view) {
	    	// Completion runs after a 2000 ms delay.
	    	mRefresh.postDelayed(new Runnable(){
				@Override
				public void run() {
					mRefresh.onHeaderRefreshComplete("更新于:"+new Date().toLocaleString());
					mRefresh.onHeaderRefreshComplete();
					// The page index advances when the list holds a multiple of 15 items; an empty
					// list stays on page 1. For example, 30 items move the index from 1 to 2 and
					// start a fetch for page 2.
					if (messageBoxData != null && messageBoxData.size() > 0 && messageBoxData.size() % 15 == 0) {
						mPageIndex = mPageIndex + 1;
						if (CommonAPI.getInstance(mActivity).isNetworkAvailable(mActivity)) {
							thread = new Thread(new MyMessageBoxThread(mProjectID, mUserID, mPageIndex, mPageSize, "MessageBox"));
							thread.start();
						}
					}else {
						mRefresh.onHeaderRefreshComplete("已是最新信息");
					}
					// Always runs after either branch, replacing the handler and requesting the
					// current page again; when paging also started a thread, both replies reach
					// jsonData and each Tag 1 reply replaces the list.
					achieveMessage();
				}
				
	    	}, 2000);
	    }
	    
	    @Override
	    public void onFooterRefresh(PullToRefreshView view) {
	    	// A footer pull only ends the refresh after 1000 ms; it loads no data.
	    	mRefresh.postDelayed(new Runnable(){
				@Override
				public void run() {
					mRefresh.onFooterRefreshComplete();
				}
	    	}, 1000);
	    }
	    
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	// Interrupts only if the latest worker is still running.
	    	if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
	    }

	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	if (thread != null && thread.isAlive()) {
				thread.interrupt();
			}
	    }
}
