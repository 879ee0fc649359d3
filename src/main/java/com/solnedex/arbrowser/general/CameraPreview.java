/*
 * Shows camera 0's live preview on a SurfaceView that registers itself as its own holder callback.
 * surfaceCreated opens the camera after releasing any earlier one, attaches the surface and picks
 * a preview size from the screen size. surfaceChanged then turns flash off, chooses a focus mode,
 * applies that size and the display orientation, and starts the preview. surfaceDestroyed stops
 * and releases the camera. The camera and optimalSize fields carry state from creation to the
 * change callback, which therefore depends on surfaceCreated having succeeded.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Collection;
import java.util.List;

// Surface view showing the camera preview
final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private Context context;
	private boolean previewing;
	private Camera camera;
	private Point previewSize;
	private Point optimalSize;
    private int orientation;
    /**
     * Compared with the orientation passed to the constructor: a match sets display orientation 0,
     * and any other value sets 90.
     */
    private static int portraitOrientation = 1;
	private SurfaceHolder holder;

	public CameraPreview(Context context, int orientation)
	{
		super(context);
		this.context = context;
		this.orientation = orientation;
		try
		{
			// Get the surface holder for our view and set the current object to get its callbacks  
			this.holder = getHolder();
			this.holder.addCallback(this);
			// Push buffers are needed for camera preview on older Android versions; newer versions
			// set the type themselves and ignore this call.
			this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		catch (Exception e)
		{
			
		}
	}
	
	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			// Any camera left from an earlier surface is released before opening again, since a
			// camera that is still held cannot be opened a second time.
			if (this.camera!=null)
			{
				try
				{
					this.camera.stopPreview();
				}
				catch (Exception e) { }
				try
				{
					this.camera.release();
				}
				catch (Exception e) { }
				this.camera = null;
			}

			// Get background camera
			this.camera = Camera.open(0);

			// Associates with current display
			this.camera.setPreviewDisplay(holder);
			
			// Get current configurations
			Camera.Parameters parameters = this.camera.getParameters();

			WindowManager manager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			
			// Camera preview sizes are listed in landscape, with width longer than height, so the
			// screen size is swapped to match; a 720x1280 portrait display becomes 1280x720.
			if (width<height)
			{
				int tmp = width;
				width = height;
				height = tmp;
			}
			
	        this.previewSize = new Point(width, height); 
            this.optimalSize = findBestPreviewSize(parameters,this.previewSize,false);
		}
		catch(Exception e)
		{
			// On failure the camera is released and left null, so the later surfaceChanged call
			// fails on it and only prints the exception.
			Log.e("AR Browser", "Failed to open camera", e);
			try
			{
				if (this.camera!=null)
				{
					try
					{
						this.camera.stopPreview();
					}
					catch (Exception e2) { }
					try
					{
						this.camera.release();
					}
					catch (Exception e2) { }
					this.camera = null;
				}
			}
			catch(Exception ce) { }
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
			if (this.camera!=null)
			{
				try
				{
					this.camera.stopPreview();
				}
				catch (Exception e) { }
				try
				{
					this.camera.release();
				}
				catch (Exception e) { }
				this.camera = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		try
		{
			// The preview has to be stopped before its size is changed.
			if (this.previewing)
				this.camera.stopPreview();

			Camera.Parameters parameters = this.camera.getParameters();
			if (parameters!=null)
			{
				Camera.Parameters cameraParameters = this.camera.getParameters();
		        List<String> flashModes = cameraParameters.getSupportedFlashModes();
		        String valueToSet = findFirstSupported(flashModes, "off");
		        if (valueToSet!=null)
		        {
		            cameraParameters.setFlashMode(valueToSet);
		            parameters.setFlashMode(valueToSet);
		        }
		        // Flash is applied in its own setParameters call, and again with focus and size so
		        // that call keeps it. A failure there skips focus and size, because both are applied
		        // after it.
		        this.camera.setParameters(cameraParameters);
	            
		        String focusMode = findFirstSupported(parameters.getSupportedFocusModes(), "auto", "macro");
		        if (focusMode!=null)
	                parameters.setFocusMode(focusMode);
	            // Applies the size chosen in surfaceCreated.
	            parameters.setPreviewSize(this.optimalSize.x, this.optimalSize.y);
	            this.camera.setParameters(parameters);
			}
            
			if (this.orientation==CameraPreview.portraitOrientation)
				this.camera.setDisplayOrientation(0);
			else
				this.camera.setDisplayOrientation(90);
           	
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
            this.previewing = true;

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    // Picks the supported preview size whose aspect ratio is closest to the screen's
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution, boolean portrait)
    {
        // bestX and bestY stay 0 if no size passes the area limits, which sends the method to the
        // fallback at the end.
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        for (Camera.Size previewSize : parameters.getSupportedPreviewSizes())
        {
        	int dim = previewSize.width * previewSize.height;
        	// Sizes below 320x240 or above 1280x720 in area are skipped. Both bounds are
        	// inclusive, so 1280x720 itself qualifies.
        	if (dim<320 * 240)
        		continue;
        	if (dim>1280*720)
        		continue;
        	
            int newX = previewSize.width;
            int newY = previewSize.height;
            // Aspect ratios are compared by cross-multiplying instead of dividing. For a 1280x720
            // screen, 640x480 scores 153600 and 864x480 scores 7680, while 1280x720 scores 0 and
            // ends the search at once.
            int newDiff = Math.abs(screenResolution.x*newY-screenResolution.y*newX);
            if (newDiff==0)
            {
                bestX = newX;
                bestY = newY;
                break;
            }
            else if (newDiff<diff)
            {
                bestX = newX;
                bestY = newY;
                diff = newDiff;
            }
        }

        if (bestX>0 && bestY>0)
            return new Point(bestX,bestY);
        
        // Falls back to the camera's current preview size when nothing in range was found.
        Camera.Size defaultSize = parameters.getPreviewSize();            
        return new Point(defaultSize.width,defaultSize.height);
    }

	/**
	 * Returns the first desired value, in the order given, that the camera lists as supported, so
	 * "auto" wins over "macro". It returns null when none match or when the list is null, as
	 * getSupportedFlashModes gives on a camera without flash.
	 */
	private static String findFirstSupported(Collection<String> supportedValues, String ... desiredValues)
	{
		if (supportedValues!=null)
		{
            for(String desiredValue: desiredValues)
            {
                if (supportedValues.contains(desiredValue))
                {
                    return desiredValue;
                }
            }
		}
		return null;
	}
}
