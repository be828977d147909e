/*
 * Collects a team member's role and ten on/off function permissions, then sends a project invite
 * for that member to the server. onCreate reads the member, the user ID and the project ID from
 * the Intent, starts a background request for the project's position list, and fills
 * mPostEntityData from the reply on the UI thread. Tapping the role field lists those positions
 * and stores the chosen PostNo, and each switch flips one slot of mSignSwitch. Sending adds up the
 * permission codes of the slots that are on and posts the invite from a second worker thread. That
 * reply is shown as a toast and closes the screen on success, and each request's Handler must be
 * assigned before its thread starts.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MemberMainInfo;
import com.renlerex.app.projectq.prop.PostEntityInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConstantFlag, so FUNCTION_PERMISSION_ENCODING can be used unqualified when the
 * permission value is built.
 */
@SuppressLint("CutPasteId")
/**
 * 填写成员资料并发送项目邀请
 */
public class FillInActivity extends Activity implements View.OnClickListener, ConstantFlag{

	private final static String TAG = "FillInActivity";

	private Context mContext = this;
	private TextView confirm;
	private ImageView mRaskNoticeSwitch;
	
	private ScrollView mScroll;
	private EditText mName;
	private EditText mRole;
	private TextView mAttendance;
	private ImageView mImageAttendanceSwitch;
	private TextView mCashAccount;
	private ImageView mCashAccountSwitch;
	private TextView mShallRecord;
	private ImageView mShallRecordSwitch;
	private TextView mPointRecord;
	private ImageView mPointRecordSwitch;
	private TextView mStandTeamRecord;
	private ImageView mStandTeamRecordSwitch;
	private TextView mScreenageFile;
	private ImageView mScreenageFileSwitch;
	private TextView mKnowledgeLibraryFile;
	private ImageView mKnowledgeLibrarySwitch;
	private TextView mProjectInfo;
	private ImageView mProjectInfoSwitch;
	private TextView mAnnouncement;
	private ImageView mAnnouncementSwitch;
	private TextView mRaskNotice;
	private TextView mApplyContractorUnit;
	private ImageView mApplyContractorUnitSwitch;
	
	private int mProjectID;
	private long mUserID;
	/**
	 * Receives worker-thread replies on the main thread; the invite flow replaces it with a new
	 * handler, which MyThread reads only when it runs.
	 */
	private Handler handler;
	private BufferDialog dialog;
	/**
	 * Holds only the most recently started worker, and that is the one onDestroy checks.
	 */
	private Thread thread;
	/**
	 * Holds at most the one member passed as the "team" extra; entry 0 supplies the name shown and
	 * the user ID of the person invited.
	 */
	private List<MemberMainInfo> overviewInfo = new ArrayList<MemberMainInfo>();
	/**
	 * One 0/1 flag per permission switch, all 0 (off) at start: 0 project information, 1 rask
	 * notice, 2 attendance, 3 cash account, 4 shall record, 5 point record, 6 stand team record, 7
	 * screenage file, 8 knowledge library, 9 apply contractor unit.
	 */
	private int [] mSignSwitch = new int[10];
	private int mProjectUserID = 0;
	/**
	 * Positions parsed from the PostList reply, in server order; the role dialog uses the same
	 * index for this list and for its name array.
	 */
	private List<PostEntityInfo> mPostEntityData = new ArrayList<PostEntityInfo>();
	/**
	 * PostNo of the position last picked in the role dialog; it stays null until a pick is made.
	 */
	private String mPostNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_in);
		
		// initData must run before initUI, because initUI reads overviewInfo.get(0) to fill the
		// name field.
		initData();
		initUI();
	}
	
	private void initData() {
		Intent intent = getIntent();
		MemberMainInfo info = (MemberMainInfo) intent.getSerializableExtra("team");
		if (info != null) {
			overviewInfo.add(info);
		} else {
			CommonAPI.printLog("FillInActivity", "传值失败");
		}
		// Both IDs arrive as decimal strings and go through Integer.parseInt, so a missing or
		// non-numeric extra throws here.
		mUserID = Integer.parseInt(intent.getStringExtra("userID"));
		mProjectID = Integer.parseInt(intent.getStringExtra("projectID"));
		
		// The position list is fetched only when a network is available; without it the role
		// dialog later has no items.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			achievePost();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
		
	}

	private void achievePost() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在获取职位");
		dialog.showProgressDialog();
		// The handler must exist before AchievePostThread is constructed, because that runnable
		// copies the handler field when it is created.
		handlerMessagePost();
		thread = new Thread(new AchievePostThread());
		thread.start();
	}
	
	private void handlerMessagePost() {
		// Built on the main thread, so handleMessage runs on the UI thread, where closing the
		// dialog and showing toasts is allowed.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				String string = msg.getData().getString("message");
				// The progress dialog closes before parsing, so it goes away on success, on error
				// tags and on parse failures alike.
				dialog.closeProgressDialog();

				try {
					JSONObject json = new JSONObject(string);
					int tag = json.getInt("Tag");
					// Tag 1 appends each Result entry, tag -1 shows a server-data error, and any
					// other tag leaves the list unchanged without a message.
					if (tag == 1) {
						JSONArray jsonArray = json.getJSONArray("Result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonR = jsonArray.getJSONObject(i);
							int postID = jsonR.getInt("PostID");
							String postNo = jsonR.getString("PostNo");
							String postName = jsonR.getString("PostName");
							PostEntityInfo postEntityInfo = new PostEntityInfo(
									postID, postNo, postName);
							mPostEntityData.add(postEntityInfo);
						}
					} else if (tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext,
								"服务器数据异常");
					}
				} catch (JSONException e) {
					// A malformed reply or a missing PostID, PostNo or PostName key stops the loop
					// here; entries added before the failure stay in the list.
					CommonAPI.getInstance(mContext).showToast(mContext,
							"职责解析失败");
				}
			}
		};
	}

	//初始化view
	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(getResources().getString(R.string.fill_in_info));
		
		mScroll = (ScrollView)findViewById(R.id.edit_scroll);
		mName = (EditText)findViewById(R.id.edit_name);
		mName.setText(overviewInfo.get(0).name);
		
		mRole = (EditText)findViewById(R.id.edit_role);
		mRole.setOnClickListener(this);
		
		mAttendance = (TextView)findViewById(R.id.edit_attendance);
		mImageAttendanceSwitch = (ImageView)findViewById(R.id.attendance_switch);
		mImageAttendanceSwitch.setOnClickListener(this);
		
		mCashAccount = (TextView)findViewById(R.id.edit_cash_account);
		mCashAccountSwitch = (ImageView)findViewById(R.id.cash_account_switch);
		mCashAccountSwitch.setOnClickListener(this);
		
		mShallRecord = (TextView)findViewById(R.id.edit_shall_record);
		mShallRecordSwitch = (ImageView)findViewById(R.id.shall_record_switch);
		mShallRecordSwitch.setOnClickListener(this);
		
		mPointRecord = (TextView)findViewById(R.id.edit_point_record);
		mPointRecordSwitch = (ImageView)findViewById(R.id.point_record_switch);
		mPointRecordSwitch.setOnClickListener(this);
		
		mRaskNotice = (TextView)findViewById(R.id.edit_rask_notice);
		mRaskNoticeSwitch = (ImageView)findViewById(R.id.rask_notice_switch);
		mRaskNoticeSwitch.setOnClickListener(this);
		
		mAnnouncement = (TextView)findViewById(R.id.project_information_file);
		mAnnouncementSwitch = (ImageView)findViewById(R.id.project_information_switch);
		mAnnouncementSwitch.setOnClickListener(this);
		
		mStandTeamRecord = (TextView)findViewById(R.id.edit_stand_team_record);
		mStandTeamRecordSwitch = (ImageView)findViewById(R.id.stand_team_record_switch);
		mStandTeamRecordSwitch.setOnClickListener(this);
		
		mScreenageFile = (TextView)findViewById(R.id.edit_screenage_file);
		mScreenageFileSwitch = (ImageView)findViewById(R.id.screenage_file_switch);
		mScreenageFileSwitch.setOnClickListener(this);
		
		mKnowledgeLibraryFile = (TextView)findViewById(R.id.knowledge_library_file);
		mKnowledgeLibrarySwitch = (ImageView)findViewById(R.id.knowledge_library_switch);
		mKnowledgeLibrarySwitch.setOnClickListener(this);
		
		mProjectInfo = (TextView)findViewById(R.id.project_information_file);
		mProjectInfoSwitch = (ImageView)findViewById(R.id.project_information_switch);
		mProjectInfoSwitch.setOnClickListener(this);
		
		mApplyContractorUnit = (TextView)findViewById(R.id.apply_contractor_unit);
		mApplyContractorUnitSwitch = (ImageView)findViewById(R.id.apply_contractor_unit_switch);
		mApplyContractorUnitSwitch.setOnClickListener(this);
				
		confirm = (TextView)findViewById(R.id.send_invite);
		confirm.setText(getResources().getString(R.string.send_invite));
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		clickEvent(v.getId());
	}

	/**
	 * Each switch case toggles its own mSignSwitch slot between 0 and 1 and swaps the icon to
	 * match; for example, a first tap on attendance_switch sets slot 2 to 1 and shows icon_on, and
	 * a second tap restores 0 and icon_off.
	 */
	private void clickEvent(int id) {
		switch (id) {
		case R.id.pro_back:
			finish();
			// The transition is set right after finish so that closing uses the back animations
			// instead of the default ones.
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.edit_role:
			againCreateRole();
			break;
		case R.id.attendance_switch:
			if (mSignSwitch[2] == 0) {
				mSignSwitch[2] = 1;
				mImageAttendanceSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[2] == 1) {
				mSignSwitch[2] = 0;
				mImageAttendanceSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.cash_account_switch:
			if (mSignSwitch[3] == 0) {
				mSignSwitch[3] = 1;
				mCashAccountSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[3] == 1) {
				mSignSwitch[3] = 0;
				mCashAccountSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.shall_record_switch:
			if (mSignSwitch[4] == 0) {
				mSignSwitch[4] = 1;
				mShallRecordSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[4] == 1) {
				mSignSwitch[4] = 0;
				mShallRecordSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.point_record_switch:
			if (mSignSwitch[5] == 0) {
				mSignSwitch[5] = 1;
				mPointRecordSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[5] == 1) {
				mSignSwitch[5] = 0;
				mPointRecordSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.stand_team_record_switch:
			if (mSignSwitch[6] == 0) {
				mSignSwitch[6] = 1;
				mStandTeamRecordSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[6] == 1) {
				mSignSwitch[6] = 0;
				mStandTeamRecordSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.rask_notice_switch:
			if (mSignSwitch[1] == 0) {
				mSignSwitch[1] = 1;
				mRaskNoticeSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[1] == 1) {
				mSignSwitch[1] = 0;
				mRaskNoticeSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.project_information_switch:
			if (mSignSwitch[0] == 0) {
				mSignSwitch[0] = 1;
				mProjectInfoSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[0] == 1) {
				mSignSwitch[0] = 0;
				mProjectInfoSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.knowledge_library_switch:
			if (mSignSwitch[8] == 0) {
				mSignSwitch[8] = 1;
				mKnowledgeLibrarySwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[8] == 1) {
				mSignSwitch[8] = 0;
				mKnowledgeLibrarySwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.screenage_file_switch:
			if (mSignSwitch[7] == 0) {
				mSignSwitch[7] = 1;
				mScreenageFileSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[7] == 1) {
				mSignSwitch[7] = 0;
				mScreenageFileSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.apply_contractor_unit_switch:
			if (mSignSwitch[9] == 0) {
				mSignSwitch[9] = 1;
				mApplyContractorUnitSwitch.setImageResource(R.drawable.icon_on);
			} else if (mSignSwitch[9] == 1) {
				mSignSwitch[9] = 0;
				mApplyContractorUnitSwitch.setImageResource(R.drawable.icon_off);
			}
			break;
		case R.id.send_invite:
			// The invite is only sent when a network is available; otherwise a toast asks the user
			// to check it.
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
			if (net) {
				dealWithResultEvent();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}

		default:
			break;
		}
	}

	private void againCreateRole() {
		if (mPostEntityData == null || mPostEntityData.size() < 0) {
		} else {
			// Names are copied in list order, so the which index that the dialog reports also
			// picks the matching PostEntityInfo and its PostNo.
			final String[] role = new String[mPostEntityData.size()];
			for (int i = 0; i < role.length; i++) {
				role[i] = mPostEntityData.get(i).postName;
			}
			Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle(
					mContext.getResources().getString(R.string.role_set))
					.setItems(role, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mRole.setText(role[which]);
							mPostNo = mPostEntityData.get(which).postNo;
						}
					}).setNegativeButton(
							mContext.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 点击"取消"按钮之后关闭对话框
									dialog.dismiss();
								}
							}).create();
			alertDialog.show();
		}
	}

	/**
	 * Validation only checks that the name and role fields are non-blank after trimming; the
	 * request carries the stored mPostNo, not the role text.
	 */
	private void dealWithResultEvent() {
		//校验输入
		if (mName == null || mName.getText() == null || mName.getText().toString().trim().equals("")) {
			CommonAPI.getInstance(mContext).showToast(mContext, "请填写姓名");
		} else if (mRole == null || mRole.getText() == null || mRole.getText().toString().trim().equals("")) {
			CommonAPI.getInstance(mContext).showToast(mContext, "请设置角色");
		} else {
			//弹出dialog，提交数据
			String name = mName.getText().toString();
			String role = mRole.getText().toString();

			mProjectUserID = 0;
			int result = 0;
			// Adds the code of every switch that is on; with only switches 0 and 2 on, result is
			// FUNCTION_PERMISSION_ENCODING[0] + FUNCTION_PERMISSION_ENCODING[2], and with none on
			// it is 0.
			for (int i = 0; i < mSignSwitch.length; i++) {
				if (mSignSwitch[i] == 1) {
					result += FUNCTION_PERMISSION_ENCODING[i];
				}
			}

			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("正在邀请");
			dialog.showProgressDialog();
			// MyThread is built before the new handler is assigned, which works because its run
			// reads the handler field only after thread.start() further down.
			thread = new Thread(new MyThread(mProjectUserID,
					overviewInfo.get(0).userID, mPostNo, mProjectID, result,
					mUserID, "ProjectInvite"));
			
			//handler message
			handler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					
					String result = msg.getData().getString("msg");
					
					try {
						JSONObject json = new JSONObject(result);
						
						int tag = json.getInt("Tag");
						// These two reads discard their values but throw JSONException when a key
						// is missing, so such a reply ends in the parse-failure branch.
						json.getString("Message");
						json.getInt("Result");
						
						// Tags -1, -2 and -3 mean an error, an unknown user and an existing
						// member; every other tag counts as success and closes the screen.
						if (tag == -1) {
							dialog.closeProgressDialog();
							CommonAPI.getInstance(mContext).showToast(mContext, "异常");
						} else if (tag == -2) {
							dialog.closeProgressDialog();
							CommonAPI.getInstance(mContext).showToast(mContext, "无此人");
						} else if (tag == -3) {
							dialog.closeProgressDialog();
							CommonAPI.getInstance(mContext).showToast(mContext, "已是项目成员");
						}else {
							dialog.closeProgressDialog();
							CommonAPI.getInstance(mContext).showToast(mContext, "提交成功");
							finish();
							overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);
						}
						
					} catch (JSONException e) {
						// On a parse failure the dialog closes and only a log line is written, so
						// the screen stays open for another try.
						dialog.closeProgressDialog();
						CommonAPI.printLog(TAG, "解析异常");
					}
					
				}
			};
			thread.start();
		}
	}

	/**
	 * Posts the project ID to the PostList interface and forwards the raw reply string under the
	 * key "message", which is the key handlerMessagePost reads.
	 */
	public class AchievePostThread implements Runnable {
		// 职位列表的回复只交给职位列表的handler，邀请时handler字段会被替换
		private final Handler postHandler = handler;

		// 有几个请求参数写几个
		@Override
		public void run() {
			String back = NetworkManage.getInstance().postData1Param(
					"ProjectID", mProjectID + "",// 项目ID
					"PostList");// 接口名

			// 通过消息将信息传到handle当中
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("message", back);
			message.setData(bundle);
			postHandler.sendMessage(message);// 将服务器返回的数据送到handler
		}
	}

	/**
	 * Carries the invite parameters into the worker thread; url holds the interface name, which is
	 * "ProjectInvite" in the call shown.
	 */
	public class MyThread implements Runnable {
		private int projectUserID;
		private long userID;
		private String  postNo;
		private int projectID;
		private int  popedomValue;
		private long sendUserID;
		private String url;

		public MyThread(int proUserId, long userId, String postNO, int proId,
				int popValue, long sendUserId, String _url) {
			this.projectUserID = proUserId;
			this.userID = userId;
			this.postNo = postNO;
			this.projectID = proId;
			this.popedomValue = popValue;
			this.sendUserID = sendUserId;
			this.url = _url;
		}

		@Override
		public void run() {
			// 请求网络
			String backValue = NetworkManage.getInstance().postUserInviteData(
					projectUserID,// 项目成员Id
					userID,// 用户Id
					postNo,// 职位No
					projectID, // 项目Id
					popedomValue, // 权限值
					sendUserID, url);

			// 发送给handle
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backValue);
			msg.setData(bundle);
			// Reads the handler field at send time, so the reply goes to whichever handler is
			// current, which is the invite handler set just before start.
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭线程
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}
}
