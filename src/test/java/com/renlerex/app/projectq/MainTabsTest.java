/*
 * Logs a user in, opens the main screen and waits for the dot on tab 2 to show. It then taps tabs
 * 1 to 4 and checks that each one shows its fragment's marker view.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.view.ViewGroup;

import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.view.MyTabWidget;

/** The main screen's five tabs, and the new-message dot on tab 2. */
public class MainTabsTest extends AppTest {

	@Test
	public void tabsShowTheirFragmentsAndTheDotShowsNewMessages() throws Exception {
		long userID = logIn("孙七");
		server.assignCompanyProject(1, "公司大楼", userID);
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		final MyTabWidget tabs = (MyTabWidget) activity.findViewById(R.id.tab_widget);
		final View dot = ((ViewGroup) tabs.getChildAt(2)).findViewById(R.id.indicate_img);
		await(() -> dot.getVisibility() == View.VISIBLE);

		// Entry i-1 is the marker for tab i; tab 0 is not checked here.
		int[] views = { R.id.build_pro_submit, R.id.msg_list, R.id.exit_register, R.id.detection_upgrade_layout };
		for (int i = 1; i <= 4; i++) {
			tabs.getChildAt(i).performClick();
			// The condition is always true, so this only idles the main looper once, letting the
			// tap's fragment change run.
			await(() -> true);
			assertTrue(activity.findViewById(views[i - 1]).isShown());
		}
	}
}
