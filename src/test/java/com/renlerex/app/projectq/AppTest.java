package com.renlerex.app.projectq;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;
import com.renlerex.app.projectq.server.StubServer;

/** Runs the app under Robolectric against one stub server for the whole test run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger SEQUENCE = new AtomicInteger(100);
	protected static StubServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new StubServer(0);
			server.start();
			System.setProperty("projectq.server", server.url());
		}
		context = RuntimeEnvironment.getApplication();
		// The device's SD card: mounted, with its root folder there.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.os.Environment.getExternalStorageDirectory().mkdirs();
	}

	/** Lets the worker threads answer and the main looper handle their messages. */
	protected static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent awaitStarted(final Activity activity) throws Exception {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String unique(String prefix) {
		return prefix + SEQUENCE.incrementAndGet();
	}

	/** Registers a user through the app's own client and stores it as the logged-in user. */
	protected long logIn(String name) throws Exception {
		String userName = unique("user");
		String mobile = "139" + (10000000 + SEQUENCE.incrementAndGet());
		String back = NetworkManage.getInstance().postUserRegisterData(userName, name, mobile, "secret1", "UserRegister");
		long id = new org.json.JSONObject(back).getLong("Result");
		CommonAPI api = CommonAPI.getInstance(context);
		api.setSharePreferenceContent(context, "userId", id + "");
		api.setSharePreferenceContent(context, "userName", userName);
		api.setSharePreferenceContent(context, "name", name);
		api.setSharePreferenceContent(context, "mobile", mobile);
		api.setSharePreferenceContent(context, "password", "secret1");
		return id;
	}

	/** Creates a personal project of the logged-in user through the app's own client. */
	protected ProjectOverviewInfo createProject(String name) throws Exception {
		CommonAPI api = CommonAPI.getInstance(context);
		String back = NetworkManage.getInstance().postNewProjectData("项目部", api.getSharePreferenceContentStr(context,
				"userId"), api.getSharePreferenceContentStr(context, "mobile"), name, "1", "建工集团", "1000", "500",
				"2026-01-01", "2026-12-31", "NewUserProject");
		org.json.JSONObject r = new org.json.JSONObject(back).getJSONObject("Result");
		return new ProjectOverviewInfo(r.getInt("ProjectID"), name, r.getString("StartDate"), r.getLong("UserID"),
				r.getString("UserName"), r.getInt("PopedomValue"), r.getInt("CompanyID"));
	}

	/** Starts an activity with one Serializable extra, as the app's screens pass their project. */
	protected static <T extends Activity> T start(Class<T> type, String key, java.io.Serializable value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra(key, value);
		return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a main tab until its fragment shows the view (the tabs answer once the message count is in). */
	protected static void openTab(final Activity main, final int index, final int viewId) throws Exception {
		await(() -> {
			((android.view.ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(index).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View view = main.findViewById(viewId);
			return view != null && view.isShown();
		});
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
