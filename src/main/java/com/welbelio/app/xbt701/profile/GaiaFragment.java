/*
 * Shows a five-row list of device controls (LED, volume, vibration, remote camera, version) and
 * keeps it in step with the GAIA link. The fragment hands mGaiaFHandler to both MainActivity and
 * CrServiceManager in onCreate, and onResume replays the shared CrDeviceItem.connectResult through
 * it. A CONNECT message enables or disables the rows, asks the device for its info and starts two
 * repeating timers that poll signal every 10 s and battery every 60 s. A DISCONNECT message
 * disables the rows and stops both timers. LED state is read from CrApi storage by getState,
 * toggled by a row click and written back both on the click and in onDestroy.
 */
package com.welbelio.app.xbt701.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.common.RecycleUtils;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.connect.ControlItem;
import com.welbelio.app.xbt701.connect.CrServiceManager;
import com.welbelio.app.xbt701.connect.GaiaVersionActivity;
import com.welbelio.app.xbt701.connect.GaiaVoulmeSettingActivity;
import com.welbelio.app.xbt701.main.MainActivity;
import com.welbelio.app.xbt701.setting.VibrationSettingActivity;
import com.welbelio.app.xbt701.utils.CrLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GaiaFragment extends Fragment{

    /**
     * Message.what codes read by mGaiaFHandler. onResume posts CrDeviceItem.connectResult directly
     * as what, so connect-result codes are read against these values. Only DISCONNECT and CONNECT
     * have cases; LED falls to default.
     */
    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;
    public static final int LED = 2;

    private Context mContext = null;

    private MainActivity        mMainActivity = null;
    private View view = null;

    /**
     * Gates the LED click and the power-off and reset dialogs, and sets each row's enabled state
     * in getView. It is written by onCreate, refresh and the reset confirmation.
     */
    public boolean mIsConnected = false;
    private ControllistAdapter mControlAdapter = null;
    private ListView mControlListView = null;

    /**
     * Each timer owns one task. stopTimer nulls all four fields so that batteryTimer and
     * signalTimer can later create fresh timers.
     */
    private TimerTask batteryTask = null;
    private Timer batterytimer = null;
    private TimerTask signalTask = null;
    private Timer signaltimer = null;
    /**
     * Periods in milliseconds: 60000 is 60 s for battery and 10000 is 10 s for signal. Each is
     * also the delay before the first run.
     */
    private final static int BATTERYTIME = 60000;
    private final static int RSSITIME = 10000;

    /**
     * Row positions match the order in which displayCotrolListView adds items, so changing one
     * means changing the other. The volume position is public and shares its role with
     * MainActivity's own request-code constant.
     */
    private final static int CONTROL_LISTVIEW_LED_ACTION = 0;
    public final static int CONTROL_LISTVIEW_VOLUME_ACTION = 1;
    private final static int CONTROL_LISTVIEW_VIBRATION_ACTION = 2;
    private final static int CONTROL_LISTVIEW_CAMERA_ACTION = 3;
    private final static int CONTROL_LISTVIEW_VERSION_ACTION = 4;

    /**
     * Copied from storage by getState, flipped by the LED row click and saved through
     * CrApi.setLedOn.
     */
    public boolean isLedOn;

    public static String LED_TAG = "ledSave";
    private static boolean isIconShowOn = false;

    // GAIA volume
    private static final int DEFAULT_VOLUME_TONE = 1;
    private static final int DEFAULT_VOLUME_SPEECH = 2;
    private static final int DEFAULT_VOLUME_MUSIC = 3;

    private CrServiceManager mCrServiceManager;

    /**
     * setActivity needs a non-null activity because it calls getApplicationContext right away.
     * onAttach and onCreate later overwrite these references with the attached activity.
     */
    public static GaiaFragment newInstance(MainActivity activity) {
        GaiaFragment fragment = new GaiaFragment();
        fragment.setActivity(activity);

        return fragment;
    }

    private void setActivity(MainActivity activity){
        this.mMainActivity = activity;
        mContext = this.mMainActivity.getApplicationContext();
        mCrServiceManager = mMainActivity.getServiceManager();
    }

    /**
     * The application context is kept rather than the activity, so toasts and typeface lookups do
     * not hold the activity itself.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mMainActivity = (MainActivity)activity;
        mContext = mMainActivity.getApplicationContext();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrLog.d(CrLog.LOG_TAG, "onCreate");

        // The handler is registered with both the service manager and the activity, so connection
        // changes from either source reach this fragment.
        mMainActivity = (MainActivity)getActivity();
        mCrServiceManager = mMainActivity.getServiceManager();

        if(mCrServiceManager != null)
            mCrServiceManager.setGaiaHandler(mGaiaFHandler);

        if(mMainActivity != null){
            mMainActivity.setGaiaFHandler(mGaiaFHandler);
        }

        // The view starts out enabled only when the shared connect result is CONNECT. onResume
        // then re-sends that result through the handler.
        mIsConnected = (CrDeviceItem.connectResult == CrApi.CONNECT);
    }

    /**
     * getState must run before displayCotrolListView, because the LED ControlItem is built with
     * the current isLedOn value.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrLog.d(CrLog.LOG_TAG, "onCreateView");
        view = inflater.inflate(R.layout.gaia_fragment, container, false);
        getState();
        displayCotrolListView();

        return view;
    }

    public void onPause() {
        CrLog.d(CrLog.LOG_TAG, "onPause");
        super.onPause();
    }

    /**
     * Timers stop first, so no timer task calls into the activity while the views are being torn
     * down. setState then saves the LED flag.
     */
    public void onDestroy() {
        CrLog.d(CrLog.LOG_TAG, "onDestroy");
        stopTimer();
        setState();
        // Only this fragment's own views are released; the activity's other views stay.
        RecycleUtils.recursiveRecycle(view);
        view = null;
        System.gc();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        CrLog.d(CrLog.LOG_TAG, "onResume : " + isLedOn);

        // Replays the last known connect result. A CONNECT result restarts polling and rebinds the
        // rows each time the fragment returns to the foreground.
        mGaiaFHandler.obtainMessage(CrDeviceItem.connectResult).sendToTarget();
    }

    /**
     * Needs onCreateView to have run, since it uses mControlListView and mControlAdapter.
     * mIsConnected is set before notifyDataSetChanged because getView reads it when each row is
     * rebound.
     */
    private void refresh(boolean able) {
        getState();
        mIsConnected = able;
        mControlListView.setEnabled(able);
        mControlAdapter.notifyDataSetChanged();
    }

    /**
     * Cached child views of one row, stored as the row view's tag so a reused row skips
     * findViewById.
     */
    private class ViewHolder {
        CheckBox checkbox;
        ImageView imageView = null;
        TextView name = null;
        TextView details = null;
    }

    /**
     * bmp holds only the bitmap decoded for the most recently bound row, and holder is likewise
     * shared across calls.
     */
    private class ControllistAdapter extends BaseAdapter {

        Bitmap bmp;
        private List<SoftReference<View>> mRecycleList = new ArrayList<>();
        ViewHolder holder = null;
        private ArrayList<ControlItem> controlList;
        private LayoutInflater mInflater;

        public ControllistAdapter(Context context, ArrayList<ControlItem> list) {
            controlList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return controlList.size();
        }

        @Override
        public ControlItem getItem(int position) {
            return controlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Call this only after getView has run at least once, since bmp starts null. It recycles
         * just that last bitmap.
         */
        public void recycle() {
            CrLog.d(CrLog.LOG_TAG, "recycle");
            bmp.recycle();
            mRecycleList = null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new row: inflate it, look up its children, apply the font
            // and tag it. A reused row takes its holder from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.control_list, null);
                holder = new ViewHolder();

                holder.imageView = (ImageView) convertView.findViewById(R.id.controlImageView);
                holder.name = (TextView) convertView.findViewById(R.id.control_checkbox_label);
                holder.name.setTypeface(Typefaces.get(mContext, getResources().getString(R.string.font)));
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.control_checkbox_value);
                holder.details = (TextView) convertView.findViewById(R.id.control_details);
                holder.details.setTypeface(Typefaces.get(mContext, getResources().getString(R.string.font)));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The enabled state is reapplied on every bind, so a refresh from the handler greys
            // out or re-enables every visible row.
            holder.name.setEnabled(mIsConnected);
            holder.checkbox.setEnabled(mIsConnected);

            holder.details.setEnabled(mIsConnected);

            ControlItem selected = controlList.get(position);
            holder.name.setText(selected.getName());
            holder.details.setText(selected.getDetails());

            // Each bind decodes the icon as ALPHA_8 at full size and scales it to 80%.
            // decodeResource fills outWidth and outHeight, so a 100x50 icon becomes 80x40.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ALPHA_8;
            options.inSampleSize = 1;
            bmp = BitmapFactory.decodeResource(getResources(), selected.getImageView(), options);
            bmp = Bitmap.createScaledBitmap(bmp, (int) (options.outWidth * 0.8), (int) (options.outHeight * 0.8), true);
            holder.imageView.setImageBitmap(bmp);

            // Rows are told apart by comparing label text with string resources, not by position.
            // Because rows are reused, a view that earlier hid its checkbox gets it shown again
            // here for the LED row.
            if (selected.getName().equalsIgnoreCase(convertView.getResources().getString(R.string.led_control))) {
                holder.checkbox.setChecked(isLedOn);
                holder.checkbox.setVisibility(View.VISIBLE);
            }

            // Every label matched below hides the checkbox, so the LED row is the only one that
            // shows a checkbox.
            if (holder.name.getText().toString().equalsIgnoreCase(convertView.getResources().getString(R.string.volume_control))) {
                holder.checkbox.setVisibility(View.GONE);
            }
            if(holder.name.getText().toString().equalsIgnoreCase(convertView.getResources().getString(R.string.vib_setting))){
                holder.checkbox.setVisibility(View.GONE);
            }
            if(holder.name.getText().toString().equalsIgnoreCase(convertView.getResources().getString(R.string.device_reset))){
                holder.checkbox.setVisibility(View.GONE);
            }
            if ((holder.name.getText().toString().equalsIgnoreCase(convertView.getResources().getString(R.string.power_off)))) {
                holder.checkbox.setVisibility(View.GONE);
            }
            if(holder.name.getText().toString().equalsIgnoreCase(convertView.getResources().getString(R.string.remote_camera_label))){
                holder.checkbox.setVisibility(View.GONE);
            }
            if(holder.name.getText().toString().equalsIgnoreCase(convertView.getResources().getString(R.string.version))){
                holder.checkbox.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    // Builds the control list (LED, volume, vibration, remote camera, version)
    private void displayCotrolListView() {

        // The order of the add calls sets the row positions that the click listener compares with
        // the CONTROL_LISTVIEW_* constants.
        ArrayList<ControlItem> controlList = new ArrayList<ControlItem>();
        ControlItem led = new ControlItem(R.drawable.ico_led, getResources().getString(R.string.led_control), isLedOn, getResources().getString(R.string.led_control_details));
        ControlItem volume_control = new ControlItem(R.drawable.icon_volume, getResources().getString(R.string.volume_control), false, getResources().getString(R.string.volume_control_details));

        ControlItem vibration = new ControlItem(R.drawable.icon_vibration, getResources().getString(R.string.vib_setting), false, getResources().getString(R.string.vib_info));
        ControlItem remoteCamera = new ControlItem(R.drawable.icon_remote_camera, getResources().getString(R.string.remote_camera_label), false, getResources().getString(R.string.remote_camera_info));
        ControlItem version = new ControlItem(R.drawable.ico_version, getResources().getString(R.string.version), false,"");

        controlList.add(led);
        controlList.add(volume_control);
        controlList.add(vibration);
        controlList.add(remoteCamera);
        controlList.add(version);

        mControlAdapter = new ControllistAdapter(view.getContext(), controlList);
        mControlListView = (ListView) view.findViewById(R.id.control_listview);
        mControlListView.setAdapter(mControlAdapter);


    /* listview height measure */
        ListAdapter listAdapter = mControlListView.getAdapter();
        if (listAdapter != null) {
            mControlListView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int height = mControlListView.getMeasuredHeight() * listAdapter.getCount()
                    + listAdapter.getCount() * mControlListView.getDividerHeight();
            ViewGroup.LayoutParams lp = mControlListView.getLayoutParams();
            lp.height = height;
            mControlListView.setLayoutParams(lp);
            mControlListView.requestLayout();
        }

        mControlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The LED toggle works only while mIsConnected is true. The new state is saved
                // even if the GAIA link is down, but the command goes out only when the link is
                // connected. The value sent is inverted: turning the LED on (false to true) sends
                // 0.
                if (position == CONTROL_LISTVIEW_LED_ACTION) {
                    if (mIsConnected) {
                        isLedOn = !isLedOn;

                        CrApi.setLedOn(mContext, isLedOn);

                        if (mCrServiceManager != null) {
                            if (mCrServiceManager.getGaiaLink().IsConnected()) {
                                mCrServiceManager.gaiaSendCommand(10, 519, isLedOn ? 0 : 1);
                            }
                        }

                        if (mControlAdapter != null) {
                            mControlAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // The volume screen opens only when the service manager has a connected GAIA
                    // connection. getDeviceVolume is a request, and its reply need not arrive
                    // before the extra is read.
                    if (position == CONTROL_LISTVIEW_VOLUME_ACTION) {
                        if (mCrServiceManager != null && mCrServiceManager.getGaiaConnect() != null && mCrServiceManager.getGaiaConnect().isConnected()) {
                            mMainActivity.getGaiaConnect().getDeviceVolume();
                            Intent intent = new Intent(getActivity(), GaiaVoulmeSettingActivity.class);
                            // This passes whatever volume GaiaData holds at this moment. The
                            // result returns to the activity with its request code, not to this
                            // fragment.
                            intent.putExtra("volume", mMainActivity.getGaiaConnect().getGaiaData().default_volume);
                            getActivity().startActivityForResult(intent, MainActivity.CONTROL_LISTVIEW_VOLUME_ACTION);
                        }
                    }
                    // Vibration settings open without any connection check.
                    if (position == CONTROL_LISTVIEW_VIBRATION_ACTION) {
                        Intent vibIntent = new Intent(mMainActivity, VibrationSettingActivity.class);
                        startActivity(vibIntent);
                    }

                    if (position == CONTROL_LISTVIEW_CAMERA_ACTION) {
                        // If the fixed camera package is not installed, a market intent opens its
                        // store page. Otherwise its launch intent is started.
                        if (!Common.isAppInstalled(mContext, "jp.naver.linecamera.android")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.linecamera.android")));
                        }else{
                            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("jp.naver.linecamera.android");
                            startActivity(intent);
                        }
                    }
                    if (position == CONTROL_LISTVIEW_VERSION_ACTION) {
                        // The version request is sent only when the link is connected. The
                        // activity opens either way, with whatever api and module values GaiaData
                        // holds at that moment.
                        if(mCrServiceManager.getGaiaLink().IsConnected()) {
                            mMainActivity.getGaiaConnect().getDeviceApiVerstion();
                        }
                        Intent versionIntent = new Intent(mMainActivity, GaiaVersionActivity.class);
                        versionIntent.putExtra("api", mMainActivity.getGaiaConnect().getGaiaData().api_verion);
                        versionIntent.putExtra("module", mMainActivity.getGaiaConnect().getGaiaData().module_id);
                        startActivity(versionIntent);

                    }
                }
            }
        });

    }

    /**
     * The dialog appears only while mIsConnected is true. "No" just closes it.
     */
    protected void devicePowerOff() {
        CrLog.d(CrLog.LOG_TAG, "devicePowerOff()");
        if (mIsConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirmation).setMessage(R.string.confirmation_poweroff)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // After the power-off command, the connection is marked as
                                    // DISCONNECT. The action bar switch is turned off both on screen
                                    // and in storage, and the same value is saved as the Bluetooth
                                    // state.
                                    mCrServiceManager.gaiaSendCommand(10, 516);
                                    CrDeviceItem.connectResult = CrApi.DISCONNECT;
                                    mMainActivity.setMainActionbarSwitch(false);
                                    CrApi.setMainActionBarSwitch(mContext, false);
                                    CrApi.setBtsState(mContext, CrDeviceItem.connectResult);

                                    Toast.makeText(mContext, getString(R.string.toast_poweroff), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(R.string.no, null);
            // The message view and buttons are looked up after show(), because the dialog builds
            // its content when shown; only then can the typefaces be set.
            AlertDialog alert = builder.create();
            alert.show();
            alert.getWindow().getAttributes();

            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTypeface(Typefaces.get(mContext, getResources().getString(R.string.font)));
            Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setTypeface(Typefaces.get(mContext, getString(R.string.font)));
            Button btn2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn2.setTypeface(Typefaces.get(mContext, getString(R.string.font)));
        }
    }

    /**
     * Confirming marks this fragment disconnected at once and stores a reboot flag before sending
     * the command. Unlike power-off, it leaves CrDeviceItem.connectResult and the stored switch
     * state unchanged.
     */
    private void deviceReset() {
        CrLog.d(CrLog.LOG_TAG, "deviceReset()");
        if (mIsConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog));
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.confirmation).setMessage(R.string.confirmation_reboot)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mIsConnected = false;
                                    CrApi.setReboot(mContext, true);
                                    mCrServiceManager.gaiaSendCommand(10, 514);
                                    mMainActivity.setMainActionbarSwitch(false);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.no, null);
            AlertDialog alert = builder.create();
            alert.show();
            alert.getWindow().getAttributes();


            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setTypeface(Typefaces.get(mContext, getResources().getString(R.string.font)));
            Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            btn.setTypeface(Typefaces.get(mContext, getString(R.string.font)));
            Button btn2 = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            btn2.setTypeface(Typefaces.get(mContext, getString(R.string.font)));
        }
    }

    /**
     * A new task object is created on every call, but it is scheduled only when no signal timer
     * exists, so repeated CONNECT messages do not stack timers. The task runs on the Timer thread.
     * When the link is down, or the timer field has been cleared, it stops both timers.
     */
    public void signalTimer() {
        signalTask = new TimerTask() {
            @Override
            public void run() {

                if (mCrServiceManager.getGaiaLink().IsConnected() && signaltimer != null) {
                    mMainActivity.getGaiaConnect().getDeviceSignal();
                } else {
                    stopTimer();
                }
            }
        };

        if (signaltimer == null) {
            signaltimer = new Timer();
            signaltimer.schedule(signalTask, RSSITIME, RSSITIME);
        }
    }

    /**
     * Each field is cancelled and then nulled, so a second call does nothing. purge drops
     * cancelled tasks from the timer's queue.
     */
    public void stopTimer() {
        if (batteryTask != null) {
            batteryTask.cancel();
            batteryTask = null;
        }
        if (batterytimer != null) {
            batterytimer.cancel();
            batterytimer.purge();
            batterytimer = null;
        }
        if (signalTask != null) {
            signalTask.cancel();
            signalTask = null;
        }
        if (signaltimer != null) {
            signaltimer.cancel();
            signaltimer.purge();
            signaltimer = null;
        }
    }

    /**
     * Like signalTimer, this schedules only when no battery timer exists. Unlike the signal task,
     * a failed link check just skips that run and leaves the timers going.
     */
    public void batteryTimer() {
        batteryTask = new TimerTask() {
            @Override
            public void run() {
                CrLog.d(CrLog.LOG_TAG, "r timer : " + String.valueOf(batterytimer));
                if (mCrServiceManager.getGaiaLink().IsConnected() && batterytimer != null) {
                    mMainActivity.getGaiaConnect().getDeviceBattery();
                }
            }
        };

        if (batterytimer == null) {
            batterytimer = new Timer();
            batterytimer.schedule(batteryTask, BATTERYTIME, BATTERYTIME);
        }
    }

    /**
     * Loads the LED and icon flags from CrApi storage. The LED value overwrites any in-memory
     * toggle that was not saved.
     */
    private void getState() {
        isLedOn = CrApi.isLedOn(mContext);
        isIconShowOn = CrApi.isIconOn(mContext);
    }

    private void setState() {
        CrApi.setLedOn(mContext, isLedOn);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * refresh and the view updates run on that thread and not on the Timer threads.
     */
    public Handler mGaiaFHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISCONNECT: // 0
                    CrLog.d(CrLog.LOG_TAG, "*********mGaiaFHandler DISCONNECT*********");
                    CrLog.d(CrLog.LOG_TAG, CrDeviceItem.deviceName);
                    refresh(false);
                    stopTimer();
                    break;
                case CONNECT: // connect 1
                    CrLog.d(CrLog.LOG_TAG, "*********mGaiaFHandler CONNECT*********");

                    // The rows are enabled only when the shared result is CONNECT, a device name
                    // is known and the main switch flag is on; otherwise they stay disabled.
                    // Device info and polling start only when the GAIA link itself reports
                    // connected.
                    if (CrDeviceItem.connectResult == CrApi.CONNECT && CrDeviceItem.deviceName != null) {
                        if (mMainActivity.getSwichFlagOn()) {
                            refresh(true);
                        } else {
                            refresh(false);
                        }
                        if (mCrServiceManager.getGaiaLink().IsConnected()) {
                            mMainActivity.getGaiaConnect().getDeveiceInfo();
                            signalTimer();
                            batteryTimer();

                        }
                        CrLog.d(CrLog.LOG_TAG, "mCrServiceManager.getGaiaLink() : " + mCrServiceManager.getGaiaLink().IsConnected());

                    }
                    break;
                default:
                    break;
            }
        }
    };

}
