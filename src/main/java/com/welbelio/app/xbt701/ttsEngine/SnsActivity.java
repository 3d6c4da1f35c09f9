/*
 * Lets the user pick which of nine social apps are selected, showing each as an icon row with a
 * checkbox in a list sized to fit every row. The checked positions live in the adapter's boolean
 * array. Each toggle also writes a per-app boolean and a comma-terminated list of positions into
 * one preferences file, and onCreate replays that list to restore the checks. Any call to finish
 * saves the list again and then releases the row bitmaps.
 */
package com.welbelio.app.xbt701.ttsEngine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrApi;
import com.welbelio.app.xbt701.common.CrApi.CroiseSetting;
import com.welbelio.app.xbt701.common.Common;
import com.welbelio.app.xbt701.common.RecycleUtils;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.utils.CrLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SnsActivity extends Activity 
{
    private static final String TAG	= SnsActivity.class.getSimpleName();
    private static final boolean D = false;
    private Common LogData = new Common();
    
    private ListView snsListView;
    public static String SNS_NAME ="sns_name";
    private SnsListAdapter snsListAdapter; 
    private SharedPreferences prefList;
    
    private SharedPreferences pref;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns);
        
        TextView sns_info = (TextView) findViewById(R.id.sns_infoTextView); 
        sns_info.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));
        
        // The adapter must exist before the saved positions are restored below.
        displaySnsListView();
        
        // The same file that MessageList reads the flags from.
        pref = getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, MODE_PRIVATE);
        // A missing key yields "null". A saved value looks like "0,3,", and split drops the
        // trailing empty piece, giving ["0","3"].
        String pref_state = pref.getString(CroiseSetting.KEY_SNS, "null");
        String[] list = pref_state.split(",");
        
        // A single piece covers three cases: the default "null", the empty string saved when
        // nothing was checked, and a single position such as "3,".
        if (list.length == 1)
		{
        	if (pref_state.equals("null") || pref_state.equals(""));
        	else {
        		// setChecked flips the flag rather than setting it, so restoring relies on every
        		// flag starting false.
        		int position = Integer.parseInt(list[0]);
        		snsListAdapter.setChecked(position);
        	}
		}
        else
        {
        	// The positions come from getChecked, so they are unique and ascending, and each one
        	// is flipped on exactly once.
        	for (int i = 0; i < list.length; i++)
    		{
        		int position = Integer.parseInt(list[i]);
        		snsListAdapter.setChecked(position);
    		}
        	snsListAdapter.notifyDataSetChanged();
        }
    }
  
	/**
	 * Commits the checked positions as a comma-terminated string and closes with RESULT_OK; finish
	 * then writes the same string again through setState.
	 */
	View.OnClickListener saveButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			
			String saveString = new String();
			if (snsListAdapter.getChecked().size() != 0)
			{
				for (int i = 0; i < snsListAdapter.getChecked().size(); i++)
				{
					saveString = saveString + snsListAdapter.getChecked().get(i) + ",";
				}				
			}
			pref =  getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, MODE_PRIVATE);
	        Editor editor = pref.edit();	   
	        editor.putString(CroiseSetting.KEY_SNS, saveString);   
	        editor.commit();


			setResult(RESULT_OK);
			finish();
		}
	};
		
	/**
	 * Closing here still persists the current checks, because finish calls setState.
	 */
	View.OnClickListener cancleButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
		   finish();
		}
	};	
	
	@Override
	public void finish() 
	{
		// Saving has to run before the adapter is recycled and nulled, since setState reads its
		// flags.
		setState();
		System.gc();
		if(snsListAdapter != null)
		{
			snsListAdapter.recycle();
			snsListAdapter = null;
		}
		
		super.finish();
	}

	private void displaySnsListView()
	{
		CrLog.d(CrLog.LOG_TAG, "displaySnsListView");
	
		// The add order fixes each app's position, which must match the cases in
		// SnsListAdapter.setChecked and the positions stored in the preferences.
		ArrayList<SnsItem> snsList = new ArrayList<SnsItem>();
		SnsItem kakaostory = new SnsItem(R.drawable.story ,getString(R.string.kakaostory), false);
		SnsItem facebook = new SnsItem(R.drawable.facebook ,getString(R.string.facebook), false);
		SnsItem band = new SnsItem(R.drawable.band ,getString(R.string.band), false);
		SnsItem twitter = new SnsItem(R.drawable.twiiter ,getString(R.string.twitter), false);
		SnsItem instagram = new SnsItem(R.drawable.instagram ,getString(R.string.instagram), false);
		SnsItem daumcafe = new SnsItem(R.drawable.daum ,getString(R.string.daumcafe), false);
		SnsItem path = new SnsItem(R.drawable.path ,getString(R.string.path), false);
		SnsItem snapchat = new SnsItem(R.drawable.snapchat ,getString(R.string.snapchat), false);
		SnsItem weibo = new SnsItem(R.drawable.weibo ,getString(R.string.weibo), false);

		snsList.add(kakaostory);
		snsList.add(facebook);
		snsList.add(band);
		snsList.add(twitter);
		snsList.add(instagram);
		snsList.add(daumcafe);
		snsList.add(path);
		snsList.add(snapchat);
		snsList.add(weibo);

		
		snsListAdapter = new SnsListAdapter(this, snsList);
		snsListView = (ListView) findViewById(R.id.snsListView);	
		snsListView.setAdapter(snsListAdapter);
		
		ListAdapter listAdapter = snsListView.getAdapter();
		if (listAdapter != null)
		{
			// Measuring with an unspecified height gives about one row's height, so multiplying by
			// the count sizes the list to all rows. For example, 60 px rows, 9 items and 2 px
			// dividers give 9*60 + 9*2 = 558 px.
			snsListView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
										MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = snsListView.getMeasuredHeight() * listAdapter.getCount();
			height = height + listAdapter.getCount() * snsListView.getDividerHeight();

			LayoutParams lp = snsListView.getLayoutParams();
			lp.height = height;
			snsListView.setLayoutParams(lp);
			snsListView.requestLayout();
		}

		snsListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{	
				// A row tap flips that app's flag, redraws the checkboxes and persists the full
				// list at once.
				snsListAdapter.setChecked(position);
				snsListAdapter.notifyDataSetChanged();
				setState();
			}
		});
	}

	/**
	 * Builds the positions in ascending order, so checks at 1 and 4 give "1,4,", and an empty
	 * string when none are checked. commit writes synchronously, so the value is stored before the
	 * caller continues.
	 */
	private void setState()
	{

		String saveString = new String();
		if (snsListAdapter.getChecked().size() != 0)
		{
			for (int i = 0; i < snsListAdapter.getChecked().size(); i++)
			{
				saveString = saveString + snsListAdapter.getChecked().get(i) + ",";
			}				
		}
		pref =  getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, MODE_PRIVATE);
        Editor editor = pref.edit();	   
        editor.putString(CroiseSetting.KEY_SNS, saveString);   
        editor.commit();
       
		setResult(RESULT_OK);
	}
	
	/**
	 * Caches a row's child views in the row's tag, so a reused row skips findViewById.
	 */
	class ViewHolder 
	{
		private TextView name = null;
		private ImageView imageView = null;
		private CheckBox cBox = null;
	}
	
	/**
	 * Holds one row's data: the drawable resource id for the icon, the label and a selection flag.
	 */
	private class SnsItem
	{
		int imageView;
		String name;
		boolean selected = false;
		
		public SnsItem(int imageView, String name, boolean selected)
		{
			super();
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

		public void setName(String name)
		{
			this.name = name;
		}
	}
	
	public class SnsListAdapter extends BaseAdapter 
	{
		private ViewHolder viewHolder = null;
		private LayoutInflater inflater = null;
		private ArrayList<SnsItem> sArrayList = new ArrayList<SnsItem>();
		/**
		 * Holds one flag per row, indexed by list position. This array drives the checkboxes and
		 * the saved list.
		 */
		private boolean[] isCheckedConfirm;
		Bitmap bmp;
	
		public SnsListAdapter(Context context, ArrayList<SnsItem> mList)
		{
			inflater = LayoutInflater.from(context);
			sArrayList = mList;
			isCheckedConfirm = new boolean[sArrayList.size()];
		}

		/**
		 * Flips the flag at position and mirrors it into the matching public field of a new
		 * MessageList. It also writes a boolean preference keyed by the app's localized display
		 * name. A position at or beyond the item count throws before anything is written.
		 */
		public void setChecked(int position)
		{
				MessageList messageList = new MessageList(getApplicationContext());
		        
				prefList = getSharedPreferences(CrApi.KEY_TTS_PREFERENCES, MODE_PRIVATE);
				Editor editor = prefList.edit();	            
	            isCheckedConfirm[position] = ! isCheckedConfirm[position];
	            
				switch (position)
				{
					case 0:
						messageList.KAKAOSTORY = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.kakaostory), messageList.KAKAOSTORY);
						break;

					case 1:
						messageList.FACEBOOK = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.facebook), messageList.FACEBOOK);
						break;	
						
					case 2:
						messageList.BAND = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.band), messageList.BAND);
						break;	
						
					case 3:
						messageList.TWITTER= isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.twitter), messageList.TWITTER);
						break;	
							
					case 4:
						messageList.INSTAGRAM = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.instagram), messageList.INSTAGRAM);
						break;	
						
					case 5:
						messageList.DAUMCAFE = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.daumcafe), messageList.DAUMCAFE);
						break;	
						
					case 6:
						messageList.PATH = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.path), messageList.PATH);
						break;	
						
					case 7:
						messageList.SNAPCHAT = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.snapchat), messageList.SNAPCHAT);
						break;	
						
					case 8:
						messageList.WEIBO = isCheckedConfirm[position];
						editor.putBoolean(getString(R.string.weibo), messageList.WEIBO);
						break;						

					default:
						break;
				}
				editor.commit();
		}
	
		/**
		 * Scans the flags in index order, so the result is ascending with no duplicates, and empty
		 * when nothing is checked.
		 */
		public ArrayList<Integer> getChecked()
		{
	        int tempSize=isCheckedConfirm.length;
	        ArrayList<Integer> iArrayList = new ArrayList<Integer>();
	        
	        for (int b =0; b < tempSize; b++)
	        {
	            if (isCheckedConfirm[b] ==true)
	            {
		            iArrayList.add(b);
	            }
	        }
	        return iArrayList;
		}	
		
		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public int getCount()
		{
			return sArrayList.size();
		}

		/**
		 * Gains one entry per getView call, so it grows each time rows are redrawn.
		 */
		private List<SoftReference<View>> mRecycleList = new ArrayList<SoftReference<View>>();

		/**
		 * Recycles the image views gathered by getView and the most recently decoded bitmap.
		 */
		public void recycle()
		{
			RecycleUtils.recursiveRecycle(mRecycleList);
			bmp.recycle();
			}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if (v == null) 
			{
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.snslist, null);
				viewHolder.cBox = (CheckBox) v.findViewById(R.id.messengerCheckBox);
				viewHolder.imageView = (ImageView) v.findViewById(R.id.appIconImageView);
				viewHolder.name = (TextView) v.findViewById(R.id.appNametextView);	
				viewHolder.name.setTypeface(Typefaces.get(getApplicationContext(), getString(R.string.font)));

				v.setTag(viewHolder);			
			}
			else
			{
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.name.setEnabled(false);

			// The checkbox takes neither clicks nor focus, so a tap reaches the list's item click
			// listener, which does the toggling.
			viewHolder.cBox.setClickable(false);
			viewHolder.cBox.setFocusable(false);
			
			SnsItem item = (SnsItem) sArrayList.get(position);
			viewHolder.name.setText(item.getName());
		
			// Decodes each icon at half width and height with ALPHA_8 preferred, then scales it to
			// 80% of the decoded size; a 50 px decoded width becomes 40 px. bmp keeps only the
			// latest bitmap.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			options.inSampleSize = 2;
			bmp = BitmapFactory.decodeResource(getResources(), item.getImageView(),options);
			bmp = Bitmap.createScaledBitmap(bmp, (int) (options.outWidth * 0.8), (int) (options.outHeight * 0.8), true);
			viewHolder.imageView.setImageBitmap(bmp);
			mRecycleList.add(new SoftReference<View>(viewHolder.imageView));
			
			// The checkbox follows the adapter's flag, so notifyDataSetChanged is what makes a
			// toggle visible.
			viewHolder.cBox.setChecked(isCheckedConfirm[position]);
	
			return v;
		}
	}
}
