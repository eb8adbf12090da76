/*
 * Drives incoming push messages from broadcast to notification to tap. deliver() broadcasts a
 * RECEIVE intent to the app's receiver, starts the service that the receiver requested, and waits
 * until the service releases the receiver's wake lock. receive() then reads the notification
 * posted under GcmIntentService.NOTIF_ID and checks its title and text. tap() takes the intent
 * that the notification's PendingIntent would launch. mStartId is the only state the tests share,
 * and deliver() increments it for each message. The second test delivers three messages that must
 * not post anything, then checks that no notification exists.
 */
package com.torsatec.avgeek.io.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.ui.activity.FeedItemActivity;
import com.torsatec.avgeek.ui.activity.MainActivity;
import com.torsatec.avgeek.ui.activity.ReportItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private final Application mApplication = RuntimeEnvironment.getApplication();
	private final NotificationManager mNotificationManager =
			(NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Pre-incremented at each startCommand, so the first delivery in a test uses start id 1 and
	 * every later delivery gets a new id.
	 */
	private int mStartId;

	@Test
	public void eachMessageTypePostsItsNotificationAndTapOpensItsScreen() {
		// A card offer opens MainActivity with the card flag set; MainActivityTest shows that this
		// flag selects the cards tab.
		Intent card = tap(receive("{\"Type\": \"New card offer\", \"Title\": \"Card title\","
				+ " \"Message\": \"Card text\", \"Link\": \"http://cards.example/offers/1\"}",
				"Card title", "Card text"));
		assertEquals(MainActivity.class.getName(), card.getComponent().getClassName());
		assertTrue(card.getBooleanExtra("gcm_card_msg_received", false));

		// Both types build the same notification: the blog name is the title and the message is
		// the text, and a tap opens the article with the link and title extras.
		for (String type : new String[] {"New feed item", "Broadcast message"}) {
			Intent article = tap(receive("{\"Type\": \"" + type + "\", \"BlogName\": \"Route Watch\","
					+ " \"Message\": \"New routes\", \"Link\": \"http://feeds.example/articles/3\"}",
					"Route Watch", "New routes"));
			assertEquals(FeedItemActivity.class.getName(), article.getComponent().getClassName());
			assertEquals("http://feeds.example/articles/3", article.getStringExtra("feed_item_link"));
			assertEquals("New routes", article.getStringExtra("feed_item_title"));
		}

		// For a comment, the notification title is the app name, and the text is built from user,
		// airline and trip title; a tap opens the report by its id alone.
		Intent report = tap(receive("{\"Type\": \"New comment\", \"ReportId\": \"12\", \"User\": \"Leo Chan\","
				+ " \"TripTitle\": \"Tapas on board\", \"Airline\": \"Iberia\"}",
				"AvGeek", "Leo Chan commented on the report \"Iberia - Tapas on board...\""));
		assertEquals(ReportItemActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("12", report.getStringExtra("report_id"));
	}

	@Test
	public void emptyMessagesAndErrorTypesPostNothing() {
		// An empty message first, then two error message types, each carrying an otherwise valid
		// empty JSON object, so only the type can be what suppresses posting.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", ""));
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{}")
				.putExtra("message_type", "send_error"));
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{}")
				.putExtra("message_type", "deleted_messages"));
		assertTrue(shadowOf(mNotificationManager).getAllNotifications().isEmpty());
	}

	private Notification receive(String message, String title, String text) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
		// Every type posts under the same id, so in the first test each receive() replaces the
		// previous notification and reads the newest one.
		Notification notification = shadowOf(mNotificationManager).getNotification(GcmIntentService.NOTIF_ID);
		ShadowNotification shadow = shadowOf(notification);
		assertEquals(title, shadow.getContentTitle());
		assertEquals(text, shadow.getContentText());
		return notification;
	}

	/**
	 * As the host delivers a GCM message: a broadcast to the app's receiver, which starts the
	 * service.
	 */
	private void deliver(Intent message) {
		// No service start may be pending, so the service read below belongs to this broadcast.
		assertNull(shadowOf(mApplication).getNextStartedService());
		mApplication.sendBroadcast(message.addCategory(mApplication.getPackageName()));
		// Broadcasts run through the main looper, so idling here lets the receiver run before its
		// started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Reading the started service also takes it off the queue, which keeps the check at the
		// start of the next deliver() true.
		Intent service = shadowOf(mApplication).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, ++mStartId);
		// The service handles the message on its own thread, then releases the receiver's wake lock.
		TestHelper.waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private static Intent tap(Notification notification) {
		// A PendingIntent may hold a back stack of intents; the last one is the screen shown on
		// top.
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}
}
