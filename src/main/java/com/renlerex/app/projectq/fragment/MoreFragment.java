/*
 * Builds the "More" tab, where each of five rows either opens a screen or runs a version check.
 * Four rows start an activity through jump with a slide-in transition. The upgrade row first
 * checks connectivity, then VersionTask asks the server in the background for the newest version
 * of this package. Back on the UI thread, the server's versionCode is compared with the installed
 * one, and the result either opens the update flow or shows a toast.
 */
package com.renlerex.app.projectq.fragment;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.activity.AboutProjectQActivity;
import com.renlerex.app.projectq.activity.IntroductionHelpActivity;
import com.renlerex.app.projectq.activity.OpinionFeedbackActivity;
import com.renlerex.app.projectq.activity.ShareFriendsActivity;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.VersionInfo;
import com.renlerex.app.projectq.utils.UpdateVersion;

/**
 * 更多：意见反馈、使用帮助、检测更新、分享好友、关于
 */
public class MoreFragment extends Fragment implements OnClickListener {
	private Context mContext;

	/**
	 * The context passed in here is used for intents, toasts, network checks and the version
	 * comparison.
	 */
	public MoreFragment(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_more, null);
		((TextView) layout.findViewById(R.id.tab_fragment_title)).setText(R.string.more);
		int[] ids = { R.id.opinion_feedback_layout, R.id.introduction_help_layout, R.id.detection_upgrade_layout,
				R.id.share_friends_layout, R.id.about_qroject_qing_layout };
		// Every id in the array must exist in fragment_more, or findViewById returns null here.
		for (int id : ids) {
			layout.findViewById(id).setOnClickListener(this);
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opinion_feedback_layout:
			jump(OpinionFeedbackActivity.class);
			break;
		case R.id.introduction_help_layout:
			jump(IntroductionHelpActivity.class);
			break;
		case R.id.detection_upgrade_layout:
			if (CommonAPI.getInstance(null).isNetworkAvailable(mContext)) {
				new VersionTask().execute(mContext.getPackageName());
			} else {
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			break;
		case R.id.share_friends_layout:
			jump(ShareFriendsActivity.class);
			break;
		case R.id.about_qroject_qing_layout:
			jump(AboutProjectQActivity.class);
			break;
		default:
			break;
		}
	}

	private void jump(Class<?> activity) {
		startActivity(new Intent(mContext, activity));
		// Set right after startActivity so the slide-in animation applies to this launch.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 检查服务器上的最新版本，比当前版本新时提示下载 */
	private class VersionTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Sends this app's package name under "Package" to the MaxVersionCode action. The
			// reply is parsed as JSON in onPostExecute.
			return NetworkManage.getInstance().postData1Param("Package", params[0], "MaxVersionCode");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				int tag = json.getInt("Tag");
				if (tag == 1) {
					JSONObject r = json.getJSONObject("Result");
					VersionInfo info = new VersionInfo(r.getLong("PID"), r.getString("Package"),
							r.getInt("VersionCode"), r.getString("VersionName"), r.getString("AddTime"),
							r.getString("Url"), r.getString("ImgUrl"));
					// Only a strictly greater server versionCode starts the update. A server
					// version of 12 against an installed 11 updates, while 11 against 11 falls
					// through to the "latest version" toast.
					if (info.versionCode > CommonAPI.getInstance(mContext).getVersionCode(mContext)) {
						new UpdateVersion(mContext, info).checkUpdateInfo();
						// Returning here skips the "latest version" toast below.
						return;
					}
				}
				// Tag -2 also counts as up to date, and any other tag shows nothing. A missing
				// field or a reply that is not JSON shows the failure toast.
				if (tag == 1 || tag == -2) {
					CommonAPI.getInstance(mContext).showToast(mContext, "已是最新版本");
				}
			} catch (JSONException e) {
				CommonAPI.getInstance(mContext).showToast(mContext, "版本检测失败");
			}
		}
	}
}
