/*
 * Lets a user edit an existing project's details and send them to a server. onCreate reads today's
 * date, the ProjectInfo passed in the launching Intent under "projectInfo" and the stored user id,
 * binds the views, then prefills them. The type and date fields open chooser dialogs that write
 * back into the field. Submit checks the network, has editContent fill mPropCont in mProp_En order
 * and checks the investment; a SendProjectThread then posts the ten key/value pairs off the main
 * thread and passes the server's JSON reply to a Handler, which closes the progress dialog and
 * finishes on success.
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
import android.util.Log;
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
import com.renlerex.app.projectq.common.RegularityVerify;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目信息修改
 */
public class ProjectInfoModificationActivity extends Activity implements OnClickListener {
	private static final String TAG = "ProjectInfoModificationActivity";
	/**
	 * Used as the Context for resources, dialogs and toasts throughout.
	 */
	private Context mContext = this;
	private Intent intent = null;

	private Dialog mTimeSelectorDialog;

	private EditText mProDepartmentName; // 项目所属部门
	private EditText mProManagerName; // 项目经理名称
	private EditText mProManagerPhone; // 项目经理电话
	private EditText mProName; // 项目名称
	private EditText mProType; // 项目类型
	private EditText mConstructionUnit; // 施工单位
	private EditText mBuildingArea; // 建筑面积
	private EditText mProInvestment; // 工程投资
	private TextView mStartDate; // 开工日期
	private TextView mEndDate; // 竣工日期
	private ScrollView mScroll;
	
	/**
	 * Keys sent to the server; mProp_En[i] pairs with mPropCont[i], and the order matters because
	 * SendProjectThread passes indexes 0 to 9 by position and submitPrepare treats index 7 as the
	 * investment.
	 */
	private String[] mProp_En = { "ProjectID", "UserID", "ProjectName", "ProjectSector", "ProjectType", "Construction",
			"Area", "Investment", "StartDate", "PredictDate" }; // 各属性的专用标识
	/**
	 * Rebuilt on each submit by editContent.
	 */
	private String[] mPropCont; // 存放用户输入的项目信息
	private ProjectInfo mInfo;
	private long mUserID;

	private Calendar calendar;
	/**
	 * Year, zero-based month and day shared by both date pickers, so the end-date picker opens on
	 * whatever date was last picked.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private String mTime;

	private StringBuffer buffer; // 将一段字符追加到已存在的字符串

	private Handler handler;

	private BufferDialog dialog;

	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_info_modification);
		
		// setValue reads mInfo and writes into the bound views, so it must run after both data and
		// view setup.
		initializationDate();
		initializationData();
		initializationView();
		
		setValue();
	}

	/**
	 * 初始化变量
	 */
	private void initializationDate() {
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 初始化页面数据
	 */
	private void initializationData(){
		intent = getIntent();
		if (intent != null) {
			mInfo = (ProjectInfo) intent.getSerializableExtra("projectInfo");
		}
		// The user id is stored as text in shared preferences, parsed to an int and widened to
		// long.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
	}
	
	/**
	 * 初始化页面视图
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this); // 返回按钮
		((TextView) findViewById(R.id.pro_title)).setText(R.string.info_amendment); // 标题

		mScroll = (ScrollView) findViewById(R.id.scrollview);
		mProDepartmentName = (EditText) findViewById(R.id.pro_department_name);
		mProManagerName = (EditText) findViewById(R.id.pro_manager_name);
		mProManagerPhone = (EditText) findViewById(R.id.pro_manager_phone);
		mProName = (EditText) findViewById(R.id.pro_name);
		mProType = (EditText) findViewById(R.id.pro_type);
		mProType.setOnClickListener(this);
		mConstructionUnit = (EditText) findViewById(R.id.construction_unit);
		mBuildingArea = (EditText) findViewById(R.id.building_area);
		mProInvestment = (EditText) findViewById(R.id.pro_investment);
		mStartDate = (TextView) findViewById(R.id.start_date);
		mStartDate.setOnClickListener(this);
		mEndDate = (TextView) findViewById(R.id.end_date);
		mEndDate.setOnClickListener(this);
		findViewById(R.id.pro_submit).setOnClickListener(this);
	}

	/**
	 * 设置默认的控件显示的内容
	 */
	private void setValue() {
		mProDepartmentName.setText(mInfo.projectSector);
		mProManagerName.setText(mInfo.userName);
		mProManagerPhone.setText(mInfo.userMobile);
		mProName.setText(mInfo.projectName);
		mProType.setText(mInfo.projectTypeValue);
		mConstructionUnit.setText(mInfo.construction);
		// Area and investment are numeric in ProjectInfo; appending "" turns them into text for
		// the field.
		mBuildingArea.setText(mInfo.area+"");
		mProInvestment.setText(mInfo.investment+"");
		mStartDate.setText(mInfo.startDate);
		mEndDate.setText(mInfo.predictDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back: // 返回上一级
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.pro_type: // 项目类型
			projectType(mProType);
			break;
		case R.id.start_date: // 开工日期
			timeSelector(mStartDate);
			break;
		case R.id.end_date: // 竣工日期
			timeSelector(mEndDate);
			break;
		case R.id.pro_submit: // 提交
			// Nothing is prepared or sent when no network is available; only a toast is shown.
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
			if (net) {
				submitPrepare();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交准备
	 */
	private void submitPrepare() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在提交修改项目信息,请稍等...");
		dialog.showProgressDialog();
		// Built on the UI thread, so handleMessage runs there and may close dialogs and finish the
		// activity; it is assigned before the send thread starts, which reads this field.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// SendProjectThread puts the server reply under the key "msg".
				String backResult = msg.getData().getString("msg");
				Log.e(TAG, "backResult = " + backResult);

				dialog.closeProgressDialog();

				try {
					JSONObject json = new JSONObject(backResult);
					// Tag 1 shows success and closes the screen with the back animation, -2 shows
					// a failure toast, and any other value only closes the progress dialog.
					int tag = json.getInt("Tag");
					switch (tag) {
					case 1:
						CommonAPI.getInstance(mContext).showToast(mContext, "项目信息修改成功");
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
						break;
					case -1:

						break;
					case -2:
						CommonAPI.getInstance(mContext).showToast(mContext, "服务器数据提交失败");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					dialog.closeProgressDialog();
				}
			}
		};

		// editContent refills mPropCont on every submit and fills the last slot only when every
		// field passed its check; otherwise nothing is sent.
		editContent();
		if (mPropCont[mPropCont.length - 1] == null) {
			dialog.closeProgressDialog();
			return;
		}
		// The JSON-like string built here is only logged; the thread sends the mPropCont values
		// themselves, but the investment check below can still stop the submit.
		buffer = new StringBuffer();
		buffer.append("{");
		if (mPropCont != null) {
			for (int i = 0; i < mPropCont.length; i++) {
				if (mPropCont[i] != null) {
					// The pattern accepts digits with an optional one to four decimal places, so
					// "1200.5" passes while "1200.12345" or "-3" shows an error and aborts; a
					// passing value is truncated for the log, e.g. 1200.5 becomes 1200, while
					// mPropCont[7] is sent as typed.
					if (i == 7) { // 处理工程投资
						String ver = "^\\d+(\\.\\d{1,4})?$";
						RegularityVerify verify = new RegularityVerify(mPropCont[i], ver);
						boolean b = verify.verify();
						if (b) {
							float f = Float.parseFloat(mPropCont[i]);
							int price = (int) f;
							if (price <= Integer.MAX_VALUE) {
								buffer.append("\"" + mProp_En[i] + "\":");
								buffer.append("\"" + price + "\"");
							} else {
								CommonAPI.getInstance(mContext).showToast(mContext, "金额过大");
							}
						} else {
							CommonAPI.getInstance(mContext).showToast(mContext, "工程投资输入有误");
							dialog.closeProgressDialog();
							return;
						}
					} else {
						buffer.append("\"" + mProp_En[i] + "\":");
						buffer.append("\"" + mPropCont[i] + "\"");
					}
					// A comma goes after each present entry except the one at the last index.
					if (i < mPropCont.length - 1) {
						buffer.append(",");
					}
				}
			}
			buffer.append("}");
			String resultProject = buffer.toString();
			CommonAPI.printLog(TAG, "resultProject = " + resultProject);

			// The thread gets the two arrays, and the thread field is kept so onDestroy can
			// interrupt it.
			thread = new Thread(new SendProjectThread(mProp_En, mPropCont));
			thread.start();
		}

	}

	/**
	 * 编辑内容
	 */
	private void editContent() {
		// A fresh array each call, so values from an earlier failed attempt cannot remain.
		mPropCont = new String[mProp_En.length];

		// Slots 0 to 3 come from mInfo and the stored user id; the name and department fields on
		// screen are not read back.
		mPropCont[0] = mInfo.projectID + "";
		mPropCont[1] = mUserID + "";
		mPropCont[2] = mInfo.projectName; // 项目名称不可编辑
		mPropCont[3] = mInfo.projectSector;
		// Each check returns early on empty text, leaving the later slots and slot 9 null, which
		// submitPrepare takes as a reason not to send. The type is mapped to code 1, 2 or 3 by
		// matching the same localized labels the type dialog offers.
		if (mProType.getText().toString() == null || mProType.getText().toString().equals("")) {
			toast("项目类型");
			return;
		} else {
			if (mContext.getResources().getString(R.string.general_contracting)
					.equals(mProType.getText().toString().trim())) {
				mPropCont[4] = "1"; // 1时总承包
			} else if (mContext.getResources().getString(R.string.specialized_contracting)
					.equals(mProType.getText().toString().trim())) {
				mPropCont[4] = "2"; // 2时专业承包
			} else if (mContext.getResources().getString(R.string.other).equals(mProType.getText().toString().trim())) {
				mPropCont[4] = "3"; // 3时其它
			}
		}

		if (mConstructionUnit.getText().toString() == null || mConstructionUnit.getText().toString().equals("")) {
			toast("施工单位");
			return;
		} else {
			mPropCont[5] = mConstructionUnit.getText().toString(); // 施工单位
		}

		if (mBuildingArea.getText().toString() == null || mBuildingArea.getText().toString().equals("")) {
			toast("建筑面积");
			return;
		} else {
			mPropCont[6] = mBuildingArea.getText().toString(); // 建筑面积
		}

		if (mProInvestment.getText().toString() == null || mProInvestment.getText().toString().equals("")) {
			toast("工程投资");
			return;
		} else {
			mPropCont[7] = mProInvestment.getText().toString().trim(); // 工程投资
		}

		if (mStartDate.getText().toString() == null || mStartDate.getText().toString().equals("")) {
			toast("开工日期");
			return;
		} else {
			mPropCont[8] = mStartDate.getText().toString(); // 开工日期
		}

		if (mEndDate.getText().toString() == null || mEndDate.getText().toString().equals("")) {
			toast("竣工时间");
			return;
		} else {
			// Dates are expected as yyyy-MM-dd, as assignmentStartTime writes them; dropping the
			// dashes gives yyyyMMdd digits, which compare as integers in the same order as the
			// calendar dates.
			String startTime = mStartDate.getText().toString().trim();
			String endTime = mEndDate.getText().toString().trim();

			String year_start = startTime.substring(0, 4);
			String month_start = startTime.substring(5, 7);
			String day_start = startTime.substring(8, 10);
			String start = year_start + month_start + day_start;

			String year_end = endTime.substring(0, 4);
			String month_end = endTime.substring(5, 7);
			String day_end = endTime.substring(8, 10);
			String end = year_end + month_end + day_end;

			int start0 = Integer.parseInt(start);
			int end0 = Integer.parseInt(end);
			// Equal dates are allowed; if the start is later, slot 9 stays null, so after the
			// toast the submit stops.
			if (start0 <= end0) {
				Log.e(TAG, "start = " + start);
				mPropCont[9] = mEndDate.getText().toString(); // 竣工日期
			} else {
				CommonAPI.getInstance(mContext).showToast(mContext, "请重新设置开工和竣工时间");
			}
		}
	}
	
	/**
	 * Adds a fixed suffix to the field name, telling the user that field is not filled in
	 * properly.
	 */
	public void toast(String toast) {
		CommonAPI.getInstance(mContext).showToast(mContext, toast + "填写不规范");
	}
	
	/**
	 * 日期选择器
	 */
	private void timeSelector(final TextView textview) {
		// A new dialog is built each time a date field is tapped.
		mTimeSelectorDialog = new Dialog(mContext, R.style.room_dialog);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_time_selector_dialog, null); // 获取自定义布局文件的视图
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
		// The start picker always opens on today; the end picker opens on the last date set, so
		// after choosing a start date it starts from there.
		if (textview == mStartDate) {
			initializationDate(); // 获取当前日期
		}
		datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int day) {
				// The stored date only moves forward while picking; Set takes the date the
				// picker shows.
				if (year > mYear) {
					mYear = year;
					mMonth = month;
					mDay = day;
				} else if (year == mYear) {
					if (month > mMonth) {
						mMonth = month;
						mDay = day;
					} else if (month == mMonth) {
						if (day > mDay) {
							mDay = day;
						} else if (day == mDay) {
							mDay = day;
						}
					}
				}
			}
		});
		layout.findViewById(R.id.setting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置开工\竣工时间
				mYear = datePicker.getYear();
				mMonth = datePicker.getMonth();
				mDay = datePicker.getDayOfMonth();
				assignmentStartTime(textview, mYear, mMonth, mDay);
				mTimeSelectorDialog.dismiss();
			}
		});
		layout.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimeSelectorDialog.dismiss();
			}
		});
		mTimeSelectorDialog.setContentView(layout);
		final Window window = mTimeSelectorDialog.getWindow(); // 获得dialog的窗口
		window.setGravity(Gravity.BOTTOM); // 底部对齐
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		// Full display width, with gravity set to bottom, makes the picker a bottom sheet.
		params.width = display.getWidth();
		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialogWindowAnim); // 动画
		window.setBackgroundDrawableResource(android.R.color.transparent);
		mTimeSelectorDialog.setCanceledOnTouchOutside(true); // 在窗口外面点击调用方法取消
		mTimeSelectorDialog.show();
	}

	/**
	 * 赋值文本框
	 */
	private void assignmentStartTime(TextView textView, int year, int month, int day) {
		// Month is zero-based, so month < 9 means months 1 to 9 get a leading zero; e.g. month 2,
		// day 7 gives "-03-07" and month 10, day 15 gives "-11-15". The year comes from mYear,
		// which Set assigns just before this call.
		if (month < 9) {
			if (day < 10) {
				mTime = mYear + "-0" + (month + 1) + "-0" + day;
				textView.setText(mTime);
			} else {
				mTime = mYear + "-0" + (month + 1) + "-" + day;
				textView.setText(mTime);
			}
		} else {
			if (day < 10) {
				mTime = mYear + "-" + (month + 1) + "-0" + day;
				textView.setText(mTime);
			} else {
				mTime = mYear + "-" + (month + 1) + "-" + day;
				textView.setText(mTime);
			}
		}
	}

	/**
	 * 项目类型
	 */
	private void projectType(final EditText projectType) {
		// Label order fixes the dialog's item order; editContent maps these same strings to codes
		// 1, 2 and 3.
		final String[] type = {
				mContext.getResources().getString(R.string.general_contracting), // 总承包
				mContext.getResources().getString(R.string.specialized_contracting), // 专业承包
				mContext.getResources().getString(R.string.other) }; // 其它

		Dialog alertDialog = new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.pro_type_)) // 项目类型
				.setItems(type, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item in type.
						projectType.setText(type[which]);
					}
				}).setNegativeButton(mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.create();
		alertDialog.show();
	}

	/**
	 * 发送项目信息
	 */
	public class SendProjectThread implements Runnable {
		/**
		 * Read by position at indexes 0 to 9, so both arrays need at least ten entries.
		 */
		String[] key;
		String[] value;

		public SendProjectThread(String[] key, String[] value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public void run() {
			// A blocking call made on this worker thread; it names the "ProjectUpdateInfo"
			// operation and returns the reply text.
			String result = NetworkManage.getInstance().postData10Params(key[0], value[0], key[1], value[1], key[2],
					value[2], key[3], value[3], key[4], value[4], key[5], value[5], key[6], value[6], key[7], value[7],
					key[8], value[8], key[9], value[9], "ProjectUpdateInfo");
			
			// 给Handle发送消息
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			// Delivered to the Handler created in submitPrepare, which parses the reply on the UI
			// thread.
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A send still running when the screen is destroyed is interrupted.
		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
			}
		}
	}

}
