package com.torsatec.avgeek;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torsatec.avgeek.io.rest.HttpErrorListener;
import com.torsatec.avgeek.io.rest.RequestManager;
import com.torsatec.avgeek.util.Preferences;
import com.facebook.LoginActivity;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * What the tests share: the backend replacement, launching and closing activities, waiting for
 * the app's background work, and seeding the server through the app's own RequestManager.
 */
public final class TestHelper {

	public static final File PHOTO = new File("stubs/data/media/feed1.png");
	private static final HttpErrorListener IGNORE_ERRORS = (reason, description) -> { };
	private static final List<ActivityController<?>> sLaunched = new ArrayList<>();

	public static void startBackend() {
		try {
			BackendServer.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> activityClass,
			Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
		sLaunched.add(controller);
		return controller;
	}

	public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		return start(activityClass, intent).get();
	}

	public static <T extends Activity> T launch(Class<T> activityClass) {
		return launch(activityClass, null);
	}

	/**
	 * Destroys what start() and launch() started, so that no fragment stays on the event bus.
	 */
	public static void closeAll() {
		for (ActivityController<?> controller : sLaunched) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		sLaunched.clear();
	}

	/**
	 * Runs the main looper, and lets background threads work, until the condition holds.
	 */
	public static void waitUntil(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 300; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	public static int count(ListView listView) {
		return listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
	}

	public static boolean isShown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	/**
	 * Plays the camera app: the tapped "add" tile offers the camera, and the camera writes a
	 * photo to the file that the app named (which the framework hands on as a media Uri).
	 */
	public static void takePhoto(Activity activity, GridView grid) throws Exception {
		resolve(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		MediaStoreHost mediaStore = MediaStoreHost.install();
		chooseFromAddTile(grid, 0);
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(PHOTO.toPath(), new File(mediaStore.path(output)).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Plays the gallery: it answers with a content Uri whose DATA column is the photo's path.
	 */
	public static void pickPhoto(Activity activity, GridView grid) {
		MediaStoreHost mediaStore = MediaStoreHost.install();
		chooseFromAddTile(grid, 1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(mediaStore.add(PHOTO.getAbsolutePath())));
	}

	/**
	 * Installs an app on the device that handles the intent.
	 */
	public static void resolve(Intent intent) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "host.app";
		app.activityInfo.name = "host.app.Handler";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(intent, app);
	}

	/**
	 * The activity's fragment of that type, or null.
	 */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	private static void chooseFromAddTile(GridView grid, int choice) {
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	/**
	 * Signs this device in on the server as the Facebook stand-in's account of that name.
	 */
	public static void signIn(Context context, String fullName) {
		String token = LoginActivity.tokenFor(fullName);
		String userName = RequestManager.sendFbTokenOnServer(context, IGNORE_ERRORS,
				"https://tripreports.example/api/create_auth_user/facebook/", null,
				"{\"access_token\": \"" + token + "\"}");
		Preferences.getInstance(context).setFbUserToken(token);
		Preferences.getInstance(context).setFbUserFullName(fullName);
		Preferences.getInstance(context).setFbUserName(userName);
	}

	/**
	 * Posts reports on "Airline1" to "Airline" + count, one photo each, the last one newest.
	 */
	public static void postReports(Context context, int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			postReport(context, "Airline" + i, "Flight number " + i, 1);
		}
	}

	/**
	 * Posts a report with that many photos as the user signed in on this device; returns its id.
	 */
	public static String postReport(Context context, String airline, String body, int photos)
			throws Exception {
		String id = RequestManager.submitReport(context, IGNORE_ERRORS,
				"http://tripreports.example/api/trip-reports/", null,
				"{\"departure\": \"LHR\", \"destination\": \"JFK\", \"class_type\": \"Business\","
						+ " \"plane_type\": \"A350\", \"seat_number\": \"7A\", \"airline\": \""
						+ airline + "\", \"body\": \"" + body + "\"}");
		for (int i = 0; i < photos; i++) {
			HttpPost post = new HttpPost("http://tripreports.example/api/trip-reports/" + id + "/images/");
			post.addHeader("Device", Preferences.getInstance(context).getDeviceId());
			post.setEntity(MultipartEntityBuilder.create().addBinaryBody("image", PHOTO).build());
			EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
		}
		return id;
	}
}
