package com.renlerex.app.projectq;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
		server.publishVersion(context.getPackageName(), 1, "1.0", "/AppDownload/1/projectqing.apk");
		// The device's SD card: mounted, with its root folder there.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.os.Environment.getExternalStorageDirectory().mkdirs();
		org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
	}

	/** The device's media scanner: Android hands it the camera's file output, and it keeps the file's address. */
	static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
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
				throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			Thread.sleep(20);
		}
	}

	protected static void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Taps until an alert that is not a screen's progress dialog shows, with its items loaded if
	 * it is a picker, and returns it.
	 */
	protected static AlertDialog awaitAlert(Runnable tap) throws Exception {
		await(() -> {
			tap.run();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			return alert != null && !(alert instanceof ProgressDialog)
					&& (alert.getListView() == null || alert.getListView().getCount() > 0);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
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
		long id = register(name);
		switchTo(id);
		return id;
	}

	private static final java.util.Map<Long, String[]> ACCOUNTS = new java.util.HashMap<>();

	/** Registers a user through the app's own client. */
	protected long register(String name) throws Exception {
		String userName = unique("user");
		String mobile = "139" + (10000000 + SEQUENCE.incrementAndGet());
		String back = NetworkManage.getInstance().postUserRegisterData(userName, name, mobile, "secret1", "UserRegister");
		long id = new org.json.JSONObject(back).getLong("Result");
		ACCOUNTS.put(id, new String[] { userName, name, mobile });
		return id;
	}

	/** Stores a registered user as the logged-in one, as the log-in screen does. */
	protected void switchTo(long id) {
		String[] account = ACCOUNTS.get(id);
		CommonAPI api = CommonAPI.getInstance(context);
		api.setSharePreferenceContent(context, "userId", id + "");
		api.setSharePreferenceContent(context, "userName", account[0]);
		api.setSharePreferenceContent(context, "name", account[1]);
		api.setSharePreferenceContent(context, "mobile", account[2]);
		api.setSharePreferenceContent(context, "password", "secret1");
	}

	/** The owner invites the user into the project, and the user takes the invitation. */
	protected void join(ProjectOverviewInfo project, long ownerID, long userID, int rights) throws Exception {
		NetworkManage net = NetworkManage.getInstance();
		net.postUserInviteData(0, userID, "02", project.mProjectID, rights, ownerID, "ProjectInvite");
		org.json.JSONObject box = new org.json.JSONObject(net.postData4Params("PageIndex", "1", "PageSize", "10",
				"UserID", "" + userID, "ProjectID", "" + project.mProjectID, "MessageBox"));
		long reply = box.getJSONObject("Result").getJSONArray("Rows").getJSONObject(0).getLong("MessageReplyID");
		net.postData2Params("MessageReplyID", "" + reply, "Confirm", "true", "ProjectInviteConfirm");
	}

	/** The device's camera: writes a picture where the app asked for it and answers OK. */
	protected static void takePhoto(Activity activity) throws Exception {
		shadowOf(activity).receiveResult(snapPhoto(activity), Activity.RESULT_OK, new Intent());
	}

	/** The device's camera writes its picture where the app asked for it; returns the camera's intent, not yet answered. */
	protected static Intent snapPhoto(Activity activity) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).getNextStartedActivity(); // the started list holds it too; the screen's next start follows
		android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		writePicture(new java.io.File(output.getPath()));
		return camera;
	}

	protected static void writePicture(java.io.File file) throws Exception {
		file.getParentFile().mkdirs();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.BLUE);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** As on a device, where the screen's first field holds the focus. */
	protected static void focusFirstField(Activity activity) {
		java.util.ArrayList<View> fields = new java.util.ArrayList<>();
		activity.getWindow().getDecorView().addFocusables(fields, View.FOCUS_DOWN, View.FOCUSABLES_TOUCH_MODE);
		fields.get(0).requestFocus();
		shadowOf(activity).setCurrentFocus(fields.get(0));
	}

	/** Taps the grid's add cell, picks the camera in the dialog, and takes the picture. */
	protected static void addPhoto(Activity activity, int gridId) throws Exception {
		choosePhoto(activity, gridId, R.id.camera);
		takePhoto(activity);
	}

	/** Taps the grid's add cell, picks a picture from the album, and returns the crop that the form asks for. */
	protected static Intent cropFromAlbum(Activity form, int gridId) {
		choosePhoto(form, gridId, R.id.photo_album);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals(Intent.ACTION_PICK, shadowOf(form).getNextStartedActivity().getAction()); // the started list holds it too
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		org.junit.Assert.assertEquals("com.android.camera.action.CROP", shadowOf(form).getNextStartedActivity().getAction());
		return crop;
	}

	/** Taps the grid's add cell, then the photo source in the dialog that it opens. */
	private static void choosePhoto(Activity activity, int gridId, int sourceId) {
		android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) activity.findViewById(gridId);
		focusFirstField(activity);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(sourceId).performClick();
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

	/** Taps the list or grid row whose view textId shows the text, once it shows; returns what it opened. */
	protected static Intent tapRow(Activity activity, int listId, final int textId, final String text) throws Exception {
		final android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) activity.findViewById(listId);
		final int[] row = { -1 };
		await(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View view = list.getAdapter().getView(i, null, list).findViewById(textId);
				row[0] = view != null && ((TextView) view).getText().toString().equals(text) ? i : row[0];
			}
			return row[0] >= 0;
		});
		list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the list row at the position, once the list has it; returns what it opened. */
	protected static Intent tapRow(Activity activity, int listId, final int position) throws Exception {
		final android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) activity.findViewById(listId);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the member picker from the field, as the task and share screens do, once its list is in. */
	protected static com.renlerex.app.projectq.activity.ProjectMemberActivity openMemberPicker(Activity caller, int fieldId)
			throws Exception {
		click(caller, fieldId);
		Intent pick = shadowOf(caller).getNextStartedActivityForResult().intent;
		com.renlerex.app.projectq.activity.ProjectMemberActivity members = org.robolectric.Robolectric
				.buildActivity(com.renlerex.app.projectq.activity.ProjectMemberActivity.class, pick).setup().get();
		final android.widget.ListView list = (android.widget.ListView) members.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return members;
	}

	/** Picks the named member, confirms, and hands the choice back to the screen that asked. */
	protected static void pickMember(Activity caller, Activity members, String name) throws Exception {
		tapRow(members, R.id.listview, R.id.textview, name);
		click(members, R.id.more);
		shadowOf(caller).receiveResult(members.getIntent(), shadowOf(members).getResultCode(),
				shadowOf(members).getResultIntent());
	}

	/** The page or file the server serves at the address. */
	protected static String read(String url) throws Exception {
		return new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Opens a date field's picker, turns it to the given date and presses Set. */
	protected static void pickDate(Activity activity, int fieldId, int year, int month, int day) {
		click(activity, fieldId);
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month, day);
		picker.findViewById(R.id.setting).performClick();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
