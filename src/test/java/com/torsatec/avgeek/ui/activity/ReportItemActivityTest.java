/*
 * Exercises the report detail screen against the backend. Each test signs a named account in and
 * posts a report with photos through TestHelper. It then opens the screen in one of two ways: with
 * the report as JSON fetched by intent(), or with the report id alone. Comments are added through
 * the screen or straight to the server with comment(). load() reads the stored report back to
 * confirm what the server kept. pinch() and event() build two-finger MotionEvents to drive zoom,
 * and scale() reads the horizontal zoom from the image matrix.
 */
package com.torsatec.avgeek.ui.activity;

import static com.torsatec.avgeek.TestHelper.count;
import static com.torsatec.avgeek.TestHelper.fragment;
import static com.torsatec.avgeek.TestHelper.isShown;
import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.db.entity.report.Comment;
import com.torsatec.avgeek.db.entity.report.Image;
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.io.rest.RequestManager;
import com.torsatec.avgeek.ui.fragment.ReportPhotoFragment;
import com.torsatec.avgeek.util.TouchImageView;
import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import it.sephiroth.android.library.widget.HListView;

@RunWith(RobolectricTestRunner.class)
public class ReportItemActivityTest extends AppTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void showsDetailsPhotosInStepAndTheCommentCount() throws Exception {
		TestHelper.signIn(mContext, "Mia Park");
		String id = TestHelper.postReport(mContext, "Finnair", "Quiet cabin", 6);
		ReportItemActivity activity = open(id);
		// The comment spinner hides once comments have loaded, so the texts below are read only
		// from a settled screen.
		waitUntil(() -> !isShown(activity, R.id.pb_comments));
		// The title joins class and airline: class_type Business and airline Finnair, both from
		// postReport, give "Business on Finnair".
		assertEquals("Business on Finnair", text(activity, R.id.tv_report_title));
		assertEquals("Posted by Mia Park", text(activity, R.id.tv_report_author_and_time));
		assertEquals("LHR", text(activity, R.id.tv_report_flight_origin));
		assertEquals("Quiet cabin", text(activity, R.id.tv_report_body));
		assertEquals("No comments yet", text(activity, R.id.tv_comments_amount));

		HListView slider = (HListView) activity.findViewById(R.id.hlv_report_slider);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_report_photos);
		assertEquals(6, pager.getAdapter().getCount());
		((android.view.ViewGroup) slider.getChildAt(0)).getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(5);
		// Moving the pager to the last of the six photos must scroll the slider along.
		waitUntil(() -> slider.getScrollX() > 0);

		// Sent straight to the server, so only a screen opened afterwards can show it.
		comment(id, "First");
		ReportItemActivity withOneComment = open(id);
		waitUntil(() -> !isShown(withOneComment, R.id.pb_comments));
		assertEquals("1 comment", text(withOneComment, R.id.tv_comments_amount));
		comment(id, "Second");
		comment(id, "Third");
		// As a comment notification opens it: with the report id alone.
		ReportItemActivity byId = TestHelper.launch(ReportItemActivity.class,
				new Intent(mContext, ReportItemActivity.class).putExtra("report_id", id));
		// Opened by id, the screen must fetch the report first, so this waits for both the main
		// scroll view and the loaded comments.
		waitUntil(() -> isShown(byId, R.id.sv_main) && !isShown(byId, R.id.pb_comments));
		assertEquals("Business on Finnair", text(byId, R.id.tv_report_title));
		// Three comments check the plural wording, alongside "No comments yet" and "1 comment"
		// above.
		assertEquals("3 comments", text(byId, R.id.tv_comments_amount));
		assertEquals(3, count((ListView) byId.findViewById(R.id.lv_comments)));
		// The author gets the edit item once the report has loaded.
		waitUntil(() -> byId.findViewById(R.id.edit) != null);
	}

	@Test
	public void aPagerPhotoOpensFullScreenAndZoomsOnAPinch() throws Exception {
		TestHelper.signIn(mContext, "Mia Park");
		// Rotated: the recreated photo page still knows its photo.
		ReportItemActivity activity = TestHelper.start(ReportItemActivity.class,
				intent(TestHelper.postReport(mContext, "Finnair", "Quiet cabin", 1))).recreate().get();
		// recreate() rebuilds the activity as a rotation would; the new instance adds its own
		// photo fragment, so the fragment and its view are looked up again.
		waitUntil(() -> fragment(activity, ReportPhotoFragment.class) != null
				&& fragment(activity, ReportPhotoFragment.class).getView() != null);
		// A tap on the photo page starts the full-screen activity with the photo URL.
		fragment(activity, ReportPhotoFragment.class).getView().performClick();
		Intent photo = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportPhotoActivity.class.getName(), photo.getComponent().getClassName());
		// The uploaded photo is a PNG file, so its server URL ends in .png.
		assertTrue(photo.getStringExtra("report_photo_url").endsWith(".png"));

		ReportPhotoActivity photoActivity = TestHelper.launch(ReportPhotoActivity.class, photo);
		TouchImageView image = (TouchImageView) photoActivity.findViewById(R.id.iv_report_img);
		// The fitted scale is meaningful only once the image is set, so this waits for a drawable
		// of intrinsic width 160.
		waitUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 160);
		float fitted = scale(image);
		// The fingers start 200 pixels apart (150 to 350) and end 400 apart (50 to 450), doubling
		// the span, so the scale must grow by more than half.
		pinch(image, 150, 350, 50, 450);
		assertTrue(scale(image) > fitted * 1.5f);
	}

	@Test
	public void aCommentIsSentUnlessBlankAndComesFirst() throws Exception {
		TestHelper.signIn(mContext, "Leo Chan");
		String id = TestHelper.postReport(mContext, "Iberia", "Tapas on board", 1);
		ReportItemActivity activity = open(id);
		waitUntil(() -> !isShown(activity, R.id.pb_comments));
		EditText field = (EditText) activity.findViewById(R.id.edt_add_comment);
		// Text made only of spaces must be refused: the field stays enabled, and the server still
		// holds no comments.
		field.setText("   ");
		activity.findViewById(R.id.imb_add_comment).performClick();
		assertTrue(field.isEnabled());
		assertEquals(0, load(id).getComments().size());

		field.setText("Looks great");
		activity.findViewById(R.id.imb_add_comment).performClick();
		ListView comments = (ListView) activity.findViewById(R.id.lv_comments);
		// The list grows only after the server answers, so the count is awaited, not asserted at
		// once.
		waitUntil(() -> count(comments) == 1);
		assertEquals("1 comment", text(activity, R.id.tv_comments_amount));
		field.setText("Thanks for the photos");
		activity.findViewById(R.id.imb_add_comment).performClick();
		waitUntil(() -> count(comments) == 2);
		// The newest comment comes first, both on screen and in the stored list.
		assertEquals("Thanks for the photos", ((Comment) comments.getAdapter().getItem(0)).getText());
		assertEquals("2 comments", text(activity, R.id.tv_comments_amount));
		Comment stored = load(id).getComments().get(0);
		assertEquals("Thanks for the photos", stored.getText());
		// The server credits the comment to the account signed in at the start of the test.
		assertEquals("leo.chan", stored.getUser().getUsername());
	}

	@Test
	public void aCommentIsShownWhenTheCommentsFailedToLoad() throws Exception {
		TestHelper.signIn(mContext, "Leo Chan");
		Intent intent = intent(TestHelper.postReport(mContext, "Iberia", "Tapas on board", 1));
		// Stopped after intent() has already loaded the report, so only the screen's own loading
		// of comments fails.
		BackendServer.stop();
		ReportItemActivity activity = TestHelper.launch(ReportItemActivity.class, intent);
		waitUntil(() -> "Server error".equals(ShadowToast.getTextOfLatestToast()));
		// Started again before sending, so the comment goes through even though the comment list
		// never loaded.
		TestHelper.startBackend();
		((EditText) activity.findViewById(R.id.edt_add_comment)).setText("Looks great");
		activity.findViewById(R.id.imb_add_comment).performClick();
		waitUntil(() -> count((ListView) activity.findViewById(R.id.lv_comments)) == 1);
		assertEquals("1 comment", text(activity, R.id.tv_comments_amount));
	}

	@Test
	public void theAuthorEditsFieldsAndPhotos() throws Exception {
		TestHelper.signIn(mContext, "Someone Else");
		String othersId = TestHelper.postReport(mContext, "Alitalia", "Not mine", 1);
		TestHelper.signIn(mContext, "Eva Stone");
		// A report posted by another account shows no edit item.
		assertNull(open(othersId).findViewById(R.id.edit));
		String id = TestHelper.postReport(mContext, "Swiss", "Chocolate", 2);
		ReportItem before = load(id);
		ReportItemActivity activity = open(id);
		activity.findViewById(R.id.edit).performClick();
		assertTrue(isShown(activity, R.id.ll_report_edit));
		assertEquals("LHR", text(activity, R.id.edt_report_edit_flight_origin));
		GridView grid = (GridView) activity.findViewById(R.id.grv_report_edit_trip_photos);
		assertEquals(9, grid.getAdapter().getCount());

		EditText origin = (EditText) activity.findViewById(R.id.edt_report_edit_flight_origin);
		// A blank origin fails validation: the save is refused, the field's hint turns red, and
		// the screen stays open.
		origin.setText(" ");
		activity.findViewById(R.id.edit).performClick();
		assertEquals(Color.RED, origin.getCurrentHintTextColor());
		assertFalse(activity.isFinishing());

		origin.setText("CDG");
		((EditText) activity.findViewById(R.id.edt_report_edit_flight_airline)).setText("Swiss Air Lines");
		// Waits until the grid has at least three cells and the third cell's photo has loaded,
		// then deletes the photo in the second cell.
		waitUntil(() -> grid.getChildCount() > 2 && ((ImageView) grid.getChildAt(2)
				.findViewById(R.id.iv_grid_report_photo)).getDrawable() != null);
		grid.getChildAt(1).findViewById(R.id.iv_grid_report_photo_delete).performClick();
		// The photo folder is there and empty, as when its photos were deleted.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "AvGeek").mkdirs());
		// After one of the two photos is deleted and one is taken, the report should still have
		// two.
		TestHelper.takePhoto(activity, grid);
		// Another account on this device: the server refuses the save, and nothing changes.
		TestHelper.signIn(mContext, "Someone Else");
		activity.findViewById(R.id.edit).performClick();
		// The refused save ends when its latest dialog closes.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		// An unchanged image count shows that the refused save neither deleted nor uploaded
		// anything.
		assertEquals(before.getImages().size(), load(id).getImages().size());
		TestHelper.signIn(mContext, "Eva Stone");
		activity.findViewById(R.id.edit).performClick();
		// A save by the author finishes the screen, with RESULT_OK checked below.
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		ReportItem after = load(id);
		assertEquals("CDG", after.getDeparture());
		assertEquals("Swiss Air Lines", after.getAirline());
		assertEquals(2, after.getImages().size());
		// The kept photo, second before, is now first; the new photo's id is above the old second
		// id, so it was uploaded during this edit.
		assertEquals(before.getImages().get(1).getId(), after.getImages().get(0).getId());
		assertTrue(after.getImages().get(1).getId() > before.getImages().get(1).getId());
	}

	private ReportItemActivity open(String id) {
		return TestHelper.launch(ReportItemActivity.class, intent(id));
	}

	private Intent intent(String id) {
		// The report is fetched fresh from the server and passed as Gson JSON in the report_item
		// extra.
		return new Intent(mContext, ReportItemActivity.class)
				.putExtra("report_item", new Gson().toJson(load(id)));
	}

	private ReportItem load(String id) {
		// Returns the parsed report directly, so callers can compare stored fields at once.
		return RequestManager.loadReport(mContext, null, "https://reports.example/api/trip-reports/" + id, null);
	}

	private void comment(String id, String text) {
		// The text is placed into the JSON without escaping, so it must not contain quotes or
		// backslashes.
		RequestManager.sendComment(mContext, null, "https://reports.example/api/trip-reports/" + id
				+ "/add_comment/", null, "{\"text\": \"" + text + "\"}");
	}

	private static float scale(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// MSCALE_X of the 3x3 image matrix is the horizontal zoom factor.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Two fingers on a vertical line, moving from the first pair of heights apart to the second.
	 */
	private static void pinch(TouchImageView view, float top, float bottom, float topEnd, float bottomEnd) {
		// Every event shares this down time; the offsets give event times of 0, 10, 30 up to 210,
		// then 250 and 260 ms.
		long start = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties()};
		// The second finger needs its own pointer id; the first finger keeps the default id 0.
		fingers[1].id = 1;
		view.onTouchEvent(event(start, 0, MotionEvent.ACTION_DOWN, fingers, top, bottom, 1));
		// The pointer index shifted into the action marks the second finger, index 1, as the one
		// going down.
		view.onTouchEvent(event(start, 10, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, top, bottom, 2));
		for (int step = 1; step <= 10; step++) {
			// Each of the ten moves covers a tenth of the way: with the top finger going from 150
			// to 50, step 3 puts it at 150 + (-100) * 3 / 10 = 120.
			view.onTouchEvent(event(start, 10 + step * 20, MotionEvent.ACTION_MOVE, fingers,
					top + (topEnd - top) * step / 10, bottom + (bottomEnd - bottom) * step / 10, 2));
		}
		// The second finger lifts first, then the first finger's ACTION_UP ends the gesture.
		view.onTouchEvent(event(start, 250, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fingers, topEnd, bottomEnd, 2));
		view.onTouchEvent(event(start, 260, MotionEvent.ACTION_UP, fingers, topEnd, bottomEnd, 1));
	}

	private static MotionEvent event(long start, long offset, int action,
			MotionEvent.PointerProperties[] fingers, float y0, float y1, int pointers) {
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(),
				new MotionEvent.PointerCoords()};
		// Both fingers share x = 180, so the span between them is purely vertical.
		coords[0].x = 180;
		coords[0].y = y0;
		coords[1].x = 180;
		coords[1].y = y1;
		// The arguments after coords are metaState 0, buttonState 0, x and y precision 1, then
		// deviceId, edgeFlags, source and flags, all 0.
		return MotionEvent.obtain(start, start + offset, action, pointers, fingers, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static String text(ReportItemActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
