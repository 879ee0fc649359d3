/*
 * Draws a radar-style compass overlay on a translucent SurfaceView from a background DrawThread,
 * which calls onDraw about every 40 ms between surfaceCreated and surfaceDestroyed. Each frame
 * copies POI positions and the selection from POIManager and chooses a placement. The placement is
 * forward (top-left), right (top-right) or left (bottom-left), taken either from the device roll
 * reported by OrientationSensor or from a fixed mode. In sensor mode a change of placement is
 * reported through the Handler. The heading comes from OrientationSensor's angle change in forward
 * placement and from its azimuth otherwise, and it rotates the north indicator and the POI dots.
 * Synchronized setters change colours, sizes and offset under the same lock that onDraw holds.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

final class CompassView extends SurfaceView implements SurfaceHolder.Callback {

	//View
	private static final int blueLight = Color.parseColor("#319ce7");
	private static final int blueDark = Color.parseColor("#1671b1");
	private static final int redColor = Color.parseColor("#ed0707");
	private static final int greyColor = Color.parseColor("#adb3b5");
		
	//views and animators
	private Context context;
	/**
	 * Replaced by a fresh thread in every surfaceCreated, because a Java Thread can be started
	 * only once; the instance built in the constructor is overwritten before anything starts it.
	 */
	private DrawThread drawThread;	
	
	//classes
	private OrientationSensor orientationSensor;
	private POIManager poiManager;
	
	//view
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint poiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint poiHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path arrowPath;
	private Matrix arrowMatrix;
	/**
	 * Degrees, recomputed at the start of each placement branch; the canvas and the indicator are
	 * rotated by its negative.
	 */
	private float heading;
	/**
	 * Distance in pixels from the anchoring corner to the compass centre, set by computeRadii
	 * together with the two ring radii.
	 */
	private float innerRadius;
	private float outerRadius;
	private float innerOffset;
	private float poiRadius;
	/**
	 * Latest roll reading; only the sensor mode reads it.
	 */
	private float horizontalSensor;
	private int circleRadius;
	private int viewWidth;
	private int viewHeight;
	private int arrowColor;
	private int fillColor;
	private int ringColor;
	private int fillAlpha;
	private int ringAlpha;
	private int poiColor;
	private int poiHighlightColor;
	private int offsetX;
	private int offsetY;
	/**
	 * Frame-local copy of the radar points, replaced only when the manager flags a new set.
	 */
	private ArrayList<PoiItem> pois; 
	private int selectedPoi;
	private boolean highlightSelected;
	
	//options
	private int direction; //0 = forward, 1 = right, 2 = left
	/**
	 * Placement actually drawn; its default of 0 (forward) means no message is sent until the
	 * sensor first picks 1 or 2.
	 */
	private int currentDirection;
	/**
	 * One of the MODE_ values below; any other value leaves currentDirection as it was.
	 */
	private int mode;
	/**
	 * Frames counted towards the current seven-frame vote in non-reversed sensor mode.
	 */
	private int sampleCount;
	/**
	 * Net count of strong right (+1) and left (-1) tilts within the current vote.
	 */
	private int tiltBalance;
	private boolean reversed;
	private Handler handler;
	
	//modes
	private static int MODE_SENSOR = 3;
	private static int MODE_FIXED_NORTH = 0;
	private static int MODE_FIXED_EAST = 1;
	private static int MODE_FIXED_WEST = 2;
	

	/**
	 * The mode argument overrides the MODE_SENSOR default set below.
	 */
	public CompassView(
			Context context, 
			OrientationSensor orientationSensor, 
			POIManager poiManager, 
			Handler handler, 
			int mode,
			boolean reversed) {
		
		super(context);
		
		//init vars
		this.arrowColor = greyColor;
		this.fillColor = blueLight;
		this.ringColor = blueDark;
		this.fillAlpha = 120;
		this.ringAlpha = 155;
		this.poiColor = Color.WHITE;
		this.poiHighlightColor = redColor;
		this.offsetX = 0;
		this.offsetY = 0;
		this.pois = new ArrayList<PoiItem>();
		this.selectedPoi = 0;
		this.highlightSelected = false;
		this.direction = 0;
		this.mode = MODE_SENSOR;
		this.sampleCount = 0;
		this.tiltBalance = 0;
		
		//get context
		this.context = context;
		
		//set defaults
		circleRadius = (int) dpToPx(50);
		poiRadius = dpToPx(3);
		// Read before layout; surfaceCreated replaces it with the real surface width.
		viewWidth = getMeasuredWidth();
		
		//assign classes
		this.orientationSensor = orientationSensor;
		this.poiManager = poiManager;
		this.reversed = reversed;
		this.mode = mode;
		this.handler = handler;
		
		computeRadii((int) dpToPx(50));
		
		//create threaded drawer
		getHolder();
		// A translucent format lets the cleared areas show what lies beneath, and media-overlay Z
		// order places this surface above another media surface in the window.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		getHolder().addCallback(this);
		setZOrderMediaOverlay(true);	
		this.drawThread = new DrawThread(getHolder(), this);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) { 
		
		// The surface size anchors the right and left placements, which measure from the far
		// edges.
		viewHeight = holder.getSurfaceFrame().height();
		viewWidth = holder.getSurfaceFrame().width();
		
		drawThread = new DrawThread(getHolder(), this);
		try {
		    drawThread.setRunning(true);
		    drawThread.start();
		} catch(Exception e) {
			
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop and blocks until the thread exits, retrying on interrupt, so that no
		// frame is drawn onto a surface that is being torn down.
		boolean retry = true;
		drawThread.setRunning(false);
		while (retry) {
			try {
			    drawThread.join();
			    retry = false;
			} catch (InterruptedException e) {
			}
		}
	}	

	/**
	 * Called from DrawThread about every 40ms rather than by the view system; synchronized like the
	 * setters, so a frame reads their fields whole.
	 */
	@Override
	public final synchronized void onDraw(Canvas canvas) { 
		
		/*
		 * initialize or update POI list
		 */
		if(poiManager.isRadarVisible()) {	
			// Clearing the flag after the copy makes later frames reuse this list until the
			// manager raises the flag again.
			pois.clear();
			pois.addAll(poiManager.getRadarPoints());
			poiManager.setRadarVisible(false);
		}
		
		/*
		 * Clear canvas
		 */
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
		
		/*
		 * Get selected POI and check if initialized
		 */
		selectedPoi = poiManager.getSelectedIndex();
		// Until the manager reports initialized, the selected POI is drawn in the normal colour.
		highlightSelected = poiManager.isInitialized();
		
		/*
		 * Check module and set direction
		 */
		if(mode == MODE_SENSOR) {
			
			// The index argument is ignored by getRollAt; the value is the x-axis acceleration,
			// either smoothed or raw depending on the sensor setup.
			horizontalSensor = orientationSensor.getRollAt(0);
			
			DebugLog.log("HORIZONTAL SENSOR : " + horizontalSensor);
			
			// Reversed mode switches at once, with a gap between 2.1 and 4.6 in either sign; a
			// reading of 3.0 matches no branch and keeps the previous direction.
			if(reversed) {
				if(horizontalSensor < 2.1 && horizontalSensor > -2.1) {
					direction = 0;
				} else if(horizontalSensor > 4.6) {
					direction = 1;
				} else if(horizontalSensor < -4.6) {
					direction = 2;
				}
			} else {
				// Non-reversed mode votes over 7 frames, and only readings beyond ±7 add a vote.
				// For example, rolls 8, 8, 1, -8, 3, 0, 0 give a balance of +1, so the placement
				// is right (1); readings between 2.1 and 7 count as samples but add no vote.
				sampleCount++;
				if(horizontalSensor < 2.1 && horizontalSensor > -2.1) { 
					; //dead zone, no tilt counted
				} else if(horizontalSensor > 7) {
					tiltBalance++;
				} else if(horizontalSensor < -7) { 
					tiltBalance--; 
				}
					
				// After a decision both counters reset, so each vote covers exactly seven frames.
				if(sampleCount == 7) {
					if(tiltBalance == 0) {
						direction = 0;
					} else if(tiltBalance > 0) {
						direction = 1;
					} else if(tiltBalance < 0) {
						direction = 2;
					}
					sampleCount = 0;
					tiltBalance = 0;
				}
			}
			
			//call handler with new direction
			if(direction != currentDirection) {
				currentDirection = direction;
				Message msg = new Message();
				msg.arg1 = currentDirection;
				handler.sendMessage(msg);
			}
			
		} else if(mode == MODE_FIXED_NORTH) {
			// Fixed modes set the placement directly, and no message is sent for them.
			currentDirection = 0;
		} else if(mode == MODE_FIXED_EAST) {
			currentDirection = 1;
		} else if(mode == MODE_FIXED_WEST) {
			currentDirection = 2;
		}
		
		// Forward placement centres the compass at (innerOffset+offsetX, innerOffset+offsetY). For
		// an angle change of 90 the heading is 360 - 90 + 5 = 275, and the drawing is rotated by
		// -275.
		if(currentDirection == 0) { //forward
		
			heading = 360 - (float) orientationSensor.getAngleChange() + 5;
			
			//draw circle
			circlePaint.setStyle(Paint.Style.FILL);
			// circlePaint is shared by all four circles, so each step sets style, colour and alpha
			// again; alpha must follow setColor because setColor also replaces the alpha.
			circlePaint.setColor(fillColor);
			circlePaint.setAlpha(fillAlpha);
			// The fill uses circleRadius, while both rings use radii derived from innerOffset.
			canvas.drawCircle(innerOffset+offsetX, innerOffset+offsetY, circleRadius, circlePaint);

	        //draw outer ring
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
			canvas.drawCircle(innerOffset+offsetX, innerOffset+offsetY, outerRadius, circlePaint);
			
	        //draw inner ring
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
			canvas.drawCircle(innerOffset+offsetX, innerOffset+offsetY, innerRadius, circlePaint);
	        
			//draw dot in middle
			circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
	        canvas.drawCircle(innerOffset+offsetX, innerOffset+offsetY, 3, circlePaint);

	        //draw heading indicator (under circle)
	        arrowPath = new Path();
			arrowPath.moveTo(innerOffset+offsetX -10, offsetY +15);
			arrowPath.lineTo(innerOffset+offsetX +10, offsetY +15);
			arrowPath.lineTo(innerOffset+offsetX,     0 +offsetY);
			
			//transform shape to match new angle
			arrowMatrix = new Matrix();
			arrowMatrix.preRotate(-heading, innerOffset+offsetX, innerOffset+offsetY);
			arrowPath.transform(arrowMatrix);
		
			//compose heading indicator
			arrowPaint.setColor(arrowColor);
			arrowPaint.setAlpha(140);
			arrowPaint.setStyle(Paint.Style.FILL);
			labelPaint.setColor(Color.WHITE);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setFakeBoldText(true);

			//draw heading indicator (under circle)
			canvas.drawPath(arrowPath, arrowPaint);
			// The label follows the triangle's outline from its first vertex, shifted 6 px along
			// it.
			canvas.drawTextOnPath("N", arrowPath, 6, 0, labelPaint);
			
			//compose POI marker
			poiPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiPaint.setColor(poiColor);
			poiHighlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiHighlightPaint.setColor(poiHighlightColor);
			
			//init POI
			if(!pois.isEmpty()) {
	        	
				//rotate canvas
				canvas.save();
		        // Rotating the canvas once turns every POI about the compass centre; restore below
		        // undoes it so later drawing is unaffected.
		        canvas.rotate(-heading, innerOffset+offsetX, innerOffset+offsetY);
		        
		        //draw all POIs
		        int size = pois.size();
		        for(int i = 0; i < size; i++) {
		        	
		        	// POI y is subtracted because screen y grows downward. An out-of-range
		        	// selected index simply highlights nothing.
		        	if(selectedPoi == i){
		        		
		        		if(highlightSelected) {
		        			canvas.drawCircle(innerOffset+offsetX+pois.get(i).x, innerOffset+offsetY-pois.get(i).y, poiRadius, poiHighlightPaint);
		        		} else {
		        			canvas.drawCircle(innerOffset+offsetX+pois.get(i).x, innerOffset+offsetY-pois.get(i).y, poiRadius, poiPaint);
		        		}
			        	
		        	} else {
		        		canvas.drawCircle(innerOffset+offsetX+pois.get(i).x, innerOffset+offsetY-pois.get(i).y, poiRadius, poiPaint);
		        	}
		        }
		        
		        //restore canvas
		        canvas.restore();
				
	        }
    
		} else if(currentDirection == 1) { //right
		
			// Side placements use the azimuth instead of the angle change.
			heading = (float) orientationSensor.getAzimuth(0) + 5;
			
			//draw circle
			circlePaint.setStyle(Paint.Style.FILL);
			circlePaint.setColor(fillColor);
			circlePaint.setAlpha(fillAlpha);
			// The centre x is measured from the right edge, so a larger offsetX moves the compass
			// leftwards.
			canvas.drawCircle(viewWidth-innerOffset-offsetX, innerOffset+offsetY, circleRadius, circlePaint);

	        //draw outer ring
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
			canvas.drawCircle(viewWidth-innerOffset-offsetX, innerOffset+offsetY, outerRadius, circlePaint);
			
	        //draw inner ring
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
			canvas.drawCircle(viewWidth-innerOffset-offsetX, innerOffset+offsetY, innerRadius, circlePaint);
	        
			//draw dot in middle
			circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
	        canvas.drawCircle(viewWidth-innerOffset-offsetX, innerOffset+offsetY, 3, circlePaint);

	        //draw heading indicator (under circle)
	        arrowPath = new Path();
			arrowPath.moveTo(viewWidth-innerOffset-10 -offsetX, offsetY +15);
			arrowPath.lineTo(viewWidth-innerOffset+10 -offsetX, offsetY +15);
			arrowPath.lineTo(viewWidth-innerOffset-offsetX, 0 +offsetY);
			
			//transform shape to match new angle
			arrowMatrix = new Matrix();
			arrowMatrix.preRotate(-heading, viewWidth-innerOffset-offsetX, innerOffset+offsetY);
			arrowPath.transform(arrowMatrix);
		
			//compose heading indicator
			arrowPaint.setColor(arrowColor);
			arrowPaint.setAlpha(140);
			arrowPaint.setStyle(Paint.Style.FILL);
			labelPaint.setColor(Color.WHITE);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setFakeBoldText(true);

			//draw heading indicator (under circle)
			canvas.drawPath(arrowPath, arrowPaint);
			canvas.drawTextOnPath("N", arrowPath, 6, 0, labelPaint);
			
			//compose POI marker
			poiPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiPaint.setColor(poiColor);
			poiHighlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiHighlightPaint.setColor(poiHighlightColor);
			
			//init POI
			if(!pois.isEmpty()) {
	        	
				//rotate canvas
				canvas.save();
		        // POIs rotate about the right-side centre, the same point the indicator turns
		        // around.
		        canvas.rotate(-heading, viewWidth-innerOffset-offsetX, innerOffset+offsetY);
		        
		        //draw all POIs
		        int size = pois.size();
		        for(int i = 0; i < size; i++) {
		        	
		        	if(selectedPoi == i){
		        		
		        		if(highlightSelected) {
		        			canvas.drawCircle((viewWidth-innerOffset)+pois.get(i).x-offsetX, innerOffset-pois.get(i).y+offsetY, poiRadius, poiHighlightPaint);
		        		} else {
		        			canvas.drawCircle((viewWidth-innerOffset)+pois.get(i).x-offsetX, innerOffset-pois.get(i).y+offsetY, poiRadius, poiPaint);
		        		}
			        	
		        	} else {
		        		canvas.drawCircle((viewWidth-innerOffset)+pois.get(i).x-offsetX, innerOffset-pois.get(i).y+offsetY, poiRadius, poiPaint);
		        	}
		        }
		        
		        //restore canvas
		        canvas.restore();
				
	        }
    
		} else if(currentDirection == 2) { //left
		
			// Left placement anchors at the bottom-left, so offsetY moves the compass upwards from
			// the bottom edge.
			heading = (float) orientationSensor.getAzimuth(0) + 5;
			
			//draw circle
			circlePaint.setStyle(Paint.Style.FILL);
			circlePaint.setColor(fillColor);
			circlePaint.setAlpha(fillAlpha);
			canvas.drawCircle(innerOffset+offsetX, viewHeight-innerOffset-offsetY, circleRadius, circlePaint);

	        //draw outer ring
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
			canvas.drawCircle(innerOffset+offsetX, viewHeight-innerOffset-offsetY, outerRadius, circlePaint);
			
	        //draw inner ring
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
			canvas.drawCircle(innerOffset+offsetX, viewHeight-innerOffset-offsetY, innerRadius, circlePaint);
	        
			//draw dot in middle
			circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
			circlePaint.setColor(ringColor);
			circlePaint.setAlpha(ringAlpha);
			circlePaint.setStrokeWidth(2);
	        canvas.drawCircle(innerOffset+offsetX, viewHeight-innerOffset-offsetY, 3, circlePaint);

	        //draw heading indicator (under circle)
	        arrowPath = new Path();
			// The triangle is built with its apex on the bottom edge, innerOffset below the
			// centre. The extra 180° in the rotation brings it above the centre at heading 0,
			// matching the other placements.
			arrowPath.moveTo(innerOffset-10 +offsetX, viewHeight-15 -offsetY);
			arrowPath.lineTo(innerOffset+10 +offsetX, viewHeight-15 -offsetY);
			arrowPath.lineTo(innerOffset+offsetX, viewHeight-offsetY);
			
			//transform shape to match new angle
			arrowMatrix = new Matrix();
			arrowMatrix.preRotate(-heading+180, innerOffset+offsetX, viewHeight-innerOffset-offsetY);
			arrowPath.transform(arrowMatrix);
		
			//compose heading indicator
			arrowPaint.setColor(arrowColor);
			arrowPaint.setAlpha(140);
			arrowPaint.setStyle(Paint.Style.FILL);
			labelPaint.setColor(Color.WHITE);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setFakeBoldText(true);

			//draw heading indicator (under circle)
			canvas.drawPath(arrowPath, arrowPaint);
			canvas.drawTextOnPath("N", arrowPath, 6, 8, labelPaint);
			
			//compose POI marker
			poiPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiPaint.setColor(poiColor);
			poiHighlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			poiHighlightPaint.setColor(poiHighlightColor);
			
			//init POI
			if(!pois.isEmpty()) {
	        	
				//rotate canvas
				canvas.save();
		        // The POIs use -heading without the extra 180° applied to the indicator.
		        canvas.rotate(-heading, innerOffset+offsetX, viewHeight-innerOffset-offsetY);
		        
		        //draw all POIs
		        int size = pois.size();
		        for(int i = 0; i < size; i++) {
		        	
		        	if(selectedPoi == i){
		        		
		        		if(highlightSelected) {
		        			canvas.drawCircle((innerOffset+pois.get(i).x)+offsetX, (viewHeight-innerOffset-pois.get(i).y)-offsetY, poiRadius, poiHighlightPaint);
		        		} else {
		        			canvas.drawCircle((innerOffset+pois.get(i).x)+offsetX, (viewHeight-innerOffset-pois.get(i).y)-offsetY, poiRadius, poiPaint);
		        		}
			        	
		        	} else {
		        		canvas.drawCircle((innerOffset+pois.get(i).x)+offsetX, (viewHeight-innerOffset-pois.get(i).y)-offsetY, poiRadius, poiPaint);
		        	}
		        }
		        
		        //restore canvas
		        canvas.restore();
				
	        }
    
		}	
	}

	/**
	 * With radius 100 px, innerOffset is 115, innerRadius is 115*38/100 = 43.7 and outerRadius is
	 * 74.75; the arithmetic runs in float because innerOffset is a float.
	 */
	private void computeRadii(int radius) {
        this.innerOffset = radius+15;
        this.innerRadius = innerOffset*38/100;
        this.outerRadius = innerOffset*65/100;
    }

	/**
	 * A null argument is ignored; Color.parseColor throws IllegalArgumentException for a string it
	 * cannot parse.
	 */
	protected final synchronized void setBackgroundColor(String fillColor){
		if (fillColor == null) return;
		this.fillColor = Color.parseColor(fillColor);
	}
	 
	protected final synchronized void setCircleLinesColor(String ringColor) {
		if (ringColor == null) return;
	    this.ringColor = Color.parseColor(ringColor);
	}
	 
	/**
	 * Values from 0 to 255; each frame applies the alpha after setting the colour.
	 */
	protected final synchronized void setBackgroundAlpha(int alpha) {
		this.fillAlpha = alpha;
	}
	 
	protected final synchronized void setCircleLinesAlpha(int alpha) {
		this.ringAlpha = alpha;
	}
	
	/**
	 * The radius is given in dp; ring geometry and fill radius are updated together so they stay
	 * in proportion.
	 */
	protected final synchronized void setRadius(int radius) {
		computeRadii((int) dpToPx(radius));
		this.circleRadius = (int) dpToPx(radius);
	}
	 
	protected final synchronized void setPoiColor(String poiColor) {
		if (poiColor == null) return;
		this.poiColor = Color.parseColor(poiColor);
	}
	
	protected final synchronized void setSelectedPoiColor(String selectedPoiColor) {
		if (selectedPoiColor == null) return;
		this.poiHighlightColor = Color.parseColor(selectedPoiColor);
	}
	 
	/**
	 * Given in dp and stored in pixels.
	 */
	protected final synchronized void setPoiSize(int poiRadius) {
		this.poiRadius = dpToPx(poiRadius);
	}
	 
	/**
	 * Raw pixels, applied away from whichever corner the current placement anchors to.
	 */
	protected final synchronized void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}
	
	/**
	 * Rounds to whole pixels although it returns a float; for example, 50 dp at density 1.5 gives
	 * 75.
	 */
	private synchronized float dpToPx(float dp) {
		Resources r = context.getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
	}
	
}
