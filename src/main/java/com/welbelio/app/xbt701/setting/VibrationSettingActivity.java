/*
 * Shows a vibration setting list of three rows (SMS/MMS, messenger, SNS), each with four
 * checkboxes that act as a single choice. onCreate reads each row's stored index from private
 * shared preferences and builds a VibItem whose boolean list marks that index. The adapter binds
 * those lists to the checkboxes. A click saves the box's index under the row's key, then rewrites
 * both the on-screen boxes and the VibItem so that only the clicked box stays checked.
 */
package com.welbelio.app.xbt701.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrApi.CroiseSetting;

import java.util.ArrayList;
import java.util.List;

public class VibrationSettingActivity extends Activity {
	private ListView mListView = null;
	private List<VibItem> mVibItemList = null;
	/**
	 * Scratch list for setVibItem; each call replaces it, so every VibItem keeps its own list.
	 */
	private List<Boolean> mCheckBoxList = null;
	private SharedPreferences mPref = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vibration_setting);
		mPref = getSharedPreferences(CrApi.KEY_VIBRATION_SETTING_PREFERENCES, Context.MODE_PRIVATE);
		mVibItemList = new ArrayList<VibItem>();
		// A missing key reads as 0, so the first box of each row starts checked. A stored value
		// outside 0..3 leaves the row with no box checked.
		int smsMmsCnt = mPref.getInt(CroiseSetting.KEY_VIBRATION_SETTING_SMS_MMS, 0);
		int messengerCnt = mPref.getInt(CroiseSetting.KEY_VIBRATION_SETTING_MESSENGER, 0);
		int snsCnt = mPref.getInt(CroiseSetting.KEY_VIBRATION_SETTING_SNS, 0);
		// The order of these calls fixes each row's position, and saveVibPreference's switch maps
		// that position back to a key: 0 SMS/MMS, 1 messenger, 2 SNS.
		setVibItem(getString(R.string.mms), smsMmsCnt);
		setVibItem(getString(R.string.vib_messenger), messengerCnt);
		setVibItem(getString(R.string.vib_sns), snsCnt);
		
		mListView = (ListView)findViewById(R.id.vib_list);
		mListView.setAdapter(new VibSettingAdaptor(this, mVibItemList));
	
	}
	
	// Builds one row: exactly the checkbox at index cnt is checked
	private void setVibItem(String title, int cnt) {
		mCheckBoxList = new ArrayList<Boolean>();
		
		// Four entries, one per checkbox; for example, cnt 2 gives false, false, true, false.
		for (int i=0; i<=3; i++) {
			if(i==cnt)
				mCheckBoxList.add(true);
			else
				mCheckBoxList.add(false);
		}			
		VibItem item = new VibItem(title, mCheckBoxList);
		mVibItemList.add(item);
	}
	
	
	
	/**
	 * getView reads mVibItemList, which is the same list that onCreate passes in here.
	 */
	private class VibSettingAdaptor extends BaseAdapter {
		private Context mContext = null;
		private List<VibItem> vibItemList;
		private LayoutInflater mInflater = null;

		public VibSettingAdaptor() {
		}

		public VibSettingAdaptor(Context context, List<VibItem> vibItemList) {
			this.mContext = context;
			this.vibItemList = vibItemList;
			mInflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		public int getCount() {
			return vibItemList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates or reuses a row, gathers its four boxes in order into checkBoxList, and sets
		 * each box from the item's list. Each bind attaches fresh listeners that capture this
		 * position and this list, so a recycled row saves to the row it now shows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
			
			ViewHolder holder = null;
			final CheckBox check1;
			final CheckBox check2;
			final CheckBox check3;
			final CheckBox check4;
			
			TextView title;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vibration_setting_list, parent, false);
				title = (TextView)convertView.findViewById(R.id.title);
				 check1 = (CheckBox)convertView.findViewById(R.id.check_box_1);
				 check2 = (CheckBox)convertView.findViewById(R.id.check_box_2);
				 check3 = (CheckBox)convertView.findViewById(R.id.check_box_3);
				 check4 = (CheckBox)convertView.findViewById(R.id.check_box_4);
				 
				 TextView cnt1 = (TextView)convertView.findViewById(R.id.vib_cnt1);
				 TextView cnt2 = (TextView)convertView.findViewById(R.id.vib_cnt2);
				 TextView cnt3 = (TextView)convertView.findViewById(R.id.vib_cnt3);
				 cnt1.setText(getString(R.string.one_vib));
				 cnt2.setText(getString(R.string.twice_vib));
				 cnt3.setText(getString(R.string.triple_vib));
				 
				 // The tags carry each box's 1-based number, which saveVibPreference parses on a
				 // click.
				 check1.setTag("checkbox"+1);
				 check2.setTag("checkbox"+2);
				 check3.setTag("checkbox"+3);
				 check4.setTag("checkbox"+4);
				 
				 holder = new ViewHolder();
				 holder.title = title;
				 holder.check1 = check1;
				 holder.check2 = check2;
				 holder.check3 = check3;
				 holder.check4 = check4;				 
				 checkBoxList.add(holder.check1);
				 checkBoxList.add(holder.check2);
				 checkBoxList.add(holder.check3);
				 checkBoxList.add(holder.check4);
				 
				 // Caching the holder on the view lets the else branch skip the findViewById
				 // lookups on reuse.
				 convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
				title = holder.title;
				 check1 = holder.check1;
				 check2 = holder.check2;
				 check3 = holder.check3;
				 check4 = holder.check4;
				 checkBoxList.add(check1);
				 checkBoxList.add(check2);
				 checkBoxList.add(check3);
				 checkBoxList.add(check4);
			}
		
			title.setText(mVibItemList.get(position).title);
			
			for (int i=0; i<checkBoxList.size(); i++) {
				// Setting the check does not fire a click listener, so rebinding saves nothing.
				checkBoxList.get(i).setChecked(mVibItemList.get(position).checkList.get(i));
				checkBoxList.get(i).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String tag = (String)v.getTag();
						saveVibPreference(position, tag, checkBoxList);
					}
				});
			}
			return convertView;
		}
		
		// The tag "checkboxN" maps to the stored index N-1
		private void saveVibPreference(int pos, String tag, List<CheckBox> checkBoxList) {
			// substring(8) drops the eight letters of "checkbox"; for example, "checkbox3" gives
			// 3, which is stored as 2.
			int cnt = Integer.valueOf(tag.substring(8))-1;
			
			// commit writes synchronously. A pos outside 0-2 saves nothing but still updates the
			// checks below.
			switch (pos) {
			case 0:// SMS
				if(mPref != null)
					mPref.edit().putInt(CroiseSetting.KEY_VIBRATION_SETTING_SMS_MMS, cnt).commit();
				break;
			case 1:// MESSENGER
				if(mPref != null)
					mPref.edit().putInt(CroiseSetting.KEY_VIBRATION_SETTING_MESSENGER, cnt).commit();
				break;
			case 2:// SNS
				if(mPref != null)
					mPref.edit().putInt(CroiseSetting.KEY_VIBRATION_SETTING_SNS, cnt).commit();
				break;
			}
			
			// Unchecks the other boxes so exactly one stays checked on screen, and keeps the row's
			// list in step so that a rebind shows the same.
			for (int i=0; i<checkBoxList.size(); i++) {
				mVibItemList.get(pos).checkList.set(i, i==cnt);
				if(i==cnt) 
					checkBoxList.get(i).setChecked(true);
				else
					checkBoxList.get(i).setChecked(false);
			}
				
		}
		
		private class ViewHolder {
			TextView title;
			CheckBox check1;
			CheckBox check2;
			CheckBox check3;
			CheckBox check4;
		}
	}

	
	/**
	 * One row: its title and a four-entry check list, which saveVibPreference changes in place.
	 */
	private class VibItem {
		private String title;
		private List<Boolean> checkList;
		public VibItem (String title, List<Boolean> checkList) {
			this.title = title;
			this.checkList = checkList;
		}
	}
	
}
