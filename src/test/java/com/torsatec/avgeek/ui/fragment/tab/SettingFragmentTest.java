/*
 * Taps the email and invite rows on the settings screen and checks that each opens a chooser. The
 * email intent is a SENDTO with a mailto address, and the invite intent is a SEND whose text ends
 * with the app's store details path. chosen pulls the wrapped intent out of the chooser.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends AppTest {

	@Test
	public void emailUsAndInviteOpenChoosers() {
		MainActivity activity = TestHelper.launch(MainActivity.class);
		activity.findViewById(R.id.ll_email).performClick();
		Intent email = chosen(activity);
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		assertEquals("contact@mail.example", email.getData().getSchemeSpecificPart());

		activity.findViewById(R.id.ll_invite).performClick();
		Intent invite = chosen(activity);
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("details?id=com.torsatec.avgeek"));
	}

	/**
	 * Takes the most recent started intent, checks that it is a chooser and returns the intent
	 * wrapped in EXTRA_INTENT.
	 */
	private static Intent chosen(MainActivity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
