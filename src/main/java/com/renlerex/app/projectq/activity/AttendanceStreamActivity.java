/*
 * Shows a project's attendance page in a WebView and opens image links tapped in that page in an
 * image pager screen. onCreate sets up the shared image loader, then reads the project from the
 * launching intent and the stored user id, then builds the views. The view step uses the project
 * and user id from the data step, so that order must hold. With no network, only a toast is shown.
 */
package com.renlerex.app.projectq.activity;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.example.imagedemo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class AttendanceStreamActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "AttendanceStreamActivity";
	private Context mContext = this;
	private Intent intent = null;

	private ProjectOverviewInfo overviewInfo; // 项目数据
	private long mUserID; // 用户编号
	private String imageArchivesID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_stream);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.writeDebugLogs()
				.build();
		// The ImageLoader singleton is set up here to cache in memory and on disk, with a disk
		// cache of 50 MB and 100 files.
		ImageLoader.getInstance().init(config);
		initializationData();
		// If the intent has no "info" extra, overviewInfo stays null, and building the URL in
		// initializationView throws when the network is available.
		initializationView();
	}

	/**
	 * 初始化资源数据
	 */
	private void initializationData() {
		this.intent = getIntent();
		if (intent != null) {
			overviewInfo = (ProjectOverviewInfo) intent
					.getSerializableExtra("info");
		}
		// parseInt throws NumberFormatException if the stored userId is missing or not numeric;
		// the int result is widened to long.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext)
				.getSharePreferenceContentStr(mContext, "userId"));
	}

	/**
	 * 初始化UI
	 */
	private void initializationView() {
		findViewById(R.id.pro_back).setOnClickListener(this);
		TextView mProjectTitle = (TextView) findViewById(R.id.pro_title);
		mProjectTitle.setText(R.string.attendance_stream);
		WebView web = (WebView) findViewById(R.id.webview);
		boolean net = CommonAPI.getInstance(null).isNetworkAvailable(mContext);
		if (net) {
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Each link loads in this same WebView, and returning true keeps another app
					// from handling it; image links are loaded here too before the pager opens.
					view.loadUrl(url);
					if (url.contains("path=")) {
						// Splitting on '=' or '&' makes the second piece the first query value,
						// e.g. "a?path=p.jpg&k=1" gives ["a?path","p.jpg","k","1"], so
						// imageArchivesID is "p.jpg".
						String[] st1 = url.split("\\=|\\&");
						imageArchivesID = st1[1];
						ArrayList<String> urls2 = new ArrayList<String>();
						urls2.add(ConstantFlag.WEB_URL
								+ imageArchivesID);

						imageBrower(0, urls2);
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

			});
			// For example, project 7 and user 3 give WEB_URL +
			// "/Wweb/WorkAttendance?ProjectID=7&UserID=3&IsApp=1".
			web.loadUrl(ConstantFlag.WEB_URL
					+ "/Wweb/WorkAttendance?ProjectID="
					+ overviewInfo.mProjectID + "&UserID=" + mUserID
					+ "&IsApp=1");
		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			break;

		}
	}
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
