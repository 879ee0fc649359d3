/*
 * Gives list fragments with their own layouts a working list/progress switch. Once the view
 * exists, it looks up the layout's progressContainer and listContainer and shows exactly one of
 * the two, with or without a fade.
 */
package com.brameria.cusoringo.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockListFragment;
import com.brameria.cusoringo.R;

/**
 * List fragment for layouts of their own (list_content, list_content_nearby): setListShown swaps
 * their progressContainer and listContainer, where the support library's version throws.
 */
public class FixedListFragment extends SherlockListFragment {
	View mProgressContainer;
	View mListContainer;
	private boolean mListShown;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgressContainer = view.findViewById(R.id.progressContainer);
		mListContainer = view.findViewById(R.id.listContainer);
		// Starting from the layout's own visibility makes a first call with that same state do
		// nothing.
		mListShown = mListContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	private void setListShown(boolean shown, boolean animate) {
		// A repeated call with the current state returns here, so a fade never restarts on a view
		// that is already showing.
		if (mListShown == shown) {
			return;
		}
		mListShown = shown;
		View mostrar = shown ? mListContainer : mProgressContainer;
		View ocultar = shown ? mProgressContainer : mListContainer;
		if (animate) {
			mostrar.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			ocultar.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
		} else {
			// Stops any fade still running from an earlier animated switch before the views jump
			// to their new visibility.
			mostrar.clearAnimation();
			ocultar.clearAnimation();
		}
		mostrar.setVisibility(View.VISIBLE);
		ocultar.setVisibility(View.GONE);
	}
}
