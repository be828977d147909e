/*
 * Shows a dialog form for creating a project, asks the server how many projects the stored user
 * may still create, and submits the form on a background thread. When the view is created, user
 * details come from shared preferences and today's date fills both date fields. If a network is
 * available, a worker thread requests the remaining quota, and a Handler on the main thread reads
 * the reply and locks the form when no slots are left. On submit, the entered values are checked
 * into mPropCont in the order of mProp_En, and a second worker posts them. A second Handler then
 * shows the outcome, checks the quota again and opens AloneProjectActivity. The fields dialog,
 * thread and both handlers are reassigned on every request.
 */
package com.renlerex.app.projectq.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.activity.AloneProjectActivity;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.RegularityVerify;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.utils.BufferDialog;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildProjectFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Entered values in the same index order as mProp_En; editContent builds a new array on each
	 * submit, and a slot it has not reached stays null.
	 */
	private String[] mPropCont;
	private EditText mProDepartmentName;
	private EditText mProManagerName;
	private EditText mProManagerPhone;
	private EditText mProName;

	private EditText mProType;
	private EditText mConstructionUnit;
	private EditText mBuildingArea;
	private EditText mProInvestment;

	private TextView mStartDate;
	private TextView mEndDate;
	private View submit;

	/**
	 * Key names paired by index with mPropCont; SendProjectThread passes values 0 to 9 by
	 * position, so this order must match the post call, and index 7 (investment) gets its own
	 * numeric check.
	 */
	private String[] mProp_En = new String[] { "ProjectSector", "UserID",
			"UserPhone", "ProjectName", "ProjectType", "Construction", "Area",
			"Investment", "StartDate", "PredictDate" };

	private Context mContext;

	/**
	 * The constructor's context is used for resources, preferences and toasts, while onAttach
	 * keeps the Activity for the verification progress dialog and the type chooser.
	 */
	public BuildProjectFragment(Context context) {

		this.mContext = context;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_buildpro, null);
		// initData must run before initUI, because initUI fills the manager name, phone and both
		// dates from the fields initData sets.
		initData();
		initUI(layout);
		// The quota check runs only when a network is available; otherwise the form stays editable
		// and verifyResult keeps its default of 0.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			verifyProjectAmount();
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
		return layout;
	}

	private String mUserID;
	private String mName;
	private String mMobile;

	/**
	 * init self Data
	 * */
	private void initData() {

		// mUserID is sent in the quota request, and editContent puts it into slot 1 in place of
		// the typed manager name.
		mUserID = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(
				mContext, "userId");
		mName = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(
				mContext, "name");
		mMobile = CommonAPI.getInstance(mContext).getSharePreferenceContentStr(
				mContext, "mobile");

		// Resets mYear, mMonth and mDay to today; timeSelector calls this again for the start date
		// and onResume calls it too, which drops any date picked earlier.
		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private Activity mActivity;
	private Thread thread;
	/**
	 * Holds the last Result from the quota reply, or 0 after a failed or unreadable reply.
	 */
	private int verifyResult;

	private Handler handlerCount;

	/**
	 * @Description ;验证项目数量.如果没有超出项目数量上限则可以创建项目
	 * */
	private void verifyProjectAmount() {
		// This dialog field is shared with submitPrepare and toast, and the quota handler closes
		// it when the reply arrives.
		dialog = new BufferDialog(mActivity);
		dialog.onCreateProgressDialog("正在验证...");
		dialog.showProgressDialog();

		// handlerVerify() assigns handlerCount before the worker thread that posts to it starts.
		thread = new Thread(new VerifyProjectAmountThread());
		handlerVerify();
		thread.start();
	}

	/**
	 * @Description :在处理返回数据的handler类们
	 * 
	 * */
	private void handlerVerify() {
		// A Handler built without a Looper binds to the calling thread's looper, which is the main
		// thread here, so handleMessage may change views.
		handlerCount = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				String string = bundle.getString("messageMess");
				dialog.closeProgressDialog();
				Log.e(TAG, "string = " + string);
				try {
					JSONObject json = new JSONObject(string);
					// getInt throws JSONException when Tag is missing or not a number, which leads
					// to the catch below; a Tag other than 1 or -1 only closes the dialog.
					int tag = json.getInt("Tag");
					if (tag == 1) {

						verifyResult = json.getInt("Result");
						Log.e(TAG, "verifyResult Result= " + verifyResult);
						// A Result of zero or less means no project slots are left. The form
						// fields are made unfocusable and the submit button is disabled.
						if (verifyResult <= 0) {
							CommonAPI
									.getInstance(mContext)
									.showToast(mContext, "您的个人项目数已达上限值，不可再新创建项目");
							mProDepartmentName.setFocusable(false);
							mProName.setFocusable(false);
							mProType.setFocusable(false);
							mConstructionUnit.setFocusable(false);
							mBuildingArea.setFocusable(false);
							mProInvestment.setFocusable(false);
							mStartDate.setFocusable(false);
							mEndDate.setFocusable(false);
							submit.setFocusable(false);
							submit.setEnabled(false);
						}
					} else if (tag == -1) {
						verifyResult = 0;
						CommonAPI.getInstance(mContext).showToast(mContext,
								"服务器验证失败");
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON, such as the error name that a failed call
					// returns, is treated as a failed verification.
					verifyResult = 0;
					CommonAPI.getInstance(mContext).showToast(mContext,
							"服务器验证失败");
				}
			}
		};
	}

	private ScrollView mScroll;

	/**
	 * @Description : init UI;
	 * @param layout
	 */
	private void initUI(View layout) {

		TextView title = (TextView) layout.findViewById(R.id.tab_fragment_title);
		title.setText(getActivity().getResources().getString(R.string.build_pro));

		mScroll = (ScrollView) layout.findViewById(R.id.scroll);
		mProDepartmentName = (EditText) layout
				.findViewById(R.id.pro_department_name);
		mProManagerName = (EditText) layout.findViewById(R.id.pro_manager_name);
		// Name and phone are prefilled from preferences; the name text is only checked for being
		// non-empty and is never sent.
		mProManagerName.setText(mName);
		mProManagerPhone = (EditText) layout
				.findViewById(R.id.pro_manager_phone);
		mProManagerPhone.setText(mMobile);
		mProName = (EditText) layout.findViewById(R.id.pro_name);

		mProType = (EditText) layout.findViewById(R.id.pro_type);
		// Clicking the type field opens a chooser whose strings editContent later maps to type
		// codes.
		mProType.setOnClickListener(this);

		mConstructionUnit = (EditText) layout
				.findViewById(R.id.construction_unit);
		mBuildingArea = (EditText) layout.findViewById(R.id.building_area);
		mProInvestment = (EditText) layout.findViewById(R.id.pro_investment);
		mStartDate = (TextView) layout.findViewById(R.id.start_date);
		// Both dates start at today, so the start not later than end check passes until the user
		// changes one of them.
		assignmentStartTime(mStartDate, mYear, mMonth, mDay);
		mStartDate.setOnClickListener(this);

		mEndDate = (TextView) layout.findViewById(R.id.end_date);

		
		assignmentStartTime(mEndDate, mYear, mMonth, mDay);
		mEndDate.setOnClickListener(this);

		submit = layout.findViewById(R.id.build_pro_submit);
		submit.setOnClickListener(this);
		
		Log.e(TAG, "verifyResult = "+verifyResult);
	}

	private String mTime;

	/**
	 * @Description ;赋值 开始 结束时间
	 * @param textview
	 */
	private void assignmentStartTime(TextView textview, int year, int month,
			int day) {
		// The month is zero-based, so an index below 9 prints as a one-digit month that needs a
		// leading zero: index 8 gives "09" and index 9 gives "10". A day below 10 gets a zero the
		// same way, and the year part comes from the field mYear.
		if (month < 9) {
			if (day < 10) {

				mTime = mYear + "-0" + (month + 1) + "-0" + day;
				textview.setText(mTime);
			} else { // 11-25

				mTime = mYear + "-0" + (month + 1) + "-" + day;
				textview.setText(mTime);
			}

		} else {
			if (day < 10) { // 12-09

				mTime = mYear + "-" + (month + 1) + "-0" + day;
				textview.setText(mTime);
			} else { // 12-11

				mTime = mYear + "-" + (month + 1) + "-" + day;
				textview.setText(mTime);
			}

		}
	}

	/**
	 * @Description ; 整理填写的内容到String[] mPropCont
	 * */
	private void editContent() {
		// Each check either fills its slot or shows a toast and returns, so a failure leaves every
		// later slot null.
		mPropCont = new String[mProp_En.length];
		if (mProDepartmentName.getText().toString() != null
				&& !mProDepartmentName.getText().toString().equals("")) {

			mPropCont[0] = mProDepartmentName.getText().toString();
		} else {
			toast("项目部名称");
			return;
		}

		if (mProManagerName.getText().toString() != null
				&& !mProManagerName.getText().toString().equals("")) {

			// Slots 1 and 2 take the stored user id and mobile rather than the text in the name
			// and phone fields.
			mPropCont[1] = mUserID;
			mPropCont[2] = mMobile;// 项目经理iphone;
		} else {
			toast("项目经理名称");
			return;

		}

		if (mProName.getText().toString() != null
				&& !mProName.getText().toString().equals("")) {

			mPropCont[3] = mProName.getText().toString();// 项目名称

		} else {
			toast("项目名称");
			return;
		}

		if (mProType.getText().toString() != null
				&& !mProType.getText().toString().equals("")) {

			// The trimmed text is matched to the three type strings and mapped to "1", "2" or "3";
			// text that matches none leaves slot 4 null.
			if (mContext.getResources().getString(R.string.general_contracting)
					.equals(mProType.getText().toString().trim())) {
				mPropCont[4] = "1";

			} else if (mContext.getResources()
					.getString(R.string.specialized_contracting)
					.equals(mProType.getText().toString().trim())) {
				mPropCont[4] = "2";
			} else if (mContext.getResources().getString(R.string.other)
					.equals(mProType.getText().toString().trim())) {
				mPropCont[4] = "3";

			}

		} else {

			toast("项目类型");
			return;
		}

		if (mConstructionUnit.getText().toString() != null
				&& !mConstructionUnit.getText().toString().equals("")) {

			mPropCont[5] = mConstructionUnit.getText().toString();// 施工单位

		} else {
			toast("施工单位");
			return;
		}

		if (mBuildingArea.getText().toString() != null
				&& !mBuildingArea.getText().toString().equals("")) {

			mPropCont[6] = mBuildingArea.getText().toString();// 建筑面积

		} else {
			toast("建筑面积");
			return;
		}

		if (mProInvestment.getText().toString() != null
				&& !mProInvestment.getText().toString().equals("")) {

			mPropCont[7] = mProInvestment.getText().toString();// 工程投资

		} else {
			toast("工程投资");
			return;
		}

		if (mStartDate.getText().toString() != null
				&& !mStartDate.getText().toString().equals("")) {

			mPropCont[8] = mStartDate.getText().toString();// 开始日期

		} else {
			toast("开工日期");
			return;
		}

		if (mEndDate.getText().toString() != null
				&& !mEndDate.getText().toString().equals("")) {// 结束
															// 日期

			String startTime = mStartDate.getText().toString().trim();
			String endTime = mEndDate.getText().toString().trim();
			// Characters 0-3, 5-6 and 8-9 of the yyyy-MM-dd text are joined into a yyyyMMdd
			// integer, so a later date gives a larger number and equal dates pass; this relies on
			// the format that assignmentStartTime writes.
			String start = startTime.substring(0, 4)// 年
					+ startTime.substring(5, 7) // 月
					+ startTime.substring(8, 10);// 日

			String end = (endTime.substring(0, 4)// 年
					+ endTime.substring(5, 7) // 月
					+ endTime.substring(8, 10));// 日

			int start0 = Integer.parseInt(start);
			int end0 = Integer.parseInt(end);

			if (start0 <= end0) {
				Log.e(TAG, "start = " + start);
				mPropCont[9] = mEndDate.getText().toString();
			} else {

				CommonAPI.getInstance(mContext).showToast(mContext,
						"请重新设置开工和竣工时间");
				// The early return leaves mPropCont[9] null, and submitPrepare then builds and
				// sends nothing.
				dialog.closeProgressDialog();
				return;
			}

		} else {
			toast("竣工时间");
			return;
		}
	}

	/**
	 * @Description ;toast 提示信息
	 * */
	public void toast(String toast) {

		// This closes the submit progress dialog before showing "<field> 填写不规范", so every failed
		// field check also ends the waiting state.
		dialog.closeProgressDialog();
		CommonAPI.getInstance(getActivity()).showToast(getActivity(),
				toast + "填写不规范");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_type:
			projectType(mProType);
			break;

		case R.id.start_date:// 条件 日期 Dialog 选择
			timeSelector(mStartDate);
			break;

		case R.id.end_date:
			timeSelector(mEndDate);
			break;
		case R.id.build_pro_submit:

			// Submitting needs a network; without one, only a toast is shown and nothing is
			// checked.
			boolean net = CommonAPI.getInstance(getActivity())
					.isNetworkAvailable(getActivity());
			if (net) {
				submitPrepare();
			} else {
				CommonAPI.getInstance(null).showToast(getActivity(), "请检查网络");
			}
			break;
		}

	}

	private void projectType(final EditText projectType) {
		// The list order matches the strings editContent maps to 1, 2 and 3; tapping an item
		// writes its text into the field.
		final String[] type = new String[] {
				mContext.getResources().getString(R.string.general_contracting),
				mContext.getResources().getString(
						R.string.specialized_contracting),
				mContext.getResources().getString(R.string.other) };

		AlertDialog alertDialog = new AlertDialog.Builder(mActivity)

		.setTitle(mContext.getResources().getString(R.string.pro_type_))

		.setItems(type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				projectType.setText(type[which]);

			}
		}).setNegativeButton(mContext.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		alertDialog.show();
	}

	private Calendar calendar;
	private int mYear, mMonth, mDay;

	// 条件 日期 Dialog 选择
	private Dialog mTimeSelectorDialog;

	private void timeSelector(final TextView textview) {
		mTimeSelectorDialog = new Dialog(mContext, R.style.room_dialog); // 设置
																			// style
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.item_time_selector_dialog,
				null);
		final DatePicker datePicker = (DatePicker) layout
				.findViewById(R.id.date_picker);

		// Only the start date picker reopens at today; the end date picker opens at whatever
		// mYear, mMonth and mDay last held, such as a start date just picked.
		if (textview == mStartDate) {
			initData();
		}

		datePicker.init(mYear, mMonth, mDay,
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int month, int day) {

						// The stored date only moves forward while picking; "setting" takes
						// the date the picker shows.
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

		layout.findViewById(R.id.setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting copies the picker's date into the shared fields and formats it
						// into the chosen text view, so the next picker opens at this date.
						mYear = datePicker.getYear();
						mMonth = datePicker.getMonth();
						mDay = datePicker.getDayOfMonth();
						assignmentStartTime(textview, mYear, mMonth, mDay);
						mTimeSelectorDialog.dismiss();
					}
				});
		layout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mTimeSelectorDialog.dismiss();
					}
				});
		mTimeSelectorDialog.setContentView(layout);

		// The dialog sits at the bottom, spans the full display width and has a transparent window
		// background.
		Window window = mTimeSelectorDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽度
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		window.setAttributes(p);
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		mTimeSelectorDialog.setCanceledOnTouchOutside(true);
		mTimeSelectorDialog.show();
	}

	private BufferDialog dialog;
	private StringBuffer buffer;

	/**
	 * @Description ;提交之前整理数据
	 * */
	private void submitPrepare() {
		// A new progress dialog is created on each submit; the result handler, toast, the date
		// order check and the investment check each close it.
		dialog = new BufferDialog(getActivity());
		dialog.onCreateProgressDialog("正在创建项目,请稍等");
		dialog.showProgressDialog(); // 开始显示dialog
		/** 处理项目创建的返回结果 */
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// The reply is read under "msg", the key SendProjectThread stores it under; a null
				// or non-JSON reply goes to the catch.
				String backResult = bundle.getString("msg");

				// Tag -2 means the project quota is used up. Any other unlisted Tag is ignored, and
				// the dialog stays open.
				try {
					JSONObject json = new JSONObject(backResult);
					int tag = json.getInt("Tag");
					// Tag -1 only closes the dialog, with no message to the user.
					if (tag == -1) {
						dialog.closeProgressDialog();
					} else if (tag == -2) {
						dialog.closeProgressDialog();
						CommonAPI.getInstance(getActivity()).showToast(
								getActivity(), "您的个人项目数已达上限值，不可再新创建项目");
					} else if (tag == 1) {
						dialog.closeProgressDialog();
						CommonAPI.getInstance(getActivity()).showToast(
								getActivity(), "项目创建成功");
						// After success, other components receive this broadcast, the quota is
						// checked again and the fields are cleared, all before Result is parsed.
						mContext.sendBroadcast(new Intent("com.renlerex.app.projectq.BUILD_PROJECT_SUCCESS"));

						boolean net = CommonAPI.getInstance(null)
								.isNetworkAvailable(mContext);
						if (net) {
							verifyProjectAmount();
						} else {
							CommonAPI.getInstance(null).showToast(mContext,
									"请检查网络");
						}
						whenProjectBuildSuccessClearEditValue();
						// A missing key in Result throws JSONException and leads to the catch
						// below after the fields have been cleared.
						JSONObject jsonR = json.getJSONObject("Result");
						int projectID = jsonR.getInt("ProjectID");
						String projectName = jsonR.getString("ProjectName");
						String startDate = jsonR.getString("StartDate");
						long userID = jsonR.getLong("UserID");
						String userName = jsonR.getString("UserName");
						int popedomValue = jsonR.getInt("PopedomValue");
						int companyID = jsonR.getInt("CompanyID");

						ProjectOverviewInfo overviewInfo = new ProjectOverviewInfo(
								projectID, projectName, startDate, userID,
								userName, popedomValue, companyID);

						Intent intent = new Intent();
						intent.setClass(getActivity(), AloneProjectActivity.class);

						// The user id goes as a string extra, and the project summary goes as a
						// Serializable under "projectInfo".
						intent.putExtra("mUserID", userID + "");
						Bundle bundle2 = new Bundle();
						bundle2.putSerializable("projectInfo", overviewInfo);
						intent.putExtras(bundle2);
						startActivity(intent);
					}

				} catch (JSONException e) {
					dialog.closeProgressDialog();
					CommonAPI.getInstance(getActivity()).showToast(
							getActivity(), "项目创建失败");
				}
			}
		};
		// editContent() returns early on the first empty or invalid field, so the last slot of
		// mPropCont is filled only when every field passed its check.
		editContent(); // 整理填写的内容到String[] mPropCont对象中
		buffer = new StringBuffer();
		buffer.append("{");
		// Data is sent only when the last slot is filled, meaning editContent passed every check.
		if (mPropCont[mPropCont.length - 1] != null) {

			for (int i = 0; i < mPropCont.length; i++) {

				if (mPropCont[i] != null) {
					if (i == 7) { // 工程投资 只能微短整数或小数

						// Accepts digits with up to four decimals, for example "1200" or "1200.5";
						// the cast drops the fraction, so "1200.5" is sent as 1200.
						String ver = "^\\d+(\\.\\d{1,4})?$";
						RegularityVerify verify = new RegularityVerify(
								mPropCont[i], ver);
						boolean b = verify.verify();
						if (b) {
							// Float.parseFloat followed by the int cast keeps only the whole part
							// of the investment.
							int price = (int) Float.parseFloat(mPropCont[i]);
							if (price <= Integer.MAX_VALUE) {
								buffer.append("\"");
								buffer.append(mProp_En[i]);
								buffer.append("\"").append(":");
								buffer.append("\"");
								buffer.append(price);
								buffer.append("\"");
							} else {
								CommonAPI.getInstance(mContext).showToast(
										mContext, "金额过大");
							}
						} else {
							CommonAPI.getInstance(getActivity()).showToast(
									getActivity(), "工程投资输入有误");
							dialog.closeProgressDialog();
							return;
						}

					} else {
						buffer.append("\"");
						buffer.append(mProp_En[i]);
						buffer.append("\"").append(":");
						buffer.append("\"");
						buffer.append(mPropCont[i]);
						buffer.append("\"");
					}

					// A comma follows each pair except the one at the last index.
					if (i < mPropCont.length - 1) {
						buffer.append(",");
					}
				}
			}
			buffer.append("}");
			String resultProject = buffer.toString();
			CommonAPI
					.printLog("BuildProjectFragment", "resultProject = "
							+ resultProject);

			// SendProjectThread reads value[0] to value[9] and posts through handler, which is
			// assigned above; the JSON text built in buffer is only logged and is not what gets
			// sent.
			thread = new Thread(new SendProjectThread(mProp_En, mPropCont));
			// thread now refers to this sender, so onPause interrupts it and not an earlier quota
			// worker.
			thread.start();

		}

	}

	/**
	 * @Description : 当项目创建成功后清掉编辑框的内容;
	 */
	public void whenProjectBuildSuccessClearEditValue() {
		// The manager name is not cleared here; onResume sets it again from preferences.
		mProDepartmentName.setText(null);
		mProManagerPhone.setText(null);
		mProName.setText(null);

		mProType.setText(null);
		mConstructionUnit.setText(null);
		mBuildingArea.setText(null);
		mProInvestment.setText(null);
		mStartDate.setText(null);
		mEndDate.setText(null);
	}

	/**
	 * @Description ;保存发送项目信息的进程和handler
	 * */
	private Handler handler;

	/**
	 * @Description ;用post的方式发送
	 * */
	public class SendProjectThread implements Runnable {
		String[] key;
		String[] value;

		public SendProjectThread(String[] k, String[] v) {
			key = k;
			value = v;
		}

		@Override
		public void run() {

			// This runs on the worker thread and passes values by position 0 to 9, with
			// "NewUserProject" as the final argument; the returned string becomes the handler
			// message.
			String result = NetworkManage.getInstance().postNewProjectData(
					value[0], value[1], value[2], value[3], value[4], value[5],
					value[6], value[7], value[8], value[9], "NewUserProject");

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			// handler is assigned in submitPrepare before this thread starts, so it is set when
			// the message is sent.
			handler.sendMessage(msg);
		}
	}

	/**
	 * @Description ;验证请求,判断项目创建权限
	 * */
	public class VerifyProjectAmountThread implements Runnable {

		@Override
		public void run() {

			Log.e(TAG, "mUserID = " + mUserID);
			// This posts the single UserID parameter with "ProjectCreateQuantity" and hands the
			// raw reply to handlerCount under "messageMess".
			String param = NetworkManage.getInstance().postData1Param("UserID",
					mUserID + "", "ProjectCreateQuantity");
			Message messageMess = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("messageMess", param);
			messageMess.setData(bundle);
			handlerCount.sendMessage(messageMess);

		}
	}

	private static final String TAG = "BuildProjectFragment";

	/**
	 * @Description ;在此页面重新回到前台时再一次更新UI
	 * */
	@Override
	public void onResume() {
		super.onResume();
		// This reloads preference values and resets the date fields to today, then refreshes the
		// manager name shown in the form.
		initData();
		mProManagerName.setText(mName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the most recently started worker is referenced, so only that one is interrupted.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

}
