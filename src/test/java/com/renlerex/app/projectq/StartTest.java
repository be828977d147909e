/*
 * Covers the launch screen ProjectQActivity in three cases. Without a remembered user it shows the
 * version, and its log-in button opens LoginActivity. With the jump flag set it logs in by itself
 * and starts MainActivity. When the stored password no longer matches, it hides the buttons, shows
 * a wrong-password toast and then shows the register button.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.widget.TextView;

import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.common.CommonAPI;

public class StartTest extends AppTest {

	@Test
	public void launchShowsVersionAndButtons() {
		ProjectQActivity activity = Robolectric.setupActivity(ProjectQActivity.class);
		assertEquals("Ver 1.0", ((TextView) activity.findViewById(R.id.pro_version)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_login).getVisibility());
		activity.findViewById(R.id.pro_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rememberedUserLogsInAutomatically() throws Exception {
		logIn("张三");
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "jump", true);
		ProjectQActivity activity = Robolectric.setupActivity(ProjectQActivity.class);
		// Auto log-in is awaited, so the start of MainActivity is polled rather than read at once.
		assertEquals(MainActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
	}

	@Test
	public void failedAutoLoginShowsButtons() throws Exception {
		logIn("周八");
		// Overwrites the remembered password so that the automatic log-in fails.
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "password", "changed");
		CommonAPI.getInstance(context).setSharePreferenceContent(context, "jump", true);
		ProjectQActivity activity = Robolectric.setupActivity(ProjectQActivity.class);
		// While the automatic log-in is running, the buttons stay invisible. They only reappear
		// after it fails.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pro_login).getVisibility());
		awaitToast("请输入正确密码");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pro_register).getVisibility());
	}
}
