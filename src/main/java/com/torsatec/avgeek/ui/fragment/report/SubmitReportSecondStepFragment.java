/*
 * Runs the photo step of a report: a nine-cell grid whose first cell opens a camera-or-gallery
 * dialog and whose other cells hold picked photo paths or "no_photo" placeholders, then sends the
 * report with text read from the first step's static fields. The image list is the shared state.
 * Every change to it is written to Preferences as JSON, and onCreateView and populateGrid read
 * that JSON back, so the grid can be rebuilt. A pick goes from onItemClick through
 * takePictureDialog to takeFromCamera or takeFromGallery, comes back in onActivityResult, and
 * lands in populateGrid. A successful send clears the stored draft and finishes the activity with
 * RESULT_OK.
 */
package com.torsatec.avgeek.ui.fragment.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.report.Image;
import com.torsatec.avgeek.io.api.SubmitReportListener;
import com.torsatec.avgeek.io.api.SubmitReportTask;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.ui.adapter.ReportImageGridAdapter;
import com.torsatec.avgeek.util.Preferences;
import com.torsatec.avgeek.util.listener.OnDeleteClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class SubmitReportSecondStepFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        HttpErrorListener, SubmitReportListener, OnDeleteClickListener {

    private static final String LOG_TAG = SubmitReportSecondStepFragment.class.getSimpleName();

    /**
     * Passed as the report id when submitting with TaskOption.ADD_REPORT, where no existing report
     * is addressed.
     */
    public static final int NO_REPORT_ID_REQUIRED = -1;

    private static final String SLASH = "/";

    private static final String JPG = ".jpg";

    /**
     * Written into the draft, photo list and camera path preferences to clear them after a
     * successful send.
     */
    private static final String CLEAN_DATA = "";

    private static final String DELETED = "Deleted";

    /**
     * Used with DASH to strip the dashes from a random UUID when naming a camera file.
     */
    private static final String REMOVE_DASH = "";

    private static final String DASH = "-";

    /**
     * Request codes that tell onActivityResult whether a result came from the gallery picker or
     * the camera.
     */
    private static final int REQUEST_GALLERY = 102;

    private static final int REQUEST_CAMERA = 101;

    private static final String IMAGE = "image/*";

    private ReportImageGridAdapter mReportImageGridAdapter;

    /**
     * Holds nine entries in grid order: index 0 is the "add_new_item" cell, and indexes 1 to 8
     * hold either a photo path or a "no_photo" placeholder. It is mirrored to Preferences as JSON
     * after each change.
     */
    private ArrayList<Image> mReportImageList;

    private View mRootView;

    private GridView mGrvPhotos;

    private Button mBtnSubmit;

    /**
     * Set just before the camera is launched and read when its result comes back. If it is null by
     * then, the path saved in Preferences is used instead.
     */
    private File mTempCameraPhotoFile;

    private TextView mTvAuthor;

    public SubmitReportSecondStepFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so later calls return the same view without rebuilding the
        // grid or reloading photos.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_report_second_step, container, false);
            findViews(mRootView);
            setListeners();
            hideKeyboard(mRootView);
            mTvAuthor.setText(Preferences.getInstance(getActivity()).getFbUserFullName());

            // A non-empty saved photo list restores the earlier draft, with its placeholders and
            // positions. Without one, a fresh nine-cell grid is built and saved.
            if (Preferences.getInstance(getActivity()).getReportDataPhotos() != null
                    && !Preferences.getInstance(getActivity()).getReportDataPhotos().isEmpty()) {

                mReportImageList = new ArrayList<>(Arrays.asList(new Gson().fromJson(Preferences
                        .getInstance(getActivity()).getReportDataPhotos(), Image[].class)));

                mReportImageGridAdapter = new ReportImageGridAdapter(getActivity(), mReportImageList, this);
                mGrvPhotos.setAdapter(mReportImageGridAdapter);
                mReportImageGridAdapter.notifyDataSetChanged();

            } else {
                if (mReportImageList == null || mReportImageList.isEmpty()) fillUpGridWithDefaultElements();
            }
        }
        return mRootView;
    }

    private void findViews(View view) {
        mBtnSubmit = (Button) view.findViewById(R.id.btn_report_second_step_submit);
        mGrvPhotos = (GridView) view.findViewById(R.id.grv_trip_photos);
        mTvAuthor = (TextView) view.findViewById(R.id.tv_report_second_step_author);
    }

    private void setListeners() {
        mGrvPhotos.setOnItemClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so the grid and the stored photos stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column. The first row of the cursor holds that path.
                Uri selectedImageUri = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projection,
                        null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                cursor.close();
                populateGrid(selectedImagePath);
            } else if (requestCode == REQUEST_CAMERA) {
                // A null field means the camera result reached an instance that did not launch the
                // camera. The path that takeFromCamera stored in Preferences is used then.
                if (mTempCameraPhotoFile == null) {
                    if (Preferences.getInstance(getActivity()).getPhotoFilePath() != null
                            && !Preferences.getInstance(getActivity()).getPhotoFilePath().isEmpty()) {
                        populateGrid(Preferences.getInstance(getActivity()).getPhotoFilePath());
                    } else {
                        Log.d(LOG_TAG, getString(R.string.no_photo_found));
                    }
                } else {
                    if (!mTempCameraPhotoFile.getPath().isEmpty()) {
                        populateGrid(mTempCameraPhotoFile.getPath());
                    }
                }
            }
        }
    }

    @Override
    public void onReportSubmitted() {
        // All three stored values are cleared, so the next report starts from an empty grid and
        // empty text.
        Preferences.getInstance(getActivity()).setReportData(CLEAN_DATA);
        Preferences.getInstance(getActivity()).setReportDataPhotos(CLEAN_DATA);
        Preferences.getInstance(getActivity()).setPhotoFilePath(CLEAN_DATA);
        // RESULT_OK tells the calling activity that the report was sent.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onHttpErrorReceived(String errorMessage, final String httpResponseStatus) {
        // Called off the main thread, perhaps after this fragment has left its activity; the
        // draft stays saved, so the report can be sent again.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the response status text, not errorMessage.
                    Toast.makeText(activity, httpResponseStatus, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            // Only the first cell, the "add" button, reacts. Taps on photo slots do nothing.
            case 0:
                ArrayList<Image> addedImagesList = new ArrayList<>();
                for (Image image : mReportImageList) {
                    if (!image.getUrlMediumImage().equals("no_photo")
                            && !image.getUrlMediumImage().equals("add_new_item")) {
                        addedImagesList.add(image);
                    }
                }
                // Placeholders are not counted. With 8 real photos, every slot is full and a toast
                // is shown instead of the dialog.
                if (addedImagesList.size() < 8) {
                    takePictureDialog();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.max_8_photos), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report_second_step_submit:
                ArrayList<Image> addedImagesList = new ArrayList<>();
                for (Image image : mReportImageList) {
                    if (!image.getUrlMediumImage().equals("no_photo")
                            && !image.getUrlMediumImage().equals("add_new_item")) {
                        addedImagesList.add(image);
                    }
                }

                // At least one photo is required. The stored draft, photos and camera path are
                // cleared in onReportSubmitted, once the report is sent.
                if (!addedImagesList.isEmpty()) {
                    // Only real photos are sent, in grid order. This fragment receives both the
                    // success and the HTTP error callbacks.
                    new SubmitReportTask(getActivity(),
                            SubmitReportFirstStepFragment.mEdtReportDeparture.getText().toString(),
                            SubmitReportFirstStepFragment.mEdtReportBody.getText().toString(),
                            SubmitReportFirstStepFragment.mEdtReportClass.getText().toString(),
                            SubmitReportFirstStepFragment.mEdtReportDestination.getText().toString(),
                            SubmitReportFirstStepFragment.mEdtReportAirplane.getText().toString(),
                            SubmitReportFirstStepFragment.mEdtReportAirline.getText().toString(),
                            SubmitReportFirstStepFragment.mEdtReportSeat.getText().toString(), addedImagesList,
                            this, this, SubmitReportTask.TaskOption.ADD_REPORT, NO_REPORT_ID_REQUIRED).execute();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.attach_photo), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDeleteClick(View v, int position) {
        Toast.makeText(getActivity(), DELETED, Toast.LENGTH_LONG).show();
        // The slot is set back to a placeholder instead of being removed, so the grid keeps its
        // nine cells and the other photos keep their positions.
        mReportImageList.set(position, new Image("no_photo"));
        mReportImageGridAdapter.notifyDataSetChanged();
        // Saved at once, so a rebuilt grid does not bring the deleted photo back.
        Preferences.getInstance(getActivity()).setReportDataPhotos(new Gson().toJson(mReportImageList));
    }

    private void populateGrid(String filePath) {
        // An empty or null list is rebuilt from the JSON saved in Preferences before the new photo
        // is placed.
        if (mReportImageList == null || mReportImageList.isEmpty()) {
            mReportImageList = new ArrayList<>(Arrays.asList(new Gson().fromJson(Preferences
                    .getInstance(getActivity()).getReportDataPhotos(), Image[].class)));
        }
        // The photo goes into the first "no_photo" slot. For example, with photos in slots 1 and 2
        // and slot 1 deleted, the next photo fills slot 1. If no slot is free, nothing is
        // replaced, but the list is still saved.
        for (int i = 0; i < mReportImageList.size(); i++) {
            if (mReportImageList.get(i).getUrlMediumImage().equals("no_photo")) {
                mReportImageList.set(i, new Image(filePath));
                break;
            }
        }
        // A new adapter is set each time, so the grid shows the updated list.
        mReportImageGridAdapter = new ReportImageGridAdapter(getActivity(), mReportImageList, this);
        mGrvPhotos.setAdapter(mReportImageGridAdapter);
        mReportImageGridAdapter.notifyDataSetChanged();
        Preferences.getInstance(getActivity()).setReportDataPhotos(new Gson().toJson(mReportImageList));
    }

    private void fillUpGridWithDefaultElements() {
        // Builds and saves the default nine-cell list. It runs only when no saved photo JSON
        // exists.
        mReportImageList = new ArrayList<>();

        // First cell is the "add" button, the remaining cells are empty photo slots
        for (int i = 0; i <= 8; i++) {
            if (i == 0) {
                mReportImageList.add(new Image("add_new_item"));
            } else {
                mReportImageList.add(new Image("no_photo", 1));
            }
        }
        mReportImageGridAdapter = new ReportImageGridAdapter(getActivity(), mReportImageList, this);
        mGrvPhotos.setAdapter(mReportImageGridAdapter);
        // Saved right away, so populateGrid can reload this layout from Preferences.
        Preferences.getInstance(getActivity()).setReportDataPhotos(new Gson().toJson(mReportImageList));
    }

    private void takePictureDialog() {
        final CharSequence[] items = {getString(R.string.take_from_camera),
                getString(R.string.take_from_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The chosen entry is matched by its text against the same string resources used
                // to build the dialog.
                if (items[item].equals(getString(R.string.take_from_camera))) {
                    takeFromCamera();
                } else if (items[item].equals(getString(R.string.take_from_gallery))) {
                    takeFromGallery();
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void takeFromGallery() {
        // Opens any picker for image types. The result returns with REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void takeFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and no file path is stored.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File exportDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.avgeek_photo_folder));

            if (!exportDir.exists()) {
                exportDir.mkdirs();
            } else {
                exportDir.delete();
                // an empty folder is made again for the camera to write into
                exportDir.mkdirs();
            }

            // The name is a UUID without dashes plus ".jpg", which gives 32 hex characters and
            // then the extension.
            mTempCameraPhotoFile = new File(exportDir, SLASH + UUID.randomUUID().toString().replaceAll(DASH, REMOVE_DASH) + JPG);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempCameraPhotoFile));
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            // The path is stored so the photo can still be found if mTempCameraPhotoFile is null
            // when the result arrives.
            Preferences.getInstance(getActivity()).setPhotoFilePath(mTempCameraPhotoFile.getPath());
        }
    }

    private void hideKeyboard(View v) {
        // Hides the soft keyboard, which may still be open from the text fields of the previous
        // step.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
