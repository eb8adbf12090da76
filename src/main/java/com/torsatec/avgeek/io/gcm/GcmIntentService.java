/*
 * Handles incoming cloud messages on the IntentService worker thread and turns their JSON payloads
 * into system notifications. onHandleIntent reads the "message" extra into mReceivedMsg, checks
 * the GCM message type, and for regular messages parses the JSON "Type" field to pick one of four
 * send methods. Each send method builds a notification with the same small icon, default sound and
 * auto-cancel, and posts it under NOTIF_ID, so a new notification replaces the one shown before.
 * Feed, broadcast and comment notifications open their screen through a TaskStackBuilder back
 * stack, while card offers restart MainActivity in a cleared task.
 */
package com.torsatec.avgeek.io.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.ui.activity.FeedItemActivity;
import com.torsatec.avgeek.ui.activity.MainActivity;
import com.torsatec.avgeek.ui.activity.ReportItemActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Service created for monitoring incoming GCM messages.
 * Processing and forwarding to popup in notification bar.
 */
public class GcmIntentService extends IntentService {
    
    private final static String LOG_TAG = GcmIntentService.class.getSimpleName();
    
    /**
     * Name passed to IntentService, which uses it for its worker thread.
     */
    public static final String GCM_INTENT_SERVICE = "GcmIntentService";
    /**
     * Key of the intent extra holding the JSON payload text.
     */
    public final static String MESSAGE = "message";
    /**
     * Fixed id passed to notify in all four send methods.
     */
    public final static int NOTIF_ID = 1;
    
    /**
     * Payload of the intent currently being handled; overwritten on each call to onHandleIntent,
     * which IntentService runs one intent at a time.
     */
    private String mReceivedMsg;

    public GcmIntentService() {
        super(GCM_INTENT_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        mReceivedMsg = intent.getExtras().getString(MESSAGE);
        // The payload is only logged when present and non-empty; the parsing below repeats the
        // same check before touching it.
        if (intent.getExtras().getString(MESSAGE) != null
				&& !intent.getExtras().getString(MESSAGE).isEmpty()) {
            Log.d(LOG_TAG, intent.getExtras().getString(MESSAGE));
		}
        
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType classifies the intent as a send error, a server-side deletion or a
        // regular message; only regular messages can produce a notification.
        String messageType = gcm.getMessageType(intent);
        // An intent with empty extras skips all handling but still reaches the completion call at
        // the end.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.d(LOG_TAG, getString(R.string.gcm_error) + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.d(LOG_TAG, getString(R.string.delete_msg_on_server) + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(LOG_TAG, getString(R.string.gcm_msg_received) + extras.toString());
                
                if (mReceivedMsg != null && !mReceivedMsg.isEmpty()) {
					// The payload must be a JSON object; each of the four recognized "Type" values
					// reads its own set of string fields, and any other value posts nothing.
					JsonObject rootObject = new JsonParser().parse(mReceivedMsg)
							.getAsJsonObject();
					
					JsonElement resultType = rootObject.get("Type");
					
					// Example payload {"Type":"New card
					// offer","Title":"T","Message":"M","Link":"L"} posts a notification titled T
					// with text M.
					if (resultType.getAsString().equals("New card offer")) {
						JsonElement resultTitle = rootObject.get("Title");
						JsonElement resultMessage = rootObject.get("Message");
						JsonElement resultLink = rootObject.get("Link");
						
						// generating card msg notification
						sendCardNotification(resultTitle.getAsString(),
								resultMessage.getAsString(),
								resultLink.getAsString());

					} else if (resultType.getAsString().equals(
							"New feed item")) {
						// Feed items take their title from "BlogName" instead of "Title".
						JsonElement resultTitle = rootObject.get("BlogName");
						JsonElement resultMessage = rootObject.get("Message");
						JsonElement resultLink = rootObject.get("Link");

						// generating feed msg notification
						sendFeedNotification(resultTitle.getAsString(),
								resultMessage.getAsString(),
								resultLink.getAsString());

					} else if (resultType.getAsString().equals(
							"Broadcast message")) {
						// Broadcasts read the same fields as feed items and open the same feed
						// screen.
						JsonElement resultTitle = rootObject.get("BlogName");
						JsonElement resultMessage = rootObject.get("Message");
						JsonElement resultLink = rootObject.get("Link");

						// generating broadcast msg notification
						sendBroadcastNotification(resultTitle.getAsString(),
								resultMessage.getAsString(),
								resultLink.getAsString());

					} else if (resultType.getAsString().equals("New comment")) {
						// ReportId is read as a string and passed along as the report_id extra.
						JsonElement reportId = rootObject.get("ReportId");
						JsonElement commentAuthor = rootObject.get("User");
						JsonElement reportTitle = rootObject.get("TripTitle");
						JsonElement reportAirline = rootObject.get("Airline");

						// generating comment msg notification
						sendCommentNotification(commentAuthor.getAsString(),
								reportId.getAsString(),
								reportTitle.getAsString(),
								reportAirline.getAsString());

					}
				}
            }
        }
        // Reached after the type checks, including unrecognized types and empty extras, to
        // complete the wakeful delivery of this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
    
    /**
     * Opens MainActivity with the gcm_card_msg_received flag set; NEW_TASK with CLEAR_TASK
     * discards the app's existing task so MainActivity starts as its root.
     */
    private void sendCardNotification(String notifTitle, String notifMsg,
			String notifLink) {
		NotificationManager notificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("gcm_card_msg_received", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras with the ones set here.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(notifTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMsg))
                .setContentText(notifMsg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        notificationManager.notify(NOTIF_ID, mBuilder.build());
	}
    
    private void sendBroadcastNotification(String notifTitle, String notifMsg,
			String notifLink) {
		NotificationManager notificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(notifTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMsg))
                .setContentText(notifMsg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        // Cancelling the earlier PendingIntent for the feed screen first means the one set below
        // is created anew with the current link and title, and any earlier notification holding
        // the old one can no longer launch it.
        getPendingIntentForFeed(notifMsg, notifLink).cancel();
        mBuilder.setContentIntent(getPendingIntentForFeed(notifMsg, notifLink));
        notificationManager.notify(NOTIF_ID, mBuilder.build());
	}
    
    private void sendCommentNotification(String commentAuthor,
			String reportId, String reportTitle, String reportAirline) {
    	// Example: author "pilot1", airline "AB" and title "City trip" give pilot1, then the
    	// user_commented_on_report string, then "AB - City trip..." in double quotes.
    	String commentText = commentAuthor + getString(R.string.user_commented_on_report) + "\""
                                + reportAirline + " - " + reportTitle + "...\"";
    	
		NotificationManager notificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(getString(R.string.label_app_name_))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(commentText))
                .setContentText(commentText)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        // Same cancel-then-recreate step as for feeds, keyed to the report screen.
        getPendingIntentForComment(reportId).cancel();
        mBuilder.setContentIntent(getPendingIntentForComment(reportId));
        notificationManager.notify(NOTIF_ID, mBuilder.build());
	}
    
    /**
     * Content matches broadcast notifications exactly; only the payload Type that leads here
     * differs.
     */
    private void sendFeedNotification(String notifTitle, String notifMsg,
			String notifLink) {
		NotificationManager notificationManager = (NotificationManager) 
				this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(notifTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifMsg))
                .setContentText(notifMsg)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        getPendingIntentForFeed(notifMsg, notifLink).cancel();
        mBuilder.setContentIntent(getPendingIntentForFeed(notifMsg, notifLink));
        notificationManager.notify(NOTIF_ID, mBuilder.build());
	}
    
    /**
     * Builds the back stack from FeedItemActivity's declared parents with the feed item on top;
     * notifMsg goes in as feed_item_title and notifLink as feed_item_link.
     */
    private PendingIntent getPendingIntentForFeed(String notifMsg, String notifLink) {
		Intent resultIntent = new Intent(this, FeedItemActivity.class);
		resultIntent.putExtra("feed_item_link", notifLink);
		resultIntent.putExtra("feed_item_title", notifMsg);
	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	    stackBuilder.addParentStack(FeedItemActivity.class);
	    stackBuilder.addNextIntent(resultIntent);
	    return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}
    
    /**
     * Puts ReportItemActivity with report_id on top of the parent stack declared for
     * FeedItemActivity.
     */
    private PendingIntent getPendingIntentForComment(String reportId) {
		Intent resultIntent = new Intent(this, ReportItemActivity.class);
		resultIntent.putExtra("report_id", reportId);
	    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	    stackBuilder.addParentStack(FeedItemActivity.class);
	    stackBuilder.addNextIntent(resultIntent);
	    return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
