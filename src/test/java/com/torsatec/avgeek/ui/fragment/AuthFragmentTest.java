/*
 * Covers signing in through the reports list and through comments. A header-row click with no user
 * shows a sign-in button, and the sign-in screen's result is passed back through the main
 * activity's lifecycle. The signed-in user is then stored in Preferences, and the report form
 * opens exactly once. Two shorter tests cover a server answer with no status, which gives a null
 * user, and a comment made with no stored token, which leads back to sign-in. setUp resets the
 * AuthManager flag before each test.
 */
package com.torsatec.avgeek.ui.fragment;

import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.LoginActivity;
import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.io.rest.RequestManager;
import com.torsatec.avgeek.ui.activity.MainActivity;
import com.torsatec.avgeek.ui.activity.ReportItemActivity;
import com.torsatec.avgeek.ui.activity.SubmitReportActivity;
import com.torsatec.avgeek.util.AuthManager;
import com.torsatec.avgeek.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthFragmentTest extends AppTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before each test, so the flag starts false whatever an earlier test left.
		AuthManager.authToPostReport(false);
	}

	@Test
	public void headerRowSignsInThenOpensTheReportFormOnce() {
		ActivityController<MainActivity> controller = TestHelper.start(MainActivity.class, null);
		MainActivity activity = controller.get();
		activity.getActionBar().setSelectedNavigationItem(3);
		ListView list = (ListView) activity.findViewById(R.id.lv_reports);
		waitUntil(() -> list.getChildCount() > 0);
		// The header row is tapped with no user stored, so sign-in is shown instead of the form.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> TestHelper.isShown(activity, R.id.btn_fb_login));

		activity.findViewById(R.id.btn_fb_login).performClick();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The main activity is paused and stopped while the sign-in screen covers it. Then it is
		// restarted, given the result and resumed, the order in which Android delivers a result
		// before onResume.
		controller.pause().stop();
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		// The sign-in screen builds its layout in code: child 0 is the name field and child 1 the
		// log-in button.
		LinearLayout loginForm = (LinearLayout) ((ViewGroup) loginActivity.findViewById(
				android.R.id.content)).getChildAt(0);
		((EditText) loginForm.getChildAt(0)).setText("Jane Doe");
		loginForm.getChildAt(1).performClick();
		assertTrue(loginActivity.isFinishing());
		controller.restart();
		shadowOf(activity).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(),
				shadowOf(loginActivity).getResultIntent());
		controller.resume();

		// Once resumed, the main activity goes on to the report form without a second tap.
		Intent form = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubmitReportActivity.class.getName(), form.getComponent().getClassName());
		Preferences preferences = Preferences.getInstance(mContext);
		// The user name is saved only after the server answers, so the test waits for it. The full
		// name and a non-empty token are stored as well.
		waitUntil(() -> "jane.doe".equals(preferences.getFbUserName()));
		assertEquals("Jane Doe", preferences.getFbUserFullName());
		assertTrue(preferences.getFbUserToken().length() > 0);
		assertFalse(TestHelper.isShown(activity, R.id.btn_fb_login));

		// Only the sign-in screen was started before.
		assertEquals(login.intent, shadowOf(activity).getNextStartedActivity());
		// Another pause and resume starts nothing more, so the form is opened once per sign-in.
		controller.pause().resume();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aSignInAnswerWithoutAStatusGivesNoUser() {
		// The server refuses a request with no token, in an answer that has no status.
		assertNull(RequestManager.sendFbTokenOnServer(mContext, (reason, description) -> { },
				"https://tripreports.example/api/create_auth_user/facebook/", null, "{}"));
	}

	@Test
	public void commentWithNoUserShowsSignIn() throws Exception {
		TestHelper.signIn(mContext, "John Roe");
		String reportId = TestHelper.postReport(mContext, "Airline", "Body", 1);
		// Clearing the token and user name after posting leaves a report to open but no user to
		// comment as.
		Preferences.getInstance(mContext).setFbUserToken(null);
		Preferences.getInstance(mContext).setFbUserName(null);
		Activity activity = TestHelper.launch(ReportItemActivity.class,
				new Intent(mContext, ReportItemActivity.class).putExtra("report_id", reportId));
		waitUntil(() -> TestHelper.isShown(activity, R.id.sv_main));
		((EditText) activity.findViewById(R.id.edt_add_comment)).setText("Nice");
		// Sending a comment with no user brings up the sign-in button instead of posting.
		activity.findViewById(R.id.imb_add_comment).performClick();
		waitUntil(() -> TestHelper.isShown(activity, R.id.btn_fb_login));
	}
}
