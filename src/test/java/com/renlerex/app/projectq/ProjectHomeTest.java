/*
 * Checks the project home screen's tiles against the viewer's rights, the project information
 * screen with its edit form, and a project that the company assigns through a message. home starts
 * the home screen with a user id and a project, and opened takes the next started activity's class
 * name. Each tile tap is therefore followed by exactly one check. A member's rights are given both
 * to join on the server and to the hand-built ProjectOverviewInfo that the home screen receives.
 * The company test completes the assigned project through its message and then reads the project
 * and the message back through the app's client.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.AloneProjectActivity;
import com.renlerex.app.projectq.activity.CommonCashAccountActivity;
import com.renlerex.app.projectq.activity.ImageArchivesPictureActivity;
import com.renlerex.app.projectq.activity.IncomeActivity;
import com.renlerex.app.projectq.activity.MembersManageActivity;
import com.renlerex.app.projectq.activity.ProjectBuildActivity;
import com.renlerex.app.projectq.activity.ProjectInfoModificationActivity;
import com.renlerex.app.projectq.activity.ProjectInformationActivity;
import com.renlerex.app.projectq.activity.ProjectMessageBoxActivity;
import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

/** The project home, project information and its edit, and a company-assigned project. */
public class ProjectHomeTest extends AppTest {

	/**
	 * The user id goes in as a string under "mUserID", next to the project under "projectInfo".
	 */
	static AloneProjectActivity home(long userID, ProjectOverviewInfo project) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AloneProjectActivity.class);
		intent.putExtra("mUserID", "" + userID).putExtra("projectInfo", project);
		return Robolectric.buildActivity(AloneProjectActivity.class, intent).setup().get();
	}

	/**
	 * Takes the start off Robolectric's list, so each call matches one start, and fails on null if
	 * nothing started.
	 */
	static String opened(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void ownerSeesEveryTileAndEachOpensItsScreen() throws Exception {
		long owner = logIn("金一");
		ProjectOverviewInfo project = createProject("北站广场");
		AloneProjectActivity home = home(owner, project);
		// The owner's project shows all 11 tiles and the members button.
		assertEquals(11, ((GridView) home.findViewById(R.id.grid_content)).getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.more).getVisibility());
		click(home, R.id.more);
		assertEquals(MembersManageActivity.class.getName(), opened(home));
		click(home, R.id.bell);
		assertEquals(ProjectMessageBoxActivity.class.getName(), opened(home));
		assertEquals(ProjectInformationActivity.class.getName(),
				tapRow(home, R.id.grid_content, R.id.text, "项目信息").getComponent().getClassName());
		// Some tiles open a choice dialog instead of a screen; the dialog's button then starts the
		// screen.
		tapRow(home, R.id.grid_content, R.id.text, "影像档案");
		ShadowDialog.getLatestDialog().findViewById(R.id.picture).performClick();
		assertEquals(ImageArchivesPictureActivity.class.getName(), opened(home));
		tapRow(home, R.id.grid_content, R.id.text, "收支");
		ShadowDialog.getLatestDialog().findViewById(R.id.earning).performClick();
		assertEquals(IncomeActivity.class.getName(), opened(home));
		tapRow(home, R.id.grid_content, R.id.text, "收支");
		ShadowDialog.getLatestDialog().findViewById(R.id.petty_cash).performClick();
		// The petty-cash start is read through awaitStarted, which pumps the main looper until the
		// start shows.
		Intent pettyCash = awaitStarted(home);
		assertEquals(CommonCashAccountActivity.class.getName(), pettyCash.getComponent().getClassName());
		// These extras match the ones that CashAccountTest passes by hand for petty cash.
		assertEquals("备用金", pettyCash.getStringExtra("values"));
		assertEquals("3", pettyCash.getStringExtra("firType"));
	}

	@Test
	public void memberSeesOnlyTheTilesOfTheirRights() throws Exception {
		long owner = logIn("金二");
		ProjectOverviewInfo project = createProject("北站二期");
		long member = register("金三");
		join(project, owner, member, 0x40 | 0x01);
		// The member's project object is built by hand with the owner as user, the same rights
		// value and company 0.
		ProjectOverviewInfo asMember = new ProjectOverviewInfo(project.mProjectID, project.mProjectName,
				project.mStartDate, owner, project.mUserName, 0x40 | 0x01, 0);
		AloneProjectActivity home = home(member, asMember);
		// With this rights value only 3 tiles show, and the members button is hidden.
		assertEquals(3, ((GridView) home.findViewById(R.id.grid_content)).getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.more).getVisibility());
	}

	@Test
	public void projectInformationIsShownEditedAndReloaded() throws Exception {
		logIn("金四");
		ProjectOverviewInfo project = createProject("江心大厦");
		// The controller is kept so that the information screen can be cycled and reload after the
		// edit.
		org.robolectric.android.controller.ActivityController<ProjectInformationActivity> screen = Robolectric.buildActivity(
				ProjectInformationActivity.class, new Intent(context, ProjectInformationActivity.class).putExtra("info", project)).setup();
		ProjectInformationActivity info = screen.get();
		await(() -> ((TextView) info.findViewById(R.id.pro_name)).getText().toString().equals("江心大厦"));
		assertEquals("建工集团", ((TextView) info.findViewById(R.id.construction_unit)).getText().toString());
		// createProject sends 2026-01-01 to 2026-12-31, which are 364 days apart.
		assertEquals("364", ((TextView) info.findViewById(R.id.totle_time)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.more).getVisibility());
		click(info, R.id.more);
		Intent edit = shadowOf(info).getNextStartedActivity();
		ProjectInfoModificationActivity modify = Robolectric.buildActivity(ProjectInfoModificationActivity.class, edit).setup().get();
		for (int unread : new int[] { R.id.pro_department_name, R.id.pro_manager_name, R.id.pro_manager_phone, R.id.pro_name }) {
			assertTrue(!modify.findViewById(unread).isEnabled()); // shown, never sent
		}
		// Each field is checked in turn: an empty unit is refused first, then an investment that
		// is not a number.
		type(modify, R.id.construction_unit, "");
		click(modify, R.id.pro_submit);
		assertEquals("施工单位填写不规范", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.construction_unit, "城建公司");
		type(modify, R.id.pro_investment, "12x");
		click(modify, R.id.pro_submit);
		assertEquals("工程投资输入有误", ShadowToast.getTextOfLatestToast());
		// The sleep and looper pass give a refused form time to misbehave; it must still be open.
		Thread.sleep(300);
		await(() -> true);
		assertTrue(!modify.isFinishing());
		type(modify, R.id.pro_investment, "900");
		// DatePicker months start at 0, so month 0 gives 2020-01-05.
		pickDate(modify, R.id.start_date, 2020, 0, 5);
		assertEquals("2020-01-05", ((TextView) modify.findViewById(R.id.start_date)).getText().toString());
		type(modify, R.id.building_area, "800.5");
		click(modify, R.id.pro_submit);
		awaitToast("项目信息修改成功");
		assertTrue(modify.isFinishing());
		// Cycling the screen makes it fetch the project again, so the wait sees the saved unit.
		screen.pause().stop().restart().start().resume();
		await(() -> ((TextView) info.findViewById(R.id.construction_unit)).getText().toString().equals("城建公司"));
		assertEquals("800.00", ((TextView) info.findViewById(R.id.building_area)).getText().toString());
	}

	@Test
	public void companyAssignedProjectIsCompletedFromItsMessage() throws Exception {
		long manager = logIn("金五");
		// The stub server creates a project assigned by the company to the manager, along with its
		// message, and returns the project's id.
		int projectID = server.assignCompanyProject(3, "公司医院", manager);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Tab 2 shows the messages, and the tabs only respond once the message count has loaded.
		openTab(main, 2, R.id.msg_list);
		ListView list = (ListView) main.findViewById(R.id.msg_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		ProjectBuildActivity build = Robolectric.buildActivity(ProjectBuildActivity.class, open).setup().get();
		type(build, R.id.pro_name, "公司医院");
		click(build, R.id.pro_type);
		// Picking item 1 in the type dialog is stored as ProjectType 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(build, R.id.construction_unit, "医院建设部");
		click(build, R.id.submit);
		// With area, investment and dates still empty, submitting opens nothing.
		assertEquals(null, shadowOf(build).getNextStartedActivity());
		type(build, R.id.building_area, "8000");
		type(build, R.id.pro_investment, "6000");
		pickDate(build, R.id.start_date, 2020, 0, 5);
		// Month 11 is December, so the end date is 2021-12-20.
		pickDate(build, R.id.end_date, 2021, 11, 20);
		assertEquals("2020-01-05", ((TextView) build.findViewById(R.id.start_date)).getText().toString());
		click(build, R.id.submit);
		awaitToast("提交成功");
		// The saved project is read back from the server through the app's client.
		JSONObject info = new JSONObject(NetworkManage.getInstance().postData1Param("ProjectID", "" + projectID, "ProjectInfo"))
				.getJSONObject("Result");
		assertEquals("医院建设部", info.getString("Construction"));
		assertEquals(2, info.getInt("ProjectType"));
		// ProjectID 0 lists the user's messages outside any project; after completion the
		// assignment message is marked as replied.
		JSONObject row = new JSONObject(NetworkManage.getInstance().postData4Params("PageIndex", "1", "PageSize", "10",
				"UserID", "" + manager, "ProjectID", "0", "MessageBox")).getJSONObject("Result").getJSONArray("Rows").getJSONObject(0);
		assertTrue(row.getBoolean("ReplyType"));
	}
}
