/*
 * Shows an "about" page in a WebView loaded from ConstantFlag.WEB_URL plus a fixed path, or a
 * toast if the network is unavailable. Before building the view it reads the stored user id. The
 * back button finishes the screen with a slide animation.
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

public class AboutProjectQActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AboutProjectQActivity";
	private Context mContext = this;
	private long mUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_project_q);
		initializationData();
		initializationView();
	}

	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView mTile = (TextView) findViewById(R.id.pro_title);
		mTile.setText(R.string.about_qroject_qing);
		WebView web = (WebView) findViewById(R.id.webview);
		// The network is checked only once, at creation.
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			web.loadUrl(ConstantFlag.WEB_URL + "/Super/Config/DirectionsAppView");
			// With a WebViewClient set, link navigation stays inside this view instead of opening
			// a browser. JavaScript is enabled after the load has been started.
			web.setWebViewClient(new WebViewClient());
			web.getSettings().setJavaScriptEnabled(true);
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}

	}

	private void initializationData() {
		// The stored id text is parsed as an int and then widened to long. A missing or
		// non-numeric value throws NumberFormatException during onCreate.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			// Finishing returns to whichever screen opened this one.
			AboutProjectQActivity.this.finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		default:
			break;
		}
	}

}
