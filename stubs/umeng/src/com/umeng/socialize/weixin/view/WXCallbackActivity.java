/* Stand-in for Umeng's WeChat callback screen: a plain Activity that finishes. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once, unlike Umeng's, which handles the WeChat reply first.
		finish();
	}
}
