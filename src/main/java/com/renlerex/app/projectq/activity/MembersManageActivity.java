/*
 * Loads the members of one project from the server and shows them in a list, from which a member
 * can be opened for editing or new members invited. The project comes from the launching intent
 * and the user id from shared preferences. initData then downloads on a worker thread, whose
 * Runnable hands the raw response to a main-thread Handler that parses it into
 * mMemberOvervireInfoData and binds the adapter. The same list backs the item clicks, so a list
 * position maps straight to a member, and onRestart clears it and runs the whole download again.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.MembersAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MemberOverviewInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MembersManageActivity extends Activity  implements Serializable , View.OnClickListener ,ConstantFlag{

	private static final long serialVersionUID = 1L;
	private static final String TAG = "MembersManageActivity";
	private Context mContext = this;
	private TextView mHintException;
    private BufferDialog dialog;
	private ListView mList;
	private MembersAdapter adapter;
	/**
	 * Both ids are only ever sent on as strings, to the server and to the editing and invite
	 * screens.
	 */
	private int mProjectID;
	private long mUserID;
    private Thread myThread;
    private Handler handler;
	/**
	 * Parsed members in server order; appended to by jsonBackMemberList and read by position in
	 * the item click listener, so it must hold exactly what the adapter shows.
	 */
	private List<MemberOverviewInfo> mMemberOvervireInfoData = new ArrayList<MemberOverviewInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_manage);
		initData();
		initUI();
		dealWithItemEvent();
	}
	
	private void initData() {
		// Requires the launching intent to carry a ProjectOverviewInfo under "projectInfo"; if it
		// is absent, getSerializableExtra returns null and the next line throws.
		ProjectOverviewInfo projectOverviewinfo = (ProjectOverviewInfo) getIntent().getSerializableExtra("projectInfo");
		mProjectID = projectOverviewinfo.mProjectID;
	    // The stored id string is parsed as an int and then widened into the long field, so it
	    // must be present and numeric.
	    mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext,"userId"));
		// With no network nothing is loaded and no thread or handler is created; only a toast is
		// shown.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在下载成员列表，请稍等");
			dialog.showProgressDialog();
			myThread = new Thread(new MyMemberManageThread());
            // The handler is assigned before myThread.start() because run() sends through this
            // field. Built with no Looper argument, it runs handleMessage on the main thread,
            // where the views may be touched.
            handler = new Handler(){

				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					String backValue = msg.getData().getString("msg");
					// The progress dialog is closed before parsing, so it goes away whatever the
					// response holds.
					dialog.closeProgressDialog();
					jsonBackMemberList(backValue);
				};
		    };
			myThread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext,"请检查网络");
		}
	}

	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(getResources().getString(R.string.member_management));
		TextView memberInvite = (TextView) findViewById(R.id.more);
		memberInvite.setText(getResources().getString(R.string.member_invite));
		memberInvite.setVisibility(View.VISIBLE);
		memberInvite.setOnClickListener(this);
		mList = (ListView) findViewById(R.id.list_member_show);
		mHintException = (TextView) findViewById(R.id.hint_exception);
	}
	
	private void setAdapter() {
		// An empty result, e.g. a Tag 1 reply with an empty Result array, shows the empty hint in
		// place of the list.
		if (mMemberOvervireInfoData == null || mMemberOvervireInfoData.size() <= 0) {
			mHintException.setVisibility(View.VISIBLE);
			mHintException.setText("暂无项目成员");
			mList.setVisibility(View.GONE);
		}else{
			mHintException.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// A new adapter is built on each call, over the same list object that the click
			// listener indexes.
			adapter = new MembersAdapter(mContext, mMemberOvervireInfoData);
			mList.setAdapter(adapter);
		}
	}
	
	private void dealWithItemEvent() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// position indexes the backing list directly; the member goes to
				// EditMemberInfoActivity under "child", with both ids as strings.
				MemberOverviewInfo info = mMemberOvervireInfoData.get(position);
				Intent intent = new Intent();
				intent.putExtra("userID", "" + mUserID);
				intent.putExtra("projectID", "" + mProjectID);
				intent.setClass(MembersManageActivity.this, EditMemberInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("child", info);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;
		case R.id.more:
			Intent intent = new Intent();
			intent.setClass(this, MemberInviteActivity.class);
			intent.putExtra("userID", "" + mUserID);
			intent.putExtra("projectID", "" + mProjectID);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		}
	}
	
	public class MyMemberManageThread implements Runnable {

		@Override
		public void run() {
			// Runs off the main thread: the blocking post sends the user and project ids with the
			// "ProjectUserList" action, and the raw response string travels to the handler under
			// the "msg" key.
			String result = NetworkManage.getInstance()
					.postMemberManageData("" + mUserID,
							"" + mProjectID, "ProjectUserList");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}
	
	public void jsonBackMemberList(String result) {
		CommonAPI.printLog(TAG, "result = " + result);
		try {
			// For a reply like {"Tag":1,"Result":[{...},{...}]}, two MemberOverviewInfo entries
			// are appended and the list is bound. Any other Tag shows the failure hint without
			// touching the list data.
			JSONObject json = new JSONObject(result);
			int tag = json.getInt("Tag");
			CommonAPI.printLog(TAG,"" + tag);
			if (tag == 1) {
				JSONArray array = json.getJSONArray("Result");
				for (int i = 0; i < array.length(); i++) {
					// Every key read below must be present with a usable type. A missing or
					// malformed field throws JSONException into the catch after earlier members
					// were appended, and setAdapter is skipped.
					JSONObject object = array.getJSONObject(i);
					long userID = object.getLong("UserID");
					int projectID = object.getInt("ProjectID");
					String userName = object.getString("UserName");
					String postNo = object.getString("PostNo");
					String postName = object.getString("PostName");
					int popedomValue = object.getInt("PopedomValue");
					int projectUserID = object.getInt("ProjectUserID");
					String mobile = object.getString("Mobile");
					MemberOverviewInfo overviewInfo = new MemberOverviewInfo(userID, projectID, userName, postNo, postName, popedomValue, projectUserID,mobile);
					mMemberOvervireInfoData.add(overviewInfo);
				}
				setAdapter();
			} else {
				mList.setVisibility(View.GONE);
				mHintException.setVisibility(View.VISIBLE);
				mHintException.setText("解析失败");
			}
		} catch (JSONException e) {
			// Text that is not JSON, or a reply without Tag or Result, lands here and hides the
			// list behind the hint.
			dialog.closeProgressDialog();
			mList.setVisibility(View.GONE);
			mHintException.setVisibility(View.VISIBLE);
			mHintException.setText("暂无成员");
			CommonAPI.printLog(TAG, "解析异常");
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The reload appends to a fresh list, so it picks up the roles and rights edited from here.
		mMemberOvervireInfoData = new ArrayList<MemberOverviewInfo>();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myThread is the latest download, since onRestart replaces it through initData.
		if (myThread != null && myThread.isAlive()) {
			myThread.interrupt();
		}
	}
	
}
