package com.welbelio.app.xbt701.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Releases the drawables of a view tree so its bitmaps can be collected.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			// An AdapterView's children belong to its adapter and can't be removed.
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
	}

	public static void recursiveRecycle(List<SoftReference<View>> recycleList) {
		if (recycleList == null)
			return;
		for (SoftReference<View> ref : recycleList)
			recursiveRecycle(ref.get());
	}
}
