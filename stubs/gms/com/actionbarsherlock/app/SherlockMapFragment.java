/*
 * Stand-in for ActionBarSherlock's maps plugin SherlockMapFragment (not served by any registry).
 * MapFragment uses nothing of it beyond the SupportMapFragment stand-in it extends.
 */
package com.actionbarsherlock.app;

import com.google.android.gms.maps.SupportMapFragment;

public class SherlockMapFragment extends SupportMapFragment {
}
