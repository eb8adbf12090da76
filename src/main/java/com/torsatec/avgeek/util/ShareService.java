package com.torsatec.avgeek.util;

import android.app.Activity;
import android.content.Intent;

import com.torsatec.avgeek.R;

/**
 * Hands text to the apps that can share it, through the system chooser.
 */
public class ShareService {

	private static final String TEXT_PLAIN = "text/plain";

	/**
	 * Shares a text such as a link, with the subject as the chooser title.
	 */
	public static void shareItem(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(TEXT_PLAIN);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, subject));
	}

	public static void inviteFriends(Activity activity) {
		shareItem(activity, activity.getString(R.string.invite_subject),
				activity.getString(R.string.invite_text, activity.getPackageName()));
	}
}
