/*
 * Drives the personal-centre and More tabs of MainActivity, and the screens they start, under
 * Robolectric. Each test first logs a user in through the AppTest helpers, then builds an
 * activity, clicks or types into views by id, and waits for the expected toast, alert or started
 * activity. Each change is then read back a second way, so it is checked beyond the screen. That
 * second check uses shared preferences through pref, the server's stored Feedback records, or a
 * fresh log-in made directly through NetworkManage.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.AboutProjectQActivity;
import com.renlerex.app.projectq.activity.IntroductionHelpActivity;
import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.activity.ModificationCodeActivity;
import com.renlerex.app.projectq.activity.ModificationNameOrMobileActivity;
import com.renlerex.app.projectq.activity.OpinionFeedbackActivity;
import com.renlerex.app.projectq.activity.PersonalInfoActivity;
import com.renlerex.app.projectq.activity.ShareFriendsActivity;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;

/** The personal centre and More tabs and the screens they open. */
public class PersonalMoreTest extends AppTest {

	/**
	 * Reads a string the app keeps in shared preferences. After logIn these include userName,
	 * userId, mobile and password, which the tests compare against or pass on.
	 */
	private String pref(String key) {
		return CommonAPI.getInstance(context).getSharePreferenceContentStr(context, key);
	}

	/**
	 * The Robolectric shadow removes the intent from its queue, so each call uses up one started
	 * activity. If nothing was started, getNextStartedActivity gives null and this call throws.
	 */
	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void personalCentreShowsNameOpensInfoAndLogsOut() throws Exception {
		logIn("蒋五");
		// Marks the user as remembered, so the logout below can be seen to clear the jump flag
		// again.
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "jump", true);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		openTab(main, 3, R.id.user_name);
		assertEquals("蒋五", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		click(main, R.id.user_info);
		assertEquals(PersonalInfoActivity.class.getName(), started(main));
		// Logging out has three effects, all checked next: LoginActivity is started, the jump flag
		// is cleared, and the main screen finishes.
		click(main, R.id.exit_register);
		assertEquals(LoginActivity.class.getName(), started(main));
		assertFalse(CommonAPI.getInstance(context).getSharePreferenceContentBool(context, "jump"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void changeNameAndMobileIsStoredAndATakenMobileIsRefused() throws Exception {
		// The first user is logged in only to capture its mobile number. The second user, whose
		// profile is edited, then offers that number as one already taken.
		logIn("沈六");
		String otherMobile = pref("mobile");
		logIn("韩七");
		PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
		assertEquals("韩七", ((TextView) info.findViewById(R.id.name)).getText().toString());
		click(info, R.id.user_layout);
		assertEquals(ModificationNameOrMobileActivity.class.getName(), started(info));

		ModificationNameOrMobileActivity edit = Robolectric.setupActivity(ModificationNameOrMobileActivity.class);
		type(edit, R.id.mobile_layout, otherMobile);
		click(edit, R.id.more);
		awaitToast("手机以被注册");
		// The mobile is read after the refused attempt, so the later equality also shows the
		// refusal left the stored number alone.
		String ownMobile = pref("mobile");
		// With the mobile field emptied, only the name changes, and the stored mobile must stay
		// equal to ownMobile.
		type(edit, R.id.mobile_layout, "");
		type(edit, R.id.name_layout, "韩大七");
		click(edit, R.id.more);
		awaitToast("修改成功 ");
		assertTrue(edit.isFinishing());
		assertEquals(ownMobile, pref("mobile"));
		// A fresh edit screen with an unused number. Here only its finishing is awaited, and the
		// server's copy is checked afterwards.
		ModificationNameOrMobileActivity again = Robolectric.setupActivity(ModificationNameOrMobileActivity.class);
		type(again, R.id.mobile_layout, "17912345678");
		click(again, R.id.more);
		await(again::isFinishing);
		// Logs in again straight through NetworkManage with the password logIn used, secret1, to
		// read the name and mobile the server now holds.
		JSONObject login = new JSONObject(NetworkManage.getInstance().postUserLoginData(pref("userName"), "secret1", "UserLogin"));
		assertEquals("韩大七", login.getJSONObject("Result").getString("Name"));
		assertEquals("17912345678", login.getJSONObject("Result").getString("Mobile"));
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheRepeat() throws Exception {
		logIn("杨八");
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "jump", true);
		// The screen takes the user id from this extra, so it is built with an explicit intent
		// instead of setupActivity.
		Intent intent = new Intent(context, ModificationCodeActivity.class).putExtra("userId", pref("userId"));
		ModificationCodeActivity activity = Robolectric.buildActivity(ModificationCodeActivity.class, intent).setup().get();
		// Each step fixes one field, so every toast tests one rule. First the repeat differs. Then
		// the old password is wrong. Finally both are right.
		type(activity, R.id.old_code, "secret1");
		type(activity, R.id.new_code, "newpass1");
		type(activity, R.id.new_code_, "newpass2");
		click(activity, R.id.confirm);
		awaitToast("两次新密码输入不相同");
		type(activity, R.id.old_code, "wrongold");
		type(activity, R.id.new_code_, "newpass1");
		click(activity, R.id.confirm);
		awaitToast("原始密码校验错误");
		type(activity, R.id.old_code, "secret1");
		click(activity, R.id.confirm);
		awaitToast("密码修改成功");
		assertEquals("newpass1", pref("password"));
		NetworkManage net = NetworkManage.getInstance();
		// After the change the new password logs in with Tag 1, and the old one is refused with
		// Tag -2.
		assertEquals(1, new JSONObject(net.postUserLoginData(pref("userName"), "newpass1", "UserLogin")).getInt("Tag"));
		assertEquals(-2, new JSONObject(net.postUserLoginData(pref("userName"), "secret1", "UserLogin")).getInt("Tag"));
	}

	@Test
	public void feedbackIsStoredWithItsType() throws Exception {
		logIn("朱九");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		openTab(main, 4, R.id.opinion_feedback_layout);
		click(main, R.id.opinion_feedback_layout);
		assertEquals(OpinionFeedbackActivity.class.getName(), started(main));
		OpinionFeedbackActivity activity = Robolectric.setupActivity(OpinionFeedbackActivity.class);
		// Choosing the error option must be sent as feedback Type "2", as asserted below.
		click(activity, R.id.error);
		type(activity, R.id.opinion, "打卡后列表没有刷新");
		type(activity, R.id.e_mail, "zhu@example.com");
		click(activity, R.id.confirm);
		awaitToast("您宝贵的意见已提交");
		// Takes the newest Feedback record, the one this submission added.
		JSONObject stored = server.records("Feedback").get(server.records("Feedback").size() - 1);
		assertEquals("2", stored.getString("Type"));
		assertEquals("打卡后列表没有刷新", stored.getString("BackContent"));
	}

	@Test
	public void helpAndAboutLoadTheirServerPages() throws Exception {
		logIn("秦十");
		// Paths pair with screens by index: the help screen first, then the about screen.
		String[] paths = { "/Super/Directions/DirectionsListView", "/Super/Config/DirectionsAppView" };
		Activity[] screens = { Robolectric.setupActivity(IntroductionHelpActivity.class),
				Robolectric.setupActivity(AboutProjectQActivity.class) };
		for (int i = 0; i < 2; i++) {
			WebView web = (WebView) screens[i].findViewById(R.id.webview);
			assertEquals(ConstantFlag.WEB_URL + paths[i], shadowOf(web).getLastLoadedUrl());
			// The loaded URL must also serve a page that contains an h3 heading.
			assertTrue(read(shadowOf(web).getLastLoadedUrl()).contains("<h3>"));
		}
	}

	@Test
	public void shareOpensTheShareChooserAndUpgradeChecksTheVersion() throws Exception {
		logIn("尤一");
		ShareFriendsActivity share = Robolectric.setupActivity(ShareFriendsActivity.class);
		click(share, R.id.wechat_friends_layout);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and the download link travels as
		// its EXTRA_TEXT.
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ConstantFlag.WEB_URL + "/AppDownload/1/projectqing.apk", sent.getStringExtra(Intent.EXTRA_TEXT));

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		openTab(main, 4, R.id.detection_upgrade_layout);
		click(main, R.id.detection_upgrade_layout);
		// With no newer version published, the check reports the app as up to date.
		awaitToast("已是最新版本");
		server.publishVersion(context.getPackageName(), 3, "3.0", "/AppDownload/1/projectqing.apk");
		// Clears the last shown dialog, so awaitAlert can only find the update dialog that the
		// second click opens.
		ShadowAlertDialog.reset();
		click(main, R.id.detection_upgrade_layout);
		assertEquals("软件版本更新", shadowOf(awaitAlert(() -> {})).getTitle().toString());
	}
}
