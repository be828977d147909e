/*
 * Robolectric tests that drive MainActivity and its project tabs against the fake server inherited
 * from AppTest. Each test logs a user in and seeds projects through the base class, builds the
 * activity itself, and then waits with await, because lists, dialogs and downloads arrive from
 * background work. The tests cover the project lists and their row taps, the empty hint, a tab
 * first opened offline, the update dialog and its download, and the creation form with its field
 * check and quota.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.AloneProjectActivity;
import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.fragment.ProjectQFragment;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

/** My projects, the update check and creating a project. */
public class ProjectsTest extends AppTest {

	@Test
	public void projectsTabListsCompanyAndPersonalProjects() throws Exception {
		// logIn returns the user's id, which the opened project later carries back as a string
		// extra.
		long userID = logIn("吴九");
		createProject("个人住宅");
		createProject("临街商铺");
		server.assignCompanyProject(7, "公司商场", userID);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		final ListView personal = (ListView) activity.findViewById(R.id.personal_project);
		final ListView company = (ListView) activity.findViewById(R.id.company_project);
		await(() -> personal.getAdapter() != null && company.getAdapter() != null);
		// Row 0 of the personal list is a header, so the company project is read from row 1 of its
		// own list, which has a header too.
		assertEquals("个人项目", ((TextView) personal.getAdapter().getView(0, null, personal).findViewById(R.id.head_list)).getText());
		assertEquals("公司商场", ((TextView) company.getAdapter().getView(1, null, company).findViewById(R.id.project_name)).getText());

		// Two quick taps on 工程圈: both replies come after the second tap's clear.
		openTab(activity, 1, R.id.build_pro_submit);
		// The fragment's private thread is read right after each tap, so both load threads are
		// caught before the second tap replaces the first.
		Field worker = ProjectQFragment.class.getDeclaredField("thread");
		worker.setAccessible(true);
		Field tab = MainActivity.class.getDeclaredField("projectQFragment");
		tab.setAccessible(true);
		Object fragment = tab.get(activity);
		Thread[] loads = new Thread[2];
		for (int i = 0; i < loads.length; i++) {
			((ViewGroup) activity.findViewById(R.id.tab_widget)).getChildAt(0).performClick();
			loads[i] = (Thread) worker.get(fragment);
		}
		// The counts are checked only once both loads have finished, so a reply that lands late
		// after the second tap's clear would show up as extra rows.
		for (Thread load : loads) {
			load.join();
		}
		await(() -> true);
		// 3 is one header plus two personal projects, and 2 is one header plus the company
		// project, so neither reply added rows twice.
		assertEquals(3, personal.getAdapter().getCount());
		assertEquals(2, company.getAdapter().getCount());
		for (String name : new String[] { "个人住宅", "临街商铺" }) {
			Intent open = tapRow(activity, R.id.personal_project, R.id.project_name, name);
			assertEquals(AloneProjectActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(name, ((ProjectOverviewInfo) open.getSerializableExtra("projectInfo")).mProjectName);
			assertEquals(userID + "", open.getStringExtra("mUserID"));
		}
	}

	@Test
	public void userWithoutProjectsSeesTheHint() throws Exception {
		logIn("郑十");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// A user with no projects sees the message view, not the lists.
		final TextView message = (TextView) activity.findViewById(R.id.message);
		await(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("异常", message.getText().toString());
	}

	@Test
	public void projectsTabOpenedOfflineLoadsWhenShownAgainOnline() throws Exception {
		logIn("卫二");
		createProject("离线工地");
		ConnectivityManager net = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// The first load runs with no active network, and the network comes back before the tabs
		// are switched, so only showing tab 0 again can fill the list (2 rows: a header and one
		// project).
		shadowOf(net).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(net).setActiveNetworkInfo(online);
		openTab(activity, 1, R.id.build_pro_submit);
		openTab(activity, 0, R.id.personal_project);
		final ListView personal = (ListView) activity.findViewById(R.id.personal_project);
		await(() -> personal.getAdapter() != null && personal.getAdapter().getCount() == 2);
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		logIn("冯一");
		// Publishes version code 2 under this package's name, which the test expects to be newer
		// than the app.
		server.publishVersion(context.getPackageName(), 2, "2.0", "/AppDownload/1/projectqing.apk");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The action is empty because the dialog is expected to appear by itself once the activity
		// starts.
		AlertDialog notice = awaitAlert(() -> {});
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		final File apk = new File(install.getData().getPath());
		assertEquals("projectqing.apk", apk.getName());
		// The wait ends only when the file holds as many bytes as that text, so a partial download
		// fails the test.
		await(() -> apk.length() == "ProjectQ installation package".length());
	}

	@Test
	public void createProjectOpensItAndReloadsTheList() throws Exception {
		logIn("陈二");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		openTab(activity, 1, R.id.build_pro_submit);
		fillProjectForm(activity, "新建厂房");
		// The month passed to pickDate counts from 0, so (2020, 0, 5) reads back as 2020-01-05.
		assertEquals("2020-01-05", ((TextView) activity.findViewById(R.id.start_date)).getText().toString());
		click(activity, R.id.build_pro_submit);
		Intent open = awaitStarted(activity);
		assertEquals(AloneProjectActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("新建厂房", ((ProjectOverviewInfo) open.getSerializableExtra("projectInfo")).mProjectName);
		final ListView personal = (ListView) activity.findViewById(R.id.personal_project);
		// The list is expected to reload to a header plus the new project.
		await(() -> personal.getAdapter() != null && personal.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.project_scroll).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	/** Fills the 工程圈 creation form with valid values. */
	private static void fillProjectForm(MainActivity activity, String name) {
		type(activity, R.id.pro_department_name, "一分部");
		type(activity, R.id.pro_manager_name, "陈二");
		type(activity, R.id.pro_name, name);
		click(activity, R.id.pro_type);
		// The project type is chosen from the alert list the type field opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(activity, R.id.construction_unit, "建工集团");
		type(activity, R.id.building_area, "3000");
		type(activity, R.id.pro_investment, "1500.5");
		pickDate(activity, R.id.start_date, 2020, 0, 5);
		click(activity, R.id.end_date);
		// The end date dialog is confirmed with its setting button, keeping its default date.
		ShadowDialog.getLatestDialog().findViewById(R.id.setting).performClick();
	}

	@Test
	public void failedFieldCheckSendsNothingAndExhaustedQuotaBlocks() throws Exception {
		logIn("褚三");
		for (int i = 0; i < 3; i++) {
			createProject("项目" + i);
		}
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		openTab(activity, 1, R.id.build_pro_submit);
		// With three personal projects already made, opening the form shows the quota toast and
		// locks the name field and the submit button.
		awaitToast("您的个人项目数已达上限值，不可再新创建项目");
		assertTrue(!activity.findViewById(R.id.pro_name).isFocusable());
		assertTrue(!activity.findViewById(R.id.build_pro_submit).isEnabled());
		type(activity, R.id.pro_department_name, "一分部");
		click(activity, R.id.build_pro_submit);
		assertEquals("项目名称填写不规范", ShadowToast.getTextOfLatestToast());
		// The pause gives any request sent by mistake time to answer before the test checks that
		// no screen was opened.
		Thread.sleep(300);
		await(() -> true);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// the server refuses a project past the quota: the wait closes and says why
		fillProjectForm(activity, "超额项目");
		click(activity, R.id.build_pro_submit);
		awaitToast("您的个人项目数已达上限值，不可再新创建项目");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}
}
