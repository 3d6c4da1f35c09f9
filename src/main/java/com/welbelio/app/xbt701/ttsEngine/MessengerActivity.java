/*
 * Shows a fixed list of 13 messenger rows, each with an icon and a checkbox, and records the
 * user's choices in the TTS preferences file. Every toggle goes through
 * MessengerListAdapter.setChecked, which flips an in-memory flag and at once commits the matching
 * per-app boolean key. On leaving, the checked row positions are also saved as one comma-separated
 * string under KEY_MESSENGER. When the screen is created, getState reads that string back and
 * replays setChecked for each position, which restores the checkboxes and rewrites the per-app
 * keys. Row positions come from the order setView adds items, and the switch in setChecked relies
 * on the same numbering.
 */
package com.welbelio.app.xbt701.ttsEngine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrApi.CroiseSetting;
import com.welbelio.app.xbt701.common.RecycleUtils;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.utils.CrLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MessengerActivity extends Activity {
	/**
	 * prefList is opened by setChecked and pref by getState, the save listener and finish; both
	 * point at the same preferences file.
	 */
	private SharedPreferences prefList;
	private SharedPreferences pref ;
	private ListView messengerListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires window features to be requested before setContentView, so this
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messenger);
		TextView messenger_info = (TextView) findViewById(R.id.messenger_infoTextView);
		messenger_info.setTypeface(Typefaces.get(getApplicationContext(),
				getString(R.string.font)));
		// setView has to run before anything touches mListAdapter, because it creates the adapter
		// and then calls getState.
		setView();
	}
	private MessengerListAdapter mListAdapter;
	
	public void setView(){
		
    	// The add order below fixes positions 0 to 12 used by setChecked and by the saved string.
    	// Here hangout is index 2 and between is index 3.
    	ArrayList<MessengerItem> mList = new ArrayList<MessengerItem>();
    	
		MessengerItem kakaotalk = new MessengerItem(R.drawable.kakao,
				getString(R.string.kakaotalk), false);
		MessengerItem line = new MessengerItem(R.drawable.line,
				getString(R.string.line), false);
		MessengerItem hangout = new MessengerItem(R.drawable.hangout,
				getString(R.string.hangout), false);
		MessengerItem between = new MessengerItem(R.drawable.between,
				getString(R.string.between), false);
		MessengerItem fbmessenger = new MessengerItem(R.drawable.fbmessenger,
				getString(R.string.fbmessenger), false);
		MessengerItem whatsapp = new MessengerItem(R.drawable.whatsapp,
				getString(R.string.whatsapp), false);
		MessengerItem wechat = new MessengerItem(R.drawable.wechat,
				getString(R.string.wechat), false);
		MessengerItem qq = new MessengerItem(R.drawable.qq,
				getString(R.string.qq), false);
		MessengerItem kik = new MessengerItem(R.drawable.kik,
				getString(R.string.kik), false);
		MessengerItem telegram = new MessengerItem(R.drawable.telegram,
				getString(R.string.telegram), false);
		MessengerItem bbm = new MessengerItem(R.drawable.bbm,
				getString(R.string.bbm), false);
		MessengerItem groupme = new MessengerItem(R.drawable.groupme,
				getString(R.string.groupme), false);
		MessengerItem mms = new MessengerItem(R.drawable.message,
				getString(R.string.mms), false);
		
		
		mList.add(kakaotalk);
		mList.add(line);
		mList.add(hangout);
		mList.add(between);
		mList.add(fbmessenger);
		mList.add(whatsapp);
		mList.add(wechat);
		mList.add(qq);
		mList.add(kik);
		mList.add(telegram);
		mList.add(bbm);
		mList.add(groupme);
		mList.add(mms);
		


		mListAdapter = new MessengerListAdapter(this, mList);
		messengerListView = (ListView) findViewById(R.id.messengerListView);
		messengerListView.setAdapter(mListAdapter);
		
		// Size the list so that every row is shown without scrolling
		ListAdapter listAdapter = messengerListView.getAdapter();
	    if (listAdapter != null) {
	    	messengerListView.measure(
	    		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    	         
	    	 // Example: if measuring gives 60 px and the divider is 2 px, the 13 rows get 60*13 +
	    	 // 13*2 = 806 px.
	    	 int height = (messengerListView.getMeasuredHeight() * listAdapter.getCount())  
	 	    	        + (listAdapter.getCount() * messengerListView.getDividerHeight());
	 	        
	    	 ViewGroup.LayoutParams lp = messengerListView.getLayoutParams();
	    	 lp.height = height;
	    	 messengerListView.setLayoutParams(lp);
	    	messengerListView.requestLayout();
	     }
	     
		 // A tap flips that row and commits its preference key immediately. notifyDataSetChanged
		 // then redraws the checkboxes from the flag array.
		 messengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mListAdapter.setChecked(position);
				mListAdapter.notifyDataSetChanged();
			}
		});
		getState();
	}
	/**
	 * Restores checked rows from KEY_MESSENGER. A missing key reads as "null" and an empty string
	 * splits to one empty part; both are skipped. "3," splits to ["3"] because split drops
	 * trailing empty parts, and "0,5," gives ["0","5"]. Each part must be an integer from 0 to 12.
	 * setChecked toggles rather than sets, so this replay depends on the fresh adapter starting
	 * with every flag false.
	 */
	public void getState(){
		pref = getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, Activity.MODE_PRIVATE);
		
		String pref_state = pref.getString(CroiseSetting.KEY_MESSENGER, "null");
		
		String[] list = pref_state.split(",");
		
		int position = 0;

		if(list.length==1){
			if((!pref_state.equals("null"))&&(!pref_state.equals(""))){
				
				position = Integer.parseInt(list[0]);
				
				mListAdapter.setChecked(position);
			}
		} else{
            for(int i = 0 ; i<list.length ; i++){ 
            	
				position = Integer.parseInt(list[i]);
				
				mListAdapter.setChecked(position);
			}
			
	        mListAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * Same toggle-and-redraw behaviour as the listener set up in setView.
	 */
	public AdapterView.OnItemClickListener mitemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			mListAdapter.setChecked(position);
			mListAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * finish is overridden to save, so leaving through this listener still stores the current
	 * selection.
	 */
	View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	

	/**
	 * Builds the saved string from the ascending checked indices, each followed by a comma: rows 0
	 * and 5 give "0,5,". getChecked is rebuilt on every call in the loop, but it returns the same
	 * list each time.
	 */
	View.OnClickListener saveButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String saveString = new String();
			
			if(mListAdapter.getChecked().size()!=0){
				for(int i=0; i<mListAdapter.getChecked().size();i++){
					
					saveString += (mListAdapter.getChecked().get(i))+",";
					
				}
			}
			
			pref = getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			
			editor.putString(CroiseSetting.KEY_MESSENGER, saveString);
			// commit writes synchronously, so the value is stored before finish runs.
			editor.commit();
			setResult(RESULT_OK);
			finish();
		}
	};

	/**
	 * Row data; the adapter keeps each row's checked state in isCheckedConfirm, not in the
	 * selected field.
	 */
	private class MessengerItem {
		int imageView;
		String name;
		boolean selected = false;

		public MessengerItem(int imageView, String name, boolean selected) {
			this.imageView = imageView;
			this.name = name;
			this.selected = selected;
		}

		public int getImageView() {
			return imageView;
		}

		public void setImageView(int imageView) {
			this.imageView = imageView;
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
	}
	
	/**
	 * Caches one row's views in the row's tag, so a reused row skips findViewById.
	 */
	class ViewHolder {
		private ImageView imageView;
		private TextView name;

	
		private CheckBox cBox = null;
	}


	public class MessengerListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ViewHolder viewHolder = null;
		/**
		 * One flag per row position, all false at construction; getView and getChecked read it,
		 * and setChecked flips it.
		 */
		private boolean[] isCheckedConfirm;
		
		/**
		 * getView adds a soft reference to the row's ImageView on every bind, including rebinds of
		 * the same view. recycle hands the whole list to RecycleUtils.
		 */
		private List<SoftReference<View>> mRecycleList = new ArrayList<SoftReference<View>>();

		private ArrayList<MessengerItem> sArrayList = new ArrayList<MessengerItem>();
		
		
		public MessengerListAdapter(Context mContext,
					ArrayList<MessengerItem> mList) {
			inflater = LayoutInflater.from(mContext);
			sArrayList = mList;

			isCheckedConfirm = new boolean[sArrayList.size()];
		}

		/**
		 * Flips the row's flag and commits the matching boolean key. The new MessageList only
		 * holds the value while it is written and is then dropped. Position 12 writes two keys,
		 * the mms resource key and "mms2". A position outside 0 to 12 throws
		 * ArrayIndexOutOfBoundsException at the toggle, before the switch.
		 */
		public void setChecked(int position) {	
			
			MessageList messageList = new MessageList(getApplicationContext());
			
			prefList = getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefList.edit();
			
			isCheckedConfirm[position] = !isCheckedConfirm[position];
			
			switch (position) {
				case 0: 
					messageList.KAKAOTALK = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.kakaotalk), messageList.KAKAOTALK);
	
					break;
				case 1: 
					messageList.LINE = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.line), messageList.LINE);  
	
					break;
				case 2: 
					messageList.HANGOUT = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.hangout), messageList.HANGOUT);
	
					break;
				case 3: 
					messageList.BETWEEN = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.between), messageList.BETWEEN);
					break;
				case 4: 
					messageList.FBMESSENGER = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.fbmessenger), messageList.FBMESSENGER);  
	
					break;
				case 5: 
					messageList.WHATSAPP = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.whatsapp), messageList.WHATSAPP);  
	
					break;
				case 6: 
					messageList.WECHAT = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.wechat), messageList.WECHAT);   
	
					break;
				case 7: 
					messageList.QQ = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.qq), messageList.QQ);  
	
					break;
				case 8: 
					messageList.KIK = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.kik), messageList.KIK);  
	
					break;
				case 9: 
					messageList.TELEGRAM = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.telegram), messageList.TELEGRAM);  
	
					break;
				case 10: 
					messageList.BBM = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.bbm), messageList.BBM);  
	
					break;
				case 11: 
					messageList.GROUPME = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.groupme), messageList.GROUPME); 
	
					break;
				case 12: 
					messageList.MMS1 = isCheckedConfirm[position];
					messageList.MMS2 = isCheckedConfirm[position];
					editor.putBoolean(getString(R.string.mms), messageList.MMS1); 
					editor.putBoolean("mms2", messageList.MMS2); 
	
					break;
				
				default:  
					break;
			
			}
			
			editor.commit();
	
		}

		/**
		 * Collects the indices whose flag is true, in ascending order; flags
		 * {true,false,false,false,false,true,…} give [0, 5].
		 */
		public ArrayList<Integer> getChecked() {

			int tempSize = isCheckedConfirm.length;

			ArrayList<Integer> iArrayList = new ArrayList<Integer>();

			for (int i = 0; i < tempSize; i++) {

				if (isCheckedConfirm[i])

				{
					iArrayList.add(i);
				}
			}

			return iArrayList;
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

			return sArrayList.size();
		}
		/**
		 * Holds only the bitmap from the latest getView call, and that is the only bitmap recycle
		 * frees directly.
		 */
		Bitmap bmp;

		public void recycle(){
			CrLog.d(CrLog.LOG_TAG,  "recycle");
			RecycleUtils.recursiveRecycle(mRecycleList);
			bmp.recycle();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			View v = convertView;

			if (v == null) {

				viewHolder = new ViewHolder();

				v = inflater.inflate(R.layout.snslist, null);
				viewHolder.cBox = (CheckBox) v.findViewById(R.id.messengerCheckBox);
				viewHolder.imageView = (ImageView) v.findViewById(R.id.appIconImageView);
				viewHolder.name = (TextView) v.findViewById(R.id.appNametextView);
				viewHolder.name.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));
				
				v.setTag(viewHolder);
				

			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// With the checkbox neither clickable nor focusable, a tap on the row reaches the
			// ListView's item click listener.
			viewHolder.name.setEnabled(false);
			viewHolder.cBox.setClickable(false);
			viewHolder.cBox.setFocusable(false);
			
			MessengerItem selected = sArrayList.get(position);
	
			viewHolder.name.setText(selected.getName());
		
			// With inSampleSize 2 the decoder halves each side, and ALPHA_8 is only a preferred
			// format. outWidth and outHeight give the decoded size, so a 48 px wide result is
			// scaled to (int)(48*0.80) = 38 px.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			options.inSampleSize = 2;

			bmp = BitmapFactory.decodeResource(MessengerActivity.this.getResources(), selected.getImageView(), options);

			// createScaledBitmap returns another bitmap, which replaces the decoded one in bmp.
			bmp = Bitmap.createScaledBitmap(bmp,
					(int) (options.outWidth * 0.80),
					(int) (options.outHeight * 0.80), true);

			viewHolder.imageView.setImageBitmap(bmp);
			mRecycleList.add(new SoftReference<View>(viewHolder.imageView));

						
			// The checkbox is set from the flag array on every bind, so a reused row shows the
			// state of its new position.
			viewHolder.cBox.setChecked(isCheckedConfirm[position]);
			return v;
		}

	}
	
	/**
	 * Saves the checked positions exactly as the save listener does, then frees the adapter's
	 * images. The save has to come first because the adapter is set to null afterwards.
	 */
	@Override
	public void finish() {
		String saveString = new String();
		
		if(mListAdapter.getChecked().size()!=0){
			for(int i=0; i<mListAdapter.getChecked().size();i++){
				
				saveString += (mListAdapter.getChecked().get(i))+",";
				
			}
		}
		
		pref = getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putString(CroiseSetting.KEY_MESSENGER, saveString);
		editor.commit();
		setResult(RESULT_OK);

		// This call only asks the runtime to collect garbage; it does not force a collection.
		System.gc();

		if (mListAdapter != null) {
			mListAdapter.recycle();
			mListAdapter=null;
		}

		super.finish();
	}
	


}
