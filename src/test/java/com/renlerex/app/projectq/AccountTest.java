/*
 * Drives the register and log-in screens under Robolectric against the stub server that AppTest
 * shares across the whole run. It then reads back what the screens stored, through CommonAPI's
 * shared preferences. The two helpers build a fresh screen, type into its fields, tap submit and
 * return the screen without waiting, so each test decides whether to read a toast at once or to
 * await a started activity or toast. Success is checked by the main screen starting with
 * preferences written, and refusal by no activity starting.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.CheckBox;

import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.common.CommonAPI;

/** Register and log in, with their refusals and field checks. */
public class AccountTest extends AppTest {

	/**
	 * The display-name field always gets the same text; only the other four fields vary from call
	 * to call.
	 */
	private RegisterActivity fillRegister(String userName, String mobile, String password, String repeat) {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		type(activity, R.id.register_user_name, userName);
		type(activity, R.id.register_name, "李四");
		type(activity, R.id.register_phone_number, mobile);
		type(activity, R.id.register_password, password);
		type(activity, R.id.register_repeat_password, repeat);
		click(activity, R.id.register_submit);
		return activity;
	}

	@Test
	public void registerStoresUserAndOpensMain() throws Exception {
		// The counter behind unique is shared by every test, and the server lives for the whole
		// run, so this name cannot clash with a user made earlier.
		String userName = unique("builder");
		RegisterActivity activity = fillRegister(userName, "17800000001", "secret1", "secret1");
		assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
		CommonAPI api = CommonAPI.getInstance(context);
		assertEquals(userName, api.getSharePreferenceContentStr(context, "userName"));
		assertEquals("17800000001", api.getSharePreferenceContentStr(context, "mobile"));
		// Throws NumberFormatException unless the stored userId is a number, which is the check
		// here.
		Long.parseLong(api.getSharePreferenceContentStr(context, "userId"));
		assertEquals(null, api.getSharePreferenceContentStr(context, "password"));

		RegisterActivity sameName = fillRegister(userName, "13800000002", "secret1", "secret1");
		// Any non-empty toast counts, so the exact refusal text is not pinned.
		await(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().isEmpty());
		assertEquals(null, shadowOf(sameName).getNextStartedActivity());
		// Without the reset, the next wait would pass at once on the toast left by the same-name
		// refusal.
		ShadowToast.reset();
		RegisterActivity sameMobile = fillRegister(unique("builder"), "17800000001", "secret1", "secret1");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(null, shadowOf(sameMobile).getNextStartedActivity());
	}

	@Test
	public void registerFieldChecksSendNothing() {
		// Columns are user name, mobile, password, repeat and expected toast. The rows fail in
		// turn on a 3-character name, unequal passwords, a name starting with a digit, a mobile
		// starting 12, and a mobile holding '|'.
		String[][] cases = { { "abc", "13800000009", "secret1", "secret1", "请输入7-20位由字母数字组成的用户名" },
				{ "abcdefg1", "13800000009", "secret1", "secret2", "两次密码不一致" },
				{ "1abcdefg", "13800000009", "secret1", "secret1", "用户名请输入以字母开始的用户名" },
				{ "abcdefg1", "12800000009", "secret1", "secret1", "请输入正确电话号码" },
				{ "abcdefg1", "1|800000009", "secret1", "secret1", "请输入正确电话号码" } };
		for (String[] c : cases) {
			RegisterActivity activity = fillRegister(c[0], c[1], c[2], c[3]);
			// The toast is read at once with no await, so each refusal must be shown by the submit
			// tap itself.
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
		}
	}

	private LoginActivity login(String userName, String password, boolean remember) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		type(activity, R.id.login_user_name, userName);
		type(activity, R.id.login_password, password);
		((CheckBox) activity.findViewById(R.id.login_remember_me)).setChecked(remember);
		click(activity, R.id.login_submit);
		return activity;
	}

	@Test
	public void logInStoresPreferencesAndOpensMain() throws Exception {
		long id = logIn("王五");
		CommonAPI api = CommonAPI.getInstance(context);
		String userName = api.getSharePreferenceContentStr(context, "userName");
		// Blanking userId makes the check below prove that the log-in screen wrote it, not that
		// logIn left it there.
		api.setSharePreferenceContent(context, "userId", "");
		LoginActivity activity = login(userName, "secret1", true);
		assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
		assertEquals(id + "", api.getSharePreferenceContentStr(context, "userId"));
		assertEquals("王五", api.getSharePreferenceContentStr(context, "name"));
		assertTrue(api.getSharePreferenceContentBool(context, "jump"));
		// With remember-me on, the password is kept; the second log-in, with it off, must clear it
		// to null.
		assertEquals("secret1", api.getSharePreferenceContentStr(context, "password"));
		// Awaiting the started main screen ensures that log-in's preference writes are done before
		// the check below.
		awaitStarted(login(userName, "secret1", false));
		assertEquals(null, api.getSharePreferenceContentStr(context, "password"));
	}

	@Test
	public void logInRefusesWrongPasswordAndUnknownUser() throws Exception {
		logIn("赵六");
		String userName = CommonAPI.getInstance(context).getSharePreferenceContentStr(context, "userName");
		LoginActivity wrong = login(userName, "wrongpw", false);
		awaitToast("请输入正确密码");
		assertEquals(null, shadowOf(wrong).getNextStartedActivity());
		// Generated names use the prefixes user and builder, so this name is never registered.
		login("nobody99", "secret1", false);
		awaitToast("用户名不存在或已被禁止使用");
		assertFalse(CommonAPI.getInstance(context).getSharePreferenceContentBool(context, "jump"));
	}
}
