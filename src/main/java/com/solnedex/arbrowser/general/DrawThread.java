/*
 * Runs the compass drawing loop off the UI thread. Each pass locks the surface canvas, has
 * CompassView draw one frame while holding the holder's lock, posts the frame, then sleeps 40 ms.
 * The loop ends after setRunning(false). A pass whose lockCanvas returns null draws nothing and
 * retries without sleeping.
 */
package com.solnedex.arbrowser.general;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class DrawThread extends Thread {
	 
	private SurfaceHolder surfaceHolder; 
	private CompassView compassView; 
	/**
	 * Written from the UI thread and read in the loop; volatile so the loop sees the change.
	 */
	private volatile boolean running = false;
	 
	public DrawThread(SurfaceHolder holder, CompassView view) {
		surfaceHolder = holder;
		compassView = view;
	}

	public final void setRunning(boolean run) {
		running = run;
	}
	 
	@Override
	public final void run() { 
	    Canvas canvas;
	    while (running) {
	        canvas = null;
	        try {
        		
	            canvas = surfaceHolder.lockCanvas(null);
	            synchronized (surfaceHolder) {
	                if (canvas != null) {
	                	compassView.onDraw(canvas);
	                }
	            }
	        } finally {
	            // Runs in finally, so a canvas that was locked is posted even if onDraw throws.
	            if (canvas != null) {
	                surfaceHolder.unlockCanvasAndPost(canvas);
	                try { 
	                	sleep(40);
	                } catch(InterruptedException ex) { }
	            }
	        }
	    }
	 }
}
