/*
 * First step of submitting a trip report, with seven text fields: departure, destination, airline,
 * plane type, seat, class and body. The fields are prefilled from a JSON ReportItem draft kept in
 * Preferences. The Next button checks that every field holds more than whitespace. It then saves
 * the fields as JSON back to Preferences and swaps in SubmitReportSecondStepFragment on the back
 * stack. Tapping the class field opens a dialog listing the airline_classes array, and the chosen
 * entry fills the field.
 */
package com.torsatec.avgeek.ui.fragment.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.util.Preferences;
import com.google.gson.Gson;

public class SubmitReportFirstStepFragment extends Fragment implements View.OnClickListener,
        HttpErrorListener {

    private static final String LOG_TAG = SubmitReportFirstStepFragment.class.getSimpleName();
    /**
     * Kept across onCreateView calls, so the view and whatever the user typed into it is built
     * only once per fragment instance.
     */
    private View mRootView;
    private Button mBtnNext;
    private TextView mTvAuthor;

    /**
     * Being static, these hold the views found by the most recent findViews of any instance, and
     * other classes can read them without a reference to the fragment.
     */
    public static EditText mEdtReportDeparture;
    public static EditText mEdtReportDestination;
    public static EditText mEdtReportAirline;
    public static EditText mEdtReportAirplane;
    public static EditText mEdtReportSeat;
    public static EditText mEdtReportClass;
    public static EditText mEdtReportBody;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView runs again when this fragment returns from the back stack; the null check
        // returns the same view instead of inflating and refilling it from Preferences.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_report_first_step, container, false);
            findViews(mRootView);
            setListeners();
            mTvAuthor.setText(Preferences.getInstance(getActivity()).getFbUserFullName());
            // The draft is parsed only when the stored data is neither null nor empty, so a first
            // visit leaves every field blank.
            if (Preferences.getInstance(getActivity()).getReportData() != null && !Preferences
                    .getInstance(getActivity())
                    .getReportData().isEmpty()) {
                ReportItem reportItem = new Gson().fromJson(Preferences.getInstance
                        (getActivity()).getReportData(), ReportItem.class);
                mEdtReportDeparture.setText(reportItem.getDeparture());
                mEdtReportDestination.setText(reportItem.getDestination());
                mEdtReportAirline.setText(reportItem.getAirline());
                mEdtReportAirplane.setText(reportItem.getPlaneType());
                mEdtReportSeat.setText(reportItem.getSeatNumber());
                mEdtReportClass.setText(reportItem.getClassType());
                mEdtReportBody.setText(reportItem.getBody());
            }
        }
        return mRootView;
    }

    @Override
    public void onHttpErrorReceived(String errorMessage, String httpResponseStatus) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_report_first_step_next_upload_photo: {
                // Whitespace counts as empty: a seat of "  " trims to length 0 and fails the
                // check.
                if (mEdtReportDeparture.getText().toString().trim().length() == 0 ||
                        mEdtReportDestination.getText().toString().trim().length() == 0 ||
                        mEdtReportAirline.getText().toString().trim().length() == 0 ||
                        mEdtReportAirplane.getText().toString().trim().length() == 0 ||
                        mEdtReportSeat.getText().toString().trim().length() == 0 ||
                        mEdtReportClass.getText().toString().trim().length() == 0 ||
                        mEdtReportBody.getText().toString().trim().length() == 0) {
                    // Fields are tested in the order departure, destination, airline, airplane,
                    // seat, class, body. Only the first empty one gets a red hint and focus, and
                    // each break leaves the switch. With departure and seat both empty, only
                    // departure is marked.
                    if (mEdtReportDeparture.getText().toString().trim().length() == 0) {
                        mEdtReportDeparture.setHintTextColor(Color.RED);
                        mEdtReportDeparture.requestFocus();
                        break;
                    }
                    if (mEdtReportDestination.getText().toString().trim().length() == 0) {
                        mEdtReportDestination.setHintTextColor(Color.RED);
                        mEdtReportDestination.requestFocus();
                        break;
                    }
                    if (mEdtReportAirline.getText().toString().trim().length() == 0) {
                        mEdtReportAirline.setHintTextColor(Color.RED);
                        mEdtReportAirline.requestFocus();
                        break;
                    }
                    if (mEdtReportAirplane.getText().toString().trim().length() == 0) {
                        mEdtReportAirplane.setHintTextColor(Color.RED);
                        mEdtReportAirplane.requestFocus();
                        break;
                    }
                    if (mEdtReportSeat.getText().toString().trim().length() == 0) {
                        mEdtReportSeat.setHintTextColor(Color.RED);
                        mEdtReportSeat.requestFocus();
                        break;
                    }
                    if (mEdtReportClass.getText().toString().trim().length() == 0) {
                        mEdtReportClass.setHintTextColor(Color.RED);
                        mEdtReportClass.requestFocus();
                        break;
                    }
                    if (mEdtReportBody.getText().toString().trim().length() == 0) {
                        mEdtReportBody.setHintTextColor(Color.RED);
                        mEdtReportBody.requestFocus();
                        break;
                    }
                } else {
                    // The stored values are the untrimmed text, so leading and trailing spaces are
                    // saved as typed.
                    ReportItem report = new ReportItem();
                    report.setDeparture(mEdtReportDeparture.getText().toString());
                    report.setDestination(mEdtReportDestination.getText().toString());
                    report.setAirline(mEdtReportAirline.getText().toString());
                    report.setPlaneType(mEdtReportAirplane.getText().toString());
                    report.setSeatNumber(mEdtReportSeat.getText().toString());
                    report.setClassType(mEdtReportClass.getText().toString());
                    report.setBody(mEdtReportBody.getText().toString());
                    // Saving the draft before the transaction lets a newly created instance of
                    // this screen refill its fields from Preferences.
                    Preferences.getInstance(getActivity()).setReportData(new Gson().toJson(report));
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.frm_post_trip, new
                            SubmitReportSecondStepFragment());
                    // The back-stack entry lets Back pop the second step and show this fragment
                    // again, whose cached view still holds the entered text.
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                }
                break;
            }
            // Reached when the class field is tapped, because findViews looks that field up under
            // this id.
            case R.id.edt_add_comment: {
                showSpinnerWithClasses();
                break;
            }
        }
    }

    private void findViews(View v) {
        mEdtReportDeparture = (EditText) v.findViewById(R.id
                .edt_report_first_step_departure);
        mEdtReportDestination = (EditText) v.findViewById(R.id
                .edt_report_first_step_destination);
        mEdtReportSeat = (EditText) v.findViewById(R.id
                .edt_report_first_step_seat);
        mEdtReportClass = (EditText) v.findViewById(R.id
                .edt_add_comment);
        mEdtReportAirline = (EditText) v.findViewById(R.id
                .edt_report_first_step_airline);
        mEdtReportAirplane = (EditText) v.findViewById(R.id
                .edt_report_first_step_airplane);
        mEdtReportBody = (EditText) v.findViewById(R.id
                .edt_report_first_step_report_body);
        mBtnNext = (Button) v.findViewById(R.id
                .btn_report_first_step_next_upload_photo);
        mTvAuthor = (TextView) v.findViewById(R.id
                .tv_report_first_step_author);
    }

    private void setListeners() {
        mBtnNext.setOnClickListener(this);
        // Only the Next button and the class field send clicks to onClick; clicks on the other
        // fields are not handled here.
        mEdtReportClass.setOnClickListener(this);
    }

    private void showSpinnerWithClasses() {
        // Rows use the platform dropdown item layout, and the entries come from the
        // airline_classes string array.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout
                .simple_spinner_dropdown_item, getResources().getStringArray
                (R.array.airline_classes));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row, so getItem returns that class string for
                // the field.
                mEdtReportClass.setText(adapter.getItem(which));
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
