/*
 * Full-screen help screen that shows three page images in a ViewFlipper, moves between them on
 * horizontal swipes, and closes when the cancel image is tapped. HelpViewFlipper inflates the help
 * layout into itself, decodes each page through imageFilter, and tracks the shown page in
 * currentIndex. imageFilter writes every decoded bitmap into the activity's resize field. finish
 * recycles that bitmap and passes the window's view tree to RecycleUtils before closing.
 */
package com.welbelio.app.xbt701.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.welbelio.app.fixxbt701.R;
import com.welbelio.app.xbt701.common.RecycleUtils;
import com.welbelio.app.xbt701.utils.CrLog;

import java.util.Locale;

public class HelpActivity extends Activity {

	/**
	 * Content view built in onCreate and set to null in finish.
	 */
	private HelpViewFlipper filpper;
	/**
	 * Overwritten by each imageFilter call; after the constructor it holds the third page's
	 * bitmap, which finish recycles.
	 */
	private Bitmap resize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must come before setContentView; Android rejects window features requested after
		 // content is added.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewGroup.LayoutParams layoutParameters = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		filpper = new HelpViewFlipper(this);
		this.setContentView(filpper, layoutParameters);
	}

	@Override
	public void finish() {
		System.gc();
		// The null check lets finish run safely even when no image was decoded.
		if(resize!=null){
			resize.recycle();
			resize=null;
		}

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		filpper = null;
		super.finish();
	}
	
	/**
	 * Returns the language code of the current configuration locale, for example "en", and logs
	 * it.
	 */
	public String getLocaleLaguage() {
		Locale locale = null;
		String laguage = null;

		locale = getResources().getConfiguration().locale;
		laguage = locale.getLanguage();

		CrLog.d(CrLog.LOG_TAG, "Language : " + laguage);
		return laguage;
	}

	public class HelpViewFlipper extends LinearLayout implements OnTouchListener {
		/**
		 * Sizes the views array and bounds currentIndex to 0 to 2.
		 */
		public static final int countIndexes = 3;
		ViewFlipper flipper;
		View[] views;
		ImageView indexButtons;
		/**
		 * Tracks the visible child by hand; onTouch raises or lowers it only when it actually
		 * calls showNext or showPrevious.
		 */
		int currentIndex = 0;
		/**
		 * downX and upX hold the touch x on press and release; onTouch compares them to decide the
		 * swipe direction.
		 */
		float downX;
		float upX;

       
       /**
        * A tap on the cancel image finishes the whole activity, not just this view.
        */
       private OnClickListener indexButtonListenr =new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		};

		public HelpViewFlipper(Context context) {
			super(context);
			this.setBackgroundColor(Color.rgb(191, 191, 191));
			// Inflate the layout in this provider with the related XMl
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot true the layout becomes this view's child, which is why the
			// findViewById calls below can find the flipper and cancel image.
			inflater.inflate(R.layout.helpview, this, true);

			// Lets catch the ViewFlipper
			this.flipper = (ViewFlipper) this.findViewById(R.id.flipper);
			// onTouch checks that the event came from this flipper before acting on it.
			this.flipper.setOnTouchListener(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 50;

			this.indexButtons = (ImageView) this.findViewById(R.id.cancelImageView);
			// Slots 0 to 2 are filled in order by the addImage calls below; the flipper starts on
			// the first child it gets, which matches currentIndex 0.
			this.views = new ImageView[countIndexes];
				this.indexButtons.setOnClickListener(indexButtonListenr);

			// LETS PREPARE 3 ImagesViews
			this.addImage(context, R.drawable.help_page1, 0);
			this.addImage(context, R.drawable.help_page2, 1);
			this.addImage(context, R.drawable.help_page3, 2);

		}

		private void addImage(Context context, int img, int index) {
			ImageView image = new ImageView(context);
			// Asks for ARGB_8888 at full sample size, so the pages keep their colours, then halves
			// both sides, e.g. 1080x1920 becomes 540x960.
			image.setImageBitmap(imageFilter(img, 32, 1, 0.5, 0.5));
			// CENTER_CROP fills the view and crops the overflow, so the halved bitmap is enlarged
			// again on larger screens.
			image.setScaleType(ScaleType.CENTER_CROP);
			this.views[index] = image;
			this.flipper.addView(this.views[index]);
			return;
		}
		
		/**
		 * Maps result to a bitmap config (8 gives ALPHA_8, 16 gives ARGB_4444, 32 gives ARGB_8888,
		 * anything else RGB_565). It decodes with the given sample size, then scales the decoded
		 * size by the two factors and truncates, so an outWidth of 1081 times 0.5 gives 540.
		 */
		private Bitmap imageFilter(int resourceId,int result, int sample, double wFactor, double hFactor) {
			Config mBitConfig =null;
			
			switch(result){
			case 8:
					mBitConfig=Config.ALPHA_8;
				break;
			case 16:
				mBitConfig=Config.ARGB_4444;
				break;
			case 32:
				mBitConfig=Config.ARGB_8888;
				break;
			default:
					mBitConfig=Config.RGB_565;
				break;
			}
			
			Options options =new Options();
			// This config is only a preference; the decoder may return another one.
			options.inPreferredConfig=mBitConfig;
			options.inSampleSize=sample;
			resize =BitmapFactory.decodeResource(getResources(), resourceId,options);
			resize =Bitmap.createScaledBitmap(resize, (int)(options.outWidth*wFactor), (int)(options.outHeight*hFactor), true);
			return resize;
		}


		private void updateIndexes() {
			for (int i = 0; i < countIndexes; i++) {
			}
		}


		/**
		 * A press records its x and a release compares it. Every event on the flipper returns
		 * true, because a view that declines ACTION_DOWN receives no later ACTION_UP. Events from
		 * other views return false.
		 */
		public boolean onTouch(View view, MotionEvent event) {

			boolean handled = false;

			if (view == this.flipper) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					this.downX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					this.upX = event.getX();

					// handle swipe to the left
					if (this.upX < this.downX) {
						this.flipper
								.setInAnimation(AnimationUtils.loadAnimation(
										this.getContext(),
										R.anim.push_left_in));
						this.flipper.setOutAnimation(AnimationUtils
								.loadAnimation(this.getContext(),
										R.anim.push_left_out));
						// At index 2 a left swipe is ignored, so the flipper does not wrap to the
						// first page.
						if (this.currentIndex < (countIndexes - 1)) {
							this.flipper.showNext();
							this.currentIndex++;
							this.updateIndexes();
						}
					} else {
						// handle swipe to the right
						if (this.upX > this.downX) {
							this.flipper
									.setInAnimation(AnimationUtils
											.loadAnimation(this.getContext(),
													R.anim.push_right_in));
							this.flipper
									.setOutAnimation(AnimationUtils
											.loadAnimation(this.getContext(),
													R.anim.push_right_out));
							// At index 0 a right swipe is ignored.
							if (this.currentIndex > 0) {
								this.flipper.showPrevious();
								this.currentIndex--;
								this.updateIndexes();
							}
						}
					}
				}

				handled = true;
			}
			return handled;
		}

	}
}
