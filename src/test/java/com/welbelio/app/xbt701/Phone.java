package com.welbelio.app.xbt701;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.connect.BluetoothService;
import com.welbelio.app.xbt701.connect.CrServiceManager;
import com.welbelio.app.xbt701.connect.GaiaConnect;
import com.welbelio.app.xbt701.main.MainActivity;
import com.welbelio.app.xbt701.ttsEngine.CrTTSService;
import com.welbelio.app.xbt701.ttsEngine.NotificationListener;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays the phone's part under Robolectric: starts the launcher activity, answers the permission
 * request, and runs the service and the activities that the app asks the phone to start or bind.
 */
public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class);
	public ServiceController<CrTTSService> tts;
	public ActivityController<? extends Activity> splash;
	public ActivityController<MainActivity> main;
	private int startId;

	/** Bluetooth on or off, and BluetoothService ready for the bind that the app asks for. */
	public Phone(boolean bluetoothOn) {
		ReflectionHelpers.setStaticField(CrServiceManager.class, "mInstance", null);
		CrDeviceItem.connectResult = 0;
		CrDeviceItem.deviceName = null;
		CrDeviceItem.deviceAddress = null;
		GaiaConnect.isRebootDevice = false;
		// Install-time permissions, which a phone grants with the app.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.get().mBinder);
	}

	/** The user allows this app's notification listener in the system settings. */
	public void grantNotificationAccess() {
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/" + NotificationListener.class.getName());
	}

	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the manifest's launcher activity and waits until it asks for RECEIVE_SMS. */
	public ActivityController<? extends Activity> startLauncher() throws ClassNotFoundException {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		idle(1000);
		return splash;
	}

	/** The user's answer to the permission dialog. */
	public void answerSmsPermission(boolean grant) {
		if (grant)
			shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
		splash.get().onRequestPermissionsResult(1, new String[] { Manifest.permission.RECEIVE_SMS },
				new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
	}

	/** Runs the service that the splash screen starts, then opens the activity it asks for. */
	public MainActivity openMain() {
		idle(1000);
		service.create();
		runStartedServices();
		idle(0);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		return main.get();
	}

	/** Hands each service start that the app asked for to its service, as the phone does. */
	public void runStartedServices() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(CrTTSService.class.getName())) {
				if (tts == null)
					tts = Robolectric.buildService(CrTTSService.class).create();
				TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
				tts.get().onStartCommand(intent, 0, ++startId);
				TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
				if (engine != null && engine != before) // a new engine reports that it is ready
					shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			} else {
				service.get().onStartCommand(intent, 0, ++startId);
			}
		}
	}

	/** Opens the activity that from asked the phone to start, which must be of type. */
	public static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The whole launch as a user makes it: launcher icon, permission granted, main screen. */
	public MainActivity launch() throws ClassNotFoundException {
		startLauncher();
		answerSmsPermission(true);
		return openMain();
	}
}
