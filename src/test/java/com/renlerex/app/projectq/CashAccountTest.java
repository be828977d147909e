/*
 * Drives the income, expenditure and petty-cash screens against the shared stub server, using
 * AppTest's log-in, project and photo helpers. Each test logs in a fresh user, creates a project
 * through the app's client, and starts a list or form screen with the user id and project as
 * extras. The form's posts are checked on the server's recorded "Account" requests. The bill
 * stream is checked by reading the page its WebView loads and following the first link on it.
 * placeDevice has to run before the form starts when a test checks the stored position, and
 * incomeEntry posts the entry that the stream test then finds on the page.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.imagedemo.ImagePagerActivity;
import com.renlerex.app.projectq.activity.CashAccountStreamActivity;
import com.renlerex.app.projectq.activity.CommonCashAccountActivity;
import com.renlerex.app.projectq.activity.ExpenditureActivity;
import com.renlerex.app.projectq.activity.IncomeActivity;
import com.renlerex.app.projectq.camera.FileUtils;
import com.renlerex.app.projectq.camera.PhotoAlbumActivity;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

/** Income and expenditure, petty cash, the bill stream and photos. */
public class CashAccountTest extends AppTest {

	/** The device's position, as Android's LocationManager knows it. */
	static void placeDevice(double latitude, double longitude) {
		// Turns the network provider on and gives it a last known fix with the current time, so a
		// screen that reads the network location gets these coordinates.
		LocationManager manager = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	@Test
	public void incomeIsRecordedWithPhotoAndPositionThenTheStreamOpens() throws Exception {
		long userID = logIn("马一");
		ProjectOverviewInfo project = createProject("南站");
		// The form stores the longitude scaled by a million, so 120.16 arrives at the server as
		// "120160000".
		placeDevice(30.25, 120.16);
		Intent list = new Intent(context, IncomeActivity.class).putExtra("userId", "" + userID).putExtra("projectInfo", project);
		IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class, list).setup().get();
		// Waits until the income list has a row labelled 工程款 and taps it; income rows carry
		// firType 2.
		Intent open = tapRow(income, R.id.listview, R.id.text, "工程款");
		assertEquals("2", open.getStringExtra("firType"));
		CommonCashAccountActivity form = Robolectric.buildActivity(CommonCashAccountActivity.class, open).setup().get();
		// The checks run in a fixed order: an empty amount is refused first, and the missing photo
		// only after an amount is typed.
		click(form, R.id.submit);
		assertEquals("请填入金额", ShadowToast.getTextOfLatestToast());
		type(form, R.id.amount_of_money, "5000");
		type(form, R.id.explain, "首期工程款");
		click(form, R.id.submit);
		assertEquals("请获取图片", ShadowToast.getTextOfLatestToast());
		// Goes through the add cell and the camera choice, and writes a real PNG where the form
		// asked the camera to save it.
		addPhoto(form, R.id.gridview);
		// a cancelled crop leaves nothing behind for the submit
		shadowOf(form).receiveResult(cropFromAlbum(form, R.id.gridview), Activity.RESULT_CANCELED, null);
		// Eleven digits are refused with a different toast than the empty field, and no stream
		// opens.
		type(form, R.id.amount_of_money, "12345678901");
		click(form, R.id.submit);
		assertEquals("请填入正确金额", ShadowToast.getTextOfLatestToast());
		type(form, R.id.amount_of_money, "5000");
		click(form, R.id.submit);
		// awaitStarted pumps the main looper until the upload's answer starts the stream; the
		// amount field is cleared by then.
		Intent stream = awaitStarted(form);
		assertEquals(CashAccountStreamActivity.class.getName(), stream.getComponent().getClassName());
		assertEquals("", ((TextView) form.findViewById(R.id.amount_of_money)).getText().toString());
		// The newest recorded request is the last in the list.
		JSONObject stored = server.records("Account").get(server.records("Account").size() - 1);
		assertEquals("5000", stored.getString("TotalCount"));
		assertEquals("2", stored.getString("FirType"));
		assertEquals("120160000", stored.getString("Longtitude"));
		// There is one image, not two, because the cancelled album crop added nothing to the grid.
		assertEquals(1, stored.getJSONArray("Images").length());

		// leaving while the upload runs: the entry is still stored, and no stream opens afterwards
		org.robolectric.android.controller.ActivityController<CommonCashAccountActivity> left = Robolectric
				.buildActivity(CommonCashAccountActivity.class, open).setup();
		type(left.get(), R.id.amount_of_money, "700");
		type(left.get(), R.id.explain, "二期");
		addPhoto(left.get(), R.id.gridview);
		// The count is taken before submitting so that the wait below can see the new record
		// arrive.
		int entries = server.records("Account").size();
		click(left.get(), R.id.submit);
		// The form is destroyed while its upload is still running on a worker thread.
		left.pause().stop().destroy();
		// After the record lands, the sleep and one more looper pass let any late answer from the
		// worker reach the destroyed screen, so the check that nothing started is meaningful.
		await(() -> server.records("Account").size() > entries);
		Thread.sleep(300);
		await(() -> true);
		assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void expenditureListsItsTypes() throws Exception {
		long userID = logIn("马二");
		ProjectOverviewInfo project = createProject("北站");
		Intent list = new Intent(context, ExpenditureActivity.class).putExtra("userId", "" + userID).putExtra("projectInfo", project);
		ExpenditureActivity expenditure = Robolectric.buildActivity(ExpenditureActivity.class, list).setup().get();
		// Expenditure rows carry firType 1; this row also carries position 3.
		Intent open = tapRow(expenditure, R.id.listview, R.id.text, "机械费");
		assertEquals("1", open.getStringExtra("firType"));
		assertEquals("3", open.getStringExtra("position"));

	}

	@Test
	public void photosComeFromCameraOrAlbumCropAndOpenFullSize() throws Exception {
		long userID = logIn("马三");
		ProjectOverviewInfo project = createProject("东站");
		// The extras are built by hand to match what the home screen's petty-cash choice sends, so
		// the form opens without its list.
		Intent open = new Intent(context, CommonCashAccountActivity.class).putExtra("userId", "" + userID)
				.putExtra("projectInfo", project).putExtra("firType", "3").putExtra("position", "1")
				.putExtra("values", "备用金");
		CommonCashAccountActivity form = Robolectric.buildActivity(CommonCashAccountActivity.class, open).setup().get();
		// The title comes from the "values" extra.
		assertEquals("备用金", ((TextView) form.findViewById(R.id.pro_title)).getText().toString());
		addPhoto(form, R.id.gridview);

		AdapterView<?> grid = (AdapterView<?>) form.findViewById(R.id.gridview);
		// The album pick returns a crop request instead of adding a picture directly.
		Intent crop = cropFromAlbum(form, R.id.gridview);
		Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// Plays the crop app: the picture is written under FileUtils.SDPATH with the output URI's
		// last segment as its name, and only then is the crop answered OK.
		writePicture(new File(FileUtils.SDPATH + output.getLastPathSegment()));
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// That gives three cells: the camera photo, the cropped photo and the add cell, which is
		// always the last one.
		assertEquals(3, grid.getAdapter().getCount());

		// Taps only cells 0 and 1, which are the two photos; cell 2 would open the source dialog.
		for (int i = 0; i < 2; i++) {
			focusFirstField(form);
			grid.performItemClick(null, i, i);
			Intent full = shadowOf(form).getNextStartedActivity();
			assertEquals(PhotoAlbumActivity.class.getName(), full.getComponent().getClassName());
			PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, full).setup().get();
			// The full-size screen shows the i-th bitmap from PhotoAlbumActivity's static list.
			assertEquals(PhotoAlbumActivity.bitmap.get(i), ((android.graphics.drawable.BitmapDrawable)
					((ImageView) album.findViewById(R.id.image)).getDrawable()).getBitmap());
		}
	}

	@Test
	public void billStreamListsEntriesAndATappedPhotoOpensThePager() throws Exception {
		long userID = logIn("马四");
		ProjectOverviewInfo project = createProject("西站");
		// Posts an income of 300 with the note 材料 and a photo, so the stream page has one entry
		// with one image.
		incomeEntry(userID, project);
		CashAccountStreamActivity stream = start(CashAccountStreamActivity.class, "info", project);
		WebView web = (WebView) stream.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The stream's URL is built from WEB_URL, the project and user ids, and IsApp=1.
		assertEquals(ConstantFlag.WEB_URL + "/Wweb/Account?ProjectID=" + project.mProjectID + "&UserID=" + userID + "&IsApp=1", url);
		// Fetches the same page from the stub server, because the shadow WebView does not render
		// it.
		String page = read(url);
		assertTrue(page.contains("收入 工程款 300 材料"));
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(link.find());
		// Hands the page's first link to the screen's WebViewClient as a tap would, and the client
		// answers by starting the image pager.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ConstantFlag.WEB_URL + link.group(1));
		Intent pager = shadowOf(stream).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<String> urls = (ArrayList<String>) pager.getSerializableExtra("image_urls");
		assertTrue(urls.get(0).startsWith(ConstantFlag.WEB_URL + "/Upload/"));
		ImagePagerActivity shown = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		// With one image the indicator reads "1/1".
		assertEquals("1/1", ((TextView) shown.findViewById(R.id.indicator)).getText().toString());
		final android.view.ViewGroup pages = (android.view.ViewGroup) shown.findViewById(R.id.pager);
		// The picture loads in the background, so the wait holds until the first page has a
		// drawable and its loading view is gone.
		await(() -> pages.getChildCount() > 0
				&& ((ImageView) pages.getChildAt(0).findViewById(R.id.image)).getDrawable() != null
				&& pages.getChildAt(0).findViewById(R.id.loading).getVisibility() == android.view.View.GONE);
		assertNotNull(((ImageView) pages.getChildAt(0).findViewById(R.id.image)).getDrawable());
	}

	/** Records one income entry with a photo through the app's own form. */
	static void incomeEntry(long userID, ProjectOverviewInfo project) throws Exception {
		// Uses the application context, because this static helper has no test instance.
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonCashAccountActivity.class)
				.putExtra("userId", "" + userID).putExtra("projectInfo", project).putExtra("firType", "2")
				.putExtra("position", "1").putExtra("values", "工程款");
		CommonCashAccountActivity form = Robolectric.buildActivity(CommonCashAccountActivity.class, open).setup().get();
		type(form, R.id.amount_of_money, "300");
		type(form, R.id.explain, "材料");
		addPhoto(form, R.id.gridview);
		click(form, R.id.submit);
		// Returns only once the stream has opened, which the form does after the upload is
		// answered.
		awaitStarted(form);
	}
}
