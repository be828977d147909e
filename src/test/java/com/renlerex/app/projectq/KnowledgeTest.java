/*
 * Covers the knowledge library, sharing an entry with another project member, and the picture and
 * video archive screens, all against the stub server through AppTest's helpers. addAndOpenEntry is
 * the common path: it adds an entry through the library's add screen, cycles the library so that
 * it reloads, and opens the first row in the details screen. The share test passes that entry to a
 * second member and follows it from that member's message box. The archive test uploads a picture
 * and follows the archive page's links the way the screen's WebView would.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.AccretionKnowledgeActivity;
import com.renlerex.app.projectq.activity.ImageArchivesActivity;
import com.renlerex.app.projectq.activity.ImageArchivesPictureActivity;
import com.renlerex.app.projectq.activity.ImageArchivesVideoActivity;
import com.renlerex.app.projectq.activity.KnowledgeDetailsActivity;
import com.renlerex.app.projectq.activity.KnowledgeLibraryActivity;
import com.renlerex.app.projectq.activity.ProjectMessageBoxActivity;
import com.renlerex.app.projectq.activity.ShareDetailsActivity;
import com.renlerex.app.projectq.activity.ShareReasonActivity;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

/** The knowledge library, sharing knowledge and image archives. */
public class KnowledgeTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Adds an entry through the library's add screen and opens it from the reloaded list. */
	private KnowledgeDetailsActivity addAndOpenEntry(ProjectOverviewInfo project) throws Exception {
		// The controller is kept so that the library can be cycled later and show the new entry.
		ActivityController<KnowledgeLibraryActivity> library = Robolectric.buildActivity(KnowledgeLibraryActivity.class,
				new Intent(context, KnowledgeLibraryActivity.class).putExtra("info", project)).setup();
		click(library.get(), R.id.add_knowledge_libs_layout);
		AccretionKnowledgeActivity add = Robolectric.buildActivity(AccretionKnowledgeActivity.class,
				shadowOf(library.get()).getNextStartedActivity()).setup().get();
		// An empty title is refused before anything is sent.
		click(add, R.id.submit);
		assertEquals("请添加知识标题", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_1, "混凝土养护要点");
		type(add, R.id.edit_2, "施工手册");
		type(add, R.id.edit_4, "http://example.com/curing");
		type(add, R.id.edit_3, "浇筑后七天内保持湿润");
		// The add screen's picture grid has its own id, mygridview, which is passed to the photo
		// helper.
		addPhoto(add, R.id.mygridview);
		click(add, R.id.submit);
		// The toast appears only after the server answers, and the add screen then finishes.
		awaitToast("新知识已上传至服务器");
		assertTrue(add.isFinishing());

		// Cycling the library stands in for returning to it. In a freshly created project the new
		// entry is the only row, so it is row 0.
		library.pause().stop().restart().start().resume();
		Intent open = tapRow(library.get(), R.id.listview, 0);
		KnowledgeDetailsActivity details = Robolectric.buildActivity(KnowledgeDetailsActivity.class, open).setup().get();
		// Details load in the background; edit_5 shows the title once they arrive.
		await(() -> text(details, R.id.edit_5).equals("混凝土养护要点"));
		return details;
	}

	@Test
	public void knowledgeEntryIsAddedListedAndOpenedWithItsPicturesAndLink() throws Exception {
		logIn("周一");
		ProjectOverviewInfo project = createProject("知识园");
		KnowledgeDetailsActivity details = addAndOpenEntry(project);
		assertEquals("施工手册", text(details, R.id.edit_3));
		assertEquals("浇筑后七天内保持湿润", text(details, R.id.content));
		assertEquals(View.VISIBLE, details.findViewById(R.id.mygridview).getVisibility());
		// One picture was added, so the details grid shows exactly one cell and is visible.
		assertEquals(1, ((AdapterView<?>) details.findViewById(R.id.mygridview)).getAdapter().getCount());
		// Tapping the link field opens the stored address with ACTION_VIEW.
		click(details, R.id.edit_4);
		Intent link = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/curing", link.getDataString());
	}

	@Test
	public void sharedEntryReachesThePickedMemberAndOpensFromTheMessage() throws Exception {
		long owner = logIn("周二");
		ProjectOverviewInfo project = createProject("知识园二期");
		long member = register("周三");
		// Runs the invite, the message-box lookup and the confirm on the server, so 周三 becomes a
		// member with the rights value 0x80.
		join(project, owner, member, 0x80);
		// Stores the owner as the logged-in user again before the entry is added and shared.
		switchTo(owner);
		KnowledgeDetailsActivity details = addAndOpenEntry(project);
		click(details, R.id.more);
		ShareReasonActivity share = Robolectric.buildActivity(ShareReasonActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		type(share, R.id.reason, "请大家学习");
		click(share, R.id.submit);
		// Sharing with nobody is refused before the picker is used.
		assertEquals("请添加分享对象", ShadowToast.getTextOfLatestToast());
		// Opens the member picker from the recipient field, picks 周三, and returns the picker's
		// result to the share screen.
		pickMember(share, openMemberPicker(share, R.id.edit_1), "周三");
		click(share, R.id.submit);
		awaitToast("分享成功");

		// From here the app acts as the member, so the message box lists what was sent to them.
		switchTo(member);
		ProjectMessageBoxActivity box = start(ProjectMessageBoxActivity.class, "info", project);
		Intent open = tapRow(box, R.id.msg_list, 0);
		assertEquals(ShareDetailsActivity.class.getName(), open.getComponent().getClassName());
		ShareDetailsActivity shared = Robolectric.buildActivity(ShareDetailsActivity.class, open).setup().get();
		// The shared message shows the reason typed by the owner.
		await(() -> text(shared, R.id.msg_content).equals("请大家学习"));
		// The message leads back to the same entry, which loads in the background like the first
		// time.
		click(shared, R.id.enter_details);
		Intent entry = shadowOf(shared).getNextStartedActivity();
		KnowledgeDetailsActivity again = Robolectric.buildActivity(KnowledgeDetailsActivity.class, entry).setup().get();
		await(() -> text(again, R.id.edit_5).equals("混凝土养护要点"));
	}

	@Test
	public void imageArchiveIsUploadedListedAndOpened() throws Exception {
		logIn("周四");
		ProjectOverviewInfo project = createProject("影像园");
		ImageArchivesPictureActivity upload = start(ImageArchivesPictureActivity.class, "info", project);
		type(upload, R.id.designation_edit, "基坑验收");
		type(upload, R.id.explain, "东侧基坑");
		// A title and explanation alone are not enough; at least one picture is required.
		click(upload, R.id.submit);
		assertEquals("请添加影像", ShadowToast.getTextOfLatestToast());
		addPhoto(upload, R.id.mygridview);
		click(upload, R.id.submit);
		awaitToast("新影像提交成功");
		// A successful upload starts the archive list.
		Intent list = shadowOf(upload).getNextStartedActivity();
		assertEquals(ImageArchivesActivity.class.getName(), list.getComponent().getClassName());

		ImageArchivesActivity archives = Robolectric.buildActivity(ImageArchivesActivity.class, list).setup().get();
		WebView web = (WebView) archives.findViewById(R.id.webview);
		String page = read(shadowOf(web).getLastLoadedUrl());
		// Matches only links that carry ImageArchivesID, which point to a single archive.
		Matcher link = Pattern.compile("href=\"([^\"]*ImageArchivesID[^\"]*)\"").matcher(page);
		assertTrue(link.find());
		// Following the link as a tap would makes the screen load the archive's page; the test
		// then reads that page from the server.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ConstantFlag.WEB_URL + link.group(1));
		String shown = read(shadowOf(web).getLastLoadedUrl());
		assertTrue(shown.contains("基坑验收") && shown.contains("东侧基坑") && shown.contains("<img src=\"/Upload/"));
		// The more button appears only once the archive's page is loaded.
		await(() -> archives.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		assertEquals("查看图片", text(archives, R.id.more));
		click(archives, R.id.more);
		Intent view = shadowOf(archives).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith(ConstantFlag.WEB_URL + "/Upload/"));
		// Reading one byte shows that the server serves the uploaded file at that address.
		assertTrue(new URL(view.getDataString()).openStream().read() >= 0);
		JSONObject stored = server.records("ImageArchives").get(server.records("ImageArchives").size() - 1);
		assertEquals("基坑验收", stored.getString("Title"));

		// the video screen's grid holds its add cell, which opens the video choices
		ImageArchivesVideoActivity video = start(ImageArchivesVideoActivity.class, "info", project);
		AdapterView<?> grid = (AdapterView<?>) video.findViewById(R.id.mygridview);
		// In an empty grid the add cell is cell 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.video_recouse).isShown());
	}
}
