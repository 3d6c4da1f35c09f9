/*
 * Presents fast, normal and slow as a single-choice list, preselecting the rate read through CrApi
 * or the middle entry when CrApi returns -1. Tapping an entry stores its position as the rate
 * through CrApi and closes at once. The save listener instead returns the current rate to the
 * caller in the RATE_VALUE extra with RESULT_OK.
 */
package com.welbelio.app.xbt701.ttsEngine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrApi;

public class SpeechRateActivity extends Activity
{
	public static String RATE_VALUE = "rate_value";
	
	private ListView rateListView;
	private ArrayAdapter<String> speechRateArrayAdapter;

	/**
	 * Stays -1 until onCreate loads the stored rate; after that it holds a list position from 0 to
	 * 2.
	 */
	public int mSpeedRate = -1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.speechrate);

        mSpeedRate = CrApi.getSpeechRate(this);

        viewSet();
        
        // A value of -1 means no stored rate, so normal (position 1) is shown checked.
        if(mSpeedRate == -1)
        {
        	rateListView.setItemChecked(1, true);
        }
        else
        {
            rateListView.setItemChecked(mSpeedRate, true);
        }
	}

	public void viewSet()
	{
		// The item order defines the stored values: 0 is fast, 1 is normal and 2 is slow.
		String[] item = { getString(R.string.fast), getString(R.string.nomal), getString(R.string.slow) };

		rateListView = (ListView) findViewById(R.id.rateList);
		speechRateArrayAdapter = new ArrayAdapter<String>(this,R.layout.simple_list_item_single_choice, item);
		rateListView.setAdapter(speechRateArrayAdapter);
		rateListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		rateListView.setOnItemClickListener(rateListClickListener);
	}

	View.OnClickListener saveButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.putExtra(RATE_VALUE, mSpeedRate);

			setResult(RESULT_OK,intent);
			finish();
		}
	};

	View.OnClickListener cancleButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	AdapterView.OnItemClickListener rateListClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			// The rate is saved before finish and no result is set, so the caller receives the
			// default cancelled result code.
			CrApi.setSpeechRate(getApplicationContext(), position);
			mSpeedRate = position;
			finish();
		}
	};
}
