package com.welbelio.app.xbt701.ttsEngine;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.welbelio.app.xbt701.common.Appinfo;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrApi.CroiseSetting;

/**
 * While the main switch is on, reads aloud a notification from an app chosen on the SNS or
 * messenger screen (app name, title, text) and vibrates the headset with that kind's count.
 */
public class NotificationListener extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (!CrApi.isMainActionBarSwitch(this))
			return;
		for (Appinfo app : new MessageList(this).setList()) {
			if (app.getPackageName().equals(sbn.getPackageName())) {
				Bundle extras = sbn.getNotification().extras;
				Common.startTTSService(this, app.getName() + ", " + extras.getCharSequence(Notification.EXTRA_TITLE)
						+ ", " + extras.getCharSequence(Notification.EXTRA_TEXT));
				Common.startBluetoothService(this, CrApi.getVibrationCount(this, app.getType() == MessageList.SNS_TYPE
						? CroiseSetting.KEY_VIBRATION_SETTING_SNS : CroiseSetting.KEY_VIBRATION_SETTING_MESSENGER));
				return;
			}
		}
	}
}
