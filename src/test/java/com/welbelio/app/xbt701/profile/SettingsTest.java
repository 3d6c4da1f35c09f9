/*
 * Robolectric tests of the settings screens reached from the main screen: help pages, option rows,
 * SNS and messenger choices, speech rate, the engine row, the main action-bar switch, vibration
 * counts and language. Most tests change a choice, check what CrApi or the shared preferences now
 * hold, and then build a fresh activity or Phone to prove the choice comes back from storage. The
 * three helpers click a list row, bind a row view to read a check box, and fake a horizontal
 * swipe.
 */
package com.welbelio.app.xbt701.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.Headset;
import com.welbelio.app.xbt701.Phone;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.main.HelpActivity;
import com.welbelio.app.xbt701.main.MainActivity;
import com.welbelio.app.xbt701.setting.VibrationSettingActivity;
import com.welbelio.app.xbt701.ttsEngine.LanguageList;
import com.welbelio.app.xbt701.ttsEngine.MessengerActivity;
import com.welbelio.app.xbt701.ttsEngine.SnsActivity;
import com.welbelio.app.xbt701.ttsEngine.SpeechRateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Phone phone = new Phone(true);

	/**
	 * Clicks a row by position with no view, so the list's item-click listener gets a null view
	 * and the position doubles as the id.
	 */
	private static void tapRow(Activity activity, int list, int position) {
		((ListView) activity.findViewById(list)).performItemClick(null, position, position);
	}

	/**
	 * Binds a new row view from the adapter with no recycled view, so the box reflects the
	 * adapter's data rather than what an earlier click left on a shown view.
	 */
	private static boolean checked(Activity activity, int list, int position, int box) {
		ListView rows = (ListView) activity.findViewById(list);
		return ((CheckBox) rows.getAdapter().getView(position, null, rows).findViewById(box)).isChecked();
	}

	/**
	 * A down at fromX and an up at toX ten milliseconds later, both at height 100, with no move
	 * events in between. Going from 300 to 100 is a leftward swipe.
	 */
	private static void swipe(View view, float fromX, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void helpFromTheMenuSwipesWithinItsThreePages() throws Exception {
		MainActivity main = phone.launch();
		shadowOf(main).clickMenuItem(R.id.menuHelp);
		HelpActivity help = Phone.open(main, HelpActivity.class);
		ViewFlipper pages = (ViewFlipper) help.findViewById(R.id.flipper);
		assertEquals(3, pages.getChildCount());
		// The first page's image must be decoded as ARGB_8888.
		assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap().getConfig());
		// Three leftward swipes from page 0 must stop at the last page, 2, instead of wrapping
		// back to 0. One rightward swipe then steps back to 1.
		swipe(pages, 300, 100);
		swipe(pages, 300, 100);
		swipe(pages, 300, 100);
		assertEquals(2, pages.getDisplayedChild());
		swipe(pages, 100, 300);
		assertEquals(1, pages.getDisplayedChild());
		help.findViewById(R.id.cancelImageView).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aPageClosedWhileTheMainScreenStaysLeavesItsViews() throws Exception {
		MainActivity main = phone.launch();
		// Only the two pages are removed. commitNow makes the removal take effect before the
		// checks, and the main screen's battery image and option list must still be in place.
		for (Fragment page : main.getSupportFragmentManager().getFragments())
			if (page instanceof GaiaFragment || page instanceof TtsFragment)
				main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
		assertTrue(((ImageView) main.findViewById(R.id.batteryImageView)).getDrawable() != null);
		assertTrue(main.findViewById(R.id.optionListView) != null);
	}

	@Test
	public void optionRowsShowTheIconAndKeepTheirFlags() throws Exception {
		MainActivity main = phone.launch();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Row 0 must post notification id 1, and rows 0 and 1 together turn on the icon and
		// reading flags. Each tap gets 200 on the helper's idle before anything is checked.
		tapRow(main, R.id.optionListView, 0);
		Phone.idle(200);
		assertTrue(shadowOf(notifications).getNotification(1) != null);
		tapRow(main, R.id.optionListView, 1);
		Phone.idle(200);
		assertTrue(CrApi.isIconOn(main));
		assertTrue(CrApi.isReading(main));

		// A second Phone's launch has to read both flags back from storage. Tapping row 0 again
		// must cancel the same notification id.
		MainActivity again = new Phone(true).launch();
		assertTrue(checked(again, R.id.optionListView, 0, R.id.option_checkbox_value));
		assertTrue(checked(again, R.id.optionListView, 1, R.id.option_checkbox_value));
		tapRow(again, R.id.optionListView, 0);
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void snsChoiceIsStoredAndComesBackChecked() throws Exception {
		MainActivity main = phone.launch();
		tapRow(main, R.id.ttsSettingList, 0);
		SnsActivity sns = Phone.open(main, SnsActivity.class);
		// Tapping row 1 alone stores its own flag and a list of chosen positions, each followed by
		// a comma, so a single choice at position 1 gives "1,".
		tapRow(sns, R.id.snsListView, 1);
		sns.finish();
		SharedPreferences tts = main.getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, Context.MODE_PRIVATE);
		assertTrue(tts.getBoolean(main.getString(R.string.facebook), false));
		assertEquals("1,", tts.getString(CrApi.CroiseSetting.KEY_SNS, null));
		// A freshly built activity must take its checks from storage: row 1 on, row 0 off.
		SnsActivity reopened = Robolectric.buildActivity(SnsActivity.class).setup().get();
		assertTrue(checked(reopened, R.id.snsListView, 1, R.id.messengerCheckBox));
		assertFalse(checked(reopened, R.id.snsListView, 0, R.id.messengerCheckBox));
	}

	@Test
	public void messengerChoiceIsStoredAndComesBackChecked() throws Exception {
		MainActivity main = phone.launch();
		tapRow(main, R.id.ttsSettingList, 1);
		MessengerActivity messenger = Phone.open(main, MessengerActivity.class);
		// Row 12 is stored under the key mms2 and appears in the position list as "12,".
		tapRow(messenger, R.id.messengerListView, 12);
		messenger.finish();
		SharedPreferences tts = main.getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, Context.MODE_PRIVATE);
		assertTrue(tts.getBoolean("mms2", false));
		assertEquals("12,", tts.getString(CrApi.CroiseSetting.KEY_MESSENGER, null));
		MessengerActivity reopened = Robolectric.buildActivity(MessengerActivity.class).setup().get();
		assertTrue(checked(reopened, R.id.messengerListView, 12, R.id.messengerCheckBox));
	}

	@Test
	public void speechRateTapIsStoredAndCloses() throws Exception {
		MainActivity main = phone.launch();
		tapRow(main, R.id.ttsSettingList, 2);
		SpeechRateActivity rate = Phone.open(main, SpeechRateActivity.class);
		// The rate list opens on position 1. A tap on position 2 must store 2 and close the screen
		// at once.
		assertEquals(1, ((ListView) rate.findViewById(R.id.rateList)).getCheckedItemPosition());
		tapRow(rate, R.id.rateList, 2);
		assertEquals(2, CrApi.getSpeechRate(main));
		assertTrue(rate.isFinishing());
	}

	@Test
	public void engineRowOpensTheSystemSpeechSettings() throws Exception {
		MainActivity main = phone.launch();
		tapRow(main, R.id.ttsSettingList, 3);
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void mainSwitchNeedsNotificationAccessAndEnablesTheRows() throws Exception {
		Headset headset = new Headset("XBT-701");
		MainActivity main = phone.launch();
		headset.serve();
		Switch mainSwitch = (Switch) main.getActionBar().getCustomView();
		// Turning the switch on without notification access brings up a dialog. Its positive
		// button must lead to the notification-listener settings.
		mainSwitch.setChecked(true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle(0);
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
		// The switch is turned off and on again so that a new dialog appears for the negative
		// answer. That answer must turn the switch back off and store it as off.
		mainSwitch.setChecked(false);
		mainSwitch.setChecked(true);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.idle(0);
		assertFalse(mainSwitch.isChecked());
		assertFalse(CrApi.isMainActionBarSwitch(main));

		// Once access is granted, the switch needs no dialog. The two lists must follow the switch
		// after the headset has been served.
		phone.grantNotificationAccess();
		mainSwitch.setChecked(true);
		headset.serve();
		assertTrue(main.findViewById(R.id.ttsSettingList).isEnabled());
		assertTrue(main.findViewById(R.id.control_listview).isEnabled());
		mainSwitch.setChecked(false);
		headset.serve();
		assertFalse(main.findViewById(R.id.ttsSettingList).isEnabled());
		assertFalse(main.findViewById(R.id.control_listview).isEnabled());
	}

	@Test
	public void vibrationSettingsKeepOneBoxPerKind() throws Exception {
		VibrationSettingActivity vibration = Robolectric.buildActivity(VibrationSettingActivity.class).setup().get();
		ListView rows = (ListView) vibration.findViewById(R.id.vib_list);
		View messenger = rows.getAdapter().getView(1, null, rows);
		// On the messenger row, box 3 replaces the default box 1 and stores a vibration count of
		// 2.
		messenger.findViewById(R.id.check_box_3).performClick();
		assertFalse(((CheckBox) messenger.findViewById(R.id.check_box_1)).isChecked());
		assertTrue(((CheckBox) messenger.findViewById(R.id.check_box_3)).isChecked());
		assertEquals(2, CrApi.getVibrationCount(vibration, CrApi.CroiseSetting.KEY_VIBRATION_SETTING_MESSENGER));
		rows.getAdapter().getView(1, messenger, rows); // the row is bound again, as on a layout pass
		// Binding the row again into the same view must not bring box 1 back.
		assertTrue(((CheckBox) messenger.findViewById(R.id.check_box_3)).isChecked());
		assertFalse(((CheckBox) messenger.findViewById(R.id.check_box_1)).isChecked());
		assertEquals(vibration.getString(R.string.mms),
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title)).getText().toString());

		// A new activity reads the stored box for row 1 and keeps the default box 1 for row 0.
		VibrationSettingActivity reopened = Robolectric.buildActivity(VibrationSettingActivity.class).setup().get();
		assertTrue(checked(reopened, R.id.vib_list, 1, R.id.check_box_3));
		assertTrue(checked(reopened, R.id.vib_list, 0, R.id.check_box_1));
	}

	@Test
	public void languageListStoresAndReturnsTheChoice() throws Exception {
		LanguageList languages = Robolectric.buildActivity(LanguageList.class).setup().get();
		// The language list opens on position 1. A tap on position 2 returns 2 as the LANG_VALUE
		// result extra and finishes, and the next opening starts on 2.
		assertEquals(1, ((ListView) languages.findViewById(R.id.langList)).getCheckedItemPosition());
		tapRow(languages, R.id.langList, 2);
		assertEquals(2, shadowOf(languages).getResultIntent().getIntExtra(LanguageList.LANG_VALUE, -1));
		assertTrue(languages.isFinishing());
		LanguageList reopened = Robolectric.buildActivity(LanguageList.class).setup().get();
		assertEquals(2, ((ListView) reopened.findViewById(R.id.langList)).getCheckedItemPosition());
	}
}
