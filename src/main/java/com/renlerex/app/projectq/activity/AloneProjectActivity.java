/*
 * Shows one project's function grid and routes each tap to a feature screen. onCreate reads the
 * user ID and the project object from the launching Intent, builds grid tiles from the project's
 * permission value, and binds them to a GridView through ProjectManageAdapter. Each tile carries a
 * flag, and the item-click listener matches it against FUNCTION_PERMISSION_ENCODING to pick a
 * target activity; most targets receive the same project object in a Bundle. The image-archive and
 * cash-account tiles first open a bottom dialog held in build. Choosing petty cash fetches account
 * types on a worker thread and passes the reply back through a Handler before opening the
 * cash-account screen.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.adapter.ProjectManageAdapter;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectContentInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: AloneProjectActivity 
 * @Description:单个项目详情页面
 */
public class AloneProjectActivity extends Activity implements Serializable,OnClickListener,ConstantFlag{
	private static final String TAG = "AloneProjectActivity";
	private Context mContext = this;
	/**
	 * Holds one element after initData, the project passed in by the caller; every other method
	 * reads it at index 0.
	 */
	private List<ProjectOverviewInfo> mUserData = new ArrayList<ProjectOverviewInfo>(); //单个项目数据
	/**
	 * Tile list shared with the adapter, so a grid position is also an index into this list; the
	 * click listener reads each tile's flag from here.
	 */
	private List<ProjectContentInfo> mGridData = new ArrayList<ProjectContentInfo>(); //单个内容显示
	private GridView mGrid;
	private String mUserID; //用户ID
	private ProjectManageAdapter adapter;
	private ImageView mBell;
	/**
	 * The bottom dialog opened most recently, either image archives or cash account; the dialog
	 * cases in onClick dismiss whichever one this points to.
	 */
	private Dialog build;
	/**
	 * Labels from the project_content array, kept index-aligned with mDrawableIds and
	 * FUNCTION_PERMISSION_ENCODING so that index i describes one function.
	 */
	private String [] mAnnotationInfo;
	/** 
	 * @Description:提示框初始化 
	 */
	private BufferDialog dialog;
	/**
	 * Each element is a one-entry map from SecType to TypeName, filled by the petty-cash handler;
	 * nothing in this class clears it, so entries from earlier requests stay at the front.
	 */
	private List<HashMap<Integer, String>> mPettyCashData = new ArrayList<HashMap<Integer,String>>();
	/**
	 * Replaced on each petty-cash request; MyPettyCashThread sends through this field, so it must
	 * be set before the thread starts.
	 */
	private Handler handler;
	private Thread pettyCashThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alone_project);
		// Order matters: initData fills mUserData and mGridData, initUI reads the project name and
		// finds mGrid, setAdapter needs both the grid and the tiles, and event attaches the click
		// listener last.
		initData();
		initUI();
		setAdapter();
		event();
	}
	/** 
	 * @Description:初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		//取得返回数据
		Intent intent = this.getIntent();
		// Kept as a string and parsed where it is compared; a missing or non-numeric value makes
		// the parse calls throw NumberFormatException.
		mUserID = intent.getStringExtra("mUserID");
		ProjectOverviewInfo projectOverviewInfo = (ProjectOverviewInfo)intent.getSerializableExtra("projectInfo");
		mUserData.add(projectOverviewInfo);
		
		if (mUserData.size() == 1) {
		}else {
			CommonAPI.printLog(TAG, "值传输失败");
		}
		
		// Label array indexed the same way as mDrawableIds; index 10 must exist for the trailing
		// project-information tile.
		mAnnotationInfo = getResources().getStringArray(R.array.project_content);
		//负责人
		if (Long.parseLong(mUserID) == mUserData.get(0).mUserID) {
			for (int i=0;i<FUNCTION_PERMISSION_ENCODING.length;i++) {
				// XOR is zero only when the permission value equals this code exactly, so the
				// owner gets every tile except one matching the whole value; e.g. value 5 with
				// code 4 gives 1 (kept), with code 5 gives 0 (skipped).
				int k = mUserData.get(0).mPopedomValue^FUNCTION_PERMISSION_ENCODING[i];
				if (k != 0) {
					ProjectContentInfo projectContent = new ProjectContentInfo(mDrawableIds[i], mAnnotationInfo[i],FUNCTION_PERMISSION_ENCODING[i]);
					mGridData.add(projectContent);
				}
			}
			// Appended in both branches with flag 0, which the click listener routes to
			// projectInfomation.
			ProjectContentInfo projectContent = new ProjectContentInfo(mDrawableIds[10], mAnnotationInfo[10], 0);
			mGridData.add(projectContent);
		} else { //权限值小的拥有者		
			for (int i=0;i<FUNCTION_PERMISSION_ENCODING.length;i++) {
				// AND keeps a tile only when the permission value shares a bit with its code; e.g.
				// value 6 (110) keeps code 4 (100) but drops code 1 (001).
				int k = mUserData.get(0).mPopedomValue&FUNCTION_PERMISSION_ENCODING[i];
				if (k != 0) {
					ProjectContentInfo projectContent = new ProjectContentInfo(mDrawableIds[i], mAnnotationInfo[i], FUNCTION_PERMISSION_ENCODING[i]);
					mGridData.add(projectContent);
				}
			}
			ProjectContentInfo projectContent = new ProjectContentInfo(mDrawableIds[10], mAnnotationInfo[10], 0);
			mGridData.add(projectContent);
		}
	
	}
	
	
	/** 
	 * @Description:初始化显示UI
	 */
	private void initUI() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.pro_title);
		title.setText(mUserData.get(0).mProjectName);
		TextView more = (TextView)findViewById(R.id.more);
		int userID = Integer.parseInt(mUserID);
		// The members entry is made visible only for the owner; otherwise it keeps whatever
		// visibility the layout declares.
		if (userID == mUserData.get(0).mUserID) {
			more.setVisibility(View.VISIBLE);
		} 
		// The listener is attached whether or not the view is shown.
		more.setOnClickListener(this);
		mGrid = (GridView)findViewById(R.id.grid_content);
		mBell = (ImageView)findViewById(R.id.bell);
		mBell.setOnClickListener(this);
	}
	
	/** 
	 * @Description:设置显示内容
	 */
	private void setAdapter() {
		adapter = new ProjectManageAdapter(mContext,mGridData);
		mGrid.setAdapter(adapter);
	}
	
	/** 
	 * @Description:设置点击事件
	 */
	private void event() {		
		// 页面跳转
		mGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter wraps mGridData itself, so position maps straight to the tapped
				// tile.
				ProjectContentInfo clickFunction = mGridData.get(position);	//得到具体哪一个标志

				int signFunc = clickFunction.flag;
				Log.e(TAG, "signFunc = " + signFunc);
				// Dispatch uses the tile's flag, not its position, so tile order does not affect
				// routing; a flag matching none of these cases does nothing.
				if (signFunc == FUNCTION_PERMISSION_ENCODING[2]) {
					attendanceManage();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[3]){
					cashAccountManage();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[4]) {
					shallRecordManage();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[5]) {
					pointWorkRecord();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[6]) {
					standTeamRecord();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[1]) {
					taskIssue();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[0]) {
					announcementIssue();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[8]) {
					knowledgeLibrary();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[7]) {
					imageArchives();
				}else if (signFunc == FUNCTION_PERMISSION_ENCODING[9]) {
					applyContractorUnit();
				}else if (signFunc == 0) {
					projectInfomation();
				}
			}

		});
	}
	
	/** 
	 * @Description:知识库界面跳转
	 */
	protected void knowledgeLibrary() {
		// Reuses the shared intent field; these targets get the project under the key "info",
		// while the cash screens and members screen use "projectInfo".
		intent = new Intent();
		intent.setClass(this, KnowledgeLibraryActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/** 
	 * @Description:项目基础信息界面跳转
	 */
	protected void projectInfomation() {
		intent = new Intent();
		intent.setClass(this, ProjectInformationActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/** 
	 * @Description:申请承包单位界面跳转
	 */
	protected void applyContractorUnit() {
		intent = new Intent();
		intent.setClass(this, ApplyContractorUnitActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * @Description:图片档案
	 */
	protected void imageArchives() {
		// Built fresh on each tap and stored in build, replacing any earlier dialog reference.
		build = new Dialog (mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_image_archives_dialog,null);
		layout.findViewById(R.id.picture).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissed before navigating so the dialog does not stay over this screen when
				// the user returns.
				build.dismiss();
				intent = new Intent();
				intent.setClass(AloneProjectActivity.this, ImageArchivesPictureActivity.class);
				//传递参数
				ProjectOverviewInfo o = mUserData.get(0);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", o);
				intent.putExtras(bundle);
				AloneProjectActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		Button video= (Button)layout.findViewById(R.id.video);
		video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
				// The toast is shown first and the screen still opens right after it.
				CommonAPI.getInstance(null).showToast(mContext, getString(R.string.video_address));
				intent = new Intent();
				intent.setClass(mContext, ImageArchivesActivity.class);
				//传递参数
				ProjectOverviewInfo o = mUserData.get(0);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", o);
				intent.putExtras(bundle);
				AloneProjectActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		layout.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		// The width must be set after setContentView so the window exists; it is stretched to the
		// display width and pinned to the bottom edge.
		build.setContentView(layout);
		Window w = build.getWindow();
		w.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = w.getAttributes();
		p.width = d.getWidth();
		w.setAttributes(p);
		w.setWindowAnimations(R.style.dialogWindowAnim);
		
		// Transparent window background so only the inflated layout's own background shows.
		w.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}
	
	/**
	 * 公告发布
	 */
	protected void announcementIssue() {
		intent = new Intent();
		intent.setClass(this, AnnouncementIssueActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 任务下达
	 */
	protected void taskIssue() {
		intent = new Intent();
		intent.setClass(this, TaskIssueActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 浅层录入
	 */
	protected void shallRecordManage() {
		intent = new Intent();
		intent.setClass(this,ShallRecordActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		// Only this target and pointWorkRecord also receive the user ID, under the key "userId".
		intent.putExtra("userId", ""+mUserID);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 班组录入
	 */
	protected void standTeamRecord() {
		intent = new Intent();
		intent.setClass(this,StandTeamRecordActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 点工录入
	 */
	protected void pointWorkRecord() {
		intent = new Intent();
		intent.setClass(this,PointWorkRecordActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		intent.putExtra("userId", ""+mUserID);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 考勤管理
	 */
	protected void attendanceManage() {
		intent = new Intent();
		intent.setClass(this, AttendanceActivity.class);
		//传递参数
		ProjectOverviewInfo o = mUserData.get(0);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", o);
		intent.putExtras(bundle);
		this.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	
		
	}

	/**
	 * 现金账管理
	 */
	protected void cashAccountManage() {
		// Unlike imageArchives, every button here uses the activity as listener, so the taps
		// arrive in onClick, where each case dismisses build.
		build = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_cash_account_dialog,null);
		layout.findViewById(R.id.expenditure).setOnClickListener(this);
		layout.findViewById(R.id.earning).setOnClickListener(this);
		layout.findViewById(R.id.petty_cash).setOnClickListener(this);
		layout.findViewById(R.id.cancel).setOnClickListener(this);

		build.setContentView(layout);
		Window w = build.getWindow();
		w.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = w.getAttributes();
		p.width = d.getWidth();
		w.setAttributes(p);
		w.setWindowAnimations(R.style.dialogWindowAnim);
		
		w.setBackgroundDrawableResource(android.R.color.transparent);
		build.setCanceledOnTouchOutside(true);
		build.show();
	}
    /**
     * Shared by all navigation code, including the petty-cash handler; each use assigns a new
     * Intent before filling it.
     */
    private Intent intent = null;
	@Override
	public void onClick(View v) {
		// Read before the switch so every case, and the handler created below, uses the same
		// project object; final lets the anonymous handler capture it.
		final ProjectOverviewInfo projectInfo = mUserData.get(0);
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.more:
			intent = new Intent();
			int userID = Integer.parseInt(mUserID);
			intent.setClass(mContext, MembersManageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("projectInfo", projectInfo);
			intent.putExtras(bundle);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.bell:
			intent = new Intent();
			
			intent.setClass(this, ProjectMessageBoxActivity.class);
			//传递参数
			ProjectOverviewInfo o = mUserData.get(0);
			// Writes the viewer's ID into the shared project object, so later reads of
			// mUserData.get(0).mUserID in this activity see the viewer instead of the original
			// value.
			o.mUserID=Integer.parseInt(mUserID);
			Log.e(TAG, "userID = " + o.mUserID);
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("info", o);
			intent.putExtras(bundle2);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.cancel:	//取消对话框
			// Reached only from the cash-account dialog; the image-archive dialog's cancel button
			// has its own listener.
			build.dismiss();			
			break;
		case R.id.expenditure:	//支出
			build.dismiss();
			intent = new Intent();
			intent.setClass(mContext, ExpenditureActivity.class);
			CommonAPI.printLog(TAG, "projectInfo.mProjectName =-----> " + projectInfo.mProjectName);
			// The raw ID string is passed, which is the same text that ""+mUserID gives elsewhere.
			intent.putExtra("userId", mUserID);
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("projectInfo", projectInfo);
			intent.putExtras(bundle1);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.earning:	//收入
			build.dismiss();
			intent = new Intent();
			intent.setClass(mContext, IncomeActivity.class);
			intent.putExtra("userId", mUserID);
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("projectInfo", projectInfo);
			intent.putExtras(bundle3);
			this.startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.petty_cash:	//备用金
			build.dismiss();
		
			// Without a network, nothing is requested and no handler or thread is created.
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
			if (!net) {
				CommonAPI.getInstance(mContext).showToast(mContext, "请检查网络");
			} else {
				//联网得到数据
				// The handler is created on the main thread, so handleMessage runs there and may
				// start activities.
				handler = new Handler(){

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Reads the key that MyPettyCashThread.run stores the server reply under.
						String result = msg.getData().getString("msg1");
						jsonBackValues(result);
						// Empty when the reply had a Tag other than 1, an empty Result, or could
						// not be parsed, and no earlier request stored data; in that case no
						// screen opens.
						if (mPettyCashData.isEmpty()) {
							return;
						}
						// Only the first stored map is read, and it holds a single entry, so one
						// screen opens per reply.
						for (Iterator iterator = mPettyCashData.get(0).keySet().iterator();iterator.hasNext();) {
							int position = (Integer)iterator.next();
							CommonAPI.printLog(TAG, ""+position);
							String values = mPettyCashData.get(0).get(position);
							jumpCommonCashAccount(position, values);
						}
						
					}

					private void jumpCommonCashAccount(int position,
							String values) {
						intent = new Intent();
						intent.setClass(mContext, CommonCashAccountActivity.class);
						intent.putExtra("userId", mUserID);
						Bundle bundle = new Bundle();
						bundle.putSerializable("projectInfo", projectInfo);
						// firType "3" matches the FirType sent by MyPettyCashThread, and "values"
						// carries the title text.
						intent.putExtra("firType", "3");
						// The SecType key, passed as a string.
						intent.putExtra("position", ""+position);
						intent.putExtra("values", getString(R.string.petty_cash));
						intent.putExtras(bundle);
						AloneProjectActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}

					private void jsonBackValues(String result) {
						try {
							JSONObject jsonData = new JSONObject(result);
							
							// All three outcomes close the progress dialog; only Tag 1 carries a
							// Result array to parse.
							int Tag = jsonData.getInt("Tag");
							switch (Tag) {
							case -1:
								dialog.closeProgressDialog();
								break;
							case 1:
								dialog.closeProgressDialog();
								//解析返回的类型列表
								JSONArray jsonResult = jsonData.getJSONArray("Result");
								// Each element becomes its own one-entry map, appended in server
								// order.
								for (int i=0;i<jsonResult.length();i++) {
									JSONObject ob1 = jsonResult.getJSONObject(i);
									//值属性
									int SecType = ob1.getInt("SecType");
									String TypeName = ob1.getString("TypeName");
									HashMap<Integer,String> hashMap = new HashMap<Integer, String>();
									hashMap.put(SecType, TypeName);
									mPettyCashData.add(hashMap);
								}
								break;
							default:
								dialog.closeProgressDialog();
								break;
							}
						} catch (JSONException e) {
							// 返回数据格式错误时忽略
						}
					}
					
				};
				// Called only after handler is assigned, because the worker thread sends through
				// that field.
				dealWithPettyCash();
		
			}
			break;
		default:
			break;
		}
	}

	private void dealWithPettyCash() {
		// Created before the thread starts so that the handler's closeProgressDialog calls have a
		// dialog to close.
		dialog =new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在获取类型");
		dialog.showProgressDialog();
		// Type 3 is sent as FirType and matches the firType extra passed to
		// CommonCashAccountActivity.
		pettyCashThread = new Thread(new MyPettyCashThread(3));
		pettyCashThread.start();
	}
	/** 
	 * @ClassName: MyPettyCashThread 
	 * @Description:获得备用金的线程
	 */
	class MyPettyCashThread implements Runnable {
		private int type;
		
		public MyPettyCashThread(int temp) {
			this.type= temp;
		}

		@Override
		public void run() {
			// Blocking network call made off the main thread; the reply string is passed on
			// unchanged, without parsing.
			String back = NetworkManage.getInstance().postData1Param("FirType", ""+type, "AccountTypeList");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg1", back);
			msg.setData(bundle);
			// Delivered to the handler created in onClick, whose handleMessage then runs on the
			// main thread.
			handler.sendMessage(msg);
		}
	}

	/**
	 * Tile icons by function index, matching mAnnotationInfo and FUNCTION_PERMISSION_ENCODING; the
	 * eleventh entry, index 10, is the project-information tile added with flag 0.
	 */
	private int [] mDrawableIds = {R.drawable.function_information,R.drawable.function_task,
			R.drawable.function_attendance,R.drawable.function_cash,
			R.drawable.function_record,R.drawable.function_pointworkers,
			R.drawable.function_affecting,R.drawable.function_image,
			R.drawable.function_knowledge,R.drawable.function_unit,
			R.drawable.function_project};
}
