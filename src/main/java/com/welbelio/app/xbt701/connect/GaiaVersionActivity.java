/*
 * Shows a title-less screen that lists four version facts about the app and the connected device.
 * onCreate inflates the layout and sets the icon. setDispalyWindow then reads the "api" and
 * "module" strings from the launching intent, the app's own version name from the package manager
 * and the device address from CrDeviceItem. It pairs each value with a label in a VesionItem and
 * hands the list to versionListAdapter, which recycles rows through ViewHolder tags and fills each
 * row from the item at its position.
 */
package com.welbelio.app.xbt701.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrDeviceItem;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.utils.CrLog;

import java.util.ArrayList;

/**
 * Gaia 관련
 * 버젼.
 */
public class GaiaVersionActivity extends Activity {
	
	private ArrayList<VesionItem> mArrayList		= new ArrayList<VesionItem>();	
	private versionListAdapter mVersionAdapter		= null;
		
	ListView versionListView;
	private Bitmap resize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, or the platform throws, so this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
			
		ImageView versionIcon = (ImageView)findViewById(R.id.versionIcon);
		versionIcon.setBackgroundResource(R.drawable.version_icon);

		setDispalyWindow();
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}
	
	
	/**
	 * version을 화면에 보여줌.
	 */
	private void setDispalyWindow() {
		Intent intent = getIntent();
		String api = intent.getStringExtra("api");
		String module = intent.getStringExtra("module");
		PackageInfo packageinfo = null;
		// The module extra must be non-null and at least five characters long; each insert shifts
		// later positions by one, so "1234567" becomes "1.2.3.4567".
		StringBuffer sb = new StringBuffer(module);
		sb.insert(1, '.');
		sb.insert(3, '.');
		sb.insert(5, '.');

		try
		{
			// Looks up this app's own package to read the versionName shown in the first row.
			packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		CrLog.d(CrLog.LOG_TAG, "vsersion : " + packageinfo.versionName);
		CrLog.d(CrLog.LOG_TAG, "api : " + api);
		CrLog.d(CrLog.LOG_TAG, "module : " + module);

		
		String version = packageinfo.versionName;
		
		// Rows appear in the order they are added: application version, API version, module ID,
		// then MAC address.
		ArrayList<VesionItem> versionList = new ArrayList<VesionItem>();
		
		VesionItem app_ver = new VesionItem(getString(R.string.application_version), version);
		VesionItem api_ver = new VesionItem(getString(R.string.api_version), api);
		VesionItem modlue_id = new VesionItem(getString(R.string.module_id), sb.toString());
		VesionItem macadd = new VesionItem(getString(R.string.mac_address), CrDeviceItem.deviceAddress);
		versionList.add(app_ver);
		versionList.add(api_ver);
		versionList.add(modlue_id);
		versionList.add(macadd);
		
		mVersionAdapter = new versionListAdapter(getBaseContext(), versionList);		
		versionListView = (ListView) findViewById(R.id.versionListView);
		versionListView.setDivider(null); 	
		versionListView.setAdapter(mVersionAdapter);		
	}	
	
	/**
	 * Pairs a row label with its value string; the value is null when the intent lacked the
	 * matching extra.
	 */
	public class VesionItem {
		
		private String vesion_label		= null;
		private String detail			= null;
				
		public VesionItem(String vesion_label, String detail) {
			this.vesion_label		= vesion_label;
			this.detail				= detail;
		}
		
		public String getVesion_label() {
			return vesion_label;
		}
		public void setVesion_label(String vesion_label) {
			this.vesion_label = vesion_label;
		}
		public String getDetail() {
			return detail;
		}
		public void setDetail(String detail) {
			this.detail = detail;
		}

	}
	
	/**
	 * Adapter over the caller's list itself, not a copy; getCount and getView read that list on
	 * every call.
	 */
	public class versionListAdapter extends BaseAdapter {
		private LayoutInflater inflater 					= null;
		private ArrayList<VesionItem> versionArrayList	= new ArrayList<VesionItem>();
			
		public versionListAdapter(Context context, ArrayList<VesionItem> mList) {
			versionArrayList = mList;
			inflater = LayoutInflater.from(context);
		}		

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return versionArrayList.size();
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// New rows are inflated once, with their two text views cached in a ViewHolder tag and
			// the font applied only then. Recycled rows reuse the holder, so lookups and font
			// setup are not repeated.
			if(convertView == null)  {
				holder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.custom_version, null);				
				holder.vesion_label = (TextView)convertView.findViewById(R.id.vesion_label);
				holder.vesion_label.setTypeface(Typefaces.get(getApplicationContext(), getResources().getString(R.string.font)));
				
				holder.detail = (TextView)convertView.findViewById(R.id.detail);
				holder.detail.setTypeface(Typefaces.get(getApplicationContext(), getResources().getString(R.string.font)));
				
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}		
						
			// The label is enabled and the detail disabled in every row, so any state-dependent
			// styling in the row layout treats them differently.
			holder.vesion_label.setEnabled(true);
			holder.detail.setEnabled(false);
			
			VesionItem select = versionArrayList.get(position);
			holder.vesion_label.setText(select.getVesion_label());
			holder.detail.setText(select.getDetail());
		
			return convertView;
		}
	}	

	class ViewHolder {
		private TextView vesion_label		= null;
		private TextView detail 	= null;
				
	}



}
