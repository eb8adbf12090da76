package com.torsatec.avgeek.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.ui.fragment.report.SubmitReportFirstStepFragment;

/**
 * Contains fragment with steps for completing new report item
 * */
public class SubmitReportActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_trip);

        customizeActionBar();

        // The first step is not added to the back stack, so the back stack count is 0 while it is
        // showing. A recreated activity gets its steps and back stack back from the fragment
        // manager.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frm_post_trip, new SubmitReportFirstStepFragment());
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                /* Go back */
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    /* Finish SubmitActivity and return back to the MainActivity */
                    Intent intent = new Intent();
                    // The caller receives RESULT_CANCELED with an empty intent, meaning no report
                    // came back.
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } else {
                    // Later steps are on the back stack, so Up goes back one step at a time before
                    // leaving the activity.
                    getSupportFragmentManager().popBackStackImmediate();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void customizeActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.post_a_trip));
    }
}
