/*
 * Fragment that inflates the layout whose resource id it was given, reading that id from its
 * arguments Bundle.
 */
package com.galrotor.android.gallary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one layout; its id is kept in the arguments so the page survives re-creation.
 */
public class GallaryFragment extends Fragment {
	private static final String LAYOUT_ID = "layoutId";

	/**
	 * The framework uses this constructor when it re-creates the fragment and restores the saved
	 * arguments, so the layout id still arrives.
	 */
	public GallaryFragment() {
	}

	public GallaryFragment(int layoutResId) {
		Bundle args = new Bundle();
		args.putInt(LAYOUT_ID, layoutResId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If no arguments were ever set, getArguments() is null and this throws.
		return inflater.inflate(getArguments().getInt(LAYOUT_ID), container, false);
	}
}
