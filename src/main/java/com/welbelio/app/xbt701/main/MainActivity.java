/*
 * Main screen of a Bluetooth headset companion app, built around one shared CrServiceManager
 * obtained in onCreate. The manager posts signal and battery readings to mHandler, which swaps the
 * indicator icons. It reports connection changes through onBtNotify, which forwards the current
 * connect result to mConnectHandler. That handler redraws the screen and relays CONNECT or
 * DISCONNECT to the handlers the Gaia and TTS fragments register through setGaiaFHandler and
 * setTTsHandler. An action-bar switch, stored through CrApi, turns the feature on only when the
 * app has notification-listener access. Volume-settings results lead to confirmation dialogs that
 * send GAIA commands over the shared link.
 */
package com.welbelio.app.xbt701.main;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.common.RecycleUtils;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.connect.CrServiceManager;
import com.welbelio.app.xbt701.connect.GaiaConnect;
import com.welbelio.app.xbt701.connect.GaiaVoulmeSettingActivity;
import com.welbelio.app.xbt701.csr.gaia.android.library.GaiaLink;
import com.welbelio.app.xbt701.profile.GaiaFragment;
import com.welbelio.app.xbt701.profile.OptionFragment;
import com.welbelio.app.xbt701.profile.TtsFragment;
import com.welbelio.app.xbt701.ttsEngine.LanguageList;
import com.welbelio.app.xbt701.utils.CrLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements CrServiceManager.CrServiceListener {


	/**
	 * Codes read from the GaiaVoulmeSettingActivity.WHAT extra in onActivityResult. alertDialog
	 * also uses them to pick which dialog to build.
	 */
	public static final int RESETCLICK = 1;
	public static final int RESTARTCLICK = 2;
	public static final int ISCHANGE = 0;
	public static final int POWEROFFCLICK = 3;

	public final static int TTS_PROFILE = 0;
	public final static int GAIA_PROFILE = 1;
	public final static int LANGUAGE = 2;

	public static final int TTSENGINE = 3;
	public static final int SPEECHRATE = 1;
	
	/**
	 * Request codes handled in onActivityResult must all differ, because the switch there picks
	 * its branch on them: 0, 2, 5, 6 and 55 as declared here.
	 */
	private static final int NOTIFICATION_ACCESS_RESULT = 6;
	private DownveiwFragment mDownveiwFragment;

	private BluetoothAdapter mBluetoothAdapter;

	private Button mConnectButton;
	private ImageView mRssiImage;
	private ImageView mBatteryImage;

	/**
	 * Holds only the bitmap from the most recent imageFilter call, since each decode overwrites
	 * it; onDestroy recycles whatever is left here.
	 */
	private Bitmap resize;

	
	/**
	 * Window in milliseconds within which a second back press exits, as used by onBackPressed.
	 */
	private final long FINSH_INTERVAL_TIME = 2000;
	private long backPressedTime = 0;
	
	private static final int SIGNALINDICATORICON0 = R.drawable.bt_00;
	private ImageView mHeadsetConnectImageView;
	private TextView mConnectTextView;
	
	private static final int BATTERYINDICATORICON0 = R.drawable.battery_00;

	/**
	 * Message codes for mHandler. Its switch uses MESSAGE_RSSI, MESSAGE_BATTERY and
	 * MESSAGE_VOLUME, and these must not clash with GaiaConnect.CONNECT, which is another case
	 * label there.
	 */
	public static final int MESSAGE_RSSI = 2;
	public static final int MESSAGE_BATTERY = 3;
	public static final int MESSAGE_LED = 3;
	public static final int MESSAGE_VOLUME = 4;

	private CrServiceManager mCrServiceManager;

	private static final int REQUEST_ENABLE_BT = 5;

	private GaiaConnect mGaiaConnect;
	public final static int DEVICE_SELECT_REQUEST_CODE = 55;
	public final static int DEVICE_SELECT_EXTRA = 100;
	private GaiaLink mGaiaLink;
	private Handler mGaiaFHandler;
	private Handler mTtsFHandler;
	private Switch mMainActionbarSwitch;


	public static final int CONTROL_LISTVIEW_VOLUME_ACTION = 0x00;

	public MainActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrLog.d(CrLog.LOG_TAG, "onCreate");
		setContentView(R.layout.main);

		onMakeFindById();

		setTitle();
		makeActionbarSwitch();

		// Once Bluetooth is found missing, finish() here means Android skips onResume, so init(),
		// which uses the adapter without a null check, never runs.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
			finish();
		} else {
			if (mCrServiceManager == null) {
				// The manager is fetched only once per instance; mHandler is set as its target
				// before checkConnected so the first status messages have somewhere to land.
				mCrServiceManager = Common.getCrServiceManager(MainActivity.this);
				mCrServiceManager.setActivityHandler(mHandler);
				mGaiaConnect = mCrServiceManager.getGaiaConnect();
				mGaiaLink = mCrServiceManager.getGaiaLink();
				mCrServiceManager.checkConnected();
			}
		}
	}

	/**
	 * Runs on every resume. It resets the indicator icons, asks to turn Bluetooth on if needed,
	 * then draws the connected or disconnected layout from the connect result stored in
	 * CrDeviceItem.
	 */
	private void init() {
		viewSignalInit();
		checkBtAdatperEnabled();
		setMainDisplay(CrDeviceItem.connectResult == CrApi.CONNECT);
	}

	/**
	 * Only op and i reach imageFilter's decode: op 8 gives an ALPHA_8 bitmap and i 2 decodes at
	 * half width and height. The view is left alone if it has not been looked up yet.
	 */
	private void setHeasetConnectImageView(int op, int i, double j, double k) {
		int mSignalIndicatorIcon = R.drawable.bt_fail_pbh_200;

		if (mHeadsetConnectImageView != null) {
			mHeadsetConnectImageView.setImageBitmap(imageFilter(
					mSignalIndicatorIcon, op, i, j, k));
		}
	}

	@SuppressWarnings("unused")
	private void onMakeFindById() {

		// Looks up the fragment declared in the layout, so setContentView must run before this
		// method.
		mDownveiwFragment = (DownveiwFragment) getSupportFragmentManager().findFragmentById(R.id.downveiwFragment);
		

		mConnectButton = (Button) findViewById(R.id.connectButton);
		mConnectButton.setTypeface(Typefaces.get(getApplicationContext(), getResources().getString(R.string.font)));
		
		mConnectTextView = (TextView) findViewById(R.id.connectTextView);
		mConnectTextView.setVisibility(View.GONE);
		mConnectTextView.setTypeface(Typefaces.get(getApplicationContext(), getResources().getString(R.string.font)));

		mConnectButton.setOnClickListener(connectButtonListener);
		

		mRssiImage = (ImageView) findViewById(R.id.rssiImageView);
		mBatteryImage = (ImageView) findViewById(R.id.batteryImageView);
		
		mHeadsetConnectImageView = (ImageView) findViewById(R.id.headsetConnectImageView);

	}

	@Override
	protected void onDestroy() {
		CrLog.i(CrLog.LOG_TAG, "onDestroy");

		// Teardown order: drop the bitmap, recycle the view tree's drawables, unbind the service
		// only if it is bound, then remove every fragment.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter = null;
		}
		System.gc();
		
		
		if (resize != null) {
			resize.recycle();
			resize = null;
		}
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		if (mCrServiceManager != null) {
			if (mCrServiceManager.isBindConnected()) {
				mCrServiceManager.onUnBindService();
				mCrServiceManager.setUnCrServiceListener();
			}
		}
		
		
		List<Fragment> list = getSupportFragmentManager().getFragments();
		
		for (Fragment f : list) {
			// The state is saved by now, so the removal may not be kept in it.
			getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
		}

		finish();
		super.onDestroy();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Pairs with onResume: the listener is removed while paused, so onBtNotify calls stop arriving
	 * until the next resume.
	 */
	@Override
	protected void onPause() {
		if (mCrServiceManager != null) {
			mCrServiceManager.setUnCrServiceListener();
		}
		super.onPause();
	}
	
	

	@Override
	protected void onResume() {
		CrLog.i(CrLog.LOG_TAG, "onResume");
		if (mCrServiceManager != null) {
			mCrServiceManager.setCrServiceListener(this);
		}
		init();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	/**
	 * Result of this request comes back as REQUEST_ENABLE_BT; onActivityResult closes the activity
	 * if the user declines.
	 */
	private void checkBtAdatperEnabled() {

		// If Bluetooth is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	/**
	 * setMainActionbarSwitch runs first and may flip the switch. A change fires
	 * actionbarSwitchListener, which can open the notification-access dialog. When connected the
	 * switch and status text show and the settings button hides; otherwise the button shows and
	 * the icons reset.
	 */
	private void setMainDisplay(boolean connect) {
		
		CrLog.d(CrLog.LOG_TAG, "setMainDisplay,connect : " + connect);
		
		setMainActionbarSwitch(getSwichFlagOn());
		
		if(connect){
			mMainActionbarSwitch.setVisibility(View.VISIBLE);
			mConnectButton.setVisibility(View.INVISIBLE);
			mConnectButton.setVisibility(View.GONE);
			setBTConnetTextView();
			
		}else{
			mConnectButton.setVisibility(View.VISIBLE);
			mConnectTextView.setVisibility(View.GONE);
			mMainActionbarSwitch.setVisibility(View.GONE);
			viewSignalInit();
			setHeasetConnectImageView(8, 2, 1.0, 1.0);
		}
	}

	/**
	 * Maps op to a bitmap config: 32 to ARGB_8888, 16 to ARGB_4444, 8 to ALPHA_8, anything else to
	 * RGB_565. inSampleSize i shrinks each side by that factor, so i=2 on a 200-pixel image yields
	 * 100 pixels. The result is also stored in resize.
	 */
	private Bitmap imageFilter(int resourceId, int op, int i, double j,
			double k) {

		Bitmap.Config mBitConfig;
		switch (op) {
		case 32:
			mBitConfig = Bitmap.Config.ARGB_8888;
			break;
		case 16:
			mBitConfig = Bitmap.Config.ARGB_4444;
			break;
		case 8:
			mBitConfig = Bitmap.Config.ALPHA_8;
			break;
		default:
			mBitConfig = Bitmap.Config.RGB_565;
			break;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = mBitConfig;
		options.inSampleSize = i;
		resize = BitmapFactory.decodeResource(getResources(), resourceId,
				options);

		return resize;
	}

	public void setTitle() {

		// Assumes the window has an action bar; makeActionbarSwitch relies on it too.
		ActionBar actionBar = getActionBar();

		BitmapDrawable bmp = new BitmapDrawable(getResources(), imageFilter(
				R.drawable.title_logo, 8, 1, 1.0, 1.0));
		actionBar.setIcon(bmp);
		actionBar.setTitle("");

		ShapeDrawable actionBackground = new ShapeDrawable();
		actionBackground.getPaint().setColor(Color.parseColor("#0a70de"));
		actionBar.setBackgroundDrawable(actionBackground);

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {

		return super.onCreateView(name, context, attrs);
	}

	/*
	 * view 초기화
	 */
	private void viewSignalInit() {
		mBatteryImage.setImageBitmap(imageFilter(BATTERYINDICATORICON0,
				8, 2, 1.0, 1.0));
		mRssiImage.setImageBitmap(imageFilter(SIGNALINDICATORICON0,
				8, 2, 1.0, 1.0));
	}

	/**
	 * The text view becomes visible even when deviceName is null. In that case it keeps whatever
	 * text it already had, and the success icon is not set.
	 */
	public void setBTConnetTextView() {
		mConnectTextView.setVisibility(View.VISIBLE);
		if(CrDeviceItem.deviceName != null){
			CrLog.d(CrLog.LOG_TAG, "CrDeviceItem.deviceName : "+CrDeviceItem.deviceName);
			mConnectTextView.setText("connected to " + CrDeviceItem.deviceName);
			
			int res = R.drawable.bt_sucess_pbh_200;
			
			mHeadsetConnectImageView.setImageBitmap(imageFilter(res, 8, 2, 1.0, 1.0));
		}
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(getApplicationContext());
		inflater.inflate(R.menu.main_activity_menu, menu);

		menu.findItem(R.id.menuHelp).setIcon(
				new BitmapDrawable(getResources(), imageFilter(R.drawable.icon_help,
						8, 1, 0.7, 0.7)));

		return true;
	}

	/**
	 * True when at least one activity can answer the action under MATCH_DEFAULT_ONLY, the same
	 * filter startActivity applies to implicit intents.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menuHelp:
			Intent helpIntent = new Intent(this, HelpActivity.class);
			// FLAG_ACTIVITY_NO_HISTORY drops the help screen from the back stack once the user
			// leaves it.
			helpIntent
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(helpIntent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CONTROL_LISTVIEW_VOLUME_ACTION: {
			if (resultCode == RESULT_OK) {

				// A missing extra reads as -1, which matches neither ISCHANGE nor RESETCLICK, so
				// no dialog appears.
				int arg = data.getIntExtra(GaiaVoulmeSettingActivity.WHAT, -1);
				if (arg == ISCHANGE) {
					// The "tone" int array from the result is sent right away, before the user
					// confirms. The ISCHANGE dialog then either keeps it with a reboot or restores
					// the stored default volume data.
					mCrServiceManager.gaiaSendCommand(10, 0x0103, data.getIntArrayExtra("tone"));
					alertDialog(getString(R.string.confirmation_change),
							ISCHANGE);
				} else if (arg == RESETCLICK) {
					alertDialog(getString(R.string.confirmation_reboot),
							RESETCLICK);
				}
			}
		}
			break;
		case LANGUAGE: {
			if (resultCode == RESULT_OK) {
				int position = data.getIntExtra(LanguageList.LANG_VALUE, 1);

				setLanguage(position);

			}

		}
			break;
		case REQUEST_ENABLE_BT: {
			if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
			break;
		// When the notification-listener settings screen returns cancelled, access is read again
		// and the switch and fragments are synced to it: on if access was granted, off if not.
		case NOTIFICATION_ACCESS_RESULT:
			if(resultCode == RESULT_CANCELED){
				CrLog.d(CrLog.LOG_TAG,"onActivityResult, isNotificationAccess : "+isNotificationAccess());
				if(!isNotificationAccess()){
					mainActionbarEnabled(false);
				}else{
					mainActionbarEnabled(true);
				}
			}
			break;
		
		case DEVICE_SELECT_REQUEST_CODE: {
			if (resultCode == RESULT_OK) {
				// After a device is picked, the manager rechecks the connection. Any change then
				// arrives through onBtNotify.
				if(mCrServiceManager != null){
					mCrServiceManager.checkConnected();
				}

			}
		}
			break;
		}
	}
	
	private void setLanguage(int position) {
		int lngResult = 0;

		if (lngResult == -1
				|| lngResult == -2) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.notification_tts),
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Builds one of two confirmation dialogs depending on what, then shows it through
	 * changeDialogFont. Values other than ISCHANGE and RESETCLICK show an empty dialog. Both
	 * positive actions do nothing unless GaiaConnect reports a connection.
	 */
	private void alertDialog(String Message, final int what) {

		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		switch (what) {

		case ISCHANGE: {

			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.confirmation)
					.setMessage(Message)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									if (mGaiaConnect.isConnected()) {

										try {
											// The reboot flag is stored before the command is
											// sent. The Gaia fragment is then told to disconnect
											// and the switch is turned off, which also fires
											// actionbarSwitchListener.
											CrApi.setReboot(getApplicationContext(), true);
											mGaiaLink.sendCommand(10, 0x0202);
											mGaiaFHandler.obtainMessage(GaiaFragment.DISCONNECT).sendToTarget();
											mMainActionbarSwitch.setChecked(false);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

								}
							}).setNegativeButton(R.string.no,

					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							
							if (mGaiaConnect.isConnected()) {
								try {
									// "No" sends the current default volume data back over the
									// link, in place of the tone data already sent from
									// onActivityResult.
									mGaiaLink.sendCommand(10, 0x0103, GaiaVoulmeSettingActivity.current_default_voulme_data);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
			break;
		case RESETCLICK: {
			// 리셋클릭 확인

			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.confirmation)
					.setMessage(R.string.confirmation_reset)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									if (mGaiaConnect.isConnected()) {
										try {
											// Sends the initial default volume first and the
											// second command after it; an IOException on the first
											// skips the second, and the dialog still closes.
											mGaiaLink.sendCommand(10, 0x0103, mGaiaConnect.getGaiaData().initialDefaultVolume);
											mGaiaLink.sendCommand(10, 0x0205, new int[] { 0 });
										} catch (IOException e) {
											
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								}
							}).setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

		}
			break;
		}

		changeDialogFont(builder);

	}

	/**
	 * The dialog has to be shown before the message view and buttons can be looked up, because
	 * AlertDialog creates them only when it is shown. Both positive and negative buttons must
	 * exist, since each is used without a null check.
	 */
	private void changeDialogFont(AlertDialog.Builder builder) {
		final AlertDialog alert = builder.create();
		alert.show();
		alert.getWindow().getAttributes();

		TextView v = (TextView) alert.findViewById(android.R.id.message);
		v.setTypeface(Typefaces.get(
				getApplicationContext(), getResources().getString(R.string.font)));

		Button bt = alert.getButton(DialogInterface.BUTTON_POSITIVE);
		bt.setTypeface(Typefaces.get(
				getApplicationContext(), getString(R.string.font)));

		Button nagative_bt = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
		nagative_bt.setTypeface(Typefaces.get(
				getApplicationContext(), getString(R.string.font)));

	}

	public void makeActionbarSwitch() {

		// The switch is created in code and set as the action bar's custom view, aligned to the
		// end. It must exist before setMainDisplay or the handlers touch it.
		mMainActionbarSwitch = new Switch(this);

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(mMainActionbarSwitch,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_VERTICAL | Gravity.END));

		// A language code containing "ko" selects the Korean track and thumb drawables; every
		// other locale gets the _eng pair. On and off texts are blank spaces in both cases.
		if (getLocaleLaguage().contains("ko")) {

			mMainActionbarSwitch.setTextOn("      ");
			mMainActionbarSwitch.setTextOff("      ");

			mMainActionbarSwitch.setTrackDrawable(getResources().getDrawable(
					R.drawable.track_background));

			mMainActionbarSwitch.setThumbResource(R.drawable.switch_background);

			// setSwitchMinWidth takes pixels, so the width is 60 pixels and not scaled for
			// density.
			mMainActionbarSwitch.setSwitchMinWidth(60);
		} else {
			mMainActionbarSwitch.setTextOn("      ");
			mMainActionbarSwitch.setTextOff("      ");

			mMainActionbarSwitch.setTrackDrawable(getResources().getDrawable(
					R.drawable.track_background_eng));

			mMainActionbarSwitch.setThumbResource(R.drawable.switch_background_eng);

			mMainActionbarSwitch.setSwitchMinWidth(60);
		}

		mMainActionbarSwitch.setOnCheckedChangeListener(actionbarSwitchListener);

	}
	
	/**
	 * Opens the system Bluetooth settings screen so the user can pair or connect the headset
	 * there.
	 */
	View.OnClickListener connectButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
			MainActivity.this.startActivity(intent);
			
		}
	};
	
	/**
	 * Fires only when the checked state actually changes, so setChecked with the same value does
	 * not call back into it. Turning it on without notification access shows the access dialog and
	 * leaves the on state stored. Every OptionFragment is notified, and the connect result is
	 * saved in either case.
	 */
	private CompoundButton.OnCheckedChangeListener actionbarSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			CrLog.d(CrLog.LOG_TAG,
					"mMainActionBarClickListener : " + isChecked);

			CrApi.setMainActionBarSwitch(getApplicationContext(), isChecked);

			if(isChecked){
				if(!isNotificationAccess()){
					NotificationAccessListener();
				}else{
					mainActionbarEnabled(true);
				}		
			}else{
				mainActionbarEnabled(false);
			}
			
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
			for(int i=0; i<fragmentList.size(); ++i){
				if(fragmentList.get(i) instanceof OptionFragment){
					((OptionFragment)fragmentList.get(i)).onOPtionFragmentNotify();
				}
			}
			
			setState();
		}
	};

	/**
	 * Same flow as actionbarSwitchListener, but reads the state from the clicked view, so it must
	 * be attached to a Switch.
	 */
	private View.OnClickListener mMainActionBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			boolean isChecked = ((Switch) v).isChecked();

			CrLog.d(CrLog.LOG_TAG,
					"mMainActionBarClickListener : " + isChecked);

			CrApi.setMainActionBarSwitch(getApplicationContext(), isChecked);

			if(isChecked){
				if(!isNotificationAccess()){
					NotificationAccessListener();
				}else{
					mainActionbarEnabled(true);
				}
			}else{
				mainActionbarEnabled(false);
			}
			
			List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
			for(int i=0; i<fragmentList.size(); ++i){
				if(fragmentList.get(i) instanceof OptionFragment){
					((OptionFragment)fragmentList.get(i)).onOPtionFragmentNotify();
				}
			}
			
			setState();
		}
	};


	/**
	 * Stores the flag and sets the switch without a null risk. When called from
	 * actionbarSwitchListener the switch already holds this value, so it does not fire again. Each
	 * fragment handler gets a message only if that fragment has registered one.
	 */
	private void mainActionbarEnabled(boolean isChecked) {
		CrLog.d(CrLog.LOG_TAG, "mainActionbarEnabled : "+isChecked);
		
		CrApi.setMainActionBarSwitch(getApplicationContext(), isChecked);
		if (mMainActionbarSwitch != null)
			mMainActionbarSwitch.setChecked(isChecked);

		if (isChecked) {
			if (mGaiaFHandler != null) {
				mGaiaFHandler.obtainMessage(GaiaFragment.CONNECT).sendToTarget();
			}
			if (mTtsFHandler != null) {
				mTtsFHandler.obtainMessage(TtsFragment.CONNECT).sendToTarget();
			}
		} else {

			if (mGaiaFHandler != null) {
				mGaiaFHandler.obtainMessage(GaiaFragment.CONNECT).sendToTarget();
			}
			if (mTtsFHandler != null) {
				mTtsFHandler.obtainMessage(TtsFragment.CONNECT).sendToTarget();
			}
		}
	}
	
	/**
	 * The dialog cannot be dismissed by back or outside touch, so the user must choose. OK opens
	 * the notification-listener settings for a result. Cancel turns the switch off, which fires
	 * actionbarSwitchListener and then repeats the off path here.
	 */
	private void NotificationAccessListener() {
		CrLog.d(CrLog.LOG_TAG, "NotificationAccessListener");
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Notification Access setting")
				.setCancelable(false)
				.setMessage(
						getString(R.string.notification_setting))
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

								startActivityForResult(intent,
										NOTIFICATION_ACCESS_RESULT);
								dialog.dismiss();
							}
						}).setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						mMainActionbarSwitch.setChecked(false);
						CrApi.setMainActionBarSwitch(getApplicationContext(),
								false);
						mainActionbarEnabled(false);
						dialog.dismiss();
					}
				});

		changeDialogFont(builder);

	}
	
		
	/*
	 * 디바이스의 노티피케이션 엑세스 허용여부 확인
	 */
	private boolean isNotificationAccess() {

		// A null or empty setting, or one without this package's name, counts as no access.
		String notificationAccess = Settings.Secure.getString(
				getApplicationContext().getContentResolver(),
				"enabled_notification_listeners");

		if (notificationAccess != null
				&& !TextUtils.isEmpty(notificationAccess)
				&& notificationAccess.contains(getPackageName()))
			return true;
		else
			return false;
	}
	
	
	public boolean getSwichFlagOn() {

		return CrApi.isMainActionBarSwitch(this);
	}
	
	/*
	 * 디바이스의 bt state를 저장
	 */
	private void setState() {
		CrApi.setBtsState(getApplicationContext(),
				CrDeviceItem.connectResult);

	}

	
	/**
	 * Returns only the language part of the current configuration's locale, such as "ko" or "en",
	 * which makeActionbarSwitch tests.
	 */
	public String getLocaleLaguage() {

		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();

		CrLog.d(CrLog.LOG_TAG, "Language : " + language);

		return language;
	}
	
	public GaiaConnect getGaiaConnect(){
		return mGaiaConnect;
	}

	
	/**
	 * Requires makeActionbarSwitch to have run, as the switch is read without a null check.
	 */
	public boolean isMainActionbarSwitch(){
		return mMainActionbarSwitch.isChecked();
	}
	
	/**
	 * The value is saved even when the switch does not exist yet. setChecked fires
	 * actionbarSwitchListener only if the value changes.
	 */
	public void setMainActionbarSwitch(boolean isEnabled){
		 
		CrApi.setMainActionBarSwitch(this, isEnabled);
		if(mMainActionbarSwitch != null){
			mMainActionbarSwitch.setChecked(isEnabled);
		}
	}

	/**
	 * Receives status from the service manager on the main thread. msg.obj must hold an Integer
	 * for the signal and battery cases, since it is cast and unboxed directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap res;
			switch (msg.what) {
			case GaiaConnect.CONNECT: {
				// turn the switch on when either option or main switch is stored as on
				Context context = getApplicationContext();
				if (!CrApi.isOptionSwitch(context)
						&& !CrApi.isMainActionBarSwitch(context)) {
					break;
				}
				mMainActionbarSwitch.setChecked(true);
				mMainActionbarSwitch.setEnabled(true);
				break;
			}

			case MESSAGE_RSSI: {

				// Signal readings are ignored unless connected, so a late reading cannot redraw
				// the icon after a disconnect.
				if (CrDeviceItem.connectResult == CrApi.CONNECT) {
					int rssi = (int) msg.obj;

					int resourceId;

					// Zero or positive readings get the empty icon. Otherwise lower thresholds win
					// first: -90 gives bt_01, -82 gives bt_02, -75 gives bt_03, -65 gives bt_04,
					// and -50 gives bt_05.
					if (rssi >= 0)
						resourceId = R.drawable.bt_00;
					else if (rssi < -85)
						resourceId = R.drawable.bt_01;
					else if (rssi < -80)
						resourceId = R.drawable.bt_02;
					else if (rssi < -70)
						resourceId = R.drawable.bt_03;
					else if (rssi < -60)
						resourceId = R.drawable.bt_04;
					else
						resourceId = R.drawable.bt_05;

					res = imageFilter(resourceId, 8,
							2, 0.4, 0.4);

					mRssiImage.setImageBitmap(res);
				}

				break;
			}

			case MESSAGE_BATTERY: {

				CrLog.d(CrLog.LOG_TAG, "MESSAGE_BATTERY : " + msg.obj);
				int batt = (int) msg.obj;

				int resourceId;

				// Each bound is inclusive: 3100 gives battery_00, 3300 gives battery_01, 3700
				// gives battery_03 because it is above 3560 and at most 3910, and 4100 gives
				// battery_05.
				if (batt <= 3100)
					resourceId = R.drawable.battery_00;
				else if (batt <= 3300)
					resourceId = R.drawable.battery_01;
				else if (batt <= 3560)
					resourceId = R.drawable.battery_02;
				else if (batt <= 3910)
					resourceId = R.drawable.battery_03;
				else if (batt <= 4040)
					resourceId = R.drawable.battery_04;
				else
					resourceId = R.drawable.battery_05;

				
				
				res = imageFilter(resourceId, 8, 2,
						0.4, 0.4);

				mBatteryImage.setImageBitmap(res);

				break;
			}

			case MESSAGE_VOLUME: {

				break;
			}
			}// end of switch
		}// end of handleMessage
	};
	


	/**
	 * Receives the connect result posted by onBtNotify. Both cases use the fragment handlers
	 * without null checks, so the Gaia and TTS fragments must register them before any
	 * notification arrives.
	 */
	Handler mConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case CrApi.DISCONNECT:
				CrLog.d(CrLog.LOG_TAG, "*********mConnectHandler disconnect**********");
				setMainDisplay(false);
				setHeasetConnectImageView(8, 2, 1.0, 1.0);
				viewSignalInit();
				
				mGaiaFHandler.obtainMessage(GaiaFragment.DISCONNECT).sendToTarget();
				mTtsFHandler.obtainMessage(TtsFragment.DISCONNECT).sendToTarget();

				if (mGaiaConnect != null) {
					mGaiaConnect.gaiaStop();
				}
				break;
			case CrApi.CONNECT:

				// The result is read again because CrDeviceItem may have changed between posting
				// the message and handling it. A stale CONNECT is dropped.
				if (CrDeviceItem.connectResult == CrApi.CONNECT) {
					CrLog.d(CrLog.LOG_TAG, "*********mConnectHandler connect*********");
					setMainDisplay(true);

					mGaiaFHandler.obtainMessage(GaiaFragment.CONNECT).sendToTarget();
					mTtsFHandler.obtainMessage(TtsFragment.CONNECT).sendToTarget();
					
				}
				break;

			}
		}
	};

	@Override
	public void onServiceConnected() {
		CrLog.i(CrLog.LOG_TAG, "onServiceConnected");
		
	}

	@Override
	public void onServiceDisconnected() {
	
	}

	@Override
	public void onBtNotify() {
		CrLog.i(CrLog.LOG_TAG, "onBtNotify");
		int result = CrDeviceItem.connectResult;
		// The result is used directly as the message code, so it only takes effect when it equals
		// CrApi.CONNECT or CrApi.DISCONNECT.
		mConnectHandler.obtainMessage(result).sendToTarget();
	}
	
	@Override
	public void onBackPressed() {
		// backPressedTime starts at 0, so the first press always shows the toast. A second press
		// 1500 ms later gives 1500, within 2000, and exits. A negative gap from a clock change is
		// treated like a first press.
		long tempTime = System.currentTimeMillis();
		long intervalTime = tempTime - backPressedTime;
		
		if ( 0<=intervalTime && 
				FINSH_INTERVAL_TIME >= intervalTime) {
			super.onBackPressed();
		}
		else {
			backPressedTime = tempTime;
			Toast.makeText(getApplicationContext(), getString(R.string.close_application),Toast.LENGTH_SHORT).show(); 
		}

	}

	/**
	 * Android calls this only for configuration changes the activity handles itself. It then
	 * starts SplashActivity again and closes this instance instead of updating the layout in
	 * place.
	 */
	@Override
	 public void onConfigurationChanged(Configuration newConfig) { 
	  super.onConfigurationChanged(newConfig); 
	  
	  Intent intent = new Intent(MainActivity.this, SplashActivity.class);
	  
			
	  
	  startActivity(intent);
	  this.finish();
	  
	}
	
	public CrServiceManager getServiceManager(){
		return mCrServiceManager;
	}
	
	private boolean isReboot(){
		return CrApi.isReboot(this);
	}
	
	private boolean isOptionSwitch(){
		return CrApi.isOptionSwitch(this);
	}
	
	/**
	 * Called by the Gaia fragment; the handler stored here receives CONNECT and DISCONNECT from
	 * mConnectHandler, mainActionbarEnabled and the reboot dialog.
	 */
	public void setGaiaFHandler(Handler handler) {
		mGaiaFHandler = handler;
	}



	/**
	 * Called by the TTS fragment; the handler stored here receives CONNECT and DISCONNECT from
	 * mConnectHandler and mainActionbarEnabled.
	 */
	public void setTTsHandler(Handler handler) {
		mTtsFHandler = handler;
	}

}
