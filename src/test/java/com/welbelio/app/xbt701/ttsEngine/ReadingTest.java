/*
 * Robolectric tests of the reading path: a posted notification or an incoming SMS must be spoken
 * by a text-to-speech engine and matched by vibration data sent to the headset. The setup grants
 * notification access, serves the headset, turns the main switch on and makes choices through the
 * settings screens. Notifications are handed straight to NotificationListener and SMS straight to
 * SmsReceiver. The services they start are then run and the headset is served again. Each test
 * checks the last spoken text and the headset's last data, or that neither exists.
 */
package com.welbelio.app.xbt701.ttsEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.Headset;
import com.welbelio.app.xbt701.Phone;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.main.MainActivity;
import com.welbelio.app.xbt701.setting.VibrationSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
	private final Phone phone = new Phone(true);
	private final Headset headset = new Headset("XBT-701");
	private MainActivity main;

	/** The phone's contacts: one person, Kim, at +821012345678. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers every lookup with a one-column cursor that has a row only for the one known
		 * number. Any other number gets an empty cursor.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME });
			if ("+821012345678".equals(uri.getLastPathSegment()))
				cursor.addRow(new Object[] { "Kim" });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Headset connected, main switch on, KakaoTalk and SMS/MMS chosen, counts 2 and 1 chosen. */
	@Before
	public void chooseAsAUserWould() throws Exception {
		// Access is granted before launch so that turning the switch on below needs no answer to a
		// dialog.
		phone.grantNotificationAccess();
		main = phone.launch();
		headset.serve();
		((Switch) main.getActionBar().getCustomView()).setChecked(true);
		headset.serve();
		MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
		ListView apps = (ListView) messenger.findViewById(R.id.messengerListView);
		// Row 0 chooses the app the tests post from, and row 12 chooses SMS/MMS.
		apps.performItemClick(null, 0, 0);
		apps.performItemClick(null, 12, 12);
		messenger.finish();
		// Box n stores count n-1. Kind 1 therefore gets count 2 and kind 0 gets count 1, which are
		// the vibration data the tests expect.
		chooseCount(1, R.id.check_box_3);
		chooseCount(0, R.id.check_box_2);
	}

	/**
	 * Each call builds a new activity and binds a new row, so the click itself has to store the
	 * choice.
	 */
	private static void chooseCount(int kind, int box) {
		VibrationSettingActivity vibration = Robolectric.buildActivity(VibrationSettingActivity.class).setup().get();
		ListView rows = (ListView) vibration.findViewById(R.id.vib_list);
		View row = rows.getAdapter().getView(kind, null, rows);
		row.findViewById(box).performClick();
	}

	private void post(String packageName) throws Exception {
		Notification notification = new Notification.Builder(main).setContentTitle("Kim").setContentText("hello").build();
		// The notification has id 1, no tag, uid and pid 0, the test's own user and post time 0.
		// Only the package, title and text matter to the checks.
		StatusBarNotification posted = new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
				Process.myUserHandle(), null, 0L);
		// The listener callback is called on a created service instead of through the system.
		// Anything it starts runs only when the helper runs started services.
		Robolectric.buildService(NotificationListener.class).create().get().onNotificationPosted(posted);
		phone.runStartedServices();
		headset.serve();
	}

	/** An SMS-DELIVER PDU in UCS-2 from an international number. */
	private void receiveSms(String number, String text) throws Exception {
		// Packed digits need an even count. "+821012345678" has 13 characters, so its 12 digits
		// need no filler, while a 12-character number would get F added to its 11 digits.
		String digits = number.substring(1) + (number.length() % 2 == 0 ? "F" : "");
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The size is four header bytes, one byte per two digits, ten bytes for protocol, coding,
		// the seven stamp bytes and length, then the text. For "+821012345678" and "see you" that
		// is 4 + 6 + 10 + 14 = 34.
		byte[] pdu = new byte[4 + digits.length() / 2 + 10 + body.length];
		int i = 0;
		pdu[i++] = 0; // no service centre
		pdu[i++] = 0x04; // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu[i++] = (byte) (number.length() - 1);
		pdu[i++] = (byte) 0x91;
		for (int d = 0; d < digits.length(); d += 2)
			pdu[i++] = (byte) Integer.parseInt("" + digits.charAt(d + 1) + digits.charAt(d), 16);
		pdu[i++] = 0; // protocol
		pdu[i++] = 0x08; // UCS-2
		i += 7; // time stamp
		pdu[i++] = (byte) body.length;
		System.arraycopy(body, 0, pdu, i, body.length);
		// The platform's SMS intent helpers read the PDUs from the pdus extra and their encoding
		// from format.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");
		new SmsReceiver().onReceive(main, sms);
		phone.runStartedServices();
		headset.serve();
	}

	/**
	 * Returns null when no engine was ever created, which is how a test sees that nothing was
	 * read.
	 */
	private static String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void chosenAppsNotificationIsSpokenAtTheStoredRateAndVibrates() throws Exception {
		CrApi.setSpeechRate(main, 0);
		post("com.kakao.talk");
		assertEquals("KakaoTalk, Kim, hello", spoken());
		// The rate is read from the engine's mParams by reflection. A stored rate of 0 has to
		// arrive there as 200.
		Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
		assertEquals(200, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertArrayEquals(Common.getGaiaVibData(2), headset.last(525));
	}

	@Test
	public void otherAppsOrTheSwitchOffGiveNothing() throws Exception {
		// Neither an unchosen package nor a chosen one with the switch off may create an engine or
		// reach the headset.
		post("com.whatsapp");
		((Switch) main.getActionBar().getCustomView()).setChecked(false);
		post("com.kakao.talk");
		assertNull(spoken());
		assertNull(headset.last(525));
	}

	@Test
	public void smsIsReadWithTheContactNameElseTheNumberWhileSmsMmsIsChecked() throws Exception {
		// Registers the Contacts provider under the contacts authority, so the receiver's name
		// lookups reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		receiveSms("+821012345678", "see you");
		assertEquals("Kim, see you", spoken());
		assertArrayEquals(Common.getGaiaVibData(1), headset.last(525));
		// An unknown number finds no row and is read out as the number itself.
		receiveSms("+821099998888", "hi");
		assertEquals("+821099998888, hi", spoken());

		MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class).setup().get();
		((ListView) messenger.findViewById(R.id.messengerListView)).performItemClick(null, 12, 12);
		messenger.finish();
		receiveSms("+821012345678", "again");
		assertEquals("+821099998888, hi", spoken());
	}

	@Test
	public void countZeroSpeaksWithoutVibrating() throws Exception {
		// Box 1 on kind 1 stores count 0, replacing the 2 chosen in setup.
		chooseCount(1, R.id.check_box_1);
		post("com.kakao.talk");
		assertEquals("KakaoTalk, Kim, hello", spoken());
		assertNull(headset.last(525));
	}

	@Test
	public void ringingCallOrMutedSoundSpeaksNothing() throws Exception {
		// While a call is ringing, nothing may be read or sent to the headset.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		post("com.kakao.talk");
		assertNull(spoken());
		assertNull(headset.last(525));

		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// With the call state back to idle and sound stored as on, the headset is offered instead
		// of served before the post.
		CrApi.setSoundOn(main, true);
		headset.offer();
		post("com.kakao.talk");
		assertNull(spoken());
		assertTrue(CrApi.isSoundOn(main)); // the service, started with the icon off, keeps it
	}

	@Test
	public void oneEngineReadsEachMessageAndIsReleasedWhenTheServiceStops() throws Exception {
		post("com.kakao.talk");
		// After reading, the service must have stopped itself. A second post must reuse the same
		// engine, which then holds both texts, and destroying the service must shut that engine
		// down.
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertTrue(shadowOf(phone.tts.get()).isStoppedBySelf());
		post("com.kakao.talk");
		assertSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals(2, shadowOf(engine).getSpokenTextList().size());
		phone.tts.destroy();
		assertTrue(shadowOf(engine).isShutdown());
	}
}
