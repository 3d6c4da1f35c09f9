package com.welbelio.app.xbt701.ttsEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrApi.CroiseSetting;

/**
 * While the main switch is on and SMS/MMS is checked on the messenger screen, reads a received
 * SMS aloud (the sender's contact name, else the number, then the text) and vibrates the headset
 * with the SMS/MMS count.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!CrApi.isMainActionBarSwitch(context))
			return;
		MessageList messageList = new MessageList(context);
		messageList.setList();
		if (!messageList.MMS2)
			return;
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (parts == null || parts.length == 0)
			return;
		String sender = parts[0].getOriginatingAddress();
		String name = Common.getContactName(context, sender);
		StringBuilder text = new StringBuilder();
		for (SmsMessage part : parts)
			text.append(part.getMessageBody());
		Common.startTTSService(context, (name == null ? sender : name) + ", " + text);
		Common.startBluetoothService(context,
				CrApi.getVibrationCount(context, CroiseSetting.KEY_VIBRATION_SETTING_SMS_MMS));
	}
}
