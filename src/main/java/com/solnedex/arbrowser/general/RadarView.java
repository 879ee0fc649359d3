package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Translucent GL overlay over the camera that renders the POIs through PoiRenderer and passes
 * touches to it. The orientation sensor runs while the view is attached.
 */
final class RadarView extends GLSurfaceView {

	final PoiRenderer renderer;
	private OrientationSensor orientationSensor;

	public RadarView(Context context, OrientationSensor orientationSensor, POIManager poiManager,
			Handler selectHandler, Handler pageHandler, Handler secondaryHandler, boolean isTablet) {
		super(context);
		this.orientationSensor = orientationSensor;
		// The client version and the config chooser must both be set before setRenderer.
		setEGLContextClientVersion(2);
		// An alpha channel and the media overlay z-order let the camera below show through, as in
		// CompassView.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		renderer = new PoiRenderer(orientationSensor, poiManager, selectHandler, pageHandler, secondaryHandler, isTablet);
		setRenderer(renderer);
		// Continuous mode redraws every frame, so the dots follow the orientation sensor without
		// calls to requestRender.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	protected final void setSelectionModes(boolean select, boolean page, boolean secondary, boolean secondaryPage) {
		renderer.setOptions(select, page, secondary, secondaryPage);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only the touch-down position is passed on. Returning true for every event keeps the rest
		// of the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			renderer.setTouch(event.getX(), event.getY());
		return true;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		orientationSensor.start();
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Stopped on detach, so the sensor does not run once the view has left the window.
		orientationSensor.stop();
		super.onDetachedFromWindow();
	}
}
