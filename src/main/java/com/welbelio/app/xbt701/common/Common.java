/*
 * Static helpers that share no mutable state. One decodes a 16-bit exponent-and-mantissa value to
 * a float. Others query Android system services for running services, contacts, installed packages
 * and call state. The rest start the TTS and Bluetooth services with intents or build a vibration
 * command array.
 */
package com.welbelio.app.xbt701.common;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.welbelio.app.xbt701.connect.BluetoothService;
import com.welbelio.app.xbt701.connect.CrServiceManager;
import com.welbelio.app.xbt701.ttsEngine.CrTTSService;
import com.welbelio.app.xbt701.utils.CrLog;

/**
 * Croise Module 에서 공통으로 사용되는 함수  선언 및 정의한다.
 */
public class Common {
    private static final String TAG = Common.class
            .getSimpleName();
    private static final boolean D = false;

    static final short MDER_S_NRes = 2048;
    static final short MDER_S_RESERVED_VALUE = 2049;
    static final short MDER_S_NEGATIVE_INFINITY = 2050;
    static final short MDER_S_POSITIVE_INFINITY = 2046;
    static final short MDER_S_NaN = 2047;

    /**
     * Indexed by mantissa minus 2046: 2046 gives positive infinity, 2047 to 2049 give NaN, and
     * 2050 gives negative infinity.
     */
    static double[] reserved_float_values = new double[]{Double.POSITIVE_INFINITY, Double.NaN, Double.NaN, Double.NaN, Double.NEGATIVE_INFINITY};

    public Common() {
    }

    /*
     * Decodes a 16-bit value made of a 4-bit exponent and a 12-bit mantissa.
     * Mantissas 2046..2050 are reserved and map to infinity / NaN.
     */
    public static float halfToFloat(short x, int nSFloat) {
        short mantissa = (short) (x & 0x0fff);
        // The mask after the shift drops any sign extension from the short. Exponents 8 to 15 are
        // then read as two's complement, so 0xF becomes -1.
        byte exponet = (byte) ((x >> 12) & 0x0f);

        if (exponet >= 8)
            exponet = (byte) (exponet - 16);

        float output;
        // The reserved check runs on the raw 12-bit mantissa, before it is made signed, so codes
        // 2046 to 2050 never reach the arithmetic below.
        if (mantissa >= MDER_S_POSITIVE_INFINITY
                && mantissa <= MDER_S_NEGATIVE_INFINITY) {
            output = (float) reserved_float_values[mantissa
                    - MDER_S_POSITIVE_INFINITY];
            return output;
        }
        // Mantissas from 2051 up are negative in 12-bit two's complement, so 4095 becomes -1.
        if (mantissa >= MDER_S_NRes) {
            mantissa = (short) (mantissa - 0x1000);
        }

        // nSFloat moves the decimal point further left. x = 0xF00A with nSFloat 0 gives 10 × 10^-1
        // = 1.0, and x = 0x0064 with nSFloat 2 gives 100 × 10^-2 = 1.0.
        double magnitude = Math.pow(10f, (exponet - nSFloat));

        output = (float) (mantissa * magnitude);
        return output;
    }

    public void DisplayHexByte(byte[] temp) {
    }

    /***
     * @param mcontext
     * @param serviceClass
     * @return 해당 service가 실행중일 때 true를 반환하고, 실행중이지 않을 때 false를 반환한다.
     */
    public static boolean isServiceRunning(Context mcontext, Class<?> serviceClass) {
        boolean isServiceRunning = false;
        ActivityManager manager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
        // Loop through the running services
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
            }
        } return isServiceRunning;
    }

    /***
     * @param context
     * @param phoneNumber
     * @return 해당 전화번호가 연락처에 없을 경우 null 리턴, 있는 경우 전화번호에 대한 display name이 리턴됨.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        // The number is URI-encoded into the phone-lookup filter URI, so the contacts provider
        // does the number matching.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.Data.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }

        String contactName = null;
        // An empty cursor leaves the name null, so an unknown number and a failed query both
        // return null.
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }

    public static void startTTSService(Context context, String speechMessage) {
        Intent ttsIntent = new Intent(context, CrTTSService.class);
        ttsIntent.putExtra("TTS_MESSAGE", speechMessage);
        context.startService(ttsIntent);
    }

    public static void startBluetoothService(Context context, int vibCnt) {
        Intent btIntent = new Intent(context, BluetoothService.class);
        btIntent.setAction("TTS_NOTIFICATION");
        btIntent.putExtra("VIB_CNT", vibCnt);
        context.startService(btIntent);
    }

    public static int[] getGaiaVibData(int vibCnt) {
        int[] gaiaVibData;
        // A count of zero means no vibration, so null is returned instead of a command array.
        if (vibCnt == 0) {
            gaiaVibData = null;
        } else {
            // Only the low byte of the count goes in at index 8, so 300 becomes 44; the other
            // twelve values are fixed.
            gaiaVibData = new int[]{0x3, 0x2, 0x1, 0x4, 0x0, 0x0, 0x0, 0x0, vibCnt & 0xff, 0x0, 0x9, 0x1, 0x1};
        } return gaiaVibData;
    }

    public static boolean isAppInstalled(Context ctx, String strAppPackage) {
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(strAppPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // A package the PackageManager cannot find counts as not installed.
            return false;
        } return true;
    }

    public static int getCallState(Context ctx) {
        TelephonyManager telephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        int state = telephony.getCallState();

        CrLog.d(CrLog.LOG_TAG, "getCallState, state : " + state);
        return state;
    }

    public static CrServiceManager getCrServiceManager(Context context) {
        return CrServiceManager.getInstance(context);
    }

    public static void CrLog(String message) {
        CrLog.d(CrLog.LOG_TAG, message);
    }

    public class MyColor {
        public static final String orange = "#F74E0B";
        public static final String gray = "#B1A4A4";
    }

}
