/*
 * Splash screen that shows a halved intro image and, one second later, checks the RECEIVE_SMS
 * permission. Once the permission is granted, at once or through the request dialog, Splashhandler
 * waits one more second and runs serviceInit. If BluetoothService is not running, serviceInit
 * starts and binds it through CrServiceManager and waits for onServiceConnected; otherwise it goes
 * straight to MainActivity. A denied permission finishes the splash. finish unregisters the
 * listener, cancels pending callbacks and recycles the image.
 */
package com.welbelio.app.xbt701.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.ImageView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.RecycleUtils;
import com.welbelio.app.xbt701.connect.BluetoothService;
import com.welbelio.app.xbt701.connect.CrServiceManager;
import com.welbelio.app.xbt701.connect.CrServiceManager.CrServiceListener;
import com.welbelio.app.xbt701.utils.CrLog;

public class SplashActivity extends Activity implements
		CrServiceListener {
	/**
	 * Assigned only in serviceInit, so it stays null if the permission is denied; finish checks it
	 * for that reason.
	 */
	private CrServiceManager mCrServiceManager;
	private Bitmap mBmp =null;
	private ImageView mImageView =null;
	/**
	 * Every delayed step is posted here, so finish and onDestroy can cancel them all with a single
	 * call.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrLog.d(CrLog.LOG_TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);

		mImageView =(ImageView)findViewById(R.id.imageView1);
		Options options =new Options();
		options.inPreferredConfig=Config.ARGB_8888;
		options.inSampleSize=1;
		mBmp =BitmapFactory.decodeResource(getResources(),R.drawable.intro,options);
		// Decoded at full size and then halved, so 1080 by 1920 becomes 540 by 960.
		mBmp =Bitmap.createScaledBitmap(mBmp, (int)(options.outWidth*0.5), (int)(options.outHeight*0.5), true);
		mImageView.setImageBitmap(mBmp);
		// The first one-second wait; a second wait follows once the permission is granted, so the
		// image shows for at least two seconds.
		mHandler.postDelayed(new Runnable(){
			public void run(){
				checkSmsPermission();
			}
		},1000);
	}

	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public void onServiceConnected() {
		CrLog.d(CrLog.LOG_TAG, "onServiceConnected");
		startActivity(MainActivity.class);
	}

	@Override
	public void onServiceDisconnected() {

	}

	@Override
	public void onBtNotify() {

	}
	
	/**
	 * Starts the given activity, then calls finish so the splash closes and its cleanup runs.
	 */
	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(SplashActivity.this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
	
	 private void checkSmsPermission() {
	        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);

	        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
    			mHandler.postDelayed(new Splashhandler(), 1000);
	        } else {
	        	String[] permissions = {Manifest.permission.RECEIVE_SMS};
	        	// Both branches send the same request with code 1, which
	        	// onRequestPermissionsResult matches.
	        	if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)){
	        		 ActivityCompat.requestPermissions(this, permissions, 1);
	        	}else{
	        		ActivityCompat.requestPermissions(this, permissions, 1);
	        	}
	        }
	    }
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions,
	            int[] grantResults) {
	        // Only one permission is requested, so the loop runs at most once: a grant schedules
	        // serviceInit, a denial finishes. If the request is cancelled the arrays are empty and
	        // the splash stays open.
	        if (requestCode == 1) {
	            for (int i = 0; i < permissions.length; i++) {
	            	
	                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
	        			mHandler.postDelayed(new Splashhandler(), 1000);
	                } else {
	                	finish();
	                }
	            }
	        }
	    }

	@Override
	public void finish() {
		CrLog.d(CrLog.LOG_TAG, "finish");
		// Only non-null once serviceInit has run; the listener is removed before the activity goes
		// away.
		if (mCrServiceManager != null) {
			mCrServiceManager.setUnCrServiceListener();

		}
		// Nothing posted for the splash runs once it is closed.
		mHandler.removeCallbacksAndMessages(null);
		mImageView =null;
		System.gc();
			// Recycled after the ImageView reference is dropped, so the view no longer points at
			// the freed bitmap.
			if(mBmp!=null){
			mBmp.recycle();
			mBmp=null;
		}
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Also gone without finish(), as when the device turns.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	
	/**
	 * Running but unbound: binds and opens MainActivity at once, without waiting for the
	 * connection. Running and bound: opens it directly.
	 */
	private void serviceInit() {
		mCrServiceManager = CrServiceManager.getInstance(getApplicationContext());
		mCrServiceManager.setCrServiceListener(this);
		if (!Common.isServiceRunning(getApplicationContext(), BluetoothService.class)) {
			mCrServiceManager.onStartServiced();
			mCrServiceManager.onBindServiced();
		} else {
			if (!mCrServiceManager.isBindConnected()) {
				mCrServiceManager.onBindServiced();
				startActivity(MainActivity.class);
			} else {
				startActivity(MainActivity.class);
			}
		}
	}
	
/**
 * Posted with a one-second delay from both the permission check and the permission result, and
 * cancelled if the splash closes first.
 */
private class Splashhandler implements Runnable{

		@Override
		public void run() {
			serviceInit();
		}
		
	}

}
