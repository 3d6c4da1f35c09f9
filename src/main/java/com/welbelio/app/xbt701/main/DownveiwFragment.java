/*
 * Fragment that inflates the main layout and hosts a three-page ViewPager, whose inner
 * FragmentPagerAdapter builds the option, TTS and GAIA fragments from the hosting MainActivity.
 * The pager opens on the TTS page, index 1, and its PagerTitleStrip gets the app font and a
 * larger, coloured centre title. onAttach must run before onCreateView, because onCreateView reads
 * the activity captured there. The pager is also published through a public static field, and
 * onDestroy drops the view, activity and adapter references.
 */
package com.welbelio.app.xbt701.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.Typefaces;
import com.welbelio.app.xbt701.profile.GaiaFragment;
import com.welbelio.app.xbt701.profile.OptionFragment;
import com.welbelio.app.xbt701.profile.TtsFragment;
import com.welbelio.app.xbt701.utils.CrLog;

import java.util.List;

public class DownveiwFragment extends Fragment {

	/**
	 * Captured once in onAttach and cleared in onDestroy; onCreateView dereferences it, so it must
	 * be set by then.
	 */
	private FragmentActivity mContext =null;
	private SectionsPagerAdapter mSectionsPagerAdapter;

	private GaiaFragment mGaiaFragment;
	private OptionFragment mOptionFragment;
	private TtsFragment mTtsFragment;
	
	/**
	 * Pager positions 0 to 2; the adapter's getItem and getPageTitle switch on them, and
	 * onCreateView uses TTS_PROFILE as the start page.
	 */
	private final static int OPTION_PROFILE = 0;
	private final static int TTS_PROFILE = 1;
	private final static int GAIA_PROFILE = 2;
	private int currentPage=1;//DEFAULT
	
    public static int currentProfile =0;//DEFAULT
    public static ViewPager mViewPager;

	private List<Fragment> mFragmentList;

	private View view;

	public DownveiwFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Only the first attached activity is kept. The cast throws ClassCastException if the host
		// is not a FragmentActivity.
		if (mContext == null) {
			mContext = (FragmentActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		CrLog.d(CrLog.LOG_TAG, "onDestroy");
        view =null;
		mContext = null;
		mSectionsPagerAdapter = null;
		super.onDestroy();
	}
	
	 @Override
	 public void onPause() {
	     super.onPause();
	 }
	 
	 @Override
	 public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			CrLog.d(CrLog.LOG_TAG, "onCreateView");
			
			view = inflater.inflate(R.layout.activity_main, container, false);
			
			// The adapter is given the activity's support FragmentManager, not a child manager, so
			// the page fragments are attached to the activity.
			mSectionsPagerAdapter = new SectionsPagerAdapter(
					(MainActivity) getActivity(),mContext.getApplicationContext(),
					mContext.getSupportFragmentManager());
			
			mViewPager = (ViewPager) view.findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			// Selects position 1, so the middle TTS page is shown first, with OPTION to its left
			// and GAIA to its right.
			mViewPager.setCurrentItem(TTS_PROFILE);//DEFAULT TTS PROFILE...
			PagerTitleStrip Title = (PagerTitleStrip) view.findViewById(R.id.pager_title_strip);
			Title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			Typeface font = Typefaces.get(mContext, this.getResources().getString(R.string.font));
			// Each TextView child of the strip gets the bold app font; then the child at index 1,
			// the centre title, gets the page colour and 15dip over the 10dip set above.
			for (int counter = 0; counter < Title.getChildCount(); counter++) {
				if (Title.getChildAt(counter) instanceof TextView){
					((TextView) Title.getChildAt(counter)).setTypeface(font, Typeface.BOLD);
				}
			}
			((TextView) Title.getChildAt(1)).setTextColor(this.getResources().getColor(R.color.page_text_color));
			((TextView) Title.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			return view;
	 }

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Matches the three position constants; getCount returns it, so the pager never asks for a
		 * position above 2.
		 */
		static final int NUM_ITEMS = 3;
		/**
		 * Shadows the outer field and holds the application context, used only to resolve title
		 * strings.
		 */
		Context mContext = null;
		MainActivity mMain = null;
		
		public SectionsPagerAdapter(MainActivity main, Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
			mMain = main;
		}

		@Override
		public int getCount() {
			return NUM_ITEMS;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as changed when the data set
			// is notified, so the pages are rebuilt; FragmentPagerAdapter calls getItem only when
			// its FragmentManager has no fragment for that position.
			return POSITION_NONE;
		}	

		@Override
		public Fragment getItem(int position) {
			CrLog.d(CrLog.LOG_TAG, "get item position:" + position);
			// Any position outside 0 to 2 leaves this null.
			Fragment fragment = null;
			switch (position) {
			case OPTION_PROFILE:
				fragment = OptionFragment.newInstance((MainActivity) getActivity());
				break;
			case TTS_PROFILE:
				fragment = TtsFragment.newInstance((MainActivity) getActivity());
				break;
			case GAIA_PROFILE:
				fragment = GaiaFragment.newInstance((MainActivity) getActivity());
				break;
			}
			return fragment;
		}

		@Override
		@SuppressLint("DefaultLocale")
		public CharSequence getPageTitle(int position) {
			// Positions outside 0 to 2 yield a null title.
			CharSequence sequence = null;
			switch (position) {
			case OPTION_PROFILE:
				sequence = mContext.getString(R.string.title_section_option);
				break;
			case TTS_PROFILE:
				sequence = mContext.getString(R.string.title_section_tts);
				break;
			case GAIA_PROFILE:
				sequence = mContext.getString(R.string.title_section_gaia);
				break;
			}
			return sequence;
		}
	}
	
}
