package com.solnedex.arbrowser.general;

/**
 * A radar dot: its offset in px from the radar centre, x to the east and y to the north.
 */
final class PoiItem {
	/**
	 * No constructor, so a new item starts at 0,0, the radar centre.
	 */
	float x;
	float y;
}
