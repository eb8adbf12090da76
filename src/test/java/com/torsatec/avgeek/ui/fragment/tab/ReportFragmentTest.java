/*
 * Checks the reports tab with six reports posted by one user. The first page shows the five newest
 * under a header row with a footer, and each row shows title, route, author, time and comment
 * count. Scrolling to the end appends the older report without reordering the rows already there.
 * Tapping a row opens ReportItemActivity for a result, and that screen shows the report's class
 * and airline.
 */
package com.torsatec.avgeek.ui.fragment.tab;

import static com.torsatec.avgeek.TestHelper.count;
import static com.torsatec.avgeek.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatec.avgeek.AppTest;
import com.torsatec.avgeek.R;
import com.torsatec.avgeek.TestHelper;
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.ui.activity.MainActivity;
import com.torsatec.avgeek.ui.activity.ReportItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest extends AppTest {

	@Test
	public void reportsLoadPageByPageAndOpen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestHelper.signIn(context, "Jane Doe");
		TestHelper.postReports(context, 6);
		MainActivity activity = TestHelper.launch(MainActivity.class);
		activity.getActionBar().setSelectedNavigationItem(3);
		ListView list = (ListView) activity.findViewById(R.id.lv_reports);
		// The header row, a page of five reports and the footer.
		waitUntil(() -> count(list) == 7 && list.getChildCount() > 1);
		View row = list.getChildAt(1);
		// Position 1 is the newest report, the sixth posted, because position 0 is the header.
		ReportItem newest = (ReportItem) list.getAdapter().getItem(1);
		assertEquals("Airline6 - Flight number 6", text(row, R.id.tv_report_item_title));
		assertEquals("LHR - JFK", text(row, R.id.tv_report_departure_and_destination));
		// The expected time comes from the item's own getPrettyCreatedAt, so the check does not
		// depend on when the test runs.
		assertEquals("posted by Jane Doe - " + newest.getPrettyCreatedAt(),
				text(row, R.id.tv_report_author_and_time_));
		// A report with zero comments shows this text instead of a count.
		assertEquals("No comments yet", text(row, R.id.tv_comment_amount));

		// Selecting the last row loads the next page. The sixth report entry is the oldest, and
		// position 1 still holds the newest.
		list.setSelection(count(list) - 1);
		waitUntil(() -> count(list) > 7);
		assertEquals("Airline1", ((ReportItem) list.getAdapter().getItem(6)).getAirline());
		assertEquals(newest.getId(), ((ReportItem) list.getAdapter().getItem(1)).getId());

		// Scroll back and idle so child 1 is again the row at adapter position 1 before it is
		// clicked.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ReportItemActivity.class.getName(), intent.getComponent().getClassName());
		ReportItemActivity report = TestHelper.launch(ReportItemActivity.class, intent);
		// The detail title joins the class and the airline. It is read from the decor view, as the
		// view belongs to the window.
		assertEquals("Business on Airline6", text(report.getWindow().getDecorView(), R.id.tv_report_title));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
