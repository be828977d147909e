/*
 * Robolectric tests for the attendance, point-worker, machine-duty and project-log screens and
 * their web stream pages, all run against the fake server inherited from AppTest. Each test logs
 * in, creates a project and often places the device, then drives a screen through hand-fed photo
 * results. It checks the toasts and what the server stored, read back through records(kind).
 * Several tests sign a row out and then check that a row view recycled from an unsigned row
 * ignores taps once its row is signed. Lifecycle steps check that destroying a screen drops its
 * location listener.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.imagedemo.ImagePagerActivity;
import com.renlerex.app.projectq.activity.AttendanceActivity;
import com.renlerex.app.projectq.activity.AttendanceStreamActivity;
import com.renlerex.app.projectq.activity.AugmentMachineTeamActivity;
import com.renlerex.app.projectq.activity.PointStreamActivity;
import com.renlerex.app.projectq.activity.PointWorkRecordActivity;
import com.renlerex.app.projectq.activity.RecordPointWorkersActivity;
import com.renlerex.app.projectq.activity.ShallRecordActivity;
import com.renlerex.app.projectq.activity.ShallStreamActivity;
import com.renlerex.app.projectq.activity.StandTeamRecordActivity;
import com.renlerex.app.projectq.activity.StandTeamStreamActivity;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.MachineDutyInfo;
import com.renlerex.app.projectq.prop.PointWorkersRecordInfo;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

/** Attendance, point workers, machine duty, the project log and their stream pages. */
public class RecordsTest extends AppTest {

	/**
	 * Returns the server's stored records of one kind in the order they were stored.
	 */
	private static List<JSONObject> records(String kind) {
		return server.records(kind);
	}

	private static JSONObject last(String kind) {
		// Throws IndexOutOfBoundsException when nothing of that kind is stored yet.
		return records(kind).get(records(kind).size() - 1);
	}

	/** Taps the sign button of a row once the list shows that many rows. */
	private static void tapSign(Activity activity, int rows, int row, int signId) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// The exact count is awaited so the click reaches a list that has finished loading.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		// getView with a null view builds a fresh row view, and the click goes to the sign button
		// inside it.
		list.getAdapter().getView(row, null, list).findViewById(signId).performClick();
	}

	@Test
	public void attendanceClocksInAndOut() throws Exception {
		logIn("赵一");
		ProjectOverviewInfo project = createProject("一号工地");
		CashAccountTest.placeDevice(31.2, 121.5);
		AttendanceActivity attendance = start(AttendanceActivity.class, "info", project);
		awaitToast("暂无考勤信息");
		click(attendance, R.id.add_attendance);
		takePhoto(attendance);
		awaitToast("考勤新建成功");
		// The device was placed at latitude 31.2, and the record stores it scaled by 1,000,000 as
		// the string 31200000.
		assertEquals("31200000", last("WorkAttendance").getString("Latitude"));
		// a sign-out whose photo is cancelled leaves the next check-in a check-in
		tapSign(attendance, 1, 0, R.id.photograph_am_b);
		// The photo for a sign-out is cancelled, so the next add must make a second check-in,
		// giving 2 stored records.
		shadowOf(attendance).receiveResult(shadowOf(attendance).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ShadowToast.reset();
		click(attendance, R.id.add_attendance);
		takePhoto(attendance);
		awaitToast("考勤新建成功");
		assertEquals(2, records("WorkAttendance").size());
		// Row 0 is the newest check-in, since the sign-out lands on the last stored record.
		tapSign(attendance, 2, 0, R.id.photograph_am_b);
		takePhoto(attendance);
		awaitToast("签退成功");
		assertTrue(last("WorkAttendance").getBoolean("IsOut"));
		assertTrue(last("WorkAttendance").getString("OutImagePath").startsWith("/Upload/"));
		String page = read(ConstantFlag.WEB_URL + "/Wweb/WorkAttendance?ProjectID=" + project.mProjectID);
		// The out time must appear after the first image tag on the web page, so the page shows
		// the sign-out photo.
		assertTrue(page.indexOf(last("WorkAttendance").getString("OutTime"), page.indexOf("<img")) > 0);

		// leaving while a check-in uploads: it is stored, no toast or reload follows, and location updates stop
		ActivityController<AttendanceActivity> left = Robolectric.buildActivity(AttendanceActivity.class,
				new Intent(context, AttendanceActivity.class).putExtra("info", project)).setup();
		final ListView rows = (ListView) left.get().findViewById(R.id.listview);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		click(left.get(), R.id.add_attendance);
		takePhoto(left.get());
		ShadowToast.reset();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		int listening = shadowOf(manager).getLocationUpdateListeners().size();
		left.pause().stop().destroy();
		// Destroying the screen removes exactly one location listener.
		assertEquals(listening - 1, shadowOf(manager).getLocationUpdateListeners().size());
		await(() -> records("WorkAttendance").size() == 3);
		// The pause gives a late reply time to post a toast before the test checks that none came.
		Thread.sleep(300);
		await(() -> true);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pointWorkerIsRecordedWithUnitAndPhotoThenSignedOut() throws Exception {
		long userID = logIn("赵二");
		ProjectOverviewInfo project = createProject("二号工地");
		// Adds a department unit with id 0; the stored worker must later carry a different unit
		// id, so the id came from the server.
		NetworkManage.getInstance().postData6Params("DepartmentUnitID", "0", "Department", "木工班", "Name", "王工",
				"Phone", "13500000000", "ProjectID", "" + project.mProjectID, "IDCard", "110101199003071234", "DepartmentUnitAdd");
		CashAccountTest.placeDevice(31.2, 121.5);
		Intent open = new Intent(context, PointWorkRecordActivity.class).putExtra("userId", "" + userID).putExtra("info", project);
		ActivityController<PointWorkRecordActivity> records = Robolectric.buildActivity(PointWorkRecordActivity.class, open).setup();
		click(records.get(), R.id.add_worker);
		ShadowDialog.getLatestDialog().findViewById(R.id.helper).performClick();
		// The add screen's intent is only recorded, so the test builds that screen itself from it.
		Intent add = shadowOf(records.get()).getNextStartedActivity();
		ActivityController<RecordPointWorkersActivity> screen = Robolectric.buildActivity(RecordPointWorkersActivity.class, add).setup();
		RecordPointWorkersActivity first = screen.get();
		// Picking item 0 of the type list is stored as PointType 1 with the value 小工.
		shadowOf(awaitAlert(() -> click(first, R.id.edit_1))).clickOnItem(0);
		type(first, R.id.edit_2, "张小工");
		type(first, R.id.edit_3, "180");
		type(first, R.id.explain, "搬运钢筋");
		((AdapterView<?>) first.findViewById(R.id.mygridview)).performItemClick(null, 0, 0);
		// the system makes the form anew while the camera is in front
		snapPhoto(first);
		// The form is recreated while the camera is in front, and the photo result comes back to
		// the new instance through reflection with request code 1.
		RecordPointWorkersActivity form = screen.recreate().get();
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(form, "onActivityResult", ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
		// A price of 18.5 is refused with the price toast, while 180 passes.
		type(form, R.id.edit_3, "18.5");
		click(form, R.id.submit);
		assertEquals("请添加单价", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_3, "180");
		click(form, R.id.submit);
		awaitToast("点工成功");
		JSONObject worker = last("Pointworkers");
		assertEquals("张小工", worker.getString("UserName"));
		assertEquals("小工", worker.getString("PointTypeValue"));
		assertEquals("1", worker.getString("PointType"));
		assertTrue(!worker.getString("DepartmentUnitID").equals("0"));

		// Running the screen through stop and restart makes it show the newly added worker as its
		// one row.
		records.pause().stop().restart().start().resume();
		tapSign(records.get(), 1, 0, R.id.sign);
		final ListView rows = (ListView) records.get().findViewById(R.id.listview);
		// This view is kept from the row while it is unsigned and is handed back as the recycled
		// view once the row is signed.
		View unsignedView = rows.getAdapter().getView(0, null, rows);
		takePhoto(records.get());
		awaitToast("签到成功");
		await(() -> last("Pointworkers").getBoolean("IsOut"));
		// the signed row, bound on the view the unsigned row had, takes no tap
		await(() -> rows.getAdapter().getCount() == 1 && ((PointWorkersRecordInfo) rows.getAdapter().getItem(0)).isOut);
		shadowOf(records.get()).clearNextStartedActivities();
		rows.getAdapter().getView(0, unsignedView, rows).findViewById(R.id.sign).performClick();
		assertEquals(null, shadowOf(records.get()).getNextStartedActivityForResult());
		// After a sign-out the screen's drr list is empty.
		assertTrue(records.get().drr.isEmpty()); // the next sign-out carries only its own photo
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		int listening = shadowOf(manager).getLocationUpdateListeners().size();
		records.pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().size() < listening);
	}

	@Test
	public void machineDutyIsAddedAndTheTappedRowIsSignedOut() throws Exception {
		logIn("赵三");
		ProjectOverviewInfo project = createProject("三号工地");
		for (String machine : new String[] { "挖掘机", "塔吊" }) {
			AugmentMachineTeamActivity add = start(AugmentMachineTeamActivity.class, "projectInfo", project);
			// An empty form is refused with the machine number toast before anything is sent.
			click(add, R.id.submit);
			assertEquals("请输入机械编号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			type(add, R.id.edit_1, machine + "-01");
			type(add, R.id.edit_2, machine);
			click(add, R.id.photo);
			takePhoto(add);
			click(add, R.id.submit);
			awaitToast("台班添加成功");
			// A successful add closes the screen.
			assertTrue(add.isFinishing());
		}
		StandTeamRecordActivity duty = start(StandTeamRecordActivity.class, "info", project);
		click(duty, R.id.add_machine_team);
		assertEquals(AugmentMachineTeamActivity.class.getName(), shadowOf(duty).getNextStartedActivity().getComponent().getClassName());
		// a sign-out whose photo is cancelled, then a sign-out of the other row: only that row is signed out
		tapSign(duty, 2, 0, R.id.but_photo);
		Intent cancelled = shadowOf(duty).getNextStartedActivityForResult().intent;
		shadowOf(duty).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		tapSign(duty, 2, 1, R.id.but_photo);
		takePhoto(duty);
		awaitToast("签到成功");
		assertTrue(duty.drr.isEmpty());
		// Row 1 holds the first machine added, whose record is second to last, so that record is
		// signed out while the last stays open.
		await(() -> records("MachineDuty").get(records("MachineDuty").size() - 2).getBoolean("IsOut"));
		assertEquals(false, last("MachineDuty").getBoolean("IsOut"));
		// the signed row, bound on the view of the unsigned row, takes no tap
		final ListView list = (ListView) duty.findViewById(R.id.listview);
		await(() -> list.getAdapter().getCount() == 2
				&& ((MachineDutyInfo) list.getAdapter().getItem(0)).isOut != ((MachineDutyInfo) list.getAdapter().getItem(1)).isOut);
		// Whichever row is signed is found, and the other row's view is reused for it as the
		// recycled view.
		int signed = ((MachineDutyInfo) list.getAdapter().getItem(0)).isOut ? 0 : 1;
		View recycled = list.getAdapter().getView(1 - signed, null, list);
		shadowOf(duty).clearNextStartedActivities();
		list.getAdapter().getView(signed, recycled, list).findViewById(R.id.but_photo).performClick();
		assertEquals(null, shadowOf(duty).getNextStartedActivityForResult());
	}

	@Test
	public void projectLogIsSavedThenItsStreamOpens() throws Exception {
		logIn("赵四");
		ProjectOverviewInfo project = createProject("四号工地");
		CashAccountTest.placeDevice(22.5, 114.0);
		ShallRecordActivity log = start(ShallRecordActivity.class, "info", project);
		click(log, R.id.confirm);
		// An empty log is refused with the length toast.
		assertEquals("字数在1000字以内", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(log, R.id.edit, "今日完成三层浇筑");
		addPhoto(log, R.id.gridview);
		// The crop of the chosen photo is cancelled, yet the stored log still holds one image.
		shadowOf(log).receiveResult(cropFromAlbum(log, R.id.gridview), Activity.RESULT_CANCELED, null);
		click(log, R.id.confirm);
		awaitToast("日志上传成功");
		assertEquals(ShallStreamActivity.class.getName(), shadowOf(log).getNextStartedActivity().getComponent().getClassName());
		assertEquals("今日完成三层浇筑", last("ProjectLog").getString("LogContent"));
		assertEquals(1, last("ProjectLog").getJSONArray("Images").length());
	}

	@Test
	public void streamPagesListTheRecordsAndOpenTheirPhotos() throws Exception {
		long userID = logIn("赵五");
		ProjectOverviewInfo project = createProject("五号工地");
		AttendanceActivity attendance = start(AttendanceActivity.class, "info", project);
		awaitToast("暂无考勤信息");
		click(attendance, R.id.add_attendance);
		takePhoto(attendance);
		awaitToast("考勤新建成功");
		String id = "" + project.mProjectID;
		String user = "" + userID;
		// The four stream screens take the project and the user under different extra keys.
		Activity[] streams = { start(AttendanceStreamActivity.class, "info", project),
				Robolectric.buildActivity(PointStreamActivity.class, new Intent(context, PointStreamActivity.class)
						.putExtra("projectID", id).putExtra("userID", user)).setup().get(),
				start(StandTeamStreamActivity.class, "overviewInfo", project),
				Robolectric.buildActivity(ShallStreamActivity.class, new Intent(context, ShallStreamActivity.class)
						.putExtra("project", id).putExtra("userId", user)).setup().get() };
		String[] pages = { "WorkAttendance", "Pointworkers", "MachineDuty", "ProjectLog" };
		for (int i = 0; i < streams.length; i++) {
			WebView web = (WebView) streams[i].findViewById(R.id.webview);
			// Each page loads WEB_URL/Wweb/<kind>?ProjectID=<id>&UserID=<user>&IsApp=1, with kinds
			// in the same order as the screens.
			assertEquals(ConstantFlag.WEB_URL + "/Wweb/" + pages[i] + "?ProjectID=" + id + "&UserID=" + user + "&IsApp=1",
					shadowOf(web).getLastLoadedUrl());
		}
		WebView web = (WebView) streams[0].findViewById(R.id.webview);
		String page = read(shadowOf(web).getLastLoadedUrl());
		// The first link on the attendance page is made absolute and given to the web client,
		// which opens the image pager.
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ConstantFlag.WEB_URL + link.group(1));
		Intent pager = shadowOf(streams[0]).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		for (Activity stream : streams) { // a link with "path" in its path but no parameters opens no picture
			WebView view = (WebView) stream.findViewById(R.id.webview);
			// A link whose path contains path but that has no parameters is checked on all four
			// screens and starts nothing.
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ConstantFlag.WEB_URL + "/Upload/path.png");
			assertEquals(null, shadowOf(stream).getNextStartedActivity());
		}
	}
}
