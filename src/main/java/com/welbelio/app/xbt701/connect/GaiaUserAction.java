/*
 * Reads out the current time: it formats it, fills it into the now_time string resource and passes
 * the result to Common's TTS service.
 */
package com.welbelio.app.xbt701.connect;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.utils.CrLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GaiaUserAction {
	
	public static void currenTime(Context context){
		
		
		long now = System.currentTimeMillis();
        Date date = new Date(now);
        
        @SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdfNow = new SimpleDateFormat("a h시 mm분 ");
        String strNow = sdfNow.format(date);
        
        strNow = context.getString(R.string.now_time,strNow);
        
        Common.startTTSService(context,strNow);
        CrLog.d(CrLog.LOG_TAG, "strNow : "+strNow);
        
	}

}
