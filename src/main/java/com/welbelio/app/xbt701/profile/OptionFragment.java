/*
 * Shows two on/off option rows and keeps their state in CrApi storage. getState loads both flags
 * when the view is created and applies the icon flag at once: it asks the service manager to show
 * the icon, or it cancels notification 1. Each tap flips a flag, redraws the list and saves it
 * through setState, and onPause saves again. The adapter reads the fragment's own flags rather
 * than each OptionItem's selected value, so notifyDataSetChanged is what refreshes the checkboxes.
 * The adapter is held in a static field so onOPtionFragmentNotify can refresh it until onDestroy
 * clears it.
 */
package com.welbelio.app.xbt701.profile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.connect.CrServiceManager;
import com.welbelio.app.xbt701.main.MainActivity;

import java.util.ArrayList;

public class OptionFragment extends Fragment {
	/* Constant */

	private static final int OPTION_SHOW_ICON = 0;
	private static final int OPTION_READING = 1;

	/* Widget */
	private CrServiceManager mCrServiceManager;

	/* View */
	private View view;
	private ListView mOptionListView;

	/* Object */
	private static OptionlistAdapter mOptionAdapter = null;

	/* Reference */
	private Context mContext = null;
	private MainActivity mMainActivity = null;

	/* Field */
	private boolean mIsIconShowOn = false;
	private boolean mIsStopMusicOn = false;

	/** OptionFragment 인스턴스를 반환한다. */
	public static OptionFragment newInstance(MainActivity ma) {
		OptionFragment f = new OptionFragment();
		f.setActivity(ma);
		return f;
	}

	private void setActivity(MainActivity ma) {
		mMainActivity = ma;
		mContext = ma.getApplicationContext();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
		mContext = mMainActivity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Must run before getState, which uses the service manager to send the show-icon request
		// when the stored icon flag is on.
		mCrServiceManager = mMainActivity.getServiceManager();
		view = inflater.inflate(R.layout.option, container, false);

		// Loads the flags before the rows are built, because each OptionItem and each checkbox
		// takes its value from these fields.
		getState();
		displayOptionListView();

		return view;
	}

	@Override
	public void onPause() {
		// Saves the flags before the fragment leaves the foreground; each tap has already saved
		// them too.
		setState();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mOptionAdapter = null;
		super.onDestroy();
	}

	/**
	 * Does nothing before the first view is created or after onDestroy, because mOptionAdapter is
	 * null then.
	 */
	public void onOPtionFragmentNotify() {
		if(mOptionAdapter != null) {
			mOptionAdapter.notifyDataSetChanged();
		}
	}
	
	private void displayOptionListView() {
		ArrayList<OptionItem> optionList = new ArrayList<OptionItem>();

		OptionItem icon = new OptionItem(getString(R.string.widget_off),
				mIsIconShowOn,
				getString(R.string.widget_off_details));

		OptionItem reading = new OptionItem(getString(R.string.sound_off),
				mIsStopMusicOn,
				getString(R.string.sound_off_details));

		optionList.add(icon);
		optionList.add(reading);
		mOptionAdapter = new OptionlistAdapter(
				mMainActivity.getBaseContext(), optionList);

		mOptionListView = (ListView) view.findViewById(R.id.optionListView);
		mOptionListView.setAdapter(mOptionAdapter);

		// Measuring with UNSPECIFIED specs gives about one row's height, so the height is that
		// value times the row count plus one divider per row. For example, 60px rows, 2 rows and a
		// 2px divider give 60*2 + 2*2 = 124px, enough to show every row.
		ListAdapter listAdapter = mOptionListView.getAdapter();
		if (listAdapter != null) {
			mOptionListView.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));

			int height = mOptionListView.getMeasuredHeight()
					* listAdapter.getCount()
					+ listAdapter.getCount()
					* mOptionListView.getDividerHeight();
			ViewGroup.LayoutParams lp = mOptionListView.getLayoutParams();
			lp.height = height;
			mOptionListView.setLayoutParams(lp);
			mOptionListView.requestLayout();
		}

		mOptionListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case OPTION_SHOW_ICON: {

					// The flag is flipped first, so the redraw shows the new checkbox state and
					// setState saves that same value.
					mIsIconShowOn = !mIsIconShowOn;

					mOptionAdapter.notifyDataSetChanged();
					setState();

					if (mIsIconShowOn) {
						if (mCrServiceManager != null)
							mCrServiceManager.sendShowIconHandler(CrDeviceItem.connectResult);
					} else {
						NotificationManager mNM = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Hiding the icon cancels the notification posted with id 1.
						mNM.cancel(1);
					}

				}
					break;

				case OPTION_READING: {
					// The reading flag is only flipped, redrawn and saved; nothing else happens
					// here.
					mIsStopMusicOn = !mIsStopMusicOn;

					mOptionAdapter.notifyDataSetChanged();
					setState();
				}
					break;
				}
			}
		});
	}

	private void getState() {
		mIsIconShowOn = CrApi.isIconOn(mContext);
		mIsStopMusicOn = CrApi.isReading(mContext);
		if (mIsIconShowOn) {
			if (mCrServiceManager != null)
				mCrServiceManager.sendShowIconHandler(CrDeviceItem.connectResult);
		} else {
			NotificationManager mNM = (NotificationManager) mMainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(1);
		}
	}

	/**
	 * Writes both flags to CrApi storage; the tap handler and onPause call it.
	 */
	private void setState() {
		CrApi.setIconOn(mContext, mIsIconShowOn);
		CrApi.setReading(mContext, mIsStopMusicOn);
	}

	private class OptionlistAdapter extends BaseAdapter {

		class ViewHolder {
			private CheckBox checkbox;
			private TextView name = null;
			private TextView detail = null;
		}

		private ArrayList<OptionItem> optionList;
		private LayoutInflater mInflater;

		public OptionlistAdapter(Context context, ArrayList<OptionItem> items) {
			this.optionList = items;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return optionList.size();
		}

		@Override
		public Object getItem(int position) {
             return optionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse: child views are found and given their font once per
			// inflated row, then read back from the tag when a row view is recycled.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.option_list, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.option_checkbox_label);
				holder.name.setTypeface(Typefaces.get(mContext,
						(getResources().getString(R.string.font))));

				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.option_checkbox_value);

				holder.detail = (TextView) convertView
						.findViewById(R.id.option_details);
				holder.detail.setTypeface(Typefaces.get(mContext,
						(getResources().getString(R.string.font))));

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setEnabled(true);
			holder.checkbox.setEnabled(true);
			holder.detail.setEnabled(true);

			if (position == 2) {
				holder.checkbox.setVisibility(View.GONE);
			}

			OptionItem item = optionList.get(position);

			holder.name.setText(item.getName());
			holder.detail.setText(item.getDetails());

			// Chooses the checkbox value by matching the row's name against the string resources,
			// ignoring case, rather than by position. Each match also makes the checkbox visible
			// again on a recycled row.
			if (item.getName().equalsIgnoreCase(
					convertView.getResources().getString(R.string.widget_off))) {
				holder.checkbox.setChecked(mIsIconShowOn);
				holder.checkbox.setVisibility(View.VISIBLE);
			}
			if (item.getName().equalsIgnoreCase(
					convertView.getResources().getString(R.string.sound_off))) {
				holder.checkbox.setChecked(mIsStopMusicOn);
				holder.checkbox.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			if (position == 4) { 
				return CrApi.isMainActionBarSwitch(mContext);
			}
			return super.isEnabled(position);
		}
	};

	/**
	 * Holds a row's label, details text and selected value; the list draws its checkboxes from the
	 * fragment's flags, not from selected.
	 */
	private class OptionItem {
		boolean selected = false;
		String name;
		String details = null;

		public OptionItem(String s, boolean selected, String details) {
			this.name = s;
			this.details = details;
			this.selected = selected;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDetails() {
			return details;
		}

		public void setDetails(String details) {
			this.details = details;
		}
	}

	public static boolean Activate() {
		return false;
	}

	public static boolean DeActivate() {
		return false;
	}
}
