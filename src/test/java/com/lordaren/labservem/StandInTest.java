package com.lordaren.labservem;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.Map;

import java.util.concurrent.TimeUnit;

import labstub.LabWebService;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test against a fresh stand-in web service on this machine, selected through
 * LocalHost, with the app's AsyncTasks run in turn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected LabWebService service;

	@Before
	public void startStandIn() throws Exception {
		// Port 0 lets the system pick a free port, read back through getPort.
		service = new LabWebService(0, LabWebService.DEFAULT_DATA);
		System.setProperty("labserve.local.ip", "127.0.0.1");
		System.setProperty("labserve.local.port", String.valueOf(service.getPort()));
		WebserviceClient.host = new LocalHost();
		// AsyncTasks run on the calling thread, so their work is done at once; what they post back
		// still needs the looper idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// FileProvider keeps its roots across tests, while each test has its own external storage.
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		// Report downloads are written to external storage.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stopStandIn() {
		// Frees the port; each test starts a service of its own.
		service.stop();
	}

	protected LabServeMobile app() {
		return (LabServeMobile) RuntimeEnvironment.getApplication();
	}

	/** The session that LoginActivity.completeLogin leaves behind for a seeded user. */
	protected void signIn(String username, String password) {
		JSONObject user = service.getUser(username);
		JSONObject account = service.getAccount((String) user.get("accountNum"));
		app().setUsername(username);
		app().setPassword(password);
		app().setFirstName((String) user.get("firstName"));
		app().setAccountNum((String) account.get("accountNum"));
		app().setAccountName((String) account.get("accountName"));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Runs what setup posted, such as the results of the first load.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Idles past the one-second delay with which the screens show their error toasts. */
	protected static String toastAfterDelay() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The list's position of the first item equal to the given one, or -1. */
	protected static int positionOf(ListView list, Object item) {
		for (int i = 0; i < list.getCount(); i++) {
			// Header rows have null items and never match; a null item argument throws.
			if (item.equals(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the button that shows the given text, as a user would. */
	protected static void press(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Matching finds views whose text contains the given text, ignoring case; the first one
		// found is clicked, and none found throws.
		found.get(0).performClick();
		idle();
	}

	/** Taps the row of the given item, as a user would. */
	protected static void tap(ListView list, Object item) {
		// The item must be listed, or the position is -1.
		int position = positionOf(list, item);
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getItemIdAtPosition(position));
		idle();
	}
}
