/*
 * Draws a ListView rotated by a fixed number of degrees about its centre, and turns each touch
 * point by the opposite angle so that a tap reaches the row drawn beneath it. The rotation is
 * fixed in the constructor. The rebuilt event carries one pointer at the remapped x and y, plus
 * the original times, action, pressure and flags.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ListView;

final class RotatedListView extends ListView {

	private int rotation;

	public RotatedListView(Context context, int rotation) {
		super(context);
		this.rotation = rotation;
	}

	@Override
	public final void dispatchDraw(Canvas canvas) {
		canvas.rotate(rotation, this.getWidth()/2, this.getHeight()/2);
		super.dispatchDraw(canvas);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent me) {
		float[] coords = {me.getX(), me.getY()};
		//map the touch point back through the inverse of the drawing rotation
		glRotate(-rotation, coords, this.getWidth()/2, this.getHeight()/2);
		MotionEvent newMe = MotionEvent.obtain(me.getDownTime(), me.getEventTime(), me.getAction(), coords[0], coords[1], me.getPressure(), me.getSize(), me.getMetaState(), me.getXPrecision(), me.getYPrecision(), me.getDeviceId(), me.getEdgeFlags());
		return super.dispatchTouchEvent(newMe);
	}

	/**
	 * Rotates the point in place about the centre; with deg 90, centre (0,0) and point (1,0), the
	 * result is about (0,1).
	 */
	private static void glRotate(float deg, float[] coords, int centerX, int centerY) {
		float rad = (float) (deg*Math.PI/180);
		float sin = (float) Math.sin(rad);
		float cos = (float) Math.cos(rad);
		float dx = coords[0] - centerX;
		float dy = coords[1] - centerY;
		coords[0] = centerX + (dx * cos - dy * sin);
		coords[1] = cos * dy + dx * sin + centerY;
	}

}
