/*
 * Lets the user pick project members and write a reason, then shares a knowledge-base entry with
 * those members through a server call. initData reads the serialized KnowledgeDetailsInfo from the
 * launching intent and the stored user ID. Tapping the member field opens ProjectMemberActivity
 * for a result, and onActivityResult turns its reply into mIsSelectedProMember and shows the
 * names. Submit checks the input, shows a progress dialog, builds the handler and starts
 * ShareKnowledgeThread. That thread posts the request and returns the raw reply to the handler,
 * which reads its Tag field.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.IsSelectedProjectMember;
import com.renlerex.app.projectq.prop.KnowledgeDetailsInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareReasonActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShareReasonActivity";
	private Context mContext = this;
	private EditText mMember;
	private EditText mReason;
	private Intent intent = null;
	/**
	 * onActivityResult applies a selection only when the request code is 1 and the result code is
	 * 2; any other result leaves the current members unchanged.
	 */
	private int mRequestCode = 1;
	private final int mResultCode = 2;
	private Thread thread;
	private Handler handler;
	private KnowledgeDetailsInfo detailsInfo;
	/**
	 * Holds the chosen members. Both the submit check and the worker thread read it, and each
	 * matching result replaces all of it.
	 */
	private List<IsSelectedProjectMember> mIsSelectedProMember = new ArrayList<IsSelectedProjectMember>();
	private BufferDialog dialog;
	private long mUserID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_reason);
		initData();
		initView();
	}
	private void initView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.knowledge_share);
		mMember = (EditText)findViewById(R.id.edit_1);
		mMember.setOnClickListener(this);
		mReason = (EditText)findViewById(R.id.reason);
		findViewById(R.id.submit).setOnClickListener(this);
	}
	private void initData() {
		intent = getIntent();
		if (intent != null) {
			detailsInfo = (KnowledgeDetailsInfo)intent.getSerializableExtra("details");
		}
		// The stored user ID is kept as a string and parsed as an int before it is widened to
		// long; it is later sent as SendUserID.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		
		case R.id.edit_1:
			// Passes the entry's project ID to the member picker as a string extra under
			// "projectID".
			int projectID = detailsInfo.projectID;
			intent = new Intent();
			intent.setClass(mContext, ProjectMemberActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("projectID",""+projectID);
			intent.putExtras(bundle);
			startActivityForResult(intent, mRequestCode);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.submit:
			shareKnowledge();
			break;

		default:
			break;
		}
	}
	private void shareKnowledge() {
		if (mIsSelectedProMember.size() > 0) {
			// The trimmed reason must be non-empty and under 200 characters, so 199 characters
			// pass and 200 show the length toast.
			if (mReason != null && mReason.getText() != null && !mReason.getText().toString().trim().equals("") && mReason.getText().toString().trim().length() < 200) {
				shareThreadStart();
			} else {
				CommonAPI.getInstance(mContext).showToast(mContext, "请添加200字以内的分享理由");
			}
		} else {
			CommonAPI.getInstance(mContext).showToast(mContext, "请添加分享对象");
		}
		
	}
	private void shareThreadStart() {
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在分享给好友");
			dialog.showProgressDialog();
			// the handler must exist before the worker thread can post its result
			handlerMessage();
			thread = new Thread(new ShareKnowledgeThread());
			thread.start();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}
	private void handlerMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The reply arrives as a string under "msg". The dialog is closed before parsing
				// so it goes away on success, on a negative Tag and on unparsable JSON alike.
				String string = msg.getData().getString("msg");
				dialog.closeProgressDialog();
				try {
					JSONObject jsonData = new JSONObject(string);
					int tag = jsonData.getInt("Tag");
					// A Tag of zero or more counts as success and closes the screen with the back
					// animation. A negative Tag only shows a toast, which leaves the form open for
					// another try.
					if (tag >= 0) {
						CommonAPI.getInstance(null).showToast(mContext, "分享成功");
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					} else if (tag < 0) {
						CommonAPI.getInstance(null).showToast(mContext, "服务器数据读取异常");
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(null).showToast(mContext, "服务器数据解析异常");
				}
			}
		};
	}
	public class ShareKnowledgeThread implements Runnable {
		@Override
		public void run() {
			int knowledgeBaseID = detailsInfo.knowledgeBaseID;
			StringBuffer buffer = new StringBuffer();
			// Joins the selected user IDs with commas and no trailing separator, so IDs 12, 34 and
			// 56 give "12,34,56".
			for (int i = 0; i < mIsSelectedProMember.size(); i++) {
				buffer.append(mIsSelectedProMember.get(i).userID);
				if (i < mIsSelectedProMember.size() - 1) {
					buffer.append(",");
				}
			}
			String userID = buffer.toString().trim();
			long sendUserID = mUserID;
			String message = mReason.getText().toString().trim();
			int projectID = detailsInfo.projectID;
			// Sends five name/value pairs to the "KnowledgeBaseShare" operation. The call runs on
			// this worker thread, not the UI thread.
			String data = NetworkManage.getInstance().postData5Params(
					"KnowledgeBaseID", ""+knowledgeBaseID, 
					"UserID", userID, 
					"SendUserID", ""+sendUserID,
					"Message", message, 
					"ProjectID", ""+projectID,
					"KnowledgeBaseShare");
			// The reply is wrapped in a Bundle so the handler can read it on the thread that
			// created it.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", data);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mRequestCode && resultCode == mResultCode) {
			mIsSelectedProMember.clear();
			long[] arrayUserID = data.getLongArrayExtra("memberU");
			String[] arrayUserName = data.getStringArrayExtra("memberN");
			// The selection is used only if the ID and name arrays have equal length. Otherwise
			// the list stays cleared and the member field keeps its old text.
			if (arrayUserID.length == arrayUserName.length) {
				for (int i = 0; i < arrayUserID.length; i++) {
					IsSelectedProjectMember m = new IsSelectedProjectMember(arrayUserID[i], arrayUserName[i]);
					mIsSelectedProMember.add(m);
				}
				// Builds the visible member list with the same comma joining used for the IDs, but
				// with names.
				StringBuffer str = new StringBuffer();
				for (int i = 0; i < mIsSelectedProMember.size(); i++) {
					str.append(mIsSelectedProMember.get(i).userName);
					if (i < mIsSelectedProMember.size() - 1) {
						str.append(",");
					}
				}
				mMember.setText(str.toString().trim());
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
