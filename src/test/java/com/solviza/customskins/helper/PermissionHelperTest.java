/*
 * Drives PermissionHelper through each outcome of a runtime permission request, with MainActivity
 * as host. Robolectric shadows grant permissions, fake answers, read shown dialogs and catch
 * started activities. The parallel arrays give, for each PermissionType, its Android permission,
 * request code, a phrase from its denial message and its settings dialog title. Storage is also
 * checked through the helper MainActivity builds at start, whose callback shows only as a log
 * line.
 */
package com.solviza.customskins.helper;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solviza.customskins.MainActivity;
import com.solviza.customskins.model.PermissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
	/**
	 * Index i means the same type in every array, so loops walk them together; CODES shows 200 to
	 * 202 in enum order.
	 */
	private static final PermissionType[] TYPES = { PermissionType.LOCATION, PermissionType.CALL, PermissionType.STORAGE };
	private static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private static final int[] CODES = { 200, 201, 202 };
	private static final String[] DENIED_WORDS = { "find your location", "make call", "save skins" };
	private static final String[] SETTINGS_TITLES = { "Unable to locate your position", "Unable to make call",
			"Unable to save skin" };
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private int confirmed;
	/**
	 * Counts callback runs of helpers built in the test; MainActivity's own helper never touches
	 * it.
	 */
	private final PermissionHelper.PermissionAffirmativeCallback callback = () -> confirmed++;

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Sends one storage answer through the activity, so it reaches the activity's own helper.
	 */
	private static void answer(MainActivity activity, int code, int result) {
		activity.onRequestPermissionsResult(code, new String[] { STORAGE }, new int[] { result });
	}

	/**
	 * MainActivity's callback logs under its class tag, so any entry there means its storage
	 * callback ran.
	 */
	private static boolean storageConfirmed() {
		return !ShadowLog.getLogsForTag("MainActivity").isEmpty();
	}

	/**
	 * Asserts the newest dialog is showing with this title and a message containing the phrase,
	 * then returns it for clicking.
	 */
	private static AlertDialog shownDialog(String title, String messagePart) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView titleView = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
		TextView messageView = dialog.findViewById(android.R.id.message);
		assertEquals(title, titleView.getText().toString());
		assertTrue(messageView.getText().toString().contains(messagePart));
		return dialog;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper lets the click's queued work finish, so the dismissal has
		// happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void grantedRunsCallbackAtOnceWithoutRequest() {
		// With every permission granted up front, each helper calls back while being built and
		// nothing is requested, not even MainActivity's storage ask.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		MainActivity activity = start();
		assertTrue(storageConfirmed());
		for (PermissionType type : TYPES) {
			new PermissionHelper(type, activity, callback);
		}
		assertEquals(3, confirmed);
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void firstRequestOfEachTypeUsesItsCodeAndGrantRunsCallback() {
		MainActivity activity = start();
		PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		assertEquals(STORAGE, first.requestedPermissions[0]);
		assertEquals(202, first.requestCode);
		assertFalse(storageConfirmed());
		answer(activity, 202, PERMISSION_GRANTED);
		assertTrue(storageConfirmed());

		// Storage was asked for at start; the other types are still asked through the system prompt.
		for (int i = 0; i < 2; i++) {
			PermissionHelper helper = new PermissionHelper(TYPES[i], activity, callback);
			PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			assertEquals(PERMISSIONS[i], request.requestedPermissions[0]);
			assertEquals(CODES[i], request.requestCode);
			helper.onRequestPermissionsResult(CODES[i], request.requestedPermissions, new int[] { PERMISSION_GRANTED });
			assertEquals(i + 1, confirmed);
		}
	}

	@Test
	public void deniedWithRationaleAsksAgainOrAccepts() {
		MainActivity activity = start();
		for (int i = 0; i < TYPES.length; i++) {
			// With rationale on, a denial shows the Permission Denied dialog; its positive button
			// closes it without running the callback.
			shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[i], true);
			PermissionHelper helper = new PermissionHelper(TYPES[i], activity, callback);
			helper.onRequestPermissionsResult(CODES[i], new String[] { PERMISSIONS[i] }, new int[] { PERMISSION_DENIED });
			click(shownDialog("Permission Denied", DENIED_WORDS[i]), BUTTON_POSITIVE);
		}
		assertEquals(0, confirmed);

		answer(activity, 202, PERMISSION_DENIED);
		PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
		// The negative button asks again: a new request object with code 202 appears, still
		// without a callback.
		click(shownDialog("Permission Denied", "save skins"), BUTTON_NEGATIVE);
		PermissionsRequest retry = shadowOf(activity).getLastRequestedPermission();
		assertNotSame(before, retry);
		assertEquals(202, retry.requestCode);
		assertFalse(storageConfirmed());
	}

	@Test
	public void neverAskAgainLeadsToSettings() {
		MainActivity activity = start();
		// The first ask for each type goes to the system prompt, which is left unanswered.
		new PermissionHelper(PermissionType.LOCATION, activity, callback);
		new PermissionHelper(PermissionType.CALL, activity, callback);
		// Clears activities recorded so far, so the null check below covers only the dialog
		// clicks.
		shadowOf(activity).clearNextStartedActivities();
		for (int i = 0; i < TYPES.length; i++) {
			// Each type has been asked once without rationale, so the helper now goes straight to
			// the settings dialog instead of the system prompt.
			new PermissionHelper(TYPES[i], activity, callback);
			click(shownDialog(SETTINGS_TITLES[i], "Please go to app settings"), BUTTON_NEGATIVE);
		}
		assertNull(shadowOf(activity).getNextStartedActivity());

		answer(activity, 202, PERMISSION_DENIED);
		// A storage denial without rationale shows the settings dialog; its positive button opens
		// this app's details page in system settings as a new task.
		click(shownDialog("Unable to save skin", "external storage"), BUTTON_POSITIVE);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.solviza.customskins", settings.getDataString());
		assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void laterStartRequestsOrOffersSettings() {
		// The first start uses up the storage prompt, so the second start shows the settings
		// dialog and makes no request.
		start();
		MainActivity second = start();
		assertNull(shadowOf(second).getLastRequestedPermission());
		shownDialog("Unable to save skin", "external storage");

		// Once rationale is allowed again, a third start goes back to a normal request with code
		// 202.
		shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		MainActivity third = start();
		assertEquals(202, shadowOf(third).getLastRequestedPermission().requestCode);
	}

	@Test
	public void otherCodeOrNoResultChangesNothing() {
		MainActivity activity = start();
		int dialogs = ShadowDialog.getShownDialogs().size();
		// Codes 200 or 201, or empty result arrays, must show no dialog and run no callback for
		// the activity's storage helper.
		answer(activity, 201, PERMISSION_GRANTED);
		answer(activity, 200, PERMISSION_DENIED);
		activity.onRequestPermissionsResult(202, new String[0], new int[0]);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertFalse(storageConfirmed());
	}
}
