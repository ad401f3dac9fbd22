/*
 * Holds the tab table as parallel arrays indexed by tab position: labels, four icon sets and
 * fragment classes. MainActivity reads the same index from each array, so all must keep five
 * entries in matching order.
 */
package com.valterix.camera.main;

import com.valterix.camera.R;
import com.valterix.camera.fragment.About;
import com.valterix.camera.fragment.AlbumTabFragment;
import com.valterix.camera.fragment.CoursePagerFragment;
import com.valterix.camera.fragment.DevicePagerFragment;
import com.valterix.camera.fragment.Gallery;

public class TabDb {

	public static int[] getTabsTxt() {
		return new int[] { R.string.Gallery, R.string.album, R.string.camera,
				R.string.tutorial, R.string.about};
	}

	public static int[] getTabsImg() {
		return new int[] { R.drawable.explore_nor, R.drawable.album_nor, R.drawable.camera,
				R.drawable.b_nor,R.drawable.about_nor};

	}

	/**
	 * Red-dot variant; differs from getTabsImg only at the last two positions.
	 */
	public static int[] getTabsImgWithRed() {
		return new int[] { R.drawable.explore_nor, R.drawable.album_nor, R.drawable.camera,
				R.drawable.a_nor, R.drawable.about_nor1};
	}

	public static int[] getTabsImgLight() {
		return new int[] { R.drawable.explore_sel, R.drawable.album_sel, R.drawable.camera,
				R.drawable.c_sel,R.drawable.about_sel};
	}

	/**
	 * Differs from getTabsImgLight only at the last position.
	 */
	public static int[] getTabsImgLightWithRed() {
		return new int[] { R.drawable.explore_sel, R.drawable.album_sel, R.drawable.camera,
				R.drawable.c_sel,R.drawable.about_se1l};
	}
	/**
	 * Fragment classes whose order must match the labels in getTabsTxt.
	 */
	public static Class[] getFragments() {
		return new Class[]{Gallery.class,AlbumTabFragment.class, DevicePagerFragment.class, CoursePagerFragment.class,About.class};

	}
}
