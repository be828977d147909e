/*
 * Lets the user search for members to invite and opens FillInActivity for the chosen result.
 * onCreate reads the user and project IDs from the intent, finds the views, wires up the search
 * view and binds mMMData to the list. Submitting a query starts MySearchThread, which posts the
 * query as inputValue with SelectUser and passes the reply to a main-thread handler. That handler
 * parses the reply into mMMData, rebinds the adapter and closes the progress dialog. Tapping a row
 * sends both IDs and the tapped MemberMainInfo to FillInActivity.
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
import android.widget.SearchView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.MemberInviteAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MemberMainInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches for users to invite into a project.
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class MemberInviteActivity extends Activity implements View.OnClickListener,
		ConstantFlag, SearchView.OnQueryTextListener {

	private static final String TAG = "MemberInviteActivity";
	private Context mContext = this;
	private SearchView mSearchView;
	private ListView mList;
	private MemberInviteAdapter adapter;
	// Shared by the adapter, the search parser and the click handler. jsonBackValue refills this
	// same list, so a list position indexes straight into it.
	private List<MemberMainInfo> mMMData = new ArrayList<MemberMainInfo>();
	private long mUserID;
	private int mProjectID;
	private BufferDialog dialog;
	private Thread thread;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_invite);
		// The IDs and views must exist before the search view, the adapter and the click listener
		// are set up in the calls that follow.
		initData();
		initUI();
		dealWithSearchViewEvent();
		setAdapter();
		itemEvent();
	}

	/**
	 * Configures the search view.
	 */
	private void dealWithSearchViewEvent() {
		// The view starts collapsed to an icon, and the submit button triggers onQueryTextSubmit.
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setSubmitButtonEnabled(true);
	}

	/**
	 * Reads the user ID and project ID passed in the intent.
	 */
	private void initData() {
		Intent intent = getIntent();
		// Both extras are expected as decimal strings; a missing or non-numeric extra makes
		// parseInt throw NumberFormatException.
		mUserID = Integer.parseInt(intent.getStringExtra("userID"));
		mProjectID = Integer.parseInt(intent.getStringExtra("projectID"));
		// Logs only when both IDs are 0; a single zero ID passes without a log.
		if (mUserID == 0 && mProjectID == 0) {
			CommonAPI.printLog(TAG, "\u6570\u636e\u4f20\u8f93\u5931\u8d25");
		}
	}

	/**
	 * initUI
	 */
	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView mTitle = (TextView) findViewById(R.id.pro_title);
		mTitle.setText(getResources().getString(R.string.member_invite));

		mSearchView = (SearchView) findViewById(R.id.search_frame);
		mList = (ListView) findViewById(R.id.list_member);
	}

	private void setAdapter() {
		adapter = new MemberInviteAdapter(mContext, mMMData);
		mList.setAdapter(adapter);
	}

	/**
	 * Opens FillInActivity for the clicked member.
	 */
	private void itemEvent() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int selectCont = position;
				Intent intent = new Intent();
				intent.putExtra("userID", "" + mUserID);
				intent.putExtra("projectID", "" + mProjectID);
				intent.setClass(mContext, FillInActivity.class);
				// The position maps directly onto mMMData because the adapter is built on that
				// list.
				MemberMainInfo mMI = mMMData.get(selectCont);
				Bundle bundle = new Bundle();
				// The member is passed as a Serializable under the key team.
				bundle.putSerializable("team", mMI);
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
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;

		default:
			break;
		}
	}

	/*
	 * Searches the server for users matching the query and shows the results.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		CommonAPI.printLog(TAG, "query---->" + query);
		// Checks connectivity first. Without a network only a toast is shown and no thread starts.
		boolean netIsAvailable = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if(netIsAvailable){
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("\u6b63\u5728\u641c\u7d22\u8be5\u6210\u5458");
			dialog.showProgressDialog();

			// A new handler is made for each query on the main thread, so its callback can rebind
			// the list and close this query's dialog.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bundle bundle = msg.getData();
					String result = bundle.getString("msg");
					CommonAPI.printLog(TAG, "result = " + result);
					// On a tag other than 1 or on bad JSON, mMMData keeps its previous contents,
					// so the list is rebound with the earlier results.
					jsonBackValue(result);
					if (mMMData != null && mMMData.size() >= 0) {
						setAdapter();
					}
					dialog.closeProgressDialog();
				}
			};

			// inputValue carries the query text, and SelectUser is the third argument to
			// postData1Param.
			thread = new Thread(new MySearchThread("inputValue", query,
					"SelectUser"));
			thread.start();
		}else {
			CommonAPI.getInstance(null).showToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc");
		}
		// Returning true marks the submit as handled by this listener.
		return true;
	}

	/*
	 * Parses the search response into mMMData.
	 */
	protected void jsonBackValue(String result) {
		try {
			JSONObject json = new JSONObject(result);
			int tag = json.getInt("Tag");
			// Tag 1 replaces mMMData with the Result array; any other tag keeps the old list and
			// shows a toast.
			if (tag == 1) {
				JSONArray mMIArr = json.getJSONArray("Result");
				// Cleared only after Result has been read, so a reply without it throws before the
				// old list is lost. If the third element lacks a field, the first two stay and the
				// rest are dropped.
				mMMData.clear();
				for (int i = 0; i < mMIArr.length(); i++) {
					JSONObject jsonR = mMIArr.getJSONObject(i);
					// The fields go to MemberMainInfo in this order: UserID, Name, UserName,
					// Mobile.
					long userId = jsonR.getLong("UserID");
					String memberName = jsonR.getString("Name");
					String telNumber = jsonR.getString("UserName");
					String email = jsonR.getString("Mobile");
					MemberMainInfo mMainInfo = new MemberMainInfo(userId,
							memberName, telNumber, email);
					mMMData.add(mMainInfo);
				}
			} else {
				dialog.closeProgressDialog();
				CommonAPI.printLog(TAG, "\u8bf7\u8be5\u7528\u6237\u6ce8\u518c");
				CommonAPI.getInstance(mContext).showToast(mContext,
						"\u8bf7\u8be5\u7528\u6237\u6ce8\u518c");
			}
		} catch (JSONException e) {
			dialog.closeProgressDialog();
			CommonAPI.printLog(TAG, "value = \u6570\u636e\u89e3\u6790\u5f02\u5e38");
			CommonAPI.getInstance(mContext)
					.showToast(mContext, "\u6570\u636e\u5f02\u5e38");
		}

	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Typing only logs the text; searching happens only on submit.
		CommonAPI.printLog(TAG, newText);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the latest search thread is reachable here, because each submit overwrites the
		// field.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	/*
	 * Posts the search request and hands the response to handler.
	 */
	public class MySearchThread implements Runnable {

		private String mKey;
		private String mValue;
		private String mUrl;

		public MySearchThread(String key, String value, String url) {
			this.mKey = key;
			this.mValue = value;
			this.mUrl = url;
		}

		@Override
		public void run() {
			// Runs the request on this worker thread, then sends the reply string under the key
			// msg, which handleMessage reads.
			String backValue = NetworkManage.getInstance().postData1Param(mKey,
					mValue, mUrl);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backValue);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

}
