/*
 * Lets the user set a default tone level with a seek bar and returns either the chosen values or a
 * reset request to the calling activity. The starting level comes from the "volume" byte array
 * extra, is copied into the static current_default_voulme_data and is mapped onto the bar. Each
 * bar move is scaled back and stored in change_default_volume_data. finish sets a result when the
 * tone value differs from the starting one.
 */
package com.welbelio.app.xbt701.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.utils.CrLog;

public class GaiaVoulmeSettingActivity extends Activity {
	
	/**
	 * Static, so the values outlive this activity and keep those of an earlier launch when the
	 * intent carries no volume data.
	 */
	public static int current_default_voulme_data[] = {0, 0, 0};
	
	private final int PEAK	= 15;
	/**
	 * Tone levels run from 0 to TONEPEAK and other kinds from 0 to PEAK, each mapped onto a bar
	 * scale of 0 to 100.
	 */
	private final int TONEPEAK	= 22;
	private final int TONE		= 0;
	private final int SPEECH	= 1;
	private final int MUSIC		= 2;
	
	int change_default_volume_data[] = {0, 0, 0};
	
	private SeekBar default_ToneSeekBar;
	private TextView default_ToneTextView;
	private ViewGroup resetLayout;
	
	public static String WHAT = "what";
	
	/**
	 * Set to 1 by the reset tap, so finish returns WHAT 1 instead of the tone array.
	 */
	int resetState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume_control);
		default_ToneSeekBar = (SeekBar)findViewById(R.id.defaultToneSeekBar);
		default_ToneTextView = (TextView)findViewById(R.id.toneValuetextView);
		
		resetLayout = (ViewGroup)findViewById(R.id.restoreLayout);
		resetLayout.setOnClickListener(resetClicklistener);
		
		fontSetting();
		
		// The listener is attached before setSeekbar, so setSeekbar's setProgress runs
		// saveDefaultVolume and makes change_default_volume_data[TONE] equal the loaded level. In
		// the other order, finish would see a difference and report a change.
		default_ToneSeekBar.setOnSeekBarChangeListener(defaultToneSeekbarListener);
		
		setSeekbar();
	}	
	
	View.OnClickListener resetClicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CrLog.d(CrLog.LOG_TAG, "volume resetClicklistener");
			
			// If finish then finds a tone change, it replaces this result with another WHAT 1
			// intent; otherwise this is the result the caller gets.
			Intent intent = new Intent();
			intent.putExtra(WHAT, 1);
			setResult(RESULT_OK, intent);
			resetState = 1;
			finish();
		}
	};
	
	private void fontSetting() {
		TextView toneTextview = (TextView)findViewById(R.id.toneTextview);
		toneTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));

		TextView toneDetailTextview = (TextView)findViewById(R.id.toneDetailTextview);
		toneDetailTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));

		default_ToneTextView.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));
		
		TextView speechTextview = (TextView)findViewById(R.id.speechTextView);
		speechTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));

		TextView speecbDetailTextview = (TextView)findViewById(R.id.speechDetailTextview);
		speecbDetailTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));
		
		TextView musicTextview = (TextView)findViewById(R.id.MusicTextView);
		musicTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));

		TextView musicDetailTextview = (TextView)findViewById(R.id.musicDetailTextview);
		musicDetailTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));
		
		TextView resetTextview = (TextView)findViewById(R.id.restoretextView);
		resetTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));

		TextView resetDetailTextview = (TextView)findViewById(R.id.restoreDetailTextview);
		resetDetailTextview.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));
	}
	
	/**
	 * set seekbar
	 */
	public void setSeekbar() {
		byte[] data = getIntent().getByteArrayExtra("volume");
		CrLog.d(CrLog.LOG_TAG, "data : " + data);
		if (data != null) {
			CrLog.d(CrLog.LOG_TAG, "data[0] : " + data[0]);

			// Masking reads the byte as unsigned, from 0 to 255, while the loop below copies the
			// raw signed bytes.
			int toneVolume = 0x0000000FF & data[0];
				
			CrLog.d(CrLog.LOG_TAG, "toneVolume : " + toneVolume);
			
			
			// The extra may hold at most three bytes, the length of the static array.
			for (int i = 0; i < data.length; i++) {
				current_default_voulme_data[i] = data[i];
				
			}
			// A level of 7 gives 700/22 ≈ 31.8, rounded to 32; saveDefaultVolume maps 32 back to
			// 7.04, rounded to 7, so the round trip keeps the value.
			float temp = (toneVolume * 100.f) / TONEPEAK;
			CrLog.d(CrLog.LOG_TAG, "temp : " + temp);
	           int progress = Math.round(temp);

	        default_ToneSeekBar.setProgress(progress);
	        default_ToneTextView.setText(String.valueOf(toneVolume));	

		}
	}

	@Override
	public void finish() {
		
		boolean change = false;
		// Only the tone slot is compared. With no change, a result set by the reset tap stays;
		// otherwise none is set and the caller gets RESULT_CANCELED.
		if (current_default_voulme_data[TONE] != change_default_volume_data[TONE]) {
			CrLog.d(CrLog.LOG_TAG, "compare -> " + current_default_voulme_data[TONE] + " : " + change_default_volume_data[TONE]);
			change = true;
		}
	
		CrLog.d(CrLog.LOG_TAG, "change " + change);
		if (change) {
			Intent intent = new Intent();
			if (resetState == 1) {
				intent.putExtra(WHAT, 1);		
				resetState = 0;
			}
			else {
				intent.putExtra(WHAT, 0);
				intent.putExtra("tone", change_default_volume_data);
			}
			
			setResult(RESULT_OK, intent);

		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	private SeekBar.OnSeekBarChangeListener  defaultToneSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			saveDefaultVolume(progress, TONE);
		}
	};		
	
	private void saveDefaultVolume(int progress, int what) {	
		float temp = 0;
		
		// Progress 50 gives 50*22/100 = 11 for TONE, while another kind would give 7.5, rounded to
		// 8.
		if (progress == 0) {
			temp = 0;
		}
		else {
			if (what == TONE) {
				temp = (progress * TONEPEAK) / 100.f;
			}
			else {
				temp = (progress * PEAK) / 100.f;
			}
		}
		
		change_default_volume_data[what] = Math.round(temp);
		
		switch (what) {
		case TONE:
			default_ToneTextView.setText(""+change_default_volume_data[what]);
			break;
		case SPEECH:
			break;
		case MUSIC:
			break;
		}
		
		CrLog.d(CrLog.LOG_TAG, change_default_volume_data[TONE] + "/" + change_default_volume_data[SPEECH] + "/" + change_default_volume_data[MUSIC]);
	}
	
	
	
	
	
}
