/*
 * Drives the two-step report form with Robolectric. The first step checks six text fields and a
 * class picked from a dialog, then swaps in a photo grid. The second step posts the report to the
 * test backend and hands a result back to the reports list, which reloads. fillFirstStep carries a
 * test through the first step. The main looper must be idled after it before the grid is looked
 * up. The draft lives in Preferences, so it outlives the activity: a relaunch or a failed post
 * finds it again.
 */
package com.torsatec.avgeek.ui.activity;

import static com.torsatec.avgeek.TestHelper.count;
import static com.torsatec.avgeek.TestHelper.isShown;
import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.db.entity.report.Image;
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.util.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubmitReportActivityTest extends AppTest {

	/**
	 * Field ids in the order fillFirstStep writes its values array, index for index. A field added
	 * here needs a value added there too, or the loop reads past the end of that array.
	 */
	private static final int[] FIELDS = {R.id.edt_report_first_step_departure,
			R.id.edt_report_first_step_destination, R.id.edt_report_first_step_airline,
			R.id.edt_report_first_step_airplane, R.id.edt_report_first_step_seat,
			R.id.edt_report_first_step_report_body};

	/**
	 * Application context, shared by the Preferences and sign-in helpers in every test.
	 */
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void firstStepRefusesBlanksPicksClassAndKeepsTheDraft() {
		ActivityController<SubmitReportActivity> controller =
				TestHelper.start(SubmitReportActivity.class, null);
		Activity form = controller.get();
		EditText departure = (EditText) form.findViewById(R.id.edt_report_first_step_departure);
		EditText destination = (EditText) form.findViewById(R.id.edt_report_first_step_destination);
		// Next with every field blank stops at the first blank field in order. It turns that
		// field's hint red and moves focus to it.
		form.findViewById(R.id.btn_report_first_step_next_upload_photo).performClick();
		assertEquals(Color.RED, departure.getCurrentHintTextColor());
		assertTrue(departure.hasFocus());
		// With departure filled, the same check now stops at destination. Fields are tested one at
		// a time, not all at once.
		departure.setText("LHR");
		form.findViewById(R.id.btn_report_first_step_next_upload_photo).performClick();
		assertEquals(Color.RED, destination.getCurrentHintTextColor());
		assertTrue(destination.hasFocus());

		fillFirstStep(form, "Qantas");
		// The switch to the second step is posted, so the looper must run before the grid is
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(isShown(form, R.id.grv_trip_photos));
		// Rotated: the second step stays, and Up goes back to the first.
		form = controller.recreate().get();
		assertTrue(isShown(form, R.id.grv_trip_photos));
		// Up arrives as the android.R.id.home menu item and returns to the first step rather than
		// closing the form.
		shadowOf(form).clickMenuItem(android.R.id.home);
		assertTrue(isShown(form, R.id.edt_report_first_step_departure));

		// A fresh instance shows the airline and class saved by the earlier one, so the draft
		// survives leaving the form.
		Activity again = TestHelper.launch(SubmitReportActivity.class);
		assertEquals("Qantas", text(again, R.id.edt_report_first_step_airline));
		assertEquals("Business", text(again, R.id.edt_add_comment));
	}

	@Test
	public void photosAreAddedDeletedAndSubmittedAndTheListReloads() throws Exception {
		// Six posted reports give the list a header row, a page of five and a footer: seven rows
		// before the next page loads.
		TestHelper.signIn(mContext, "Ann Lee");
		TestHelper.postReports(mContext, 6);
		MainActivity main = TestHelper.launch(MainActivity.class);
		main.getActionBar().setSelectedNavigationItem(3);
		ListView reports = (ListView) main.findViewById(R.id.lv_reports);
		waitUntil(() -> count(reports) == 7 && reports.getChildCount() > 0);
		// Selecting the last row asks for the next page, and the sixth report appears once it
		// arrives.
		reports.setSelection(count(reports) - 1);
		waitUntil(() -> airlines(reports).size() == 6);
		// Scroll back and let the layout settle so child 0 is the header row, whose click starts
		// the form for a result.
		reports.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		reports.performItemClick(reports.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// The form is launched with the same intent, so its result can later be matched to this
		// request.
		Activity form = TestHelper.launch(SubmitReportActivity.class, open.intent);
		fillFirstStep(form, "Qantas");
		shadowOf(Looper.getMainLooper()).idle();

		// Submitting with no photo only shows the attach_photo toast; nothing is posted.
		form.findViewById(R.id.btn_report_second_step_submit).performClick();
		assertEquals(form.getString(R.string.attach_photo), ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) form.findViewById(R.id.grv_trip_photos);
		// The photo folder is there and empty, as when its photos were deleted.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "AvGeek").mkdirs());
		// Take, pick, take: three photos join the grid after the add tile at position 0, which
		// fills positions 1 to 3.
		TestHelper.takePhoto(form, grid);
		TestHelper.pickPhoto(form, grid);
		TestHelper.takePhoto(form, grid);
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the tile at position 3 leaves that adapter slot holding the no_photo marker.
		grid.getChildAt(3).findViewById(R.id.iv_grid_report_photo_delete).performClick();
		assertEquals("no_photo", ((Image) grid.getAdapter().getItem(3)).getUrlMediumImage());
		// The picked photo's path is still in the saved photo list after another photo was
		// deleted.
		assertTrue(Preferences.getInstance(mContext).getReportDataPhotos()
				.contains(TestHelper.PHOTO.getAbsolutePath()));

		// With photos present the post goes through, and the form finishes with RESULT_OK.
		form.findViewById(R.id.btn_report_second_step_submit).performClick();
		waitUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Handing the result back to the list as the system would is what starts the reload.
		shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, null);
		waitUntil(() -> airlines(reports).contains("Qantas") && reports.getChildCount() > 1);
		// Page one replaces what was loaded before: each report once, the new one first.
		assertEquals(Arrays.asList("Qantas", "Airline6", "Airline5", "Airline4", "Airline3"),
				airlines(reports));
		// The reload must not leave the pull-to-refresh spinner running.
		assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swiperefresh_report)).isRefreshing());
		// Row 1 is the first report under the header. Its title is the airline and the report body
		// joined by " - ".
		assertEquals("Qantas - Great flight", ((TextView) reports.getChildAt(1)
				.findViewById(R.id.tv_report_item_title)).getText().toString());
		assertTrue(((TextView) reports.getChildAt(1).findViewById(R.id.tv_report_author_and_time_))
				.getText().toString().startsWith("posted by Ann Lee - "));
		// Thumbnails load in the background, so the test waits for a drawable instead of checking
		// at once.
		ImageView photo = (ImageView) reports.getChildAt(1).findViewById(R.id.iv_report_item_photo);
		waitUntil(() -> photo.getDrawable() != null);
	}

	@Test
	public void aRefusedOrFailedPostClosesItsProgressAndKeepsTheForm() {
		// Signed in on the phone, but the sign-in never reached the server, which refuses the post.
		Preferences.getInstance(mContext).setFbUserFullName("Ann Lee");
		Activity form = TestHelper.launch(SubmitReportActivity.class);
		fillFirstStep(form, "Qantas");
		shadowOf(Looper.getMainLooper()).idle();
		TestHelper.pickPhoto(form, (GridView) form.findViewById(R.id.grv_trip_photos));
		form.findViewById(R.id.btn_report_second_step_submit).performClick();
		// The progress dialog closes after the refused post, and the form stays open with the
		// server's error as a toast.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
		assertEquals("Server error", ShadowToast.getTextOfLatestToast());

		// With the backend stopped the post fails outright. The form still stays open and the
		// draft is not cleared.
		BackendServer.stop();
		form.findViewById(R.id.btn_report_second_step_submit).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
		// The draft is kept for another try.
		assertTrue(Preferences.getInstance(mContext).getReportData().contains("Qantas"));
		assertTrue(Preferences.getInstance(mContext).getReportDataPhotos()
				.contains(TestHelper.PHOTO.getAbsolutePath()));
	}

	@Test
	public void aNinthPhotoIsRefused() {
		// Saved photo list in JSON: the add_new_item tile first, then eight photo paths, so the
		// grid is full.
		StringBuilder photos = new StringBuilder("[{\"image_medium_url\": \"add_new_item\"}");
		for (int i = 0; i < 8; i++) {
			photos.append(", {\"image_medium_url\": \"").append(TestHelper.PHOTO.getAbsolutePath()).append("\"}");
		}
		Preferences.getInstance(mContext).setReportDataPhotos(photos.append("]").toString());
		Activity form = TestHelper.launch(SubmitReportActivity.class);
		fillFirstStep(form, "Qantas");
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) form.findViewById(R.id.grv_trip_photos);
		// Tapping the add tile at position 0 with eight photos already present gives the
		// max_8_photos toast instead of a picker.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(form.getString(R.string.max_8_photos), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fills all six fields, picks item 2 of the class dialog, which reads "Business", and presses
	 * Next. The caller idles the looper afterwards.
	 */
	private static void fillFirstStep(Activity form, String airline) {
		String[] values = {"LHR", "SYD", airline, "A380", "11K", "Great flight"};
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
		}
		form.findViewById(R.id.edt_add_comment).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Business", text(form, R.id.edt_add_comment));
		form.findViewById(R.id.btn_report_first_step_next_upload_photo).performClick();
	}

	/**
	 * Airlines of the ReportItem entries in adapter order. Header and footer entries are not
	 * ReportItem and are skipped, so for seven rows this gives five names.
	 */
	private static List<String> airlines(ListView reports) {
		List<String> airlines = new ArrayList<>();
		for (int i = 0; i < count(reports); i++) {
			if (reports.getAdapter().getItem(i) instanceof ReportItem) {
				airlines.add(((ReportItem) reports.getAdapter().getItem(i)).getAirline());
			}
		}
		return airlines;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
