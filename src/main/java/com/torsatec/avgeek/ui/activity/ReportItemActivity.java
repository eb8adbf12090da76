/*
 * Shows one trip report with its photos and comments, lets the report's author edit it, and lets a
 * signed-in user comment on it. The report comes either as a JSON extra, which is drawn at once,
 * or only as an id, in which case a loader fetches it; either way the loader result supplies the
 * comments. Photos appear both in a horizontal strip and in a ViewPager, and click and page-change
 * listeners keep the two in step. Edit mode swaps the read-only container for form fields and a
 * photo grid with placeholder tiles, and Save sends the fields plus added and deleted images
 * through SubmitReportTask, which closes the screen on success. Comments are posted by an inner
 * AsyncTask and added to the top of the list without a reload.
 */
package com.torsatec.avgeek.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatec.avgeek.R;
import com.torsatec.avgeek.db.entity.report.Comment;
import com.torsatec.avgeek.db.entity.report.Image;
import com.torsatec.avgeek.db.entity.report.ReportItem;
import com.torsatec.avgeek.io.api.RetrieveReportItemTask;
import com.torsatec.avgeek.io.api.SubmitReportListener;
import com.torsatec.avgeek.io.api.SubmitReportTask;
import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;
import com.torsatec.avgeek.ui.adapter.CommentsAdapter;
import com.torsatec.avgeek.ui.adapter.HorizontalReportsPhotoAdapter;
import com.torsatec.avgeek.ui.adapter.ReportImageGridAdapter;
import com.torsatec.avgeek.ui.adapter.ReportPhotoFragmentAdapter;
import com.torsatec.avgeek.ui.fragment.AuthFragment;
import com.torsatec.avgeek.util.AppUtil;
import com.torsatec.avgeek.util.GaTrackerHelper;
import com.torsatec.avgeek.util.Preferences;
import com.torsatec.avgeek.util.listener.OnDeleteClickListener;
import com.google.gson.Gson;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Implements two item-click interfaces whose method names match: the horizontal-list library's
 * version receives strip taps, and the platform version receives grid taps in edit mode.
 */
public class ReportItemActivity extends ActionBarActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        OnDeleteClickListener, android.widget.AdapterView.OnItemClickListener,
        SubmitReportListener,
        HttpErrorListener,
        LoaderManager.LoaderCallbacks<ReportItem> {


    private static final String LOG_TAG = ReportItemActivity.class.getSimpleName();
    /**
     * Prefix for the screen name sent to the analytics tracker in setUiComponents, followed by the
     * report's class and airline.
     */
    public static final String REPORT_ITEM = "Report Item: ";
    private static final String IMAGE = "image/*";
    private static final String AV_GEEK_FOLDER = "AvGeek";
    private static final String DASH = "-";
    private static final String CLEAN_DATA = "";
    private static final String REMOVE_DASH = "";
    private static final String JPG = ".jpg";
    private static final String SLASH = "/";
    private static final String DELETED = "Deleted";
    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a camera result
     * from a gallery pick.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_GALLERY = 102;
    private LinearLayout mLlReportContainer;
    private ImageButton mImbAddComment;
    private EditText mEdtAddComment;
    private TextView mTvCommentsAmount;
    private ListView mLvCommentsList;
    /**
     * Images marked for deletion in edit mode, each holding the original image id with status 2;
     * the list is recreated each time edit mode is entered.
     */
    private ArrayList<Image> mDeletedImageList;
    /**
     * Backing list of the edit grid: slot 0 is the add tile, then real photos, then placeholder
     * slots, which new photos and deletions overwrite in place.
     */
    private ArrayList<Image> mExistingImageList;
    private LinearLayout mLlEditContentContainer;
    /**
     * Target file for the current camera capture; takeFromCamera also saves its path in
     * Preferences, and onActivityResult falls back to that saved path when this field is null.
     */
    private File mTempCameraPhotoFile;

    private ArrayList<Comment> mCommentArrayList = new ArrayList<>();
    private CommentsAdapter mCommentsAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the camera photo path kept in Preferences; the same reset is done on Up
        // navigation and before saving an edit.
        Preferences.getInstance(this).setPhotoFilePath(CLEAN_DATA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mViewPager.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mViewPager.setVisibility(View.VISIBLE);
    }

    private ReportItem mReportItem;
    private String mReportId;
    private HListView mHlvReportImage;
    private ViewPager mViewPager;
    private ReportPhotoFragmentAdapter mReportPhotoFragmentAdapter;
    private TextView mTvReportTitle;
    private TextView mTvReportAuthor;
    private TextView mTvReportPublishTime;
    private TextView mTvReportOrigin;
    private TextView mTvReportDestination;
    private TextView mTvReportSeat;
    private TextView mTvReportClass;
    private TextView mTvReportAirline;
    private TextView mTvReportAirplane;
    private TextView mTvReportBody;

    private EditText mEdtReportBody;
    private EditText mEdtReportAirplane;
    private EditText mEdtReportAirline;
    private EditText mEdtReportClass;
    private EditText mEdtReportSeat;
    private EditText mEdtReportDestination;
    private EditText mEdtReportOrigin;
    private TextView mTvEditReportTitle;
    private TextView mTvEditReportAuthor;
    private TextView mTvEditReportPublishTime;
    private GridView mGrvPhotos;
    private ReportImageGridAdapter mReportImageGridAdapter;
    private ProgressBar mPbComments;
    private ProgressBar mPbReport;
    private ScrollView mSvMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_item);
        // Views must be found before getExtras, which may hide the report container, and before
        // listeners are attached to them.
        findViews();
        getExtras();
        setListeners();
        // With the full report in the extras the screen is drawn at once and the loader then fills
        // the comments; with only an id nothing is drawn until onLoadFinished; with neither, no
        // load starts.
        if (mReportItem != null) {
            customizeActionBar();
            populateImages();
            setUiComponents();
            startOrRestartLoader("https://reports.example/api/trip-reports/" + mReportItem.getId());
        } else {
            if (mReportId != null) {
                startOrRestartLoader("https://reports.example/api/trip-reports/" + mReportId);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera or gallery leaves the grid
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                Uri selectedImageUri = data.getData();
                // Resolves the picked content Uri to a file path through the MediaStore DATA
                // column, so the grid receives a path, as it does for camera shots.
                String[] projection = {MediaStore.MediaColumns.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                cursor.close();
                populateGridWithTakenPhoto(selectedImagePath);
            } else if (requestCode == REQUEST_CAMERA) {
                // When the file field is null, the path that takeFromCamera saved in Preferences
                // is used instead.
                if (mTempCameraPhotoFile == null) {
                    if (Preferences.getInstance(this).getPhotoFilePath() != null &&
                            !Preferences.getInstance(this).getPhotoFilePath().isEmpty()) {
                        populateGridWithTakenPhoto(Preferences.getInstance(this).getPhotoFilePath());
                    } else {
                        Log.d(LOG_TAG, getString(R.string.no_photo_found));
                    }
                } else {
                    if (!mTempCameraPhotoFile.getPath().isEmpty()) {
                        populateGridWithTakenPhoto(mTempCameraPhotoFile.getPath());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu is inflated only when the report author's username equals the stored full
        // name or user name. Before the report is loaded nothing is inflated; onLoadFinished
        // invalidates the menu so this check runs again.
        if (mReportItem != null) {
            if (mReportItem.getUser().getUsername().equals(Preferences.getInstance(this).getFbUserFullName())
                    || mReportItem.getUser().getUsername().equals(Preferences.getInstance(this).getFbUserName())) {
                getMenuInflater().inflate(R.menu.menu_edit, menu);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation resets the saved camera path before closing, as onDestroy does.
                Preferences.getInstance(this).setPhotoFilePath(CLEAN_DATA);
                finish();
                return true;
            case R.id.edit:
                // One menu item toggles between modes, and its title shows the current state: Edit
                // enters edit mode and changes the title to Save, while Save validates and
                // submits.
                if (item.getTitle().equals(getString(R.string.edit))) {
                    item.setTitle(getString(R.string.save));
                    mLlReportContainer.setVisibility(View.GONE);
                    mLlEditContentContainer.setVisibility(View.VISIBLE);
                    mEdtReportBody.setText(mReportItem.getBody());
                    mEdtReportAirplane.setText(mReportItem.getPlaneType());
                    mEdtReportAirline.setText(mReportItem.getAirline());
                    mEdtReportClass.setText(mReportItem.getClassType());
                    mEdtReportSeat.setText(mReportItem.getSeatNumber());
                    mEdtReportDestination.setText(mReportItem.getDestination());
                    mEdtReportOrigin.setText(mReportItem.getDeparture());
                    mTvEditReportTitle.setText(mReportItem.getClassType()
                            + getString(R.string.on_) + mReportItem.getAirline());
                    mTvEditReportAuthor.setText(getString(R.string.postedby)
                            + mReportItem.getUser().getFirstName()
                            + getString(R.string.space)
                            + mReportItem.getUser().getLastName());
                    mTvEditReportPublishTime.setText(mReportItem.getPrettyCreatedAt());
                    // Builds the grid with its placeholder slots; the deleted list is then reset,
                    // so only deletions from this edit session are sent.
                    populateGridWithExistingPhotos();
                    mDeletedImageList = new ArrayList<>();
                } else if (item.getTitle().equals(getString(R.string.save))) {
                    // Counts real photos by skipping the add tile and the empty placeholders; a
                    // report with no photos is refused with a toast.
                    ArrayList<Image> addedImagesList = new ArrayList<>();
                    for (Image image : mExistingImageList) {
                        if (!image.getUrlMediumImage().equals("no_photo")
                                && !image.getUrlMediumImage().equals("add_new_item")) {
                            addedImagesList.add(image);
                        }
                    }
                    if (!addedImagesList.isEmpty()) {
                        // All seven fields must contain non-whitespace text. Otherwise the
                        // branches below mark only the first empty field, checked in form order
                        // from origin to body, with a red hint and focus.
                        if (mEdtReportOrigin.getText().toString().trim().length() != 0 &&
                                mEdtReportDestination.getText().toString().trim().length() != 0 &&
                                mEdtReportAirline.getText().toString().trim().length() != 0 &&
                                mEdtReportAirplane.getText().toString().trim().length() != 0 &&
                                mEdtReportSeat.getText().toString().trim().length() != 0 &&
                                mEdtReportClass.getText().toString().trim().length() != 0 &&
                                mEdtReportBody.getText().toString().trim().length() != 0) {
                            Preferences.getInstance(this).setPhotoFilePath(CLEAN_DATA);
                            // Sends only new photos and deletions, not unchanged existing images;
                            // success is reported back through onReportSubmitted.
                            ArrayList<Image> commonImageList = combineAddedAndDeletedImages();
                            new SubmitReportTask(this, mEdtReportOrigin.getText().toString(),
                                    mEdtReportBody.getText().toString(), mEdtReportClass.getText().toString(),
                                    mEdtReportDestination.getText().toString(), mEdtReportAirplane.getText().toString(),
                                    mEdtReportAirline.getText().toString(), mEdtReportSeat.getText().toString(),
                                    commonImageList, this, this, SubmitReportTask.TaskOption.EDIT_REPORT, mReportItem.getId()).execute();
                        } else if (mEdtReportOrigin.getText().toString().trim().length() == 0) {
                            mEdtReportOrigin.setHintTextColor(Color.RED);
                            mEdtReportOrigin.requestFocus();
                        } else if (mEdtReportDestination.getText().toString().trim().length() == 0) {
                            mEdtReportDestination.setHintTextColor(Color.RED);
                            mEdtReportDestination.requestFocus();
                        } else if (mEdtReportAirline.getText().toString().trim().length() == 0) {
                            mEdtReportAirline.setHintTextColor(Color.RED);
                            mEdtReportAirline.requestFocus();
                        } else if (mEdtReportAirplane.getText().toString().trim().length() == 0) {
                            mEdtReportAirplane.setHintTextColor(Color.RED);
                            mEdtReportAirplane.requestFocus();
                        } else if (mEdtReportSeat.getText().toString().trim().length() == 0) {
                            mEdtReportSeat.setHintTextColor(Color.RED);
                            mEdtReportSeat.requestFocus();
                        } else if (mEdtReportClass.getText().toString().trim().length() == 0) {
                            mEdtReportClass.setHintTextColor(Color.RED);
                            mEdtReportClass.requestFocus();
                        } else if (mEdtReportBody.getText().toString().trim().length() == 0) {
                            mEdtReportBody.setHintTextColor(Color.RED);
                            mEdtReportBody.requestFocus();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.attach_photo), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ReportItem> onCreateLoader(int id, Bundle args) {
        // The URL is read from the bundle that startOrRestartLoader builds under the same key.
        return new RetrieveReportItemTask(this, this,
                args.get("arg_url").toString(), null);
    }

    @Override
    public void onLoadFinished(Loader<ReportItem> loader, ReportItem data) {
        // A result without a comments list is ignored, so a failed fetch leaves the screen as it
        // was.
        if (data != null && data.getComments() != null) {
            // On the first load of an id-only launch, the report is stored and the whole screen is
            // drawn. Otherwise only the comment count and list are refreshed, and the report
            // fields from the extras stay as they are.
            if (mReportItem == null) {
                mReportItem = data;
                customizeActionBar();
                supportInvalidateOptionsMenu();
                populateImages();
                setUiComponents();
                setCommentsNumber(data.getCommentsNumber());
                populateComments(data);
            } else {
                setCommentsNumber(data.getCommentsNumber());
                populateComments(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ReportItem> loader) {
    }

    @Override
    public void onHttpErrorReceived(String errorMessage, final String httpResponseStatus) {
        // Called off the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReportItemActivity.this, httpResponseStatus, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onReportSubmitted() {
        // Returns RESULT_OK to the launching activity and closes this screen after an edit has
        // been submitted.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap in the horizontal strip opens the same index in the pager; the pager's page
        // listener then scrolls the strip to match.
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent,
                            View view, int position, long id) {
        // Only position 0, the add tile, reacts to taps; taps on photos or placeholders do nothing
        // here. The picker dialog opens while fewer than 8 real photos exist, so at 8 photos the
        // toast is shown instead.
        if (position == 0) {
            ArrayList<Image> addedImagesList = new ArrayList<>();
            for (Image image : mExistingImageList) {
                if (!image.getUrlMediumImage().equals("no_photo")
                        && !image.getUrlMediumImage().equals("add_new_item")) {
                    addedImagesList.add(image);
                }
            }
            if (addedImagesList.size() < 8) {
                takePictureDialog();
            } else {
                Toast.makeText(this, getString(R.string.max_8_photos), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_add_comment:
                // A user counts as signed out only when both the token and the user name are
                // missing; in that case the auth fragment replaces the content.
                if (Preferences.getInstance(this).getFbUserToken() == null
                        && Preferences.getInstance(this).getFbUserName() == null) {
                    openAuthFragment();
                } else {
                    String comment = mEdtAddComment.getText().toString();
                    // Blank or whitespace-only text is not sent.
                    if (!comment.trim().isEmpty()) {
                        new SendCommentTask(comment, mReportItem.getId(), this, this).execute();
                    }
                }
                break;
        }
    }

    @Override
    public void onDeleteClick(View v, int position) {
        Toast.makeText(this, DELETED, Toast.LENGTH_LONG).show();
        // The slot becomes an empty placeholder but keeps the image id, so the next line still
        // reads the right id when it queues the deletion with status 2.
        mExistingImageList.set(position, new Image(
                mExistingImageList.get(position).getId(), "no_photo"));
        mDeletedImageList.add(new Image(
                mExistingImageList.get(position).getId(), 2));
        mReportImageGridAdapter.notifyDataSetChanged();
    }

    private void openAuthFragment() {
        // Hides the keyboard first, then replaces the whole content view with the auth fragment on
        // the back stack, so Back returns to the report.
        AppUtil.hideKeyboard(this, getWindow().getDecorView().findViewById(android.R.id.content));
        Fragment authFragment = new AuthFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, authFragment)
                .addToBackStack(null).commit();
    }

    private void setUiComponents() {
        // Swaps the progress bar for the scroll view now that a report is available; this runs
        // from onCreate or on the first load.
        mPbReport.setVisibility(View.GONE);
        mSvMain.setVisibility(View.VISIBLE);
        mTvReportTitle.setText(mReportItem.getClassType()
                + getString(R.string.on_) + mReportItem.getAirline());
        mTvReportAuthor.setText(getString(R.string.postedby)
                + mReportItem.getUser().getFirstName()
                + getString(R.string.space)
                + mReportItem.getUser().getLastName());
        mTvReportPublishTime.setText(mReportItem.getPrettyCreatedAt());
        mTvReportOrigin.setText(mReportItem.getDeparture());
        mTvReportDestination.setText(mReportItem.getDestination());
        mTvReportSeat.setText(mReportItem.getSeatNumber());
        mTvReportClass.setText(mReportItem.getClassType());
        mTvReportAirline.setText(mReportItem.getAirline());
        mTvReportAirplane.setText(mReportItem.getPlaneType());
        mTvReportBody.setText(mReportItem.getBody());
        // Selecting a pager page scrolls the strip to the matching thumbnail, the reverse of what
        // onItemClick does for strip taps.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mHlvReportImage.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        GaTrackerHelper.trackOpenScreen(this, REPORT_ITEM +
                mReportItem.getClassType() + getString(R.string.on_) + mReportItem.getAirline());
    }

    private void setCommentsNumber(int amount) {
        // For example, 3 shows the count with the plural string, 1 shows the singular string, and
        // 0 or any negative value shows the no-comments string.
        if (amount > 1) {
            mTvCommentsAmount.setText(amount + getString(R.string.space) + getString(R.string.comments));
        } else if (amount == 1) {
            mTvCommentsAmount.setText(amount + getString(R.string.space) + getString(R.string.comment));
        } else {
            mTvCommentsAmount.setText(R.string.no_comments);
        }
    }

    /**
     * Collects images with status 1, the status populateGridWithTakenPhoto gives to new photos,
     * then appends the deletions; existing photos and placeholders are left out.
     */
    private ArrayList<Image> combineAddedAndDeletedImages() {
        ArrayList<Image> addedImagesList = new ArrayList<>();
        for (Image image : mExistingImageList) {
            if (image.getStatus() == 1) {
                addedImagesList.add(image);
            }
        }
        ArrayList<Image> commonImageList = new ArrayList<>();
        commonImageList.addAll(addedImagesList);
        commonImageList.addAll(mDeletedImageList);
        return commonImageList;
    }

    private void populateGridWithTakenPhoto(String filePath) {
        // Puts the photo into the first empty placeholder only. When every slot is full, no entry
        // changes, but the adapter is still rebuilt.
        for (int i = 0; i < mExistingImageList.size(); i++) {
            if (mExistingImageList.get(i).getUrlMediumImage().equals("no_photo")) {
                mExistingImageList.set(i, new Image(filePath, 1));
                break;
            }
        }
        mReportImageGridAdapter =
                new ReportImageGridAdapter(this, mExistingImageList, this);
        mGrvPhotos.setAdapter(mReportImageGridAdapter);
        mReportImageGridAdapter.notifyDataSetChanged();
    }

    private void populateGridWithExistingPhotos() {
        mExistingImageList = mReportItem.getImages();
        // Pads the list to at least nine entries. Example with 3 photos: at i = 0 the add tile is
        // inserted in front, making 4 entries; i = 1 to 3 need nothing; i = 4 to 8 each append a
        // placeholder, ending with 1 add tile, 3 photos and 5 placeholders. If the add tile is
        // already first, it is not inserted again.
        for (int i = 0; i <= 8; i++) {
            if (i == 0 && !mExistingImageList.get(i).getUrlMediumImage()
                    .equals("add_new_item")) {
                mExistingImageList.add(0, new Image("add_new_item"));
            } else if (i > mExistingImageList.size() - 1) {
                mExistingImageList.add(new Image("no_photo"));
            }
        }
        mReportImageGridAdapter =
                new ReportImageGridAdapter(this, mExistingImageList, this);
        mGrvPhotos.setAdapter(mReportImageGridAdapter);
    }

    private void populateImages() {
        // The strip and the pager are built from the same image list, so an index in one matches a
        // page in the other.
        HorizontalReportsPhotoAdapter horizontalAdapter = new HorizontalReportsPhotoAdapter(
                getApplicationContext(), mReportItem.getImages());
        mHlvReportImage.setAdapter(horizontalAdapter);
        mReportPhotoFragmentAdapter = new ReportPhotoFragmentAdapter(
                getSupportFragmentManager(), mReportItem.getImages());
        mViewPager.setAdapter(mReportPhotoFragmentAdapter);
    }

    private void setListeners() {
        // The grid uses the platform click interface and the strip the library one, so each tap
        // reaches the matching onItemClick overload.
        mHlvReportImage.setOnItemClickListener(this);
        mGrvPhotos.setOnItemClickListener(this);
        mImbAddComment.setOnClickListener(this);
    }

    public void getExtras() {
        if (getIntent().getExtras() != null) {
            // The report arrives as JSON under report_item and is parsed with Gson; report_id is
            // also read, and onCreate uses it only when the report itself is absent.
            mReportItem = new Gson().fromJson(getIntent().getExtras().getString("report_item"),
                    ReportItem.class);
            mReportId = getIntent().getExtras().getString("report_id");
        } else {
            // Without extras the report container is hidden, and onCreate starts no load.
            mLlReportContainer.setVisibility(View.GONE);
        }
    }

    public void getData() {
    }

    private void customizeActionBar() {
        // The title follows the same class-and-airline pattern as the report header; Up is enabled
        // here and handled in onOptionsItemSelected.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(mReportItem.getClassType() +
                getString(R.string.on_) + mReportItem.getAirline());
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void findViews() {
        mPbReport = (ProgressBar)findViewById(R.id.pb_report_item);
        mLlReportContainer = (LinearLayout)findViewById(R.id.ll_report);
        mTvReportTitle = (TextView)findViewById(R.id.tv_report_title);
        mTvReportAuthor = (TextView)findViewById(R.id.tv_report_author_and_time);
        mTvReportBody = (TextView)findViewById(R.id.tv_report_body);
        mTvReportAirplane = (TextView)findViewById(R.id.tv_report_flight_airplane);
        mTvReportAirline = (TextView)findViewById(R.id.tv_report_flight_airline);
        mTvReportClass = (TextView)findViewById(R.id.tv_report_flight_class);
        mTvReportSeat = (TextView)findViewById(R.id.tv_report_flight_seat);
        mTvReportDestination = (TextView)findViewById(R.id.tv_report_flight_destination);
        mTvReportOrigin = (TextView)findViewById(R.id.tv_report_flight_origin);
        mTvReportPublishTime = (TextView)findViewById(R.id.tv_report_posted_time);
        mHlvReportImage = (HListView)findViewById(R.id.hlv_report_slider);
        mViewPager = (ViewPager)findViewById(R.id.vp_report_photos);
        mLlEditContentContainer = (LinearLayout)findViewById(R.id.ll_report_edit);
        mEdtReportBody = (EditText)findViewById(R.id.edt_report_edit_body);
        mEdtReportAirplane = (EditText)findViewById(R.id.edt_report_edit_flight_airplane);
        mEdtReportAirline = (EditText)findViewById(R.id.edt_report_edit_flight_airline);
        mEdtReportClass = (EditText)findViewById(R.id.edt_report_edit_flight_class);
        mEdtReportSeat = (EditText)findViewById(R.id.edt_report_edit_flight_seat);
        mEdtReportDestination = (EditText)findViewById(R.id.edt_report_edit_flight_destination);
        mEdtReportOrigin = (EditText)findViewById(R.id.edt_report_edit_flight_origin);
        mTvEditReportTitle = (TextView)findViewById(R.id.tv_report_edit_title);
        mTvEditReportAuthor = (TextView)findViewById(R.id.tv_report_edit_author_and_time);
        mTvEditReportPublishTime = (TextView)findViewById(R.id.tv_report_edit_posted_time);
        mGrvPhotos = (GridView)findViewById(R.id.grv_report_edit_trip_photos);
        mTvCommentsAmount = (TextView)findViewById(R.id.tv_comments_amount);
        mLvCommentsList = (ListView)findViewById(R.id.lv_comments);
        mEdtAddComment = (EditText)findViewById(R.id.edt_add_comment);
        mImbAddComment = (ImageButton)findViewById(R.id.imb_add_comment);
        mPbComments = (ProgressBar)findViewById(R.id.pb_comments);
        mSvMain = (ScrollView)findViewById(R.id.sv_main);
    }

    private void takePictureDialog() {
        // The handler matches the chosen row by comparing its text to these same strings, not by
        // index.
        final CharSequence[] items = {getString(R.string.take_from_camera),
                getString(R.string.take_from_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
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
        // The result is a content Uri, which onActivityResult resolves to a file path.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(IMAGE);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void takeFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing when no app can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File exportDir = new File(Environment.getExternalStorageDirectory(), AV_GEEK_FOLDER);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            } else {
                exportDir.delete();
                // an empty folder is made again for the camera to write into
                exportDir.mkdirs();
            }
            // The file name is a random UUID with its dashes removed, plus .jpg: 32 hex characters
            // followed by the extension.
            mTempCameraPhotoFile = new File(exportDir, SLASH
                    + UUID.randomUUID().toString().replaceAll(DASH, REMOVE_DASH) + JPG);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempCameraPhotoFile));
            startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            // Also saves the path in Preferences, where onActivityResult looks when the file field
            // is null.
            Preferences.getInstance(this).setPhotoFilePath(mTempCameraPhotoFile.getPath());
        }
    }

    private void startOrRestartLoader(String url) {
        Bundle args = new Bundle();
        args.putString("arg_url", url);
        // restartLoader with a fixed id drops any earlier load under that id and starts again with
        // the new URL, so a repeated call replaces the previous load instead of reusing it.
        getSupportLoaderManager().restartLoader(5, args, this);
    }
    private void populateComments(ReportItem data) {
        mPbComments.setVisibility(View.GONE);
        // Keeps the report's comment list as the shared list that addPostedComment later adds to.
        mCommentArrayList = data.getComments();
        mCommentsAdapter = new CommentsAdapter(getApplicationContext(), mCommentArrayList);
        mLvCommentsList.setAdapter(mCommentsAdapter);
        mCommentsAdapter.notifyDataSetChanged();
    }

    private void addPostedComment(Comment comment) {
        // New comments go to the front, and a fresh adapter is set on the list view.
        mCommentArrayList.add(0, comment);
        mCommentsAdapter = new CommentsAdapter(getApplicationContext(), mCommentArrayList);
        mLvCommentsList.setAdapter(mCommentsAdapter);
        mCommentsAdapter.notifyDataSetChanged();
    }

    /**
     * Posts one comment in the background; onPreExecute and onPostExecute run on the main thread,
     * which is why they can touch the activity's views and fields directly.
     */
    private class SendCommentTask extends AsyncTask<Void, Void, Void> {
        private Comment postedComment;
        private String commentText;
        private int reportId;
        private Context context;
        private HttpErrorListener httpErrorListener;

        public SendCommentTask(
                String commentText,
                int reportId,
                Context context,
                HttpErrorListener httpErrorListener) {
            this.commentText = commentText;
            this.reportId = reportId;
            this.context = context;
            this.httpErrorListener = httpErrorListener;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While the comment is sending, the field is emptied and disabled, and the comment
            // text is shown as its hint.
            mEdtAddComment.setText("");
            mEdtAddComment.setHint(commentText);
            mEdtAddComment.setEnabled(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Builds the request body by hand, and escapeJson keeps it valid JSON; for
                // example, a quote in the comment is sent as a backslash followed by the quote.
                String additionalData = "{\"text\": \""
                        + StringEscapeUtils.escapeJson(commentText) + "\"}";
                postedComment = RequestManager.sendComment(context, httpErrorListener,
                        "https://reports.example/api/trip-reports/"
                                + reportId + "/add_comment/", null, additionalData);
            } catch (RuntimeException e) {
                // Runtime failures are only logged and leave postedComment null, which
                // onPostExecute treats as a failed post.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On success the field is re-enabled and reset, the comment is added to the top, and
            // the count is recomputed from the list size. On failure the typed text is put back so
            // it can be sent again.
            if (postedComment != null) {
                mEdtAddComment.setEnabled(true);
                mEdtAddComment.setSingleLine(true);
                mEdtAddComment.setSingleLine(false);
                mEdtAddComment.setHint(R.string.add_comment);
                addPostedComment(postedComment);
                setCommentsNumber(mCommentArrayList.size());
            } else {
                Log.d(LOG_TAG, "Error while posting");
                mEdtAddComment.setEnabled(true);
                mEdtAddComment.setHint(R.string.add_comment);
                mEdtAddComment.setText(commentText);
            }
        }
    }
}
