/*
 * Checks the push path. After log-in, opening MainActivity must enable the push agent under the
 * alias "ProQ:" followed by the user id. A push body delivered to MyPushIntentService must then
 * post exactly one notification, whose title and text come from JSON nested inside the body.
 */
package com.renlerex.app.projectq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renlerex.app.projectq.activity.MainActivity;
import com.renlerex.app.projectq.service.MyPushIntentService;
import com.umeng.message.PushAgent;

/** The main screen registers the push alias, and a push message posts a notification. */
public class PushTest extends AppTest {

	@Test
	public void mainRegistersAliasAndPushPostsNotification() throws Exception {
		final long userID = logIn("卫四");
		Robolectric.setupActivity(MainActivity.class);
		final PushAgent agent = PushAgent.getInstance(context);
		// The alias is polled with await rather than asserted at once.
		await(() -> ("ProQ:" + userID).equals(agent.getAlias()));
		assertTrue(agent.isEnabled());

		// The custom field is itself a JSON string, hence the double escaping. Its Message becomes
		// the title and its Result.SendMessage the text.
		Intent push = new Intent(context, MyPushIntentService.class).putExtra("body",
				"{\"alias\":\"" + userID + "\",\"custom\":\"{\\\"Message\\\":\\\"新任务\\\",\\\"Result\\\":{\\\"SendMessage\\\":\\\"请查看任务\\\"}}\"}");
		MyPushIntentService service = Robolectric.buildIntentService(MyPushIntentService.class, push).create().get();
		// Building and creating the service does not hand it the intent, so onStart is called
		// directly.
		service.onStart(push, 1);
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		await(() -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新任务", shadowOf(notification).getContentTitle());
		assertEquals("请查看任务", shadowOf(notification).getContentText());
	}
}
