/*
 * Exercises the project member list and editor, the invite search and form, and the
 * contractor-unit list, add and modify screens. Each test sets up users and a project through the
 * app's own network client and drives the screens. It then checks the server side through the same
 * client; member reads one member's row back from the project user list. A screen opened by
 * another is built from the intent the first one started. List screens are cycled through stop and
 * resume so that they show the changes.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.ApplyContractorUnitActivity;
import com.renlerex.app.projectq.activity.EditMemberInfoActivity;
import com.renlerex.app.projectq.activity.FillInActivity;
import com.renlerex.app.projectq.activity.IncreaseApplyContractorUnitActivity;
import com.renlerex.app.projectq.activity.MemberInviteActivity;
import com.renlerex.app.projectq.activity.MembersManageActivity;
import com.renlerex.app.projectq.activity.ModifyApplyContractorUnitActivity;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

/** Members, inviting a member and contractor units. */
public class MembersTest extends AppTest {

	/**
	 * Returns the row whose UserID matches from the project's user list as the viewer sees it, or
	 * null if that user is not listed.
	 */
	private static JSONObject member(ProjectOverviewInfo project, long viewer, long userID) throws Exception {
		JSONArray rows = new JSONObject(NetworkManage.getInstance().postMemberManageData("" + viewer,
				"" + project.mProjectID, "ProjectUserList")).getJSONArray("Result");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getLong("UserID") == userID) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static void pickRole(Activity activity, int which) throws Exception {
		// awaitAlert keeps tapping the role field until a non-progress alert with its items loaded
		// shows; which is the 0-based item to click.
		shadowOf(awaitAlert(() -> click(activity, R.id.edit_role))).clickOnItem(which);
	}

	@Test
	public void editingAMemberChangesPostAndKeepsTheOtherRights() throws Exception {
		long owner = logIn("钱一");
		ProjectOverviewInfo project = createProject("临港仓库");
		long member = register("钱二");
		// Rights are bit flags: 0x40 | 0x01 is 0x41.
		join(project, owner, member, 0x40 | 0x01);
		ActivityController<MembersManageActivity> manage = Robolectric.buildActivity(MembersManageActivity.class,
				new Intent(context, MembersManageActivity.class).putExtra("projectInfo", project)).setup();
		Intent edit = tapRow(manage.get(), R.id.list_member_show, R.id.member_name, "钱二");
		EditMemberInfoActivity editor = Robolectric.buildActivity(EditMemberInfoActivity.class, edit).setup().get();
		pickRole(editor, 2);
		assertEquals("安全员", ((TextView) editor.findViewById(R.id.edit_role)).getText().toString());
		// The switch adds the 0x02 bit, so the rights checked below are 0x41 | 0x02 = 0x43, with
		// the first two bits still set.
		click(editor, R.id.cash_account_switch);
		click(editor, R.id.send_invite);
		awaitToast("修改成功");
		JSONObject changed = member(project, owner, member);
		// Role item 2, whose name is checked above, is stored as post number 03.
		assertEquals("03", changed.getString("PostNo"));
		assertEquals(0x40 | 0x01 | 0x02, changed.getInt("PopedomValue"));
		// back on the list, the member shows the new role, and a second edit starts from it
		manage.pause().stop().restart().start().resume();
		// The row is found by its role text, so this matches only once the list shows the new
		// role.
		Intent again = tapRow(manage.get(), R.id.list_member_show, R.id.member_station, "安全员");
		TextView role = (TextView) Robolectric.buildActivity(EditMemberInfoActivity.class, again).setup().get().findViewById(R.id.edit_role);
		assertEquals("安全员", role.getText().toString());
	}

	@Test
	public void invitingASearchedUserSendsTheInvitationAndAMemberIsRefused() throws Exception {
		long owner = logIn("孙三");
		ProjectOverviewInfo project = createProject("高新园区");
		long invitee = register("孙被邀");
		long member = register("孙成员");
		join(project, owner, member, 0x01);
		Intent search = new Intent(context, MemberInviteActivity.class).putExtra("userID", "" + owner)
				.putExtra("projectID", "" + project.mProjectID);
		MemberInviteActivity invite = Robolectric.buildActivity(MemberInviteActivity.class, search).setup().get();
		((SearchView) invite.findViewById(R.id.search_frame)).setQuery("孙被邀", true);
		// The search runs on submit; tapRow waits until the found user's row shows.
		Intent fill = tapRow(invite, R.id.list_member, R.id.member_name, "孙被邀");
		FillInActivity form = Robolectric.buildActivity(FillInActivity.class, fill).setup().get();
		click(form, R.id.send_invite);
		// Read at once: with no role picked, the form refuses before sending anything.
		assertEquals("请设置角色", ShadowToast.getTextOfLatestToast());
		pickRole(form, 1);
		click(form, R.id.attendance_switch);
		click(form, R.id.send_invite);
		awaitToast("提交成功");
		JSONObject box = new JSONObject(NetworkManage.getInstance().postData4Params("PageIndex", "1", "PageSize", "10",
				"UserID", "" + invitee, "ProjectID", "0", "MessageBox"));
		// Checks on the server that the invitation reached the invitee's box as its newest row.
		assertEquals(2, box.getJSONObject("Result").getJSONArray("Rows").getJSONObject(0).getInt("MessageType"));

		((SearchView) invite.findViewById(R.id.search_frame)).setQuery("孙成员", true);
		// The same search screen is reused; this user joined above, so the invitation must be
		// refused.
		FillInActivity again = Robolectric.buildActivity(FillInActivity.class, tapRow(invite, R.id.list_member, R.id.member_name, "孙成员")).setup().get();
		pickRole(again, 1);
		click(again, R.id.send_invite);
		awaitToast("已是项目成员");
	}

	@Test
	public void contractorUnitsAreAddedCheckedAndModified() throws Exception {
		logIn("李四");
		ProjectOverviewInfo project = createProject("环城高速");
		ActivityController<ApplyContractorUnitActivity> units = Robolectric.buildActivity(ApplyContractorUnitActivity.class,
				new Intent(context, ApplyContractorUnitActivity.class).putExtra("info", project)).setup();
		click(units.get(), R.id.apply_contractor_unit_layout);
		// The add form is built from the intent that the list screen started.
		Intent add = shadowOf(units.get()).getNextStartedActivity();
		IncreaseApplyContractorUnitActivity form = Robolectric.buildActivity(IncreaseApplyContractorUnitActivity.class, add).setup().get();
		type(form, R.id.edit_1, "钢筋班组");
		type(form, R.id.edit_2, "李师傅");
		// Eleven digits starting 12 are refused here, as in registration; the 175 number below
		// passes.
		type(form, R.id.edit_3, "12345678901");
		type(form, R.id.edit_4, "11010119900307123X");
		click(form, R.id.submit);
		assertEquals("请正确添加责任人手机号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_3, "17512345678");
		// Sixteen characters fail the ID check; the 18-character number below, ending in
		// lower-case x, passes.
		type(form, R.id.edit_4, "1101011990030712");
		click(form, R.id.submit);
		assertEquals("请输入有效身份证号码", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edit_4, "11010119900307123x");
		click(form, R.id.submit);
		awaitToast("申包成功");

		// Cycling the list screen lets it show the new unit, so its row can be tapped.
		units.pause().stop().restart().start().resume();
		Intent modify = tapRow(units.get(), R.id.listview, R.id.title, "钢筋班组");
		ModifyApplyContractorUnitActivity change = Robolectric.buildActivity(ModifyApplyContractorUnitActivity.class, modify).setup().get();
		assertEquals("李师傅", ((TextView) change.findViewById(R.id.edit_2)).getText().toString());
		type(change, R.id.edit_2, "王师傅");
		click(change, R.id.submit);
		awaitToast("申包单位修改成功");
		// The first listed unit's Name must now hold the person typed into edit_2.
		JSONObject unit = new JSONObject(NetworkManage.getInstance().postData1Param("ProjectID", "" + project.mProjectID,
				"DepartmentUnitList")).getJSONArray("Result").getJSONObject(0);
		assertEquals("王师傅", unit.getString("Name"));
		units.pause().stop().restart();
		ListView list = (ListView) units.get().findViewById(R.id.listview);
		list.layout(0, 0, 480, 800); // a layout pass that does not measure the list again
		units.start().resume();
		// Exactly one row is expected: reloading after the change must replace the list, not add
		// to it.
		await(() -> list.getAdapter().getCount() == 1);
	}
}
