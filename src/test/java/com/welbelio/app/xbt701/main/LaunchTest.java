/*
 * Robolectric tests that drive start-up through the Phone helper. They check that the splash
 * screen asks for SMS receive permission and then finishes, and that the main screen is left bound
 * to its service, showing the connect button and a three-page pager. They also check each way out:
 * a refused permission, a declined Bluetooth enable request, a double back press and a
 * configuration change. JUnit builds a new test instance for each method, so every test starts
 * with its own Phone.
 */
package com.welbelio.app.xbt701.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.Phone;
import com.welbelio.app.xbt701.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Phone phone = new Phone(true);

	@Test
	public void launcherIconLeadsToTheMainScreen() throws Exception {
		MainActivity main = phone.launch();
		// The splash screen must ask for SMS receive permission, and it has to be the first entry
		// of its latest request.
		assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(phone.splash.get()).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(phone.splash.get().isFinishing());
		assertTrue(Common.getCrServiceManager(main).isBindConnected());
		assertEquals(View.VISIBLE, main.findViewById(R.id.connectButton).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.connectTextView).getVisibility());
		// The pager is reached through a static field, so it reflects whichever fragment set it
		// last. It must open on the middle one of three pages.
		assertEquals(1, DownveiwFragment.mViewPager.getCurrentItem());
		assertEquals(3, DownveiwFragment.mViewPager.getAdapter().getCount());
	}

	@Test
	public void deniedSmsPermissionClosesTheApp() throws Exception {
		phone.startLauncher();
		phone.answerSmsPermission(false);
		assertTrue(phone.splash.get().isFinishing());
		// Even after 2000 on the helper's idle, a refused permission must leave no service start
		// on record.
		Phone.idle(2000);
		assertEquals(null, shadowOf(phone.app).getNextStartedService());
	}

	@Test
	public void bluetoothOffAsksToEnableItAndDecliningCloses() throws Exception {
		Phone off = new Phone(false);
		MainActivity main = off.launch();
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
		// Sending a cancelled result back for the same intent stands for the user declining.
		shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = phone.launch();
		// The presses come at t, at t+2.1s and again at once. The first shows the close toast. The
		// second falls outside the two-second window and only counts as a new first press. The
		// third falls inside the window and leaves.
		main.onBackPressed();
		assertEquals(main.getString(R.string.close_application), ShadowToast.getTextOfLatestToast());
		assertFalse(left(main));
		Thread.sleep(2100); // the window is timed by the wall clock
		main.onBackPressed();
		assertFalse(left(main));
		main.onBackPressed();
		assertTrue(left(main));
	}

	/** A task's root activity leaves by moving the task back, any other by finishing. */
	private static boolean left(Activity activity) {
		return activity.isFinishing() || shadowOf(activity).isTaskMovedToBack();
	}

	@Test
	public void configurationChangeRelaunchesFromTheSplashScreen() throws Exception {
		MainActivity main = phone.launch();
		// This is a copy of the current configuration, so orientation is the only field that
		// differs.
		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The main screen must react by starting the splash screen again and finishing itself.
		phone.main.configurationChange(turned);
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
