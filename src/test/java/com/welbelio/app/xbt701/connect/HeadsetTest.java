/*
 * Runs the app against the Headset test class over Robolectric's HEADSET profile proxy and RFCOMM
 * socket, with Phone starting the activities and services the app asks for. Each test gets a fresh
 * Phone with Bluetooth on, creates or reuses a Headset and launches. After every action it calls
 * headset.serve(), so that frames on the socket, the headset's answers and queued main-looper work
 * settle before anything is checked. Assertions read the static CrDeviceItem fields,
 * MainActivity's views, the GaiaConnect link and the commands the headset recorded, fetched with
 * last().
 */
package com.welbelio.app.xbt701.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.Headset;
import com.welbelio.app.xbt701.Phone;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {
	/**
	 * JUnit makes one instance per test method, so Phone's constructor resets CrServiceManager and
	 * the CrDeviceItem statics before every test.
	 */
	private final Phone phone = new Phone(true);
	private Headset headset;
	private MainActivity main;

	/** Launches the app with the headset on, the main switch on, and device info answered. */
	private void launchConnected() throws Exception {
		// Tests that need a differently set up headset create it before calling; otherwise a
		// default XBT-701 is made here.
		if (headset == null)
			headset = new Headset("XBT-701");
		phone.grantNotificationAccess();
		main = phone.launch();
		// serve stops after fifteen quiet rounds of about 10 ms, or after five seconds, so one
		// call may not cover a chain of requests and replies; hence the repeated calls around
		// turning the main switch on.
		headset.serve();
		((Switch) main.getActionBar().getCustomView()).setChecked(true);
		headset.serve();
		headset.serve();
	}

	/** The headset leaves the HEADSET profile and the phone says so. */
	private void turnHeadsetOff() throws Exception {
		// The headset is taken off the proxy and the proxy is offered again, because Headset hands
		// it only to the next request; the A2DP broadcast that follows names the headset in
		// EXTRA_DEVICE.
		shadowOf(headset.profile).removeDevice(headset.device);
		headset.offer();
		phone.app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset.device));
		headset.serve();
		// One second of looper time lets delayed work posted after the broadcast run, and the
		// second serve carries any traffic that work sends.
		Phone.idle(1000);
		headset.serve();
	}

	private ListView gaiaRows() {
		return (ListView) main.findViewById(R.id.control_listview);
	}

	private void tapGaiaRow(int position) {
		// With a null view, the list's click listener gets position both as the row position and
		// as the row id.
		gaiaRows().performItemClick(null, position, position);
	}

	private int iconOf(int id) {
		// Gives the resource id that the icon's bitmap was decoded from, so tests compare icons by
		// R.drawable id; the drawable must be a BitmapDrawable or the cast fails.
		return shadowOf(((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap()).getCreatedFromResId();
	}

	/**
	 * Clicks one of the AlertDialog.BUTTON_ constants on the most recent dialog, which must exist
	 * and be an AlertDialog.
	 */
	private static void tap(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void headsetConnectionComesAndGoes() throws Exception {
		launchConnected();
		assertEquals(Headset.ADDRESS, CrDeviceItem.deviceAddress);
		assertEquals("connected to XBT-701", ((TextView) main.findViewById(R.id.connectTextView)).getText().toString());
		assertEquals(android.view.View.GONE, main.findViewById(R.id.connectButton).getVisibility());
		assertTrue(main.getGaiaConnect().getGaiaLink().IsConnected());

		// Once the headset leaves, every connected sign reverts, and the signal and battery icons
		// fall back to their zero images.
		turnHeadsetOff();

		assertEquals(0, CrDeviceItem.connectResult);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.connectButton).getVisibility());
		assertEquals(R.drawable.bt_00, iconOf(R.id.rssiImageView));
		assertEquals(R.drawable.battery_00, iconOf(R.id.batteryImageView));
		assertFalse(main.getGaiaConnect().getGaiaLink().IsConnected());
	}

	@Test
	public void anotherHeadsetIsNotTaken() throws Exception {
		// A headset named XBT-900 instead of XBT-701 is left alone, so no result, name or link is
		// set.
		headset = new Headset("XBT-900");
		main = phone.launch();
		headset.serve();
		assertEquals(0, CrDeviceItem.connectResult);
		assertNull(CrDeviceItem.deviceName);
		assertFalse(main.getGaiaConnect().getGaiaLink().IsConnected());
	}

	@Test
	public void aDeviceWithNoNameIsPassedOverAndLeftAloneCountsAsDisconnected() throws Exception {
		headset = new Headset("XBT-701");
		// The profile now lists an unnamed device ahead of the headset, so the app has to pass
		// over the first entry to reach the headset.
		BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("04:32:F4:00:00:02");
		shadowOf(headset.profile).removeDevice(headset.device);
		shadowOf(headset.profile).addConnectedDevice(other);
		shadowOf(headset.profile).addConnectedDevice(headset.device);
		launchConnected();
		assertEquals(1, CrDeviceItem.connectResult);
		shadowOf(headset.profile).removeDevice(headset.device);
		headset.offer();
		// With only the unnamed device left, checkConnected is called directly rather than through
		// a broadcast, and that device does not count as connected.
		Common.getCrServiceManager(main).checkConnected();
		headset.serve();
		assertEquals(0, CrDeviceItem.connectResult);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.connectButton).getVisibility());
	}

	@Test
	public void deviceInfoRepliesSetIconsAndData() throws Exception {
		headset = new Headset("XBT-701");
		// With ledOn set, the 0x0287 reply carries 0, which the app reads as the LED being on.
		headset.ledOn = true;
		launchConnected();
		assertEquals(R.drawable.battery_04, iconOf(R.id.batteryImageView));
		assertEquals(R.drawable.bt_05, iconOf(R.id.rssiImageView));
		// A reading of -75 with a battery of 3400 must move the icons from bt_05 and battery_04 to
		// bt_03 and battery_02 once both requests are answered.
		headset.rssi = -75;
		headset.battery = 3400;
		main.getGaiaConnect().getDeviceSignal();
		main.getGaiaConnect().getDeviceBattery();
		headset.serve();
		assertEquals(R.drawable.bt_03, iconOf(R.id.rssiImageView));
		assertEquals(R.drawable.battery_02, iconOf(R.id.batteryImageView));
		GaiaConnect gaia = main.getGaiaConnect();
		assertTrue(CrApi.isLedOn(main));
		// The version comes from the 1, 2, 0 bytes of the 0x0300 reply and the module id from the
		// last four characters of the 0x0303 reply; Default_Volume joins the three bytes of the
		// 0x0183 reply with slashes.
		assertEquals("1.2.0", gaia.getGaiaData().api_verion);
		assertEquals("1234", gaia.getGaiaData().module_id);
		assertEquals("9/7/7", gaia.getGaiaData().Default_Volume);
		assertArrayEquals(new int[] { 11 }, headset.last(0x4001));
	}

	@Test
	public void ledRowTogglesTheLedAndReadsItBack() throws Exception {
		launchConnected();
		// Clearing the record first means that both last() and the final entry can only come from
		// the tap.
		headset.received.clear();
		tapGaiaRow(0);
		headset.serve();
		// Payload 0 in 0x0207 switches the LED on, and the final 0x0287 shows that the app reads
		// the state back after setting it.
		assertArrayEquals(new int[] { 0 }, headset.last(0x0207));
		assertEquals(0x0287, headset.received.get(headset.received.size() - 1)[0]);
		assertTrue(headset.ledOn);
		assertTrue(CrApi.isLedOn(main));
	}

	@Test
	public void errorStatusFromTheDeviceIsNotTakenAsSuccess() throws Exception {
		launchConnected();
		// Every reply now carries status 5, and the app must then leave out the 0x0287 read-back
		// that follows a successful 0x0207.
		headset.status = 5;
		headset.received.clear();
		tapGaiaRow(0);
		headset.serve();
		assertArrayEquals(new int[] { 0 }, headset.last(0x0207));
		assertNull(headset.last(0x0287));
	}

	/** Opens the tone screen from the Gaia page, moves the tone to 11 and returns to the main screen. */
	private void chooseTone() throws Exception {
		// Row 1 opens the volume screen; a progress of 50 must arrive as 11 in the first byte of
		// 0x0103, with the other two bytes 0.
		tapGaiaRow(1);
		headset.serve();
		GaiaVoulmeSettingActivity volume = Phone.open(main, GaiaVoulmeSettingActivity.class);
		((SeekBar) volume.findViewById(R.id.defaultToneSeekBar)).setProgress(50);
		volume.finish();
		// The finished screen's result code and intent are handed to main's onActivityResult
		// directly, with request code 0.
		main.onActivityResult(0, shadowOf(volume).getResultCode(), shadowOf(volume).getResultIntent());
		headset.serve();
		assertArrayEquals(new int[] { 11, 0, 0 }, headset.last(0x0103));
	}

	@Test
	public void confirmedToneReboutsTheHeadsetAndReconnects() throws Exception {
		launchConnected();
		chooseTone();
		// Confirming sends the 0x0202 command and closes the link.
		tap(AlertDialog.BUTTON_POSITIVE);
		headset.serve();
		assertTrue(headset.last(0x0202) != null);
		assertFalse(main.getGaiaConnect().getGaiaLink().IsConnected());

		ShadowBluetoothDevice.reset();
		// The two waits bracket the reconnect: after 6000 ms of looper time the link is still
		// closed, and 500 ms later GaiaConnect reports connected.
		Phone.idle(6000);
		headset.serve();
		assertFalse(main.getGaiaConnect().getGaiaLink().IsConnected());
		Phone.idle(500);
		headset.serve();
		assertTrue(main.getGaiaConnect().isConnected());
	}

	@Test
	public void repeatedRebootAcknowledgementDisconnectsOnce() throws Exception {
		launchConnected();
		chooseTone();
		tap(AlertDialog.BUTTON_POSITIVE);
		headset.serve();
		// A second 0x0202 acknowledgement is sent by hand, and the single toast shows that the app
		// acts on the first one only.
		headset.send(0x8202, 0);
		headset.serve();
		assertEquals(1, ShadowToast.shownToastCount());

		phone.main.pause().stop().destroy(); // the user leaves, then the service stops
		phone.service.destroy(); // and the reconnect still pending goes with it
		Phone.idle(7000);
		// A null GaiaConnect seven seconds later shows that the reconnect did not run after the
		// service was destroyed.
		assertNull(phone.service.get().getGaiaConnect());
	}

	@Test
	public void declinedToneSendsThePreviousVolumeBack() throws Exception {
		launchConnected();
		chooseTone();
		// Declining writes the earlier volumes 9, 7 and 7 back through 0x0103, and no reboot
		// command is sent.
		tap(AlertDialog.BUTTON_NEGATIVE);
		headset.serve();
		assertArrayEquals(new int[] { 9, 7, 7 }, headset.volume);
		assertNull(headset.last(0x0202));
	}

	@Test
	public void resetRowRestoresTheDefaultVolumes() throws Exception {
		launchConnected();
		// Starting from 3, 3, 3 shows that the restore writes the defaults 9, 7, 7; it is followed
		// by 0x0205 with payload 0.
		headset.volume = new int[] { 3, 3, 3 };
		tapGaiaRow(1);
		headset.serve();
		GaiaVoulmeSettingActivity volume = Phone.open(main, GaiaVoulmeSettingActivity.class);
		// The restore row alone sets the screen's result, which is passed on without finishing the
		// screen.
		volume.findViewById(R.id.restoreLayout).performClick();
		main.onActivityResult(0, shadowOf(volume).getResultCode(), shadowOf(volume).getResultIntent());
		tap(AlertDialog.BUTTON_POSITIVE);
		headset.serve();
		assertArrayEquals(new int[] { 9, 7, 7 }, headset.volume);
		assertArrayEquals(new int[] { 0 }, headset.last(0x0205));
	}

	@Test
	public void volumeStepsSendUpAndDown() throws Exception {
		// Before the service is bound there is no link, and a step is dropped.
		Robolectric.buildActivity(GaiaVolumeChangeActivity.class).setup().get().findViewById(R.id.VolumeUpbutton).performClick();
		launchConnected();
		GaiaVolumeChangeActivity steps = Robolectric.buildActivity(GaiaVolumeChangeActivity.class).setup().get();
		steps.findViewById(R.id.VolumeUpbutton).performClick();
		headset.serve();
		// Command 513 (0x0201) carries 0 for a step up and 1 for a step down.
		assertArrayEquals(new int[] { 0 }, headset.last(513));
		steps.findViewById(R.id.volumeDonwbutton).performClick();
		headset.serve();
		assertArrayEquals(new int[] { 1 }, headset.last(513));
	}

	@Test
	public void ttsNotificationVibratesTheHeadset() throws Exception {
		headset = new Headset("XBT-701");
		main = phone.launch();
		headset.serve();
		// The call only queues a service start, and runStartedServices delivers it; the 525
		// command must then match what getGaiaVibData builds for a count of 2.
		Common.startBluetoothService(main, 2);
		phone.runStartedServices();
		headset.serve();
		int[] expected = Common.getGaiaVibData(2);
		int[] sent = headset.last(525);
		assertArrayEquals(expected, sent);
	}

	@Test
	public void versionRowShowsTheDeviceValues() throws Exception {
		launchConnected();
		// Row 4 opens the version screen, whose first four rows show values taken from the
		// headset's replies and its address.
		tapGaiaRow(4);
		headset.serve();
		GaiaVersionActivity version = Phone.open(main, GaiaVersionActivity.class);
		ListView rows = (ListView) version.findViewById(R.id.versionListView);
		String[] expected = { "1.0", "1.2.0", "1.2.3.4", Headset.ADDRESS };
		for (int i = 0; i < expected.length; i++) {
			TextView detail = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.detail);
			assertEquals(expected[i], detail.getText().toString());
		}
	}

	@Test
	public void remoteCameraRowOpensTheStoreOrTheApp() throws Exception {
		launchConnected();
		// With no launcher activity for the camera package, the row opens its store page; once the
		// package manager has one, the same row launches it.
		tapGaiaRow(3);
		assertEquals("market://details?id=jp.naver.linecamera.android", shadowOf(main).getNextStartedActivity().getDataString());

		ComponentName camera = new ComponentName("jp.naver.linecamera.android", "jp.naver.linecamera.android.Main");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, launcher);
		tapGaiaRow(3);
		assertEquals(camera, shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void userActionPressesTheShutterAndIsAcknowledged() throws Exception {
		launchConnected();
		// An unrequested 0x4003 event from the headset must make the app broadcast the shutter
		// action and reply with 0xC003, carrying status 0 and the event's first byte, 11.
		headset.send(0x4003, 11, 0x60, 0xC1);
		headset.serve();
		boolean shutter = false;
		for (Intent sent : shadowOf(phone.app).getBroadcastIntents())
			shutter |= "org.smardi.cliqr.shutter_press".equals(sent.getAction());
		assertTrue(shutter);
		assertArrayEquals(new int[] { 0, 11 }, headset.last(0xC003));
	}

	@Test
	public void notificationFollowsTheConnectionAndItsButtonMutesReading() throws Exception {
		// Turned on before launch, so the service posts notification 1 with a custom view whose
		// status text follows the connection.
		CrApi.setIconOn(phone.app, true);
		launchConnected();
		NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(1);
		assertTrue(shown.contentView != null);
		assertEquals(main.getString(R.string.device_connect), statusText(shown));

		assertFalse(CrApi.isSoundOn(phone.app));
		// FLAG_NO_CREATE returns the PendingIntent the app already made for SOUND_BUTTON, or null
		// if it made none; sending it turns sound on.
		PendingIntent button = PendingIntent.getBroadcast(phone.app, 0, new Intent(BluetoothService.SOUND_BUTTON), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		button.send();
		headset.serve();
		assertTrue(CrApi.isSoundOn(phone.app));

		turnHeadsetOff();
		assertEquals(main.getString(R.string.device_disconnect), statusText(shadowOf(notifications).getNotification(1)));
	}

	private String statusText(Notification notification) {
		// apply inflates the RemoteViews into a real view so the status TextView can be read.
		android.view.View view = notification.contentView.apply(phone.app, null);
		return ((TextView) view.findViewById(R.id.nsStatusTextView)).getText().toString();
	}

	@Test
	public void failedConnectReportsAnError() throws Exception {
		headset = new Headset("XBT-701");
		headset.socket(); // the headset refuses the serial-port channel
		// The socket Robolectric gives for this device and UUID is closed before launch, so the
		// app's connect fails; connectResult still becomes 1 while no connection is reported.
		headset.device.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).close();
		main = phone.launch();
		headset.serve();
		assertEquals(1, CrDeviceItem.connectResult);
		assertFalse(main.getGaiaConnect().isConnected());
		assertFalse(main.getGaiaConnect().getGaiaLink().IsConnected());
	}

	@Test
	public void headsetClosingTheChannelClosesTheLink() throws Exception {
		launchConnected();
		assertTrue(gaiaRows().isEnabled());
		// Closing the feeder ends the stream the app reads from; the app then closes its link and
		// disables the Gaia rows.
		headset.socket().getInputStreamFeeder().close();
		headset.serve();
		assertFalse(main.getGaiaConnect().getGaiaLink().IsConnected());
		assertFalse(main.getGaiaConnect().isConnected());
		assertFalse(gaiaRows().isEnabled());
	}

	@Test
	public void replyWhileDisconnectedIsIgnored() throws Exception {
		launchConnected();
		// After gaiaStop, mBattery stays 0 and the connection stays down even when a battery reply
		// arrives later.
		main.getGaiaConnect().gaiaStop();
		headset.serve();
		headset.send(0x8302, 0, 0x0B, 0xB8);
		headset.serve();
		assertEquals(0, main.getGaiaConnect().mBattery);
		assertFalse(main.getGaiaConnect().isConnected());
	}
}
