/*
 * Lets the user pick one of three speech languages from a single-choice list and returns the
 * choice to the caller. onCreate fills the list first, then checks the saved position, or falls
 * back on the device locale when none is saved. A tap saves the position to private shared
 * preferences, returns it in the result extra LANG_VALUE, and finishes.
 */
package com.welbelio.app.xbt701.ttsEngine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.CrApi;

import java.util.Locale;

public class LanguageList extends Activity {
	private ListView langListView;
	private ArrayAdapter<String> languageArrayAdapter;
	/**
	 * -1 means no choice has been saved.
	 */
	private int mLanguagePos = -1;
	/**
	 * These indices must match the item order in setDisplayWindow.
	 */
	private int KOREA = 0; 
	private int US = 1;
	private int CHINA = 2;
	private SharedPreferences checklanguage = null;
	public static String LANG_VALUE="lang_value";
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.languagelist);
		setDisplayWindow();
		setLanaguageCheck();
	}
	
	// Without a saved choice, preselect Korean for a Korean locale, otherwise US
	public void setLanaguageCheck() {
		// langListView is only set by setDisplayWindow, so onCreate must call this after it.
		mLanguagePos = getLanguageSelect();
		if (mLanguagePos == -1) {
			// Only a language code containing "ko" picks Korean; any other language, Chinese
			// included, falls back to US.
			if (getLocaleLaguage().contains("ko")) {		
				langListView.setItemChecked(KOREA, true);	
			} else {	
				langListView.setItemChecked(US, true);
			}
		} else
			langListView.setItemChecked(mLanguagePos,true);
		
	}
	
	public String getLocaleLaguage() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		return language;
	}
	
	public void setLanguageSelect(int select){
		checklanguage = getSharedPreferences(CrApi.KEY_LANGUAGE_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor edit = checklanguage.edit();
		// The preferences file and the key share one name. commit writes synchronously, before the
		// click handler calls finish.
		edit.putInt(CrApi.KEY_LANGUAGE_PREFERENCES, select);
		edit.commit();
	}
	
	public int getLanguageSelect() {
		int select;
		checklanguage =  getSharedPreferences(CrApi.KEY_LANGUAGE_PREFERENCES, MODE_PRIVATE);
		// Returns -1 when nothing is stored.
		select = checklanguage.getInt(CrApi.KEY_LANGUAGE_PREFERENCES, -1);
		return select;
	}
	
	public void setDisplayWindow(){	
		String[] item = { getString(R.string.korea), getString(R.string.us), getString(R.string.china)};		
		langListView = (ListView)findViewById(R.id.langList);
		
	
		languageArrayAdapter = new ArrayAdapter<String>(this,	R.layout.simple_list_item_single_choice, 
				item);
		
		langListView.setAdapter(languageArrayAdapter);
		langListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		langListView.setOnItemClickListener(langListClickListener);
		
		
	}
	
	AdapterView.OnItemClickListener langListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position is the row index (0 Korea, 1 US, 2 China), matching the constants above.
			mLanguagePos = position;
			setLanguageSelect(mLanguagePos);
			Intent i = new Intent();
			i.putExtra(LANG_VALUE, mLanguagePos);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	};
		

}
