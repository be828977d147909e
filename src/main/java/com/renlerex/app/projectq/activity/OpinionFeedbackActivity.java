/*
 * Collects feedback text and an email address. Three TextViews act as a single-choice type
 * selector, and the chosen value (1 advice, 2 error, 3 help) is kept in mType. Confirm checks
 * connectivity, then that both fields are filled, and then shows a progress dialog and sends the
 * type, content, stored user ID and email from a worker thread. The reply comes back through a
 * Handler created on the UI thread, which closes the dialog and reads the JSON "Tag" to finish or
 * show an error.
 */
package com.renlerex.app.projectq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.utils.BufferDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
@SuppressLint("ResourceAsColor")
public class OpinionFeedbackActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "OpinionFeedbackActivity";
	private Context mContext = this;
	
	private TextView mAdvice;
	private TextView mError;
	private TextView mHelp;
	
	private EditText mOpinion;
	private EditText mEmail;
	/**
	 * Starts at 1, the same value the advice tab sets, so submitting without tapping a tab sends
	 * type 1.
	 */
	private int mType = 1;
	/**
	 * Parsed from the "userId" string in shared preferences and sent with each submission.
	 */
	private long mUserID;
	
	private BufferDialog dialog;
	private Thread thread;
	private Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_feedback);
		
		initializationData();
		initializationView();
	}
	
	/**
	 * 初始化数据
	 */
	private void initializationData() {
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
	}
	
	/**
	 * 初始化视图
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		((TextView)findViewById(R.id.pro_title)).setText(R.string.opinion_feedback);
		
		mAdvice = (TextView)findViewById(R.id.advice);
		mAdvice.setOnClickListener(this);
		mError = (TextView)findViewById(R.id.error);
		mError.setOnClickListener(this);
		mHelp = (TextView)findViewById(R.id.help);
		mHelp.setOnClickListener(this);
		
		mOpinion = (EditText)findViewById(R.id.opinion);
		mEmail = (EditText)findViewById(R.id.e_mail);
		
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.advice:
			// Each tab sets its type value and gives itself orange text and an orange border while
			// resetting the other two to gray, so exactly one tab looks selected after any tap.
			mType = 1;
			mAdvice.setTextColor(getResources().getColor(R.color.orange));
			mAdvice.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_orange_edge));
			
			mError.setTextColor(getResources().getColor(R.color.font_color_text_main_title));
			mError.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_gray_edge));
			
			mHelp.setTextColor(getResources().getColor(R.color.font_color_text_main_title));
			mHelp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_gray_edge));
			break;
		case R.id.error:
			mType = 2;
			mAdvice.setTextColor(getResources().getColor(R.color.font_color_text_main_title));
			mAdvice.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_gray_edge));
			
			mError.setTextColor(getResources().getColor(R.color.orange));
			mError.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_orange_edge));
			
			mHelp.setTextColor(getResources().getColor(R.color.font_color_text_main_title));
			mHelp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_gray_edge));
			break;
		case R.id.help:
			mType = 3;
			mAdvice.setTextColor(getResources().getColor(R.color.font_color_text_main_title));
			mAdvice.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_gray_edge));
			
			mError.setTextColor(getResources().getColor(R.color.font_color_text_main_title));
			mError.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_gray_edge));
			
			mHelp.setTextColor(getResources().getColor(R.color.orange));
			mHelp.setBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_right_angle_orange_edge));
			break;
		case R.id.confirm:
			// Connectivity is checked before the fields, so an offline user sees "请检查网络" even when
			// both fields are empty.
			boolean net = CommonAPI.getInstance(mContext).isNetworkAvailable(mContext);
			if(net) {
				confirmOpinion();
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			break;
		}
	}
	
	
	/**
	 * 确认意见
	 */
	private void confirmOpinion() {
		// Opinion is checked before email. The email is only required to be non-empty; its format
		// is not checked.
		if(mOpinion != null && mOpinion.getText() != null 
				&& !mOpinion.getText().toString().trim().equals("")) {
			if(mEmail != null && mEmail.getText() != null 
					&& !mEmail.getText().toString().trim().equals("")) {
				startConfirm();
			} else {
				CommonAPI.getInstance(mContext).showToast(mContext, "请添加您的E-mail");
			}
		} else {
			CommonAPI.getInstance(mContext).showToast(mContext, "请添加您的反馈信息");
		}
	}
	
	/**
	 * 开始提交意见
	 */
	private void startConfirm() {
		dialog = new BufferDialog(mContext);
		dialog.onCreateProgressDialog("正在提交您宝贵的意见");
		dialog.showProgressDialog();
		
		// handlerMessage assigns handler before the thread that posts to it starts.
		handlerMessage();
		// The thread is kept in a field so onDestroy can interrupt it.
		thread = new Thread(new ConfirmThread());
		thread.start();
	}
	
	/**
	 * 意见提交数据处理函数
	 */
	private void handlerMessage() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("msg");
				// The dialog closes first so it goes away on success, error and parse failure
				// alike.
				dialog.closeProgressDialog();
				
				try {
					JSONObject obj = new JSONObject(result);
					// Tag 1 shows a success toast and finishes the screen, and -1 reports a server
					// data error. Any other value closes the dialog with no message.
					int tag = obj.getInt("Tag");
					if(tag == 1) {
						CommonAPI.getInstance(mContext).showToast(mContext, "您宝贵的意见已提交");
						finish();
						overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
					} else if(tag == -1) {
						CommonAPI.getInstance(mContext).showToast(mContext, "服务器数据异常");
					}
				} catch (JSONException e) {
					CommonAPI.getInstance(mContext).showToast(mContext, "服务器数据解析失败");
				}
				
			}
			
		};
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts a submission still in progress when the screen goes away.
		if(thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}
	
	/**
	 * 意见提交线程
	 *
	 */
	public class ConfirmThread implements Runnable {

		@Override
		public void run() {
			// The text is read when the thread runs, not when confirm was tapped, and is trimmed
			// as it was for validation.
			String opinion = mOpinion.getText().toString().trim();
			String email = mEmail.getText().toString().trim();
			
			// Four name/value pairs followed by the service name "Feedback"; mType and mUserID
			// become strings by appending "".
			String result = NetworkManage.getInstance().postData4Params(
					"Type", mType + "", 
					"BackContent", opinion, 
					"UserID", mUserID + "",
					"EMail", email, 
					"Feedback");
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", result);
			msg.setData(bundle);
			// Posts the raw reply under "msg" to the handler assigned in handlerMessage.
			handler.sendMessage(msg);
		}
		
	}

}
