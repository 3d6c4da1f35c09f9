/*
 * Runs in the background to track whether one of the two headset models named in CrApi.DeviceInfo
 * is connected over the Bluetooth headset profile. It keeps a GAIA link to that headset and
 * mirrors the connection state in stored settings, in an ongoing status-bar notification and in a
 * local broadcast. Bluetooth broadcasts and start commands lead to checkConnected, whose
 * profile-proxy listener decides the state and hands it to setBtInfoSettings. setBtInfoSettings
 * then updates CrDeviceItem.connectResult, starts or stops the GAIA link and notifies
 * CrServiceManager. The notification views built by ShowNorification are shared fields that the
 * sound-button handler later edits and reposts.
 */
package com.welbelio.app.xbt701.connect;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.main.SplashActivity;
import com.welbelio.app.xbt701.utils.CrLog;

import java.io.IOException;
import java.util.List;

public class BluetoothService extends Service {
	public static final String SOUND_BUTTON = "action_button";
	public static final int ON = 1;
	public static final int OFF = 0;
	/**
	 * Cached copy of the stored sound setting; it is reloaded from CrApi in onStartCommand and
	 * buttonListener and written back by setState.
	 */
	public boolean mIsSoundon = false;
	public boolean mIsIconOn = false;
	
	/**
	 * These three fields are built by ShowNorification and reused by mShowSoundIconHandler, which
	 * edits contentViews and reposts this notification, so that handler needs ShowNorification to
	 * have run first.
	 */
	private Notification notification=null;
	private NotificationManager mNotificationManager=null;
	private RemoteViews contentViews;
	private BluetoothDevice mBtDevice;
	/**
	 * Created in onGaiaConnect and destroyed in onGaiaDisConnect; every use checks for null
	 * because it is absent before the first start command and after onDestroy.
	 */
	private GaiaConnect mGaiaConnect = null;

	@Override
	public void onCreate() {
		super.onCreate();
		CrLog.i(CrLog.LOG_TAG, "onCreate, BT service start running");
		makeIntentFilter();
	}

	@Override
	public void onDestroy() {
		CrLog.d(CrLog.LOG_TAG, "onDestroy()");
		
		// Destroys and nulls the GAIA connection, so the null checks elsewhere then skip any GAIA
		// work.
		onGaiaDisConnect();
		
		if (mBtReceiver != null)
			unregisterReceiver(mBtReceiver);
		if (mStatusbarSoundButtonReceiver != null)
			unregisterReceiver(mStatusbarSoundButtonReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start creates the GaiaConnect; later starts keep the existing one and
		// just log.
		onGaiaConnect();
		
		// Reloads the sound flag from storage so that setState and the notification button use the
		// saved value.
		mIsSoundon = getSoundIconOn();
		if (getIconOn())		// icon display on/off
			ShowNorification(CrDeviceItem.connectResult);

		// Recomputes the connection state on every start instead of waiting for a Bluetooth
		// broadcast.
		checkConnected(getBaseContext());
		
		// A START_STICKY restart delivers a null intent, hence the check.
		if (intent!=null) {
			String action = intent.getAction();
			CrLog.e(CrLog.LOG_TAG, "action : "+action);
			if (!TextUtils.isEmpty(action)) {
				// A TTS_NOTIFICATION start carries a VIB_CNT count that becomes a headset
				// vibration; a missing extra gives 0.
				if (action.equals("TTS_NOTIFICATION")) {
					int vib_cnt = intent.getIntExtra("VIB_CNT", 0);
					sendGaiaVibration(getApplicationContext(), vib_cnt);
				}
			}
		}
		
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		CrLog.d(CrLog.LOG_TAG, "onBind");
		return mBinder;
	}
	
	/**
	 * Called once from onCreate and undone in onDestroy. Of the registered actions, only the A2DP
	 * state change and the two custom actions reach branches that do work.
	 */
	public void makeIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		
		intentFilter.addAction("android.welbelio.heasdset.NOTIFICATION_INTENT");
		intentFilter.addAction("android.welbelio.heasdset.VIBRATION_SETTINGS_INTENT");
		
		registerReceiver(mBtReceiver, intentFilter);
		
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(SOUND_BUTTON);
		
		registerReceiver(mStatusbarSoundButtonReceiver, intentFilter2);
	}
	
	/**
	 * Every broadcast overwrites mBtDevice with its EXTRA_DEVICE, which is null for the custom
	 * actions; serviceListener.onServiceDisconnected later reads this field.
	 */
	private final BroadcastReceiver mBtReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			mBtDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			CrLog.d(CrLog.LOG_TAG, "action : "+action);

			if(BluetoothDevice.ACTION_FOUND.equals(action))
			{
			}
			else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
			{
				String currentDeviceName = "";
				CrLog.d(CrLog.LOG_TAG, "currentDeviceName "+currentDeviceName);
			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
			{
			}
			else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
			{
			}
			else if ("android.welbelio.heasdset.NOTIFICATION_INTENT".equals(action))
			{
				// This action is sent when the notification is tapped. It opens SplashActivity in
				// a new task only if another app's activity is on top.
				if (!isAppInForeground(getApplicationContext())) {
					Intent notiIntent = new Intent(getApplicationContext(), SplashActivity.class);
					notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
					BluetoothService.this.startActivity(notiIntent);
				}
			}
			else if ("android.welbelio.heasdset.VIBRATION_SETTINGS_INTENT".equals(action))
			{
				int cnt = intent.getIntExtra("VIB_CNT", 0);
				CrLog.d(CrLog.LOG_TAG, "VIB_CNT : "+cnt);
				
				// This uses the same gating as sendGaiaVibration except for the connectResult
				// test: a connected GAIA link, no off-hook or ringing call, and the sound and LED
				// settings both off.
				if (mGaiaConnect != null && mGaiaConnect.getGaiaLink()!=null && mGaiaConnect.getGaiaLink().IsConnected()) {
					try {
						int callState = Common.getCallState(context);
						if (callState!=TelephonyManager.CALL_STATE_OFFHOOK  && callState!=TelephonyManager.CALL_STATE_RINGING && !CrApi.isSoundOn(context) && !CrApi.isLedOn(context)) {
							// A null command array from getGaiaVibData means nothing is sent.
							int vib_cmd[] = Common.getGaiaVibData(cnt);
							if (vib_cmd!=null) {
								mGaiaConnect.getGaiaLink().sendCommand(10, 525, vib_cmd);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action))
			{
				CrLog.d(CrLog.LOG_TAG, "CONNECTION_STATE_CHANGED , mBtDevice: "+mBtDevice+", CrDeviceItem.connectResult : "+CrDeviceItem.connectResult);
				// If the adapter is off or the headset name is not recognised, OFF is recorded
				// directly. A recognised name instead schedules checkConnected one second later
				// rather than trusting this broadcast.
				if (mBtDevice!=null) {
					if (TextUtils.isEmpty(mBtDevice.getName())) {
						CrLog.d(CrLog.LOG_TAG, "BT Name is Empty");
					} else {
						CrLog.d(CrLog.LOG_TAG, "Name : "+mBtDevice.getName());
						if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
							CrLog.d(CrLog.LOG_TAG, "CONNECTION_STATE_CHANGED , BluetoothAdapter.getDefaultAdapter().isEnabled() = false");
							setBtInfoSettings(mBtDevice, OFF);
						} else if (mBtDevice.getName().equals(CrApi.DeviceInfo.PHB_220_NAME)||mBtDevice.getName().equals(CrApi.DeviceInfo.PHB_200_NAME)) {
							if (mBtDevice.getName().equals(CrApi.DeviceInfo.PHB_220_NAME)||mBtDevice.getName().equals(CrApi.DeviceInfo.PHB_200_NAME)){
								// The worker thread only posts to handler, which was created on
								// the service's thread, so checkConnected still runs there after
								// the 1000 ms delay.
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										handler.sendEmptyMessageDelayed(0, 1000);
									}
								});
								thread.start();
							}
						} else {
							CrLog.d(CrLog.LOG_TAG, "another headset");
							setBtInfoSettings(mBtDevice, OFF);
						}
					}
				}
			}
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			checkConnected(getApplicationContext()); 
		};
	};	
	
	/**
	 * The state read here is only logged. The result arrives asynchronously in serviceListener
	 * once the HEADSET proxy connects. An exception from getProfileProxy is printed and leaves the
	 * stored state unchanged.
	 */
	public void checkConnected(Context context) {
		int state = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
		CrLog.d(CrLog.LOG_TAG, "checkConnected, state : "+state);
		 try {
			 BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceDisconnected(int profile) {
			CrLog.d(CrLog.LOG_TAG, "onServiceDisconnected");
			// OFF is reported here only when the last broadcast carried a device.
			if (mBtDevice!=null) 
				setBtInfoSettings(mBtDevice, OFF);
		}

		@Override
		public void onServiceConnected(int profile,
				BluetoothProfile proxy) {
			// With no connected headset at all, the stored device is cleared and OFF is reported.
			if (proxy.getConnectedDevices().isEmpty()) {
				CrLog.d(CrLog.LOG_TAG, "isEmpty");
				setBtInfoSettings(null, OFF);
			} else {
				boolean found = false;
				// Each connected device with a recognised name and STATE_CONNECTED calls
				// setBtInfoSettings(device, ON), so two such devices would leave the later one
				// stored. Example: one recognised headset plus one other headset gives a single ON
				// call and found stays true.
				for ( BluetoothDevice device : proxy.getConnectedDevices() ) {
					// only a connected XBT-701 headset is reported as connected
					CrLog.d(CrLog.LOG_TAG,"onServiceConnected, name : " + device.getName()+ " ,address : " + device.getAddress() + " ,connectState :  " + proxy.getConnectionState(device));
					if ((CrApi.DeviceInfo.PHB_220_NAME.equals(device.getName())
							|| CrApi.DeviceInfo.PHB_200_NAME.equals(device.getName()))
							&& proxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED ) {
							
						setBtInfoSettings(device, ON);
						found = true;
					}
				}
				// Only other headsets left: the XBT-701 is gone.
				if (!found)
					setBtInfoSettings(null, OFF);
			}
			// Closes the proxy after each check, so every checkConnected call opens a fresh one.
			BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
		}
	};

	/**
	 * Order matters here. connectResult is stored before setState persists it and before
	 * ShowNorification reads it, and the local broadcast goes out last so listeners see the final
	 * device and state.
	 */
	private void setBtInfoSettings(BluetoothDevice device, int result) {
		CrLog.d(CrLog.LOG_TAG,"setBtInfoSettings : "+mGaiaConnect+", type : "+result);
		CrDeviceItem.connectResult = result;
		
		setState();
		
		if (device!=null)
			CrApi.deviceItem(getApplicationContext(), device.getName(), device.getAddress());
		else
			CrApi.deviceItem(getApplicationContext(), null, null);
		
		if (getIconOn())
			ShowNorification(result);
		
		// Any value other than OFF starts the GAIA link.
		if (result == OFF) {
			if (mGaiaConnect!=null) {
				mGaiaConnect.gaiaStop();
			}
		} else {
			if (mGaiaConnect!=null) {
				mGaiaConnect.gaiaStart();
			}
		}
		sendBroadCastUpdate(CrApi.ACTION_LOCAL_BLUETOOTH);
	}

	private void sendBroadCastUpdate(final String action)
    {
        // CrServiceManager.mCrReceiver listens for this action on the local broadcast manager and
        // forwards it as onBtNotify.
        Intent sendLocalIntent = new Intent(this, CrServiceManager.class);

        sendLocalIntent.setAction(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendLocalIntent);
    }
	
	public void setState() {
		CrApi.setBtsState(this, CrDeviceItem.connectResult);
		CrApi.setSoundOn(this, mIsSoundon);
	}
	
	/**
	 * Sends only when all of these hold: connectResult is not OFF, the GAIA link exists and is
	 * connected, the phone is neither off-hook nor ringing, and the sound and LED settings are
	 * off. Example: vib_cnt 2 during a ringing call sends nothing. An IOException is printed and
	 * dropped.
	 */
	public void sendGaiaVibration(Context context, final int vib_cnt) {
		CrLog.d(CrLog.LOG_TAG, "sendGaiaVibration, CrDeviceItem.connectResult : "+CrDeviceItem.connectResult);
		if (CrDeviceItem.connectResult!=OFF) {
			CrLog.d(CrLog.LOG_TAG, "sendGaiaVibration, VIB_CNT : "+vib_cnt);
			CrLog.d(CrLog.LOG_TAG, "mGaiaConnect : "+mGaiaConnect);
			if (mGaiaConnect != null) {
				CrLog.d(CrLog.LOG_TAG, "mGaiaConnect.getGaiaLink()  : "+mGaiaConnect.getGaiaLink());
				CrLog.d(CrLog.LOG_TAG, "mGaiaConnect.getGaiaLink().IsConnected() : "+(mGaiaConnect.getGaiaLink()!=null && mGaiaConnect.getGaiaLink().IsConnected()));
			}
			if (mGaiaConnect != null && mGaiaConnect.getGaiaLink()!=null && mGaiaConnect.getGaiaLink().IsConnected()) {
				try {
					int callState = Common.getCallState(context);
					if (callState!=TelephonyManager.CALL_STATE_OFFHOOK  && callState!=TelephonyManager.CALL_STATE_RINGING && !CrApi.isSoundOn(context) && !CrApi.isLedOn(context)) {
						int vib_cmd[] = Common.getGaiaVibData(vib_cnt);
						if (vib_cmd!=null) {
							mGaiaConnect.getGaiaLink().sendCommand(10, 525, vib_cmd);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Hands the result to mShowIconHandler, which rebuilds the notification on the service's
	 * thread; ON shows connected, and any other value shows disconnected.
	 */
	public void sendShowIconHandler(int result) {
		if (mShowIconHandler!=null)
			mShowIconHandler.obtainMessage(result).sendToTarget();
	}	
	
	public void sendShowSoundIconHandler(int result) {
		if (mShowSoundIconHandler!=null)
			mShowSoundIconHandler.obtainMessage(result).sendToTarget();
	}	
	
	/**
	 * Builds a fresh RemoteViews and Notification each time and posts them under id 1, replacing
	 * the previous one. The status text reads connected only when arg is ON and
	 * CrDeviceItem.deviceName is set; every other case shows disconnected.
	 */
	private void ShowNorification(int arg) {
		CrLog.d(CrLog.LOG_TAG, "ShowNorification :" + arg);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		contentViews = new RemoteViews(getPackageName(), R.layout.notification_layout);

		notification = new Notification();
		notification.icon = R.drawable.version_icon;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		
		if (arg == ON)
		{
			if(CrDeviceItem.deviceName !=null)
			{
				CharSequence text = getString(R.string.device_connect);
				contentViews.setTextViewText(R.id.nsStatusTextView, text);
			}
			else
			{
					CharSequence text = getString(R.string.device_disconnect);
					contentViews.setTextViewText(R.id.nsStatusTextView, text);
			}
		}else 
		{
			CharSequence text = getString(R.string.device_disconnect);
			contentViews.setTextViewText(R.id.nsStatusTextView, text);
		}
		contentViews.setImageViewResource(R.id.iconImageView, R.drawable.version_icon);
		
		buttonListener();
		
		notification.contentView = contentViews;
		// Tapping the notification broadcasts this action back to mBtReceiver.
		Intent notificationIntent = new Intent("android.welbelio.heasdset.NOTIFICATION_INTENT");
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		mNotificationManager.notify(1, notification);
	}
	
	private void buttonListener()
	{
		Intent intent = new Intent(SOUND_BUTTON);
		
		CrLog.d(CrLog.LOG_TAG,"buttonListener : "+getSoundIconOn());
		// The assignment inside the condition both refreshes mIsSoundon from storage and picks the
		// extra: a stored on puts ON, and off puts OFF.
		if (mIsSoundon=getSoundIconOn())
			intent.putExtra(SOUND_BUTTON, ON);
		else
			intent.putExtra(SOUND_BUTTON, OFF);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(SOUND_BUTTON);
		// FLAG_ONE_SHOT makes the pending intent usable once, and mShowSoundIconHandler calls this
		// again after each tap to attach a new one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		contentViews.setOnClickPendingIntent(R.id.imageButton1, pendingIntent);
				
	}
	
	public BroadcastReceiver mStatusbarSoundButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as ON.
			int intExtra = intent.getIntExtra(SOUND_BUTTON, ON);
			CrLog.d(CrLog.LOG_TAG,"StatusbarSoundButtonReceiver, sound : "+intExtra);
			sendShowSoundIconHandler(intExtra);
		}
	};

	private Handler mShowIconHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OFF: // show off
				ShowNorification(OFF);
				break;
			case ON: // show ok
				ShowNorification(ON);
				break;
			default:
				ShowNorification(OFF);
				break;
			}
		}
	};
	
	/**
	 * The extra carries the sound state before the tap, so ON sets mIsSoundon false and OFF sets
	 * it true. Other values skip the swap but still persist and repost. setState must run before
	 * buttonListener, which rereads the stored value to arm the next tap.
	 */
	Handler mShowSoundIconHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OFF:
				contentViews.setImageViewResource(R.id.imageButton1, R.drawable.appbar_off);
				mIsSoundon = true;
				break;

			case ON:
				contentViews.setImageViewResource(R.id.imageButton1, R.drawable.appbar_on);
				mIsSoundon = false;
				break;
			}
			setState(); 
			buttonListener();
			mNotificationManager.notify(1, notification);
		}
	};
	
	/**
	 * Compares the package of the top activity of the most recent task with this app's package.
	 */
	private boolean isAppInForeground(Context context) {
		boolean isInForeground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		if (componentInfo.getPackageName().equals(context.getPackageName())) {
			isInForeground = true;
		}
		
		return isInForeground;
	}
	
	public boolean getIconOn() {
		return CrApi.isIconOn(this);
	}

	public boolean getSoundIconOn() {
		return CrApi.isSoundOn(this);
	}

	public boolean getActionSwichOn() {
		return CrApi.isMainActionBarSwitch(this);
	}
	
	private void onGaiaConnect() {
		if ( mGaiaConnect == null ) {
			mGaiaConnect = new GaiaConnect(getApplicationContext());
			CrLog.d(CrLog.LOG_TAG, "## GaiaConncet ## ");
		} else {
			CrLog.d(CrLog.LOG_TAG, "## GaiaConncet Init Error ##");
		}
	}
	
	private void onGaiaDisConnect() {
		if ( mGaiaConnect!=null ) {
			mGaiaConnect.gaiaDestroy();
			mGaiaConnect = null;
		}
	}
	
	/**
	 * In-process binder; CrServiceManager casts it to LocalBinder to reach this service object
	 * directly.
	 */
	public final IBinder mBinder = new LocalBinder();
    public class LocalBinder extends Binder 
    {
    	public BluetoothService getService()
        {
            return BluetoothService.this;
        }
    }
    
    public GaiaConnect getGaiaConnect() {
    	return mGaiaConnect;
    }
	
}
