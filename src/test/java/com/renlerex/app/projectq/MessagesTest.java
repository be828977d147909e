/*
 * Checks the message box on the main screen and per project, replies to invitations, publishing
 * and reading announcements with a picture, and issuing, replying to and reading tasks. Each test
 * registers an owner and other users through the app's network client and posts invitations or
 * joins users to the project directly. It then uses switchTo to store whichever user should be
 * logged in before building a screen. Server state is read back through the same client, either
 * with isMember or from the newest row of a user's message box. pull fakes a finger drag on the
 * message list to trigger its refresh.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.AlreadySendAnnouncementActivity;
import com.renlerex.app.projectq.activity.AlreadySendTaskActivity;
import com.renlerex.app.projectq.activity.AnnouncementActivity;
import com.renlerex.app.projectq.activity.AnnouncementIssueActivity;
import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.activity.PictureShowActivity;
import com.renlerex.app.projectq.activity.ProjectMemberActivity;
import com.renlerex.app.projectq.activity.ProjectMessageBoxActivity;
import com.renlerex.app.projectq.activity.TaskActivity;
import com.renlerex.app.projectq.activity.TaskIssueActivity;
import com.renlerex.app.projectq.activity.TaskReplyDetailsActivity;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

/** The message box, invitations, announcements, tasks, replies and full-size pictures. */
public class MessagesTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Matches the raw JSON text rather than parsing it; the trailing comma stops one id from
	 * matching a longer id that starts with it.
	 */
	private static boolean isMember(ProjectOverviewInfo project, long userID) throws Exception {
		String list = NetworkManage.getInstance().postMemberManageData("" + userID, "" + project.mProjectID, "ProjectUserList");
		return list.contains("\"UserID\":" + userID + ",");
	}

	@Test
	public void messageBoxInvitationJoinMakesAMemberAndPullRefreshes() throws Exception {
		long owner = logIn("许一");
		ProjectOverviewInfo project = createProject("滨江花园");
		long invitee = register("何二");
		// The invitation is sent straight through the client with post 02 and rights 0x3, so the
		// test starts from an unanswered invite.
		NetworkManage.getInstance().postUserInviteData(0, invitee, "02", project.mProjectID, 0x3, owner, "ProjectInvite");
		// The main screen is built after this, so it loads as the invitee.
		switchTo(invitee);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		openTab(main, 2, R.id.msg_list);
		ListView list = (ListView) main.findViewById(R.id.msg_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("项目邀请", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText());

		// The returned intent is ignored: tapping an invitation opens a dialog instead, which
		// awaitAlert waits for, using a tap that does nothing.
		tapRow(main, R.id.msg_list, 0);
		AlertDialog dialog = awaitAlert(() -> {});
		assertTrue(shadowOf(dialog).getMessage().toString().contains("滨江花园"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("回复成功");
		// Confirming the invitation made the invitee a member on the server.
		assertTrue(isMember(project, invitee));

		// a pull on the list's header reloads it, showing the invitation as answered
		pull(main);
		await(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.unread)).getText().equals("已读"));
	}

	/** Pulls the message list down by its header, as a finger does, and lets the refresh start. */
	private static void pull(Activity activity) {
		View pull = activity.findViewById(R.id.pullToRefreshView);
		long t = SystemClock.uptimeMillis();
		// All four events share down time t, so they form one gesture; y grows from 10 to 400,
		// which is a downward drag.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 10, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 10, 400, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the screen's refresh delay
	}

	@Test
	public void pullOnAnEmptyMessageBoxShowsAMessageThatArrivedSince() throws Exception {
		long owner = logIn("许六");
		ProjectOverviewInfo project = createProject("空箱工地");
		long invitee = register("何七");
		switchTo(invitee);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		openTab(main, 2, R.id.msg_list);
		// Waiting for the empty-box toast ensures the first load is over before the invitation is
		// posted, so only the pull can bring the invitation in.
		awaitToast("暂无消息");
		NetworkManage.getInstance().postUserInviteData(0, invitee, "02", project.mProjectID, 0x3, owner, "ProjectInvite");
		ListView list = (ListView) main.findViewById(R.id.msg_list);
		pull(main);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void refusingAnInvitationInTheProjectBoxEndsLikeJoining() throws Exception {
		long owner = logIn("吕三");
		ProjectOverviewInfo project = createProject("南湖大桥");
		long invitee = register("施四");
		NetworkManage.getInstance().postUserInviteData(0, invitee, "02", project.mProjectID, 0x3, owner, "ProjectInvite");
		switchTo(invitee);
		ProjectMessageBoxActivity box = start(ProjectMessageBoxActivity.class, "info", project);
		// The dialog is read without waiting, so the tap itself must show it.
		tapRow(box, R.id.msg_list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button refuses the invitation; the reply still succeeds, but the invitee
		// stays outside the project.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitToast("回复成功");
		assertFalse(isMember(project, invitee));
		// A fresh user with no messages opens the same project's box and must get the empty-box
		// toast.
		switchTo(register("陶五"));
		start(ProjectMessageBoxActivity.class, "info", project);
		awaitToast("暂无消息");
	}

	@Test
	public void announcementIsPublishedListedShownAndItsPictureOpens() throws Exception {
		long owner = logIn("张五");
		ProjectOverviewInfo project = createProject("东城学校");
		long member = register("孔六");
		join(project, owner, member, 0x40);
		switchTo(owner);
		AnnouncementIssueActivity issue = start(AnnouncementIssueActivity.class, "info", project);
		click(issue, R.id.submit);
		// Read at once: an empty subject is refused before anything is sent, and the body is
		// checked next.
		assertEquals("请添加公告主题", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(issue, R.id.edit_1, "停水通知");
		click(issue, R.id.submit);
		assertEquals("请添加正文", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(issue, R.id.edit_2, "明天上午停水");
		// addPhoto taps the grid's last cell, chooses the camera and writes a 60 by 60 blue PNG
		// where the screen asked for it.
		addPhoto(issue, R.id.mygridview);
		// Two cells: the new picture, and the add cell after it.
		assertEquals(2, ((AdapterView<?>) issue.findViewById(R.id.mygridview)).getAdapter().getCount());
		click(issue, R.id.submit);
		awaitToast("公告发布成功");
		assertEquals(AlreadySendAnnouncementActivity.class.getName(), shadowOf(issue).getNextStartedActivity().getComponent().getClassName());

		AlreadySendAnnouncementActivity sent = start(AlreadySendAnnouncementActivity.class, "info", project);
		Intent open = tapRow(sent, R.id.listview, 0);
		AnnouncementActivity shown = Robolectric.buildActivity(AnnouncementActivity.class, open).setup().get();
		// The announcement's fields fill in after the screen is set up, so the title is awaited
		// rather than read at once.
		await(() -> text(shown, R.id.msg_title).equals("停水通知"));
		assertEquals("明天上午停水", text(shown, R.id.msg_content));
		// The one member who joined above is listed as the recipient.
		assertEquals("孔六", text(shown, R.id.receive_people));
		final AdapterView<?> grid = (AdapterView<?>) shown.findViewById(R.id.msg_grid);
		// The shown announcement's grid holds just the one picture, with no add cell.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		View cell = grid.getAdapter().getView(0, null, grid);
		// Each pass taps the picture again and peeks without consuming, until the started intent
		// carries the bitmap extra. The picture may not be ready on the first tap.
		await(() -> {
			cell.findViewById(R.id.imageview).performClick();
			Intent picture = shadowOf(shown).peekNextStartedActivity();
			return picture != null && picture.getParcelableExtra("bitmap") != null;
		});
		assertEquals(PictureShowActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());

		JSONObject box = new JSONObject(NetworkManage.getInstance().postData4Params("PageIndex", "1", "PageSize", "10",
				"UserID", "" + member, "ProjectID", "0", "MessageBox"));
		// The member's newest message must be of type 4 after the announcement.
		assertEquals(4, box.getJSONObject("Result").getJSONArray("Rows").getJSONObject(0).getInt("MessageType"));
	}

	@Test
	public void taskIsIssuedToPickedMembersRepliedAndTheReplyShown() throws Exception {
		long owner = logIn("曹七");
		ProjectOverviewInfo project = createProject("西山隧道");
		long member = register("严八");
		join(project, owner, member, 0x20);
		switchTo(owner);
		TaskIssueActivity issue = start(TaskIssueActivity.class, "info", project);
		// Builds the picker from the intent that the issue screen started for a result, and waits
		// for its rows.
		ProjectMemberActivity members = openMemberPicker(issue, R.id.edit_1);
		click(members, R.id.more);
		// Confirming with nobody picked is refused at once.
		assertEquals("请选择项目成员", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) members.findViewById(R.id.listview);
		// The picker's rows are pinned here: 2 rows, with row 0 titled C.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("C", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());
		// pickMember taps the row, confirms, and hands the picker's result code and intent back to
		// the issue screen, which fills edit_1 with the name.
		pickMember(issue, members, "严八");
		assertEquals("严八", text(issue, R.id.edit_1));
		type(issue, R.id.edit_2, "检查脚手架");
		type(issue, R.id.edit_3, "周五前完成");
		click(issue, R.id.submit);
		awaitToast("任务发送成功");

		switchTo(member);
		JSONObject row0 = new JSONObject(NetworkManage.getInstance().postData4Params("PageIndex", "1", "PageSize", "10",
				"UserID", "" + member, "ProjectID", "0", "MessageBox")).getJSONObject("Result").getJSONArray("Rows").getJSONObject(0);
		// The member's newest message must be of type 3.
		assertEquals(3, row0.getInt("MessageType"));
		ProjectMessageBoxActivity box = start(ProjectMessageBoxActivity.class, "info", project);
		Intent open = tapRow(box, R.id.msg_list, 0);
		// Tapping a task row opens the task screen, which is built from that intent.
		assertEquals(TaskActivity.class.getName(), open.getComponent().getClassName());
		TaskActivity task = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
		await(() -> text(task, R.id.msg_title).equals("检查脚手架"));
		type(task, R.id.call_msg, "已检查完毕");
		click(task, R.id.submit);
		awaitToast("回复成功");
		// After a successful reply, the task screen finishes and its latest dialog is no longer
		// showing.
		assertTrue(task.isFinishing());
		assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

		switchTo(owner);
		AlreadySendTaskActivity sent = start(AlreadySendTaskActivity.class, "info", project);
		Intent details = tapRow(sent, R.id.listview, 0);
		TaskReplyDetailsActivity shown = Robolectric.buildActivity(TaskReplyDetailsActivity.class, details).setup().get();
		final ListView replies = (ListView) shown.findViewById(R.id.mylistview);
		// The reply list is awaited until the one reply arrives.
		await(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		assertEquals("已检查完毕", ((TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.comment)).getText());
	}
}
