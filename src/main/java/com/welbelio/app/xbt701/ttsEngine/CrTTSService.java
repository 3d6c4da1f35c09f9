package com.welbelio.app.xbt701.ttsEngine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.utils.CrLog;

import java.util.HashMap;

/**
 * Speaks one message per start through TextToSpeech. It takes transient audio focus only when
 * reading mode is on, and stops itself once the last start's message is done or not spoken.
 */
public class CrTTSService extends Service implements
		AudioManager.OnAudioFocusChangeListener {
	private String mMessage;

	public static final String MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";
	public static final String MUSIC_COMMAND_PLAY = "play";
	public static final String MUSIC_COMMAND_PAUSE = "pause";
	public static final String COMMAND = "command";
	public static final String LAST_SPOKEN = "last_spoken";
	public static final String TIME_BR = "time";
	public static final int OTHER_SOUND = 3;
	public static final int CALL_TYPE = 5;
	public static final int MESSAGE_TYPE = 4;
	public static final int ANDROID_MUSIC = 1;
	public static final int MUSICPLAY_APP = 2;

	private Context mContext;
	private int mStartId;
	private static CrTTSService mInstance;
	private int callState;

	private int speak_state = 0;

	private boolean isMusicActive = false;

	private TextToSpeech mTtsSpeech;

	private int MAstate = 0;

	private int mVolume;

	private AudioManager mAudioManager;

	private boolean speaking = false;

	public boolean reading_check = false;

	private SharedPreferences checklanguage = null;

	int result_state = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrLog.d(CrLog.LOG_TAG, "onCreate");
		mContext = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CrLog.d(CrLog.LOG_TAG, "onStartCommand : " + CrDeviceItem.connectResult);
		if (intent != null) {
			// Stops at once when connectResult is DISCONNECT or when the message is null or empty.
			// A null intent changes nothing.
			if (CrDeviceItem.connectResult == CrApi.DISCONNECT) {
				this.stopSelf();
			} else {
				String message = intent.getStringExtra("TTS_MESSAGE");
				if (TextUtils.isEmpty(message)) {
					this.stopSelf();
				} else {
					mMessage = message;
					mStartId = startId;
					// Speech starts in mTtsListener once the engine reports init. mAudioManager
					// must already be set by then, because pauseMusic uses it. One engine serves
					// every start, so a later message is queued after the one still playing.
					mAudioManager = (AudioManager) mContext
							.getSystemService(Context.AUDIO_SERVICE);
					if (mTtsSpeech == null)
						mTtsSpeech = new TextToSpeech(mContext, mTtsListener);
					else
						mTtsListener.onInit(TextToSpeech.SUCCESS);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void ttsOn() {

	}

	@Override
	public void onDestroy() {
		ttsOff();
		super.onDestroy();
	}

	/**
	 * Releases the engine and stops the service. It is safe to call again, since mTtsSpeech is
	 * null-checked.
	 */
	public void ttsOff() {
		if (mTtsSpeech != null) {
			CrLog.d(CrLog.LOG_TAG, "ttsOff");
			mTtsSpeech.stop(); // 音声合成の停止
			mTtsSpeech.shutdown(); // 音声合成のエンジン停止
			mTtsSpeech = null;
		}
		mAudioManager = null;
		this.stopSelf();
	}

	public TextToSpeech.OnInitListener mTtsListener = new TextToSpeech.OnInitListener() {

		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {

				mTtsSpeech.setSpeechRate(getSpeechRate());
				CrLog.d(CrLog.LOG_TAG, "reading_check : "+ reading_check + ",isStopMusic : "
						+ getStopMusicFlagOn()+"isMusic");
									
				// This is an assignment: it stores the reading flag in reading_check and then
				// branches on it. The listener chosen here decides whether focus is abandoned when
				// speech ends.
				if (reading_check = getStopMusicFlagOn()) {
					mTtsSpeech
							.setOnUtteranceProgressListener(progressListener);

				} else {
					mTtsSpeech
							.setOnUtteranceProgressListener(progressListenerNoFocus);
				}
				ttsMessage(mMessage);
			} else {
				CrLog.d(CrLog.LOG_TAG, "OnInitListener, fail : " + status);
				ttsOff();
			}
		}

	};

	/**
	 * Maps the stored position: 0 gives 2.0x, 1 gives 1.0x and any other value gives 0.5x.
	 */
	private float getSpeechRate() {
		float rate = 1f;
		int ratePos = CrApi.getSpeechRate(mContext);
		if (ratePos == 0)
			rate = 2f;
		else if (ratePos == 1)
			rate = 1f;
		else
			rate = 0.5f;
		CrLog.d(CrLog.LOG_TAG, "getSpeechRate : " + rate);
		return rate;
	}

	private boolean getStopMusicFlagOn() {
		return CrApi.isReading(mContext);
	}

	 public void ttsMessage(String msg) {
		if (CrDeviceItem.connectResult != CrApi.DISCONNECT) {
			CrLog.d(CrLog.LOG_TAG, "NotificationRecevier : " + getStopMusicFlagOn());
			// Nothing is spoken while a call is ringing or off-hook, or while CrApi.isSoundOn is
			// true.
			callState = Common.getCallState(this);  	
			if (callState != TelephonyManager.CALL_STATE_OFFHOOK
					&& callState != TelephonyManager.CALL_STATE_RINGING){
				if(!CrApi.isSoundOn(mContext)) {
			       HashMap<String , String> mTTsMap = new HashMap<String, String>();
			       if (reading_check = getStopMusicFlagOn()) {						
					    CrLog.d(CrLog.LOG_TAG, "CHOONG speaking : "+reading_check);						
						// The utterance id, this start's id, makes the engine report progress, so
						// progressListener.onDone can abandon focus and stop the service.
						mTTsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,String.valueOf(mStartId));		
													
						speaking = mTtsSpeech.isSpeaking();										
							// Speak only once the audio focus has been granted
							if(pauseMusic()==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
								// QUEUE_ADD appends after any utterance still playing.
								mTtsSpeech.speak(msg, TextToSpeech.QUEUE_ADD, mTTsMap);
								return;
							}					
					}else {
						CrLog.d(CrLog.LOG_TAG, "CHOONG speaking");
						mTTsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,String.valueOf(mStartId));
						mTtsSpeech.speak(msg, TextToSpeech.QUEUE_ADD, mTTsMap);
						return;
					}
				}
			}		
		} 
		// Nothing was spoken for this start.
		stopSelf(mStartId);
	}
	private int pauseMusic() {
		int result=0;
		CrLog.d(CrLog.LOG_TAG, "pauseMusic");
		// AUDIOFOCUS_GAIN_TRANSIENT asks other players to pause briefly. The focus is given back
		// in progressListener.onDone.
		result = mAudioManager.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		return result;
	}
    /**
     * Attached when reading mode is off. No focus was requested then, so nothing needs releasing.
     * The utterance id is its start's id: the service stops unless a later start came.
     */
    UtteranceProgressListener progressListenerNoFocus = new UtteranceProgressListener(){

		@Override
		public void onDone(String utteranceId) {			 
			stopSelf(Integer.parseInt(utteranceId));
		}

		@Override
		public void onError(String utteranceId) {			
			stopSelf(Integer.parseInt(utteranceId));
		}

		@Override
		public void onStart(String utteranceId) {
		}
    	
    };
	/**
	 * Attached only when reading mode was on at init, the case where pauseMusic requested focus.
	 */
	UtteranceProgressListener progressListener = new UtteranceProgressListener() {

		@Override
		public void onDone(String utteranceId) {
			CrLog.d(CrLog.LOG_TAG, "progressListener, speak_state : "+ speak_state + ",  MAstate : " + MAstate);
			releaseAudioFocus();
			stopSelf(Integer.parseInt(utteranceId));
		}

		@Override
		public void onError(String utteranceId) {
			releaseAudioFocus();
			stopSelf(Integer.parseInt(utteranceId));
		}

		@Override
		public void onStart(String utteranceId) {
		}

	};

	public void releaseAudioFocus() {
		int result = mAudioManager.abandonAudioFocus(this);
		CrLog.d(CrLog.LOG_TAG, "releaseAudioFocus : " + result);

	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		CrLog.d(CrLog.LOG_TAG, "CHOONG onAudioFocusChange : "+focusChange);

	}

}
