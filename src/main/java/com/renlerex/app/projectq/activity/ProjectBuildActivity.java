/*
 * Android screen that collects a project's details and sends them to a server as an update for one
 * project. The fields are name, a type picked from a list, construction unit, area, investment,
 * and start and end dates. onCreate runs initData before initUI, so the user id, the intent extras
 * and the held date are ready before any click arrives. Date fields open a bottom dialog holding a
 * DatePicker and write the chosen date as year-month-day with two-digit month and day. Submitting
 * checks that every field is filled, then posts the values on a worker thread. The worker hands
 * the reply to a main-thread Handler, which reads its JSON Tag, shows a toast, and closes the
 * screen when the update succeeds.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MessageBoxInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectBuildActivity extends Activity implements OnClickListener {

	private static final String TAG = "ProjectBuildActivity";

	// 展示所有控件
	private ScrollView mScroll;
	private EditText mProjectName;
	private EditText mProjectType;
	private EditText mConstructionUnit; // 施工单位
	private EditText mBuildArea;
	private EditText mProjectInvestment; // 项目投资
	private EditText mStartDate;
	private EditText mEndDate;

	// 其它变量
	private long mUserID;
	private int mProjectID;
	private String mName;
	/**
	 * Filled only in initData with the single entry passed in the intent; MySubmitThread reads
	 * index 0 of this list for the reply and project ids.
	 */
	private List<MessageBoxInfo> mMsgBoxData = new ArrayList<MessageBoxInfo>();
	private BufferDialog dialog;
	private Thread thread;
	private Handler handler;
	private Dialog mTimeSelectorDialog;
	private Context mContext = this;
	// 定义变量用于获取当前的准确时间
	private Calendar calendar;
	/**
	 * Together with mMonth and mDay, holds the date the picker opens on; the month is zero-based
	 * as Calendar.MONTH returns it, so January is 0.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private String mTime;

	/**
	 * Stays 0 until a type is chosen, then becomes 1 to 3; relativeSubmit treats "0" as not
	 * filled.
	 */
	private int mProjectTypeNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initUI, because every findViewById there looks inside it.
		setContentView(R.layout.activity_project_build);
		/**
		 * 获取数据
		 */
		initData();
		/**
		 * 初始化界面
		 */
		initUI();
	}

	private void initUI() {
		// 返回按钮
		findViewById(R.id.pro_back).setOnClickListener(this);
		// 标题名称
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(getString(R.string.project_build));

		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mProjectName = (EditText) findViewById(R.id.pro_name);

		mProjectType = (EditText) findViewById(R.id.pro_type);
		mProjectType.setOnClickListener(this);

		mConstructionUnit = (EditText) findViewById(R.id.construction_unit);
		mBuildArea = (EditText) findViewById(R.id.building_area);
		mProjectInvestment = (EditText) findViewById(R.id.pro_investment);

		mStartDate = (EditText) findViewById(R.id.start_date);
		mStartDate.setOnClickListener(this);
		mEndDate = (EditText) findViewById(R.id.end_date);
		mEndDate.setOnClickListener(this);

		// 提交按钮
		findViewById(R.id.submit).setOnClickListener(this);

	}

	/**
	 * Requires the userId preference and the projectId extra to be decimal integer strings,
	 * because Integer.parseInt throws NumberFormatException on anything else, including null.
	 */
	private void initData() {
		{ // 获取UserID

			// get UserID From ShareReferences
			mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
					.getSharePreferenceContentStr(mContext, "userId"));
		}
		{ // 获取 mProjectID
			Intent intent = getIntent();
			mProjectID = Integer.parseInt(intent.getStringExtra("projectId"));
		}
		{ // 获取 mName
			Intent intent = getIntent();
			mName = intent.getStringExtra("name");
		}

		{ // 获取 MessageBoxInfo
			Intent intent = getIntent();
			MessageBoxInfo info = (MessageBoxInfo) intent
					.getSerializableExtra("boxInfo");
			mMsgBoxData.add(info);
		}
		{ // 初始化 开始日期、结束日期数据(当前时间)
			initializationDate();
		}

	}

	private void initializationDate() {
		// 获取当前准确时间
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.pro_back:
			finish(); // 销毁当前Activity
			// Called right after finish so the closing screen uses the back-slide animation
			// instead of the default one.
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		// 提交按钮
		case R.id.submit:
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
					mContext);
			if (net == true) {
				relativeSubmit();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
				return;
			}
			break;
		case R.id.pro_type:
			projectType(mProjectType);
			break;
		case R.id.start_date:
			timeSelector(mStartDate);
			break;
		case R.id.end_date:
			timeSelector(mEndDate);
			break;
		default:
			break;
		}
	}

	/**
	 * 时间选择器
	 * 
	 * @param textview
	 */
	private void timeSelector(final TextView textview) {

		// setContentView 所使用的 view
		mTimeSelectorDialog = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_time_selector_dialog,
				null);
		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.date_picker);

		// 指定 开始时间选择器 默认时间为 当前时间
		if (textview == mStartDate) {
			// 再次初始化开始日期、结束日期数据
			initializationDate();
			/**
			 * 初始化控件显示的初始值： public void
			 * init (int year, int monthOfYear, int dayOfMonth, DatePicker.
			 * OnDateChangedListener onDateChangedListener)
			 * 参数1：初化显示控件显示的年值 参数2：初化显示控件显示的月值 参数3：初化显示控件显示的日值 参数4：日历更改的时候调用该方法
			 */
		}
		// Only the start field resets the held date to today; the end field opens on whatever date
		// was last held, so after a start date is set, the end picker starts on that same date.
		datePicker.init(mYear, mMonth, mDay,
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int month, int day) {
						// The held date only moves forward while picking; the Set button takes
						// the date the picker shows.
						if (year > mYear) { // 年份变动
							mYear = year;
							mMonth = month;
							mDay = day;
						} else if (year == mYear) { // 年份没变动
							// Worked example: with held month 4 and day 10, scrolling to month 2
							// of the same year changes nothing, while month 6 day 1 sets month 6
							// and day 1 even though the day is smaller.
							if (month > mMonth) { // 月份变动
								mMonth = month;
								mDay = day;
							} else if (month == mMonth) { // 月份没变动
								if (day > mDay) { // 日期变动
									mDay = day;
								} else if (day == mDay) { // 日期没有变动
									mDay = day;
								}
							}
						}
					}
				});

		layout.findViewById(R.id.setting).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Set ignores what the change listener kept and reads the picker directly,
						// so a backward choice still reaches the field.
						mYear = datePicker.getYear();
						mMonth = datePicker.getMonth();
						mDay = datePicker.getDayOfMonth();
						// The target field is passed in, so the same dialog code fills either the
						// start date or the end date.
						assignmentStartTime(textview, mYear, mMonth, mDay);
						mTimeSelectorDialog.dismiss();
					}
				});
		layout.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mTimeSelectorDialog.dismiss();
					}
				});

		mTimeSelectorDialog.setContentView(layout);
		Window win = mTimeSelectorDialog.getWindow();
		// Bottom gravity plus a width equal to the display width makes the dialog a full-width
		// sheet at the bottom of the screen.
		win.setGravity(Gravity.BOTTOM);
		// Dialog的显示位置
		// 将属性设置给窗体
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = win.getAttributes(); // 获取对话框当前的参值
		p.width = d.getWidth(); // 宽度设置为屏幕
		win.setAttributes(p);
		// Dialog的窗口大小
		win.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口动画
		win.setBackgroundDrawableResource(android.R.color.transparent); // 去边框设置透明背景
		// Closing by an outside tap writes nothing to the field, although the change listener may
		// already have moved the held date forward.
		mTimeSelectorDialog.setCanceledOnTouchOutside(true);
		mTimeSelectorDialog.show();
	}

	/**
	 * 赋值开始日期
	 * 
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 */
	private void assignmentStartTime(final TextView textview, int year,
			int monthOfYear, int dayOfMonth) {

		// 开始日期 赋值
		if (monthOfYear < 9) {
			// The month is zero-based, so monthOfYear below 9 means a shown month of 1 to 9, which
			// needs a leading zero; for example, month 8 and day 5 give "-09-05" after the year,
			// and month 9 and day 12 give "-10-12".
			if (dayOfMonth < 10) { // month、day：一位数
				mTime = mYear + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
				textview.setText(mTime);
			} else { // month：一位数 day：两位数
				mTime = mYear + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
				textview.setText(mTime);
			}
		} else {
			if (dayOfMonth < 10) { // month：两位数 day：一位数
				mTime = mYear + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
				textview.setText(mTime);
			} else { // month、day：两位数
				mTime = mYear + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				textview.setText(mTime);
			}
		}
	}

	/**
	 * 选择项目类型
	 * 
	 * @param projectType
	 */
	private void projectType(final EditText projectType) {
		// The order of this array fixes the type codes: position 0 is sent as 1, position 1 as 2
		// and position 2 as 3.
		final String[] type = {
				mContext.getResources()
						.getString(R.string.general_contracting),
				mContext.getResources().getString(
						R.string.specialized_contracting),
				mContext.getResources().getString(R.string.other) };

		Dialog alertDialog = new AlertDialog.Builder(mContext)
				.setTitle(
						mContext.getResources().getString(R.string.pro_type_))
				.setItems(type, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						projectType.setText(type[which]);
						// which is zero-based, so 1 is added to keep 0 free to mean that no type
						// has been chosen.
						mProjectTypeNum = 1 + which;
					}
				})
				.setNegativeButton(
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		alertDialog.show();
	}

	// 提交相关信息
	private void relativeSubmit() {
		// The Handler is created on the main thread, so handleMessage runs there, where toasts and
		// finish are allowed; the worker reaches it through the handler field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String backResult = msg.getData().getString("msg");
				// The progress dialog is closed before parsing, so it goes away whether the reply
				// parses or not.
				dialog.closeProgressDialog(); // 关闭提示框
				try {
					JSONObject jb = new JSONObject(backResult);
					// Tag 1 means success, -1 a submit error and -2 an unknown project, and any
					// other value is reported as unknown; a reply without Tag, or one that is not
					// JSON, ends in the catch block.
					int tag = jb.getInt("Tag");
					if (tag == 1) { // 提交成功
						showResultException("提交成功");
						finish(); // 销毁当前Activity
						overridePendingTransition(R.anim.back_left_in,
								R.anim.back_right_out);

					} else if (tag == -1) { // 提交异常
						showResultException("提交异常");
					} else if (tag == -2) { // 项目不存在
						showResultException("项目不存在");
					} else {
						showResultException("未知异常");
					}
				} catch (JSONException e) {
					showResultException("解析异常");
				}

			}
		};
		String projectName = mProjectName.getText().toString();
		String projectType = mProjectTypeNum + "";

		String constructionUnit = mConstructionUnit.getText().toString();
		String buildArea = mBuildArea.getText().toString();
		String projectInvestment = mProjectInvestment.getText().toString();

		String startDate = mStartDate.getText().toString();
		String endDate = mEndDate.getText().toString();

		// The checks run in form order and stop at the first empty field, so only one hint is
		// shown and nothing is sent.
		if (projectName == null || projectName.equals("")) {
			showException("项目名称");
		}

		else if (projectType == null || projectType.equals("0")) {
			showException("项目类型");
		}

		else if (constructionUnit == null || constructionUnit.equals("")) {
			showException("施工单位");
		}

		else if (buildArea == null || buildArea.equals("")) {
			showException("建筑面积");
		}

		else if (projectInvestment == null || projectInvestment.equals("")) {
			showException("项目投资");
		}

		else if (startDate == null || startDate.equals("")) {
			showException("开工日期");
		}

		else if (endDate == null || endDate.equals("")) {
			showException("竣工日期");
		}

		else if (CommonAPI.getInstance(mContext).isNetworkAvailable(mContext)) {
			// Kept in a field so the Handler can close this same progress dialog when the reply
			// arrives.
			dialog = new BufferDialog(mContext);
			dialog.onCreateProgressDialog("开始完成信息补充");
			dialog.showProgressDialog();
			// The values are read from the views here on the main thread and passed as plain
			// strings, so the worker never touches a view.
			thread = new Thread(new MySubmitThread(projectName, projectType,
					constructionUnit, buildArea, projectInvestment, startDate,
					endDate));
			thread.start();
		}


	}

	// 判空异常提示
	private void showException(String hint) {
		// Builds a prompt asking the user to add the named field, such as the project name.
		CommonAPI.getInstance(mContext).showToast(mContext, "请添加" + hint + "信息");
	}

	// 提交结果异常
	protected void showResultException(String str) {
		CommonAPI.getInstance(mContext).showToast(mContext, str);
	}

	/**
	 * Runnable that carries one submission's form values and runs the blocking request off the
	 * main thread.
	 */
	public class MySubmitThread implements Runnable {

		private String projectName;
		private String projectType;
		private String constructionUnit;
		private String buildArea;
		private String projectInvestment;
		private String startDate;
		private String endDate;

		public MySubmitThread(String projectName, String projectType,
				String constructionUnit, String buildArea,
				String projectInvestment, String startDate, String endDate) {
			this.projectName = projectName;
			this.projectType = projectType;
			this.constructionUnit = constructionUnit;
			this.buildArea = buildArea;
			this.projectInvestment = projectInvestment;
			this.startDate = startDate;
			this.endDate = endDate;
		}

		@Override
		public void run() {
			// Sends ten name/value pairs and then the method name AdminProjectUpdate; the project
			// id comes from the message box entry, and the end date is sent as PredictDate.
			String backValues = NetworkManage
					.getInstance()
					.postData10Params(
							"MessageReplyID",
							"" + mMsgBoxData.get(0).messageReplyID, // id
							"ProjectID", "" + mMsgBoxData.get(0).projectID, // id
							"UserID", "" + mUserID, // id
							"ProjectName", projectName, // 项目名称
							"ProjectType", projectType, // 项目类型
							"Construction", constructionUnit, // 施工单位
							"StartDate", startDate, // 开工日期
							"PredictDate", endDate, // 竣工日期
							"Investment", projectInvestment, // 项目投资
							"Area", buildArea, // 建筑面积
							"AdminProjectUpdate");
			/** 封装send消息 */
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", backValues);
			msg.setData(bundle);
			// The reply travels in the bundle under the key "msg", which is the key handleMessage
			// reads.
			ProjectBuildActivity.this.handler.sendMessage(msg);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A submit still running is interrupted, but interrupt only signals the thread, so the
		// request stops only if the blocking call responds to that signal.
		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
			}
		}
	}
}
