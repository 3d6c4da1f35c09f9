/*
 * Process-wide singleton through which app screens start, bind to and call BluetoothService. The
 * usual order is getInstance, setCrServiceListener, onStartServiced and then onBindServiced. Once
 * the binding connects, mBluetoothService is set and the listener hears onServiceConnected; before
 * that, the GAIA and notification helpers do nothing. Each ACTION_LOCAL_BLUETOOTH local broadcast
 * from the service becomes onBtNotify on the listener, and onUnBindService undoes the binding and
 * the receiver and drops the singleton.
 */
package com.welbelio.app.xbt701.connect;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.csr.gaia.android.library.GaiaLink;
import com.welbelio.app.xbt701.utils.CrLog;

import java.io.IOException;

public class CrServiceManager {
	private static CrServiceManager mInstance = null;
	private boolean mIsBindConnect = false;
	private boolean mIsRegReceiver = false;
	
	private Context mContext;
	private CrServiceListener mCrServiceListener;
	private BluetoothService mBluetoothService;

	public interface CrServiceListener {
		public void onServiceConnected();
		public void onServiceDisconnected();
		public void onBtNotify();
	}

	private CrServiceManager() {}

	/**
	 * Lazily creates the instance with the application context; after onUnBindService clears
	 * mInstance, the next call builds a new one.
	 */
	public final static CrServiceManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CrServiceManager();
			mInstance.init(context);
		}
		return mInstance;
	}

	private void init(Context context) {
		mContext = context.getApplicationContext();
		makeIntentFilter();
	}

	public void setCrServiceListener(CrServiceListener listener) {
		mCrServiceListener = listener;
	}
	
	public void setUnCrServiceListener() {
		mCrServiceListener = null;
	}
	
	/**
	 * Starting the service separately from binding keeps it running after the binding is released.
	 */
	public void onStartServiced() {
		CrLog.d(CrLog.LOG_TAG,"onStartServiced");
		Intent gattServiceIntent = new Intent(mContext, BluetoothService.class);
		mContext.startService(gattServiceIntent);
	}
	
	public void onBindServiced() {
		CrLog.d(CrLog.LOG_TAG,"onBindServiced : "+mIsBindConnect);
		// The flag prevents a second bindService call; the receiver registration has its own
		// guard.
		if (!mIsBindConnect) {
			Intent gattServiceIntent = new Intent(mContext, BluetoothService.class);
			mContext.bindService(gattServiceIntent, mCeServiceConnection, Context.BIND_AUTO_CREATE);
			mIsBindConnect = true;
		}
		onRegisterReceiver(mContext);
	}

	public void onUnBindService() {
		CrLog.d(CrLog.LOG_TAG,"onUnBindService : "	+ mIsBindConnect);
		if (mCeServiceConnection != null && mIsBindConnect) {
			mContext.unbindService(mCeServiceConnection);
			mIsBindConnect = false;
		}

		onUnRegisterReceiver();
		mInstance = null;
	}
	
    ServiceConnection mCeServiceConnection = new ServiceConnection()
    {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			CrLog.d(CrLog.LOG_TAG,"onServiceDisconnected");
			// Only the flag is cleared here; mBluetoothService stays set.
			mIsBindConnect = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CrLog.d(CrLog.LOG_TAG,"onServiceConnected");
			mIsBindConnect = true;

			// Works only in-process, since the binder is cast to BluetoothService.LocalBinder.
			mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
			if (mCrServiceListener != null) {
				mCrServiceListener.onServiceConnected();
			}
		}
    };
    
	private IntentFilter makeIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CrApi.ACTION_LOCAL_BLUETOOTH);

		return intentFilter;
	}

	private void onRegisterReceiver(Context context) {
		if (mCrReceiver != null && !mIsRegReceiver) {
			CrLog.d(CrLog.LOG_TAG,"onRegisterReceiver");
			mIsRegReceiver = true;
			LocalBroadcastManager.getInstance(context).registerReceiver(mCrReceiver, makeIntentFilter());
		}
	}

	public void onUnRegisterReceiver() {
		if (mCrReceiver!=null) {
			CrLog.d(CrLog.LOG_TAG,"onUnRegisterReceiver");
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mCrReceiver);
			mIsRegReceiver = false;
		}
	}

	private final BroadcastReceiver mCrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(CrApi.ACTION_LOCAL_BLUETOOTH)) {
				if (mCrServiceListener != null) 
					mCrServiceListener.onBtNotify();
			}
		}
	};

	public GaiaConnect getGaiaConnect() {
		return mBluetoothService == null ? null : mBluetoothService.getGaiaConnect();
	}
	
	/**
	 * Does nothing until a GAIA link exists; an IOException is printed and dropped.
	 */
	public void gaiaSendCommand(int vendorId, int commandId, int ...payload) {
		try {
			if (getGaiaLink() != null)
				getGaiaLink().sendCommand(vendorId, commandId, payload);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendShowIconHandler(int result) {
		if (mBluetoothService != null)
			mBluetoothService.sendShowIconHandler(result);
	}

	public void checkConnected() {
		if (mBluetoothService != null){
			mBluetoothService.checkConnected(mContext);
		}
	}
	
	public GaiaLink getGaiaLink() {
		return getGaiaConnect() == null ? null : getGaiaConnect().getGaiaLink();
	}
	
	public boolean isBindConnected() {
		return mIsBindConnect;
	}

	/**
	 * Both handler setters are ignored until the service is bound and has a GaiaConnect.
	 */
	public void setActivityHandler(Handler mHandler) {
		if (getGaiaConnect()!=null)
			getGaiaConnect().setActivityHandler(mHandler);
	}
	public void setGaiaHandler(Handler mHandler) {
		if (getGaiaConnect()!=null)
			getGaiaConnect().setGaiaHandler(mHandler);
	}

	public BluetoothService getBluetoothService() {
		return mBluetoothService;
	}
	
}
