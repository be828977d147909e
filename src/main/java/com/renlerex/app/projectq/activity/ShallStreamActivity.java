/*
 * Shows a web page of project log entries for the project and user named in the launching intent,
 * inside an in-app WebView. onCreate first sets up the shared image loader, then reads the IDs,
 * then builds the page URL from them, so initData must run before initUI. Taps on links that carry
 * a "path=" value also open that image in a full-screen pager. When the network is down, no page
 * is loaded and only a toast is shown.
 */
package com.renlerex.app.projectq.activity;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.example.imagedemo.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ShallStreamActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShallStreamActivity";
	private Context mContext = this;
	private long mUserID;
	private int mProjectID;
	private String imageArchivesID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shall_stream);

		// Images with an empty URI or a failed load fall back to the launcher icon, and loaded
		// images are cached both in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher) // resource or
																// drawable
				.showImageOnFail(R.drawable.ic_launcher) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).discCacheSize(50 * 1024 * 1024)// 50
				.discCacheFileCount(100) // 缓存一百张图片
				.writeDebugLogs().build();

		// The loader is a process-wide singleton, so this configuration applies to every later use
		// of it, not only to this screen.
		ImageLoader.getInstance().init(config);
		initData();
		initUI();
		dealWithEvent();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Both extras arrive as decimal strings; a missing or non-numeric value makes parseInt
			// throw and the activity fails to start.
			mProjectID = Integer.parseInt(intent.getStringExtra("project"));
			mUserID = Integer.parseInt(intent.getStringExtra("userId"));
		}
	}

	private void initUI() {
		// 返回箭头
		findViewById(R.id.pro_back).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.shall_stream);

		WebView webView = (WebView) findViewById(R.id.webview);
		boolean netResult = CommonAPI.getInstance(null).isNetworkAvailable(
				mContext);// 检测网络是否可用
		if (netResult) {
			// 使Webview可以使用JavaScript
			webView.getSettings().setJavaScriptEnabled(true);

			// 不使用系统的浏览器加载
			webView.setWebViewClient(new WebViewClient() {

				// Returning true means the WebView does not hand the link to an outside browser;
				// the link is loaded here instead.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);

					// 图片链接：取出图片路径并打开图片浏览
					if (url.contains("path=")) {
						// Splitting on "=" or "&" puts the first parameter value at index 1, e.g.
						// "a?path=x.jpg&b=2" gives ["a?path", "x.jpg", "b", "2"], so "path" must
						// be the first query parameter for the right value to be taken.
						String[] urlAarry = url.split("\\=|\\&");
						imageArchivesID = urlAarry[1];
						final ArrayList<String> arrUrl = new ArrayList<String>();
						arrUrl.add(ConstantFlag.WEB_URL
								+ imageArchivesID);
						// The pager gets a one-item list and starts at its first image.
						imageBrower(0, arrUrl);
					}

					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

			});

			// IsApp=1 is sent with every request from this screen.
			webView.loadUrl(ConstantFlag.WEB_URL + "/Wweb/ProjectLog?ProjectID="
					+ mProjectID
					+ "&UserID="
					+ mUserID
					+ "&IsApp=1");
            Log.e(TAG, "url = http://203.0.113.10:8086/Wweb/ProjectLog?ProjectID="
							+ mProjectID
							+ "&UserID="
							+ mUserID
							+ "&IsApp=1");

		} else {
			CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
		}
	}

	private void dealWithEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pro_back:
			// The reverse slide animation is set just after finish so the screen slides back out.
			ShallStreamActivity.this.finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the image pager with the URL list and the start index under the keys "image_urls" and
	 * "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
