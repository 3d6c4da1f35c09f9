/*
 * Checks three helpers of the common package under Robolectric. Typefaces.get must hand back one
 * cached Typeface for a font path, Common.halfToFloat must map two 16-bit values to the floats
 * shown, and RecycleUtils.recursiveRecycle must clear a view tree and walk a list of soft
 * references.
 */
package com.welbelio.app.xbt701.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welbelio.app.fixxbt701.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void typefaceIsLoadedOnceFromTheFontAsset() {
		String font = context.getString(R.string.font);
		// assertSame compares references, so the test passes only if the second call is answered
		// from the cache rather than by a new load.
		assertSame(Typefaces.get(context, font), Typefaces.get(context, font));
	}

	@Test
	public void halfToFloatTakesTheExponentAndMantissaAsTwosComplement() {
		assertEquals(1.2f, Common.halfToFloat((short) 0xF00C, 0), 1e-6f);
		assertEquals(-300f, Common.halfToFloat((short) 0x2FFD, 0), 1e-3f);
	}

	@Test
	public void recycleReleasesDrawablesAndChildrenButLeavesAdapterViewChildren() {
		LinearLayout root = new LinearLayout(context);
		ImageView image = new ImageView(context);
		image.setImageDrawable(new ColorDrawable(0xFF0000FF));
		image.setBackground(new ColorDrawable(0xFF00FF00));
		ListView list = new ListView(context);
		View row = new View(context);
		// The ListView is an AdapterView, so recursiveRecycle recurses into it but skips
		// removeAllViews on it, which an AdapterView rejects with an exception.
		list.addHeaderView(row);
		root.addView(image);
		root.addView(list);

		RecycleUtils.recursiveRecycle(root);
		assertNull(image.getDrawable());
		assertNull(image.getBackground());
		// The LinearLayout is not an AdapterView, so once its children are recycled all of them
		// are removed.
		assertEquals(0, root.getChildCount());

		ImageView kept = new ImageView(context);
		kept.setImageDrawable(new ColorDrawable(0xFF0000FF));
		List<SoftReference<View>> rows = new ArrayList<SoftReference<View>>();
		rows.add(new SoftReference<View>(kept));
		// This reference holds null, and recursiveRecycle(View) returns at once on null, so an
		// entry whose view is gone is passed over without an error.
		rows.add(new SoftReference<View>(null));
		RecycleUtils.recursiveRecycle(rows);
		assertNull(kept.getDrawable());
	}
}
