/*
 * Shows a title-less screen whose up and down buttons each send one command to the connected
 * device through the shared CrServiceManager. A click calls changeVolume with UP or DOWN, which
 * passes that value as the command's last argument; nothing is read back or shown.
 */
package com.welbelio.app.xbt701.connect;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Common;

/**
 * 소리 UP DOWN 버튼을 보여줌.
 */
public class GaiaVolumeChangeActivity extends Activity {

	/**
	 * These values go out unchanged as the last argument of the command in changeVolume.
	 */
	private final int UP	= 0;
	private final int DOWN	= 1;
	
	private Button volmeDownButton;	
	private Button volumeUpButton;
	
	private CrServiceManager				mCrServiceManager;
	private RadioGroup buttonRadioGroup;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_change);
		
		// The service manager is fetched once here and shared by both click handlers.
		mCrServiceManager				= Common.getCrServiceManager(GaiaVolumeChangeActivity.this); 	
		
		
		volmeDownButton = (Button)findViewById(R.id.volumeDonwbutton);
		volumeUpButton = (Button)findViewById(R.id.VolumeUpbutton);
		volmeDownButton.setOnClickListener(downButtonClicklistener);
		volumeUpButton.setOnClickListener(upButtonClicklistener);
		
	}	
	
	View.OnClickListener downButtonClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeVolume(DOWN);
		}
	};		
	
	View.OnClickListener upButtonClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeVolume(UP);
		}
	};		
	
	/**
	 * 볼륨 선택에 따른 서비스 호출.
	 * @param key UP 또는 DOWN
	 */
	private void changeVolume(int key) {	
		// 10: feature, 513: volume up/down command
		mCrServiceManager.gaiaSendCommand(
				10, 
				513, 
				key);		
	}
}
