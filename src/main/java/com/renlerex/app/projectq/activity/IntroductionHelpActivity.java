/*
 * Shows a help page in a WebView. On create it reads the stored user ID, sets the title bar and
 * checks the network. Only when a connection is available does it load a fixed path under the
 * app's web base URL, with JavaScript enabled. Otherwise it shows a toast and leaves the page
 * blank. The back button closes the screen with a slide-out animation.
 */
package com.renlerex.app.projectq.activity;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;

public class IntroductionHelpActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "IntroductionHelpActivity";
	/* 引入上下文 */
	private Context mContext = this;
	/* 存储该用户的userID */
	private long mUserID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction_help);
		/* 初始化数据 */
		initializationData();
		/* 初始化控件 */
		initializationView();
	}
	/**
	 * @category 初始化数据
	 */
	private void initializationData() {
		CommonAPI commonAPI = CommonAPI.getInstance(mContext);
		/* 获取UserID */
		String userID = commonAPI.getSharePreferenceContentStr(mContext,
				"userId");
		// The stored text is parsed as an int and widened into the long field; a null or
		// non-numeric value makes Integer.parseInt throw NumberFormatException during onCreate.
		mUserID = Integer.parseInt(userID);
	}
	/**
	 * @category 初始化控件
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.introduction_help);
		
		CommonAPI commonAPI = CommonAPI.getInstance(mContext);
		/* 判断当前网络状态 */
		boolean netState = commonAPI.isNetworkAvailable(mContext);
		// Without a connection the WebView is never given a URL, so the user sees only the toast.
		if (netState) {
			WebView webView = (WebView) findViewById(R.id.webview);
			webView.loadUrl(ConstantFlag.WEB_URL + "/Super/Directions/DirectionsListView");
			//访问页面在本webview中显示，不弹出浏览器
			webView.setWebViewClient(new WebViewClient());
			
			webView.getSettings().setJavaScriptEnabled(true);
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			// overridePendingTransition is called right after finish so that leaving this screen
			// uses the back animations instead of the system default.
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
