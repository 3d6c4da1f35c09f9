/*
 * Shows four text-to-speech setting rows that open other screens, with the rows enabled only while
 * the device is connected. setActivity registers mTtsFHandler with MainActivity, and onResume
 * posts the current CrDeviceItem.connectResult to that handler. The handler turns the message into
 * refresh(true) or refresh(false), which stores mIsconnect, enables or disables the list and
 * redraws it so getView sets each row's widgets. The adapter decodes a scaled bitmap on every bind
 * and keeps soft references to the image views; onDestroy recycles them along with the fragment's
 * views.
 */
package com.welbelio.app.xbt701.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.common.RecycleUtils;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.connect.ControlItem;
import com.welbelio.app.xbt701.connect.CrServiceManager;
import com.welbelio.app.xbt701.main.MainActivity;
import com.welbelio.app.xbt701.ttsEngine.MessengerActivity;
import com.welbelio.app.xbt701.ttsEngine.SnsActivity;
import com.welbelio.app.xbt701.ttsEngine.SpeechRateActivity;
import com.welbelio.app.xbt701.utils.CrLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TtsFragment extends Fragment {
	public static final int TTSENGINE 	= 0x01;
	/**
	 * The message what value that mTtsFHandler treats as connected.
	 */
	public static final int CONNECT 		= 0x01;
	
	/**
	 * The list positions match the order of ttsList.add in displaySettingListView; the click
	 * handler switches on them.
	 */
	public static final int LIST_SNS 				= 0;
	public static final int LIST_MESEENGER			= 1;
	public static final int LIST_SPEECHRATE		= 2;
	public static final int LIST_TTSENGINE 	= 3;
	
	/**
	 * The message what value that mTtsFHandler turns into refresh(false).
	 */
	public static final int DISCONNECT	= 0;
	public static final int LANGUAGE		= 2;
	public static final int SNS					= 3;
	public static final int MESSENGER 		= 4;
	public static final int SPEECHRATE 		= 0;
	
	private CrServiceManager mCrServiceManager;
	
	/* Reference */
	private Context mContext = null;
	private MainActivity mMainActivity = null;

	/* View */
	private View view = null;
	
	private ListView mSettingListView = null;

	/* Object */
	private SettingListAdapter mSettinglistAdapter = null;

	private ArrayList<String> settingListarray = null;
	private ArrayAdapter<String> settingListadapter = null;
	
	/* Field */
	private boolean mIsActionbarSwitch = false;
	/**
	 * Read by refresh and by getView; it decides whether the list and each row's label, checkbox
	 * and details are enabled.
	 */
	private boolean mIsconnect = false;

	public static TtsFragment newInstance(MainActivity ma) {
		TtsFragment f = new TtsFragment();
		f.setActivity(ma);
		return f;
	}

	/**
	 * Besides storing the activity, this registers mTtsFHandler with MainActivity so connection
	 * changes reach this fragment. The handler is registered only when the fragment is created
	 * through newInstance.
	 */
	private void setActivity(MainActivity ma) {
		mMainActivity = ma;
		mContext = ma.getApplicationContext();

		mCrServiceManager = mMainActivity.getServiceManager();
		if(mMainActivity != null) {
			mMainActivity.setTTsHandler(mTtsFHandler);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CrLog.d(CrLog.LOG_TAG, "onCreateView");
		mCrServiceManager = mMainActivity.getServiceManager();
		view = inflater.inflate(R.layout.tts_fragment, container, false);
		
		displaySettingListView();
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
		mContext = mMainActivity.getApplicationContext();
	}
	
	@Override
	public void onDestroy() {
		CrLog.d(CrLog.LOG_TAG, "onDestroy");
		
		// Only this fragment's own views are released; the activity's other views stay.
		RecycleUtils.recursiveRecycle(view);
		// The view is cleared after its children are recycled, so it is not used again after
		// destroy.
		view = null;
		System.gc();
		
		// Releases the bitmaps and image views that getView collected for this adapter.
		mSettinglistAdapter.recycle();
		
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		CrLog.d(CrLog.LOG_TAG, "onPause");
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		CrLog.d(CrLog.LOG_TAG, "onResume");
		
		super.onResume();
		// Re-evaluates the connection on each resume by sending the stored connectResult through
		// the same handler that MainActivity uses. The message runs on a later loop pass, after
		// onResume returns. For example, a CONNECT value with the activity's switch flag on ends
		// in refresh(true).
		mTtsFHandler.obtainMessage(CrDeviceItem.connectResult).sendToTarget();
	}
	
	/**
	 * Null checks allow this to run before the view exists, in which case only the flag is stored.
	 */
	public void refresh(boolean isConnect) {
		mIsconnect = isConnect;

		if(mSettingListView != null)
			mSettingListView.setEnabled(mIsconnect);
		
		if(mSettinglistAdapter != null)
			mSettinglistAdapter.notifyDataSetChanged();
	}
	
	private void setEngine(){
		Intent intent = new Intent();
		// Opens the system text-to-speech settings screen.
		intent.setAction("com.android.settings.TTS_SETTINGS");
		// Started through the activity with request code TTSENGINE, so the result goes to the
		// activity.
		getActivity().startActivityForResult(intent, MainActivity.TTSENGINE);
	}

	private class SettingListAdapter extends BaseAdapter {

		/**
		 * One holder field is shared by all rows and replaced on every getView call; it only
		 * refers to the row being bound.
		 */
		ViewHolder holder = null;
		private ArrayList<ControlItem> settingList;
		private LayoutInflater mInflater;
		Bitmap  bmp;
		/**
		 * Soft references to every image view bound so far; recycle() passes them to RecycleUtils.
		 */
		private List<SoftReference<View>> mRecycleList = new ArrayList<SoftReference<View>>();

		public SettingListAdapter(Context context, ArrayList<ControlItem> items) {
			this.settingList = items;
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Called from onDestroy; it clears mRecycleList, so getView must not run after it.
		 */
		public void recycle() {
			RecycleUtils.recursiveRecycle(mRecycleList);	
			bmp.recycle();
			bmp = null;
			mRecycleList = null;
		}
		
		@Override
		public int getCount() {
			return settingList.size();
		}

		@Override
		public ControlItem getItem(int position) {
			return settingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.control_list, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.controlImageView);
				
				holder.name = (TextView) convertView
						.findViewById(R.id.control_checkbox_label);
				holder.name.setTypeface(Typefaces.get(mContext,
						(getResources().getString(R.string.font))));

				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.control_checkbox_value);

				holder.details = (TextView) convertView
						.findViewById(R.id.control_details);
				holder.details.setTypeface(Typefaces.get(mContext,
						(getResources().getString(R.string.font))));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Enabled state is applied when a row is bound, which is why refresh calls
			// notifyDataSetChanged after changing mIsconnect.
			holder.name.setEnabled(mIsconnect);
			holder.checkbox.setEnabled(mIsconnect);
			holder.details.setEnabled(mIsconnect);

			ControlItem item = settingList.get(position);

			holder.name.setText(item.getName());
			holder.details.setText(item.getDetails());
			
			// Decodes at full size in ALPHA_8, then scales to 80% of the decoded size, cut down to
			// whole pixels. For example, 101x50 becomes (int)80.8 x 40 = 80x40.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			options.inSampleSize = 1;
			
			// A new bitmap is made on every bind; bmp keeps only the latest one, and the earlier
			// ones are still reachable through the image views held in mRecycleList.
			bmp = BitmapFactory.decodeResource(getResources(), item.getImageView(), options);
			bmp = Bitmap.createScaledBitmap(bmp, (int)(options.outWidth*0.8), (int)(options.outHeight*0.8), true);
			
			holder.imageView.setImageBitmap(bmp);
			mRecycleList.add( new SoftReference<View>( holder.imageView ));
			
			// Rows are matched by their displayed name, ignoring case. Each of the four rows built
			// in displaySettingListView matches one of these checks, so every checkbox in this
			// list is hidden.
			if (item.getName().equalsIgnoreCase(
					convertView.getResources().getString(R.string.sns))) {
				holder.checkbox.setVisibility(View.GONE);

			}

			if (holder.name.getText().toString()
					.equalsIgnoreCase(
							convertView.getResources().getString(
									R.string.messenger))) {
				holder.checkbox.setVisibility(View.GONE);
				
			}

			if (item.getName().equalsIgnoreCase(
					convertView.getResources().getString(R.string.speech_rate))) {
				holder.checkbox.setVisibility(View.GONE);
			}

			if (holder.name.getText().toString()
					.equalsIgnoreCase(
							convertView.getResources().getString(
									R.string.engine))) {
				holder.checkbox.setVisibility(View.GONE);
				
			}

			if (holder.name.getText().toString()
					.equalsIgnoreCase(
							convertView.getResources().getString(
									R.string.language))) {
				holder.checkbox.setVisibility(View.GONE);
				
			}

			return convertView;
		}
	}

	/**
	 * Holds the child views of one inflated control_list row and is stored as that row's tag.
	 */
	private class ViewHolder {
		private TextView name = null;
		private CheckBox checkbox;
		private TextView details = null;
		private ImageView imageView;
		
	}
	
	
	private void displaySettingListView() {
		ArrayList<ControlItem> ttsList = new ArrayList<ControlItem>();

		// Rows start enabled only when getBtsState is CONNECT and the action-bar switch is on.
		boolean isSelected = CrApi.isMainActionBarSwitch(mContext);
		
		// For example, a stored state equal to CrApi.CONNECT with the switch off still gives
		// mIsconnect false.
		int currState = CrApi.getBtsState(mContext);
		
		if(currState == CrApi.CONNECT && isSelected) {
			mIsconnect = true;
		} else {
			mIsconnect = false;
		}

		// Each row gets the action-bar switch value as its selected state and its own drawable id,
		// which getView decodes.
		ControlItem sns = new ControlItem(R.drawable.ico_reader01,
				getResources().getString(R.string.sns), isSelected, 
				getResources().getString(R.string.sns_details));

		ControlItem messenger = new ControlItem(R.drawable.ico_reader02,
				getResources().getString(R.string.messenger), isSelected,
				getResources().getString(R.string.messenger_details));

		ControlItem speech_rate = new ControlItem(R.drawable.ico_reader03,
				getResources().getString(R.string.speech_rate), isSelected,
				getResources().getString(R.string.speech_rate_details));

		ControlItem engine = new ControlItem(R.drawable.ico_reader05,
				getResources().getString(R.string.engine), isSelected,
				getResources().getString(R.string.engine_details));

		ttsList.add(sns);
		ttsList.add(messenger);
		ttsList.add(speech_rate);
		ttsList.add(engine);

		mSettinglistAdapter = new SettingListAdapter(view.getContext(), ttsList);

		mSettingListView = (ListView) view.findViewById(R.id.ttsSettingList);
		mSettingListView.setAdapter(mSettinglistAdapter);

		// The same sizing as in OptionFragment: about one row's measured height times four, plus
		// four dividers. For example, 72px rows with a 1px divider give 72*4 + 4 = 292px.
		ListAdapter listAdapter = mSettingListView.getAdapter();
		if (listAdapter != null) {
			mSettingListView.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			int height = mSettingListView.getMeasuredHeight()
					* listAdapter.getCount()
					+ listAdapter.getCount() * mSettingListView.getDividerHeight();
			ViewGroup.LayoutParams lp = mSettingListView.getLayoutParams();
			lp.height = height;
			mSettingListView.setLayoutParams(lp);
			mSettingListView.requestLayout();
		}

		mSettingListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// SNS and messenger are started from the fragment; speech rate and engine are
				// started through the activity, so their results go to MainActivity.
				switch (position) {
				case LIST_SNS: {
					Intent intent = new Intent(mMainActivity,
							SnsActivity.class);
					startActivity(intent);
				}
					break;
				case LIST_MESEENGER: {
					Intent intent = new Intent(mMainActivity,
							MessengerActivity.class);
					startActivity(intent);	
				}
					break;
				case LIST_SPEECHRATE: {
					Intent intent = new Intent(mMainActivity,
							SpeechRateActivity.class);
					// Uses request code SPEECHRATE on the activity. SNS and messenger are started
					// without a result.
					getActivity().startActivityForResult(intent, MainActivity.SPEECHRATE);
				}
					break;
				case LIST_TTSENGINE: {
					// Starts the system TTS settings screen through the activity with request code
					// TTSENGINE.
					setEngine();
				}
					break;
				}
			}
		});

	}
	
	/**
	 * Created with the looper of the thread that builds the fragment; it receives messages from
	 * MainActivity and from onResume.
	 */
	private Handler mTtsFHandler = new Handler() {
		public void handleMessage(Message msg) {
			CrLog.d(CrLog.LOG_TAG, "mTtsFHnandler what : " + msg.what);

			CrLog.d(CrLog.LOG_TAG, "swich : " + mMainActivity.getSwichFlagOn());
			
			switch (msg.what) {
			case DISCONNECT: 
				refresh(false);
				break;
			case CONNECT: 
				// A connect message enables the rows only while MainActivity's switch flag is on;
				// what values other than DISCONNECT and CONNECT are ignored.
				if(mMainActivity.getSwichFlagOn())
					refresh(true);
				else
					refresh(false);
				break;
			}

		}
	};
}
