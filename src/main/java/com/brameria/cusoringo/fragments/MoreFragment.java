/*
 * Shows a list of extra options built from the titles_more string array, each paired by index with
 * an image from images. The host activity must implement OnOptionSelectedListener, which onAttach
 * checks. A click on item 1 opens a share action, and a click on item 4 resets a preference and
 * closes the activity. Every other item is passed to the host.
 */
package com.brameria.cusoringo.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListFragment;
import com.brameria.cusoringo.R;
import com.brameria.cusoringo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreFragment extends SherlockListFragment {
	
	String[] titles;
	/**
	 * Indexed by the same position as titles_more in onCreate, so the order must match and there
	 * must be at least as many images as titles.
	 */
	Object[] images = {R.drawable.sobre_invitame,
			R.drawable.recomienda,
			R.drawable.sobre_invitame,
			R.drawable.ofertante,
			R.drawable.opinion,
			R.drawable.tutorial};
	
	public interface OnOptionSelectedListener{
        public void onOptionSelected(int position);
    }

	OnOptionSelectedListener  mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// Fails as soon as the fragment is attached when the host does not implement the
			// callback, not later on the first click.
			mListener = (OnOptionSelectedListener)activity;
		}catch(ClassCastException e){
			 throw new ClassCastException(activity.toString()
	                    + " must implement OnCuponSelectedListener");
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<HashMap<String, Object>> listContent = new ArrayList<HashMap<String, Object>>();
		titles = getResources().getStringArray(R.array.titles_more);		

		for (int i = 0; i< titles.length ; i++){
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The keys "title" and "image" match the from-array of the SimpleAdapter, which binds
			// them to R.id.title and R.id.image.
			hm.put("title", titles[i]);
			hm.put("image", images[i]);
			listContent.add(hm);
		}

		SimpleAdapter adapter = new SimpleAdapter(getActivity() ,listContent,
				R.layout.list_more_row,
				new String[] {"title", "image"},
				new int[] {R.id.title,R.id.image });

		setListAdapter(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_more, container, false);
	}

	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if(position == 1){
			Utils.share(getActivity(), "Recomienda", getString(R.string.download_invitame), getString(R.string.download_invitame_text));
		}else if(position == 4){
			SharedPreferences  mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = mPrefs.edit();
			// Stores false for "welcomeScreenShown" in the default preferences, then finishes the
			// host activity.
			editor.putBoolean("welcomeScreenShown", false);
			editor.commit();
			getActivity().finish();
		}else{
			// Every position other than 1 and 4 goes to the host through the listener set in
			// onAttach.
			mListener.onOptionSelected(position);
		}

	}
}
