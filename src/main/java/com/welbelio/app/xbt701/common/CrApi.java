/*
 * Stores app settings in several private SharedPreferences files through static getter and setter
 * pairs, with key names taken from the nested CroiseSetting class. Most setters open the file
 * through the application context and write with commit(), so the value is stored before they
 * return. setReading instead defers its write by 100 ms on a Handler. Getters return a fixed
 * default when the key is unset and a separate fallback when the context is null.
 * removeAllPreference clears four of the files and leaves the device-info and app-init files as
 * they are.
 */
package com.welbelio.app.xbt701.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

/**
 * Croise Module 에서 공통으로 사용되는 함수 선언 및 정의한다.
 */
public class CrApi {

    public final static String ACTION_LOCAL_BLUETOOTH = " com.humansworks.app.headset.ACTION_LOCAL_BLUETOOTH";

    /**
     * These are file names, not keys. Each getter must open the same file as its setter: the
     * reading flag and speech rate live in the TTS file, most flags in the shared file.
     */
    public static final String KEY_TTS_PREFERENCES = " com.humansworks.app.headset.tts_pref";
    public static final String KEY_SHARED_PREFERENCES = " com.humansworks.app.headset.pref";
    public static final String KEY_DEVICE_INFO_PREFERENCES = " com.humansworks.app.headset.device_info_pref";
    public static final String KEY_APP_INIT_PREFERENCES = " com.humansworks.app.headset.app_init";

    public static final String KEY_VIBRATION_SETTING_PREFERENCES = " com.humansworks.app.headset.vibration_setting_pref";
    public static final String KEY_LANGUAGE_PREFERENCES = " com.humansworks.app.headset.language_pref";

    /**
     * Values stored under KEY_BTS_STATE; getBtsState falls back to DISCONNECT when nothing has
     * been stored.
     */
    public final static int DISCONNECT = 0;
    public final static int CONNECT = 1;

    public class DeviceInfo {
        public static final String XBT_701 = "XBT-701";
        public static final String PHB_220_NAME = "XBT-701";
        public static final String PHB_200_NAME = "XBT-701";
        public static final String PHB_200_ADDRESS = "04:32:F4";

    }
    /**
     * Kept in its own app-init file, so removeAllPreference does not reset it.
     */
    public static void setAppFirstInit(Context context, boolean appFirstInit) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_APP_INIT_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putBoolean(CroiseSetting.KEY_APP_FIRST_INIT, (appFirstInit)).commit();
        }
    }

    /**
     * An unset key reads true, so a fresh install reports true until setAppFirstInit(false) is
     * called; a null context reads false.
     */
    public static boolean isAppFirstInit(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_APP_INIT_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_APP_FIRST_INIT, true) : false;
    }

    public static void setMainActionBarSwitch(Context context, boolean mainActionBarswitch) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putBoolean(CroiseSetting.KEY_MAIN_ACTION_BAR_SWITCH, (mainActionBarswitch))
                    .commit();
        }
    }

    public static boolean isMainActionBarSwitch(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_MAIN_ACTION_BAR_SWITCH, false) : false;
    }

    /**
     * A null context skips the write without any error.
     */
    public static void setBtsState(Context context, int btsState) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putInt(CroiseSetting.KEY_BTS_STATE, (btsState)).commit();
        }
    }

    /**
     * Returns DISCONNECT (0) when never set and -1 (DISCONNECT - 1) for a null context, so callers
     * can tell a missing context from a disconnected state.
     */
    public static int getBtsState(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getInt(CroiseSetting.KEY_BTS_STATE, DISCONNECT) : DISCONNECT - 1;
    }

    public static void setSoundOn(Context context, boolean soundVibOn) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putBoolean(CroiseSetting.KEY_SOUND_STATUS, (soundVibOn)).commit();
        }
    }

    public static boolean isSoundOn(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_SOUND_STATUS, false) : false;
    }

    public static void setIconOn(Context context, boolean iconOn) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putBoolean(CroiseSetting.KEY_ICON_STATUS, iconOn).commit();
        }
    }

    public static boolean isIconOn(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_ICON_STATUS, false) : false;
    }

    public static void setLedOn(Context context, boolean LEDOn) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putBoolean(CroiseSetting.KEY_LED_STATUS, (LEDOn)).commit();
        }
    }

    public static boolean isLedOn(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_LED_STATUS, false) : false;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. The write lands about 100 ms later, so isReading called right
     * after still returns the previous value.
     */
    public static void setReading(final Context context, final boolean reading) {
        if (null != context) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                            KEY_TTS_PREFERENCES, Context.MODE_PRIVATE);
                    pref.edit().putBoolean(CroiseSetting.KEY_READING_STATUS, (reading)).commit();
                }
            }, 100);
        }
    }

    public static boolean isReading(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_TTS_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_READING_STATUS, false) : false;
    }

    public static void setOptionSwitch(Context context, boolean OptionSwitch) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putBoolean(CroiseSetting.KEY_OPTION_SWITCH_STATUS, (OptionSwitch)).commit();
        }
    }

    public static boolean isOptionSwitch(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_OPTION_SWITCH_STATUS, false) : false;
    }
    public static void setReboot(Context context, boolean rebootOn) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putBoolean(CroiseSetting.KEY_REBOOT_STATUS, (rebootOn)).commit();
        }
    }

    public static boolean isReboot(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(CroiseSetting.KEY_REBOOT_STATUS, false) : false;
    }
    public static void setSpeechRate(Context context, int speechRate) {
        if (null != context) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    KEY_TTS_PREFERENCES, Context.MODE_PRIVATE);
            pref.edit().putInt(CroiseSetting.KEY_SPEECH_RATE_STATUS, (speechRate)).commit();
        }
    }

    /**
     * Defaults to 1 when unset and to -1 for a null context.
     */
    public static int getSpeechRate(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_TTS_PREFERENCES, Context.MODE_PRIVATE)
                .getInt(CroiseSetting.KEY_SPEECH_RATE_STATUS, 1) : -1;
    }

    /** The vibration count that VibrationSettingActivity stored under key, 0 for none. */
    public static int getVibrationCount(Context context, String key) {
        // There is no null check here, so the context must be non-null; any key not yet written
        // yields 0.
        return context.getApplicationContext()
                .getSharedPreferences(KEY_VIBRATION_SETTING_PREFERENCES, Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

    /**
     * This setter and setDeviceSelectAddress have no null check, so the context must be non-null.
     * Name and address are written in separate commits.
     */
    public static void setDeviceSelectName(Context context, String deviceSelectName) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                KEY_DEVICE_INFO_PREFERENCES, Context.MODE_PRIVATE);
        pref.edit().putString(CroiseSetting.KEY_DEVICE_SELECT_NAME, (deviceSelectName)).commit();
    }

    public static void setDeviceSelectAddress(Context context, String deviceSelectAddress) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                KEY_DEVICE_INFO_PREFERENCES, Context.MODE_PRIVATE);
        pref.edit().putString(CroiseSetting.KEY_DEVICE_SELECT_ADDRESS, (deviceSelectAddress))
                .commit();
    }

    /**
     * Returns null both when no address was stored and for a null context.
     */
    public static String getDeviceSelectAddress(Context context) {
        return (null != context) ? context.getApplicationContext()
                .getSharedPreferences(KEY_DEVICE_INFO_PREFERENCES, Context.MODE_PRIVATE)
                .getString(CroiseSetting.KEY_DEVICE_SELECT_ADDRESS, null) : null;
    }

    public static CrDeviceItem deviceItem(Context context, String deviceName, String deviceAddress) {
        // The connect result comes from the stored Bluetooth state. Because CrDeviceItem keeps its
        // fields in statics, this call also overwrites the values seen through every other
        // instance.
        return new CrDeviceItem(deviceName, deviceAddress, getBtsState(context));
    }

    public static void removeAllPreference(Context context) {
        // The device-info and app-init files are not listed, so the selected device and the
        // first-init flag survive this reset.
        String[] removeKeyPrefList = new String[]{
                KEY_SHARED_PREFERENCES,
                KEY_TTS_PREFERENCES,
                KEY_VIBRATION_SETTING_PREFERENCES,
                KEY_LANGUAGE_PREFERENCES
        };
        for (int i = 0; i < removeKeyPrefList.length; i++) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences(
                    removeKeyPrefList[i], Context.MODE_PRIVATE);
            // clear() removes every key in the file, including any not defined in CroiseSetting.
            pref.edit().clear().commit();
        }
    }

    /**
     * Crosie 에서 사용할 수 있는 preference 명을 설정한다.
     * It is used to distinguish among preferences.
     */
    public class CroiseSetting {

        /**
         * Keys used inside the preference files. A key only means something together with the file
         * that its getter and setter open.
         */
        public static final String KEY_APP_FIRST_INIT = "app_first_init_key";

        public static final String KEY_MAIN_ACTION_BAR_SWITCH = "main_action_bar_switch_key";

        public static final String KEY_BTS_STATE = "bts_state_key";

        public static final String KEY_SOUND_STATUS = "sound_status_key";

        public static final String KEY_ICON_STATUS = "icon_status_key";

        public static final String KEY_READING_STATUS = "reading_status_key";

        public static final String KEY_LED_STATUS = "led_status_key";

        public static final String KEY_DEVICE_SELECT_NAME = "device_name_key";

        public static final String KEY_DEVICE_SELECT_ADDRESS = "device_address_key";

        public static final String KEY_SPEECH_RATE_STATUS = "speech_rate_key";

        public static final String KEY_VIBRATION_SETTING_SNS = "vib_sns";

        public static final String KEY_VIBRATION_SETTING_SMS_MMS = "vib_smsMms";

        public static final String KEY_VIBRATION_SETTING_MESSENGER = "vib_messenger";

        public static final String KEY_MESSENGER = "messenger_key";

        public static final String KEY_SNS = "sns_key";

        public static final String KEY_OPTION_SWITCH_STATUS = "option_switch_status_key";

        public static final String KEY_REBOOT_STATUS = "reboot_status_key";
    }
}
