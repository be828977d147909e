/*
 * Lets the user share the app's download link with friends through the Umeng social share picker.
 * The user ID is read from shared preferences when the screen opens. Each of the four share rows
 * calls shareResult, which sets the download URL as the share text, removes Renren and Douban from
 * the offered platforms, and opens the picker.
 */
package com.renlerex.app.projectq.activity;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ShareFriendsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShareFriendsActivity";
	private Context mContext = this;
	private long mUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friends);

		initializationData();
		initializationView();
	}

	private void initializationData() {
		// The stored "userId" is kept as text; a missing or non-numeric value makes parseInt throw
		// while the screen is created.
		mUserID = Integer.parseInt(CommonAPI.getInstance(mContext).getSharePreferenceContentStr(mContext, "userId"));
	}

	private void initializationView() {
		// 返回箭头
		findViewById(R.id.pro_back).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.pro_title);
		title.setText(R.string.share_friends);

		findViewById(R.id.wechat_friends_layout).setOnClickListener(this);
		findViewById(R.id.qq_friends_layout).setOnClickListener(this);
		findViewById(R.id.wechat_friends_circle_layout).setOnClickListener(this);
		findViewById(R.id.address_book_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The four share rows all lead to the same picker; the row tapped does not choose the
		// platform, which the user picks inside it.
		switch (v.getId()) {
		case R.id.pro_back:
			ShareFriendsActivity.this.finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		case R.id.wechat_friends_layout:
			shareResult();
			break;
		case R.id.qq_friends_layout:
			shareResult();
			break;
		case R.id.wechat_friends_circle_layout:
			shareResult();
			break;
		case R.id.address_book_layout:
			shareResult();
			break;
		default:
			break;
		}
	}

	private void shareResult() {
		// The service is looked up by the descriptor "com.umeng.share" each time a row is tapped,
		// and the content, site and platform settings are applied to it again on each tap.
		final UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		// 分享内容：应用下载地址
		mController.setShareContent(ConstantFlag.WEB_URL + "/AppDownload/1/projectqing.apk");
		// 设置人人网分享内容
		mController.setAppWebSite(SHARE_MEDIA.RENREN,
				ConstantFlag.WEB_URL + "/AppDownload/1/projectqing.apk");
		// 移除人人网和豆瓣平台
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN);
		// 打开分享选择页
		mController.openShare(ShareFriendsActivity.this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
