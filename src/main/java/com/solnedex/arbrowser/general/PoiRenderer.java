/*
 * Draws each loaded POI as a textured, tinted square through an OpenGL ES 2.0 program, turned
 * every frame by the orientation sensor's rotation matrix, and every few frames picks the POI
 * nearest the screen center and the one under a pending touch. onSurfaceCreated builds the program
 * and binds the quad buffers; onSurfaceChanged sets viewport and projection and makes the program
 * current; onDrawFrame pulls new POIs from POIManager, draws them and runs the pick. The center
 * pick sets the selection, reported to POIManager and by Message to the select and secondary
 * handlers; a touch close enough to a POI goes to the page and secondary handlers.
 */
package com.solnedex.arbrowser.general;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class PoiRenderer implements GLSurfaceView.Renderer {
	
	private int viewWidth;
	private int viewHeight;
	/**
	 * Raw coordinates from setTouch, in view pixels with the origin at the top left; the y value
	 * is flipped before unprojecting.
	 */
	private float touchX;
	private float touchY;
	private ArrayList<POI> pois = new ArrayList<POI>();
	/**
	 * Cleared at the start of each pick frame and filled while drawing, one entry per POI whose
	 * unprojected center or touch point passes the z test.
	 */
	private ArrayList<PoiHit> centerHits = new ArrayList<PoiHit>();
	private ArrayList<PoiHit> touchHits = new ArrayList<PoiHit>();
	private float[] modelMatrix = new float[16];
	private float[] viewMatrix = new float[16];
	private float[] projectionMatrix = new float[16];
	private float[] tempMatrix = new float[16];
	private float[] cameraMatrix = new float[16];
	private int[] viewport = new int[4];
	private boolean touchPending = false;
	/**
	 * Index into pois of the current center selection: -1 before any pick has found one, -2 after
	 * a pick found none, otherwise the chosen POI.
	 */
	private int selectedIndex = -1;
	/**
	 * Picks run on one frame in every 13 that have POIs: a pick resets the counter to 12 and
	 * decrements it in the same frame, it reaches 0 eleven frames later, the next frame sets
	 * pickRequested, and the frame after that runs the pick.
	 */
	private int framesPerPick = 12;
	private int framesLeft = framesPerPick;
	private boolean pickRequested = false;
	/**
	 * notifySelect and notifySecondary also decide whether center picking runs at all and whether
	 * only the selected POI or every POI is drawn highlighted.
	 */
	private boolean notifySelect = true;
	private boolean notifyPage = true;
	private boolean notifySecondary = false;
	private boolean notifySecondaryPage = false;
	private boolean wideFov = false;
	private OrientationSensor camera;  
	private int program;	
	private int mvpLocation;
	private int mvLocation;
	private int textureLocation;
	private int positionLocation;
	private int colorLocation;
	private int texCoordLocation;
	/**
	 * Direct, native-order float buffers that GL can read; the six quad vertices and their texture
	 * coordinates are written once in the constructor, four bytes per float, with the position
	 * reset to 0 after each put.
	 */
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoordBuffer;	
	private POIManager poiManager;
	private Handler selectHandler;
	private Handler pageHandler;
	private Handler secondaryHandler;
	
	

	/**
	 * One pick candidate: distance is the absolute x of the unprojected point in the POI's own
	 * coordinates, offsetY its absolute y (touch picks only), index the POI's place in pois and
	 * poiId its id.
	 */
	static class PoiHit {	
        float distance;
        float offsetY;
        int index;
        int poiId;

        private PoiHit() {}

        /**
         * Creates and compiles one shader and returns its nonzero handle; if creation returns 0,
         * or compilation fails (which logs the info log and deletes the shader), it throws a
         * RuntimeException instead.
         */
        public static int compileShader(int shaderType, String source) {
            int shaderHandle = 0;
            int createdShader = GLES20.glCreateShader(shaderType);
            if (createdShader != 0) {
                GLES20.glShaderSource(createdShader, source);
                GLES20.glCompileShader(createdShader);
                int[] compileStatus = new int[1];
                GLES20.glGetShaderiv(createdShader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
                if (compileStatus[0] == 0) {
                    Log.e("ShaderHelper", "Error compiling shader: " + GLES20.glGetShaderInfoLog(createdShader));
                    GLES20.glDeleteShader(createdShader);
                } else {
                    shaderHandle = createdShader;
                }
            } else {
                shaderHandle = createdShader;
            }
            if (shaderHandle == 0) {
                throw new RuntimeException("Error creating shader.");
            }
            return shaderHandle;
        }

	}
	
	public PoiRenderer(OrientationSensor camera, POIManager poiManager, Handler selectHandler, Handler pageHandler, Handler secondaryHandler, boolean wideFov) {
		super();
		this.camera=camera; 
		this.poiManager=poiManager;
		this.selectHandler=selectHandler;
		this.pageHandler=pageHandler;
		this.secondaryHandler=secondaryHandler;
		this.wideFov=wideFov;
		
		// Two triangles covering x and y from -1 to 1 at z = 1, both wound counterclockwise as
		// seen from +z, which matters because back faces are culled.
		float[] vertices = { 
				-1.0f,  1.0f, 1.0f,           
				-1.0f, -1.0f, 1.0f,		    
			     1.0f,  1.0f, 1.0f,
			    -1.0f, -1.0f, 1.0f,	    		        
			     1.0f, -1.0f, 1.0f,	       
			     1.0f,  1.0f, 1.0f       
		};		
		
		// Texture v runs from 0 at the quad's top edge (y = 1) to 1 at the bottom, so the image's
		// first row appears at the top; each pair matches the vertex in the same place above.
		float[] texCoords = { 
		        0.0f, 0.0f,	        
		        0.0f, 1.0f,	        
		        1.0f, 0.0f,        		
		        0.0f, 1.0f,   
		        1.0f, 1.0f, 
		        1.0f, 0.0f
		};	

		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
	                .order(ByteOrder.nativeOrder())
	                .asFloatBuffer();
		vertexBuffer.put(vertices).position(0);
		
		texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 4)
	                .order(ByteOrder.nativeOrder())
	                .asFloatBuffer();
		texCoordBuffer.put(texCoords).position(0);                    
	}
	
	@Override
	public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); 
		// Use culling to remove back faces.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		// Enable 2D textures
		GLES20.glEnable(GLES20.GL_TEXTURE_2D);
		// For transparent images
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA_SATURATE, GLES20.GL_ONE);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Load the POIs
		poiManager.loadPois();
        // Set view matrix
		Matrix.setLookAtM(viewMatrix, 0, 0f, 0.0f , 0.001f, 0.0f, 0f, 0.0f, 0f, 1.0f, 0.0f);
		
		final String vertexShader =
            "uniform mat4 u_MVPMatrix; \t      \n"	
		    + "uniform mat4 u_MVMatrix;\t          \n"		
		    + "attribute vec4 a_Position;         \n"		    
		    + "attribute vec4 a_Color;            \n"	
	        + "attribute vec2 a_TexCoordinate;    \n"
	        + "varying vec3 v_Position;\t          \n"	        
            + "varying vec4 v_Color;\t\t      \n" 
            + "varying vec2 v_TexCoordinate;      \n"
            + "void main()                       \n"      
	        
            + "{                                  \n"           
            + "v_Position = vec3(u_MVMatrix * a_Position); \n"           
            + "v_Color = a_Color;                          \n"             
            + "v_TexCoordinate = a_TexCoordinate;          \n"     
		    + "\tgl_Position = u_MVPMatrix * a_Position;     \n"           
            + "}                                            \n"             
		    ;

		final String fragmentShader =
              "precision mediump float;         \n"
            + "uniform vec3 u_LightPos;        \n" 
            + "uniform sampler2D u_Texture;    \n"
            + "varying vec3 v_Position;\t\t  \n"            
            + "varying vec4 v_Color;            \n"      
	        + "varying vec2 v_TexCoordinate;    \n"            
            + "vec4 Zero;                       \n"
            + "vec4 tmp;                        \n"
            + "void main()                      \n"            
            + "{                                \n"                                                   
            + "tmp = texture2D(u_Texture,v_TexCoordinate);    \n"
            + "gl_FragColor = tmp * v_Color;\t                \n"       
            + "}\t                                            \n"
		    ;

		int vertexShaderHandle = PoiHit.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragmentShaderHandle = PoiHit.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        // Bound to locations 0 to 3 in this order before linking, since such bindings take effect
        // only at link time; the locations are read back after linking.
        String[] attributes = {"a_Position", "a_Color", "a_Normal", "a_TexCoordinate"};
        
        int programHandle = GLES20.glCreateProgram();

        if (programHandle != 0) {
            GLES20.glAttachShader(programHandle, vertexShaderHandle);
            GLES20.glAttachShader(programHandle, fragmentShaderHandle);

            if (attributes != null) {
                final int size = attributes.length;
                for (int i = 0; i < size; i++) {
                    GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
                }
            }

            GLES20.glLinkProgram(programHandle);

            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);

            if (linkStatus[0] == 0) {
                Log.e("ShaderHelper", "Error compiling program: " + GLES20.glGetProgramInfoLog(programHandle));
                GLES20.glDeleteProgram(programHandle);
                programHandle = 0;
            }
        }

        if (programHandle == 0) {
            throw new RuntimeException("Error creating program.");
        }

        program = programHandle;
        mvpLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        mvLocation = GLES20.glGetUniformLocation(program, "u_MVMatrix"); 
        textureLocation = GLES20.glGetUniformLocation(program, "u_Texture");
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");     
        colorLocation = GLES20.glGetAttribLocation(program, "a_Color"); 
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
        
        // Pass in the position information
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false,
                        0, vertexBuffer);        
        GLES20.glEnableVertexAttribArray(positionLocation);	
        
        // The position and texture attribute pointers are set once here and left enabled; only the
        // color attribute changes per POI, in drawPoi.
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 
	        		0, texCoordBuffer);

        GLES20.glEnableVertexAttribArray(texCoordLocation);	
	}


	@Override
	public final void onSurfaceChanged(GL10 unused, int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		GLES20.glViewport(0, 0, width, height);		
	    // Kept as an array because gluUnProject in onDrawFrame takes the viewport in this form.
	    viewport[0]=0;
	    viewport[1]=0;
	    viewport[2]=viewWidth;
	    viewport[3]=viewHeight;
		
	    // The frustum spans plus or minus ratio across and plus or minus 1 up and down at the near
	    // plane and ends at 42, so the vertical half-angle is about 45 degrees with near 1.0 and
	    // about 30 degrees with near 1.7.
	    float ratio = (float) width / height;
	    if (wideFov) setFrustum(ratio,1.7f);
	    else setFrustum(ratio,1.0f);
	}

	
	@Override
	public final void onDrawFrame(GL10 unused) {		
		GLES20.glClear( GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
	    // Set the OpenGL viewport to the same size as the surface.
	    GLES20.glViewport(0, 0, viewWidth, viewHeight);
			    
		// Check if a POI reload was requested
		if (poiManager.isReloadRequested()) {
			poiManager.loadPois();
		}
		
  	    // Check if new POIs are ready for render
		if (poiManager.hasNewPois()) {
    		// The renderer draws from its own copy of the list, refreshed only when POIManager
    		// reports new POIs; label visibility is switched off at the same time.
    		pois.clear();
    		pois.addAll(poiManager.getPois());
    		poiManager.setLabelsVisible(false);
		}
		
		cameraMatrix = camera.getRotationMatrix();		
		if (pickRequested) {
			// Hits from the previous pick are dropped before this frame's draw loop fills the
			// lists again.
			centerHits.clear();
			touchHits.clear();
		}
		
		// render POIs
	    if (!pois.isEmpty()) {
	    	int size = pois.size();
	    	for (int i=0;i<size;i++) {  	
	    		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pois.get(i).renderIndex);
		        GLES20.glUniform1i(textureLocation, 0);	
		        // A clone, because drawPoi multiplies the camera rotation into modelMatrix in
		        // place; the POI's own matrix stays untouched, and the rotated result is what the
		        // unproject tests below use.
		        modelMatrix = pois.get(i).modelMatrix.clone();
		        // When neither center notification is on, every POI gets its selected colors;
		        // otherwise only the one at selectedIndex does.
		        if ((!notifySelect && !notifySecondary)||(selectedIndex==i)) drawPoi(true,pois.get(i)); 
		        else drawPoi(false,pois.get(i));
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		        // unproject test
		        if (pickRequested) {
		        	final float near = 1;
		        	float[] worldCoordinates = new float[4];
		        	int unProjectResult=0;

		            // Center picking runs only when selection notices are on, or when secondary
		            // notices are on and a secondary handler exists.
		            if (notifySelect||(!(secondaryHandler==null)&&notifySecondary)) {
		        	    // Test center
			        	if (GLU.gluUnProject(
			        	        viewWidth/2,        
			        	        viewHeight/2,
			        	        near,      
			        			modelMatrix, 0,         
			        			projectionMatrix, 0,
			        			viewport, 0,        
			        			worldCoordinates, 0   
						) == GL10.GL_TRUE) {
			        		// The screen center is unprojected at window depth 1 into this POI's
			        		// own coordinates; a hit needs a negative z, and its distance is the
			        		// absolute x, so a point at x = -0.03 scores 0.03.
			        		if (worldCoordinates[0]<0) worldCoordinates[0]=-worldCoordinates[0];
			        		if (worldCoordinates[2]<0) {        			
			        		    PoiHit hit = new PoiHit();
				        		hit.distance = worldCoordinates[0];
				        		hit.index = i;
				        		hit.poiId=pois.get(i).poiId;
			        		    centerHits.add(hit);
			        		}        			        		
			        	}
		            }
		        	
		        	if (touchPending) {
		        		// Test touch
			        	unProjectResult = GLU.gluUnProject(
			        	        touchX,        
			        			viewHeight-touchY,
			         	        near,      
			         			modelMatrix, 0,         
			         			projectionMatrix, 0,
			         			viewport, 0,        
			         			worldCoordinates, 0   
 						);
			        	if (unProjectResult == GL10.GL_TRUE) {
			        		if (worldCoordinates[0]<0) worldCoordinates[0]=-worldCoordinates[0];
			        		if (worldCoordinates[1]<0) worldCoordinates[1]=-worldCoordinates[1];
			        		if (worldCoordinates[2]<0) {        			
			        		    PoiHit hit = new PoiHit();
				        	    hit.distance = worldCoordinates[0];
				         	    hit.offsetY = worldCoordinates[1];
				        		hit.index = i;
				        		hit.poiId=pois.get(i).poiId;
			        		    touchHits.add(hit);
			        		}        			        		
			        	}	
		        	}	        	
		        }
	    	}
	    	
	    	if (pickRequested) {
	    		// Center action
	    		if (!centerHits.isEmpty()) {
	    			// A negative minDist means no candidate is taken yet; the first hit is taken
	    			// outright, and later only a strictly smaller distance replaces it, so ties
	    			// keep the earlier POI.
	    			float minDist = -1; 
	    			int actIndex = -1;
	    			int poiId = -1;
		    		for (int i=0;i<centerHits.size();i++) {
		    			if (minDist<0) {
		    				minDist=centerHits.get(i).distance;
		    				actIndex=centerHits.get(i).index;	
		    				poiId=centerHits.get(i).poiId;
		    			}
		    			else {
		    				if (centerHits.get(i).distance<minDist) {
		    				   minDist=centerHits.get(i).distance;
		    				   actIndex=centerHits.get(i).index;
		    				   poiId=centerHits.get(i).poiId;
		    				}	
		    			}	
		    		}
		    		// The first selection after start notifies only the select handler; later
		    		// changes also send the secondary handler the POI id in arg1 with -1 in arg2,
		    		// and an unchanged selection sends nothing.
		    		if (selectedIndex==-1) {
		    			selectedIndex=actIndex;
		    			poiManager.setSelectedPoi(selectedIndex);
		    			poiManager.setPoiSelected(true);
		    			if (notifySelect) {
		    			    Message msg = new Message();
		                    msg.arg1 = actIndex;	
		                    selectHandler.sendMessage(msg);    				
		    			}
		    		}	
		    		else {
		    			if (selectedIndex!=actIndex) {
		    			    selectedIndex=actIndex;
		    			    poiManager.setSelectedPoi(selectedIndex);
		    			    poiManager.setPoiSelected(true);
		    			    if (notifySelect) {
		    				    Message msg = new Message();
		    			        msg.arg1 = actIndex;	
		    			        selectHandler.sendMessage(msg);
		    			    }            				
		            	    if ((!(secondaryHandler==null))&&(notifySecondary))	{
			            	    Message msg = new Message();
		                        msg.arg1 = poiId;	
		                        msg.arg2 = -1;
		                        secondaryHandler.sendMessage(msg);			            		
		            	    }
		    			}
		    		}
	    		}
	    		else {
	    			// With no center hit, the selection becomes -2 and, if selection notices are
	    			// on, arg1 = -1 goes to the select handler on every such pick frame; because
	    			// -2 differs from any index, the next hit counts as a change.
	    			poiManager.setPoiSelected(false);
	    			selectedIndex=-2;	    			
	    			if (notifySelect) {
            			Message msg = new Message();
            			msg.arg1 = -1;	
            		    selectHandler.sendMessage(msg);	    			    
	    			}		            	
	            	
	    		}
	    		// Touch action
	    		if (touchPending) {    		
		    		// Same minimum search as the center pick, starting from the first touch hit;
		    		// actHeight is the offsetY of that nearest hit, not the smallest offsetY.
		    		int actIndex = -1;
		    		int poiId = -1;
		    		float minDist = -1;
		    		float actHeight = 0;
	    			if (!touchHits.isEmpty()) {
	    				actIndex=touchHits.get(0).index;
	    				poiId=touchHits.get(0).poiId;
	    				minDist=touchHits.get(0).distance;
	    				actHeight=touchHits.get(0).offsetY;
		    		    for (int i=1;i<touchHits.size();i++) {
		    			    if (touchHits.get(i).distance<minDist) {
		    				    minDist=touchHits.get(i).distance;
		    				    actIndex=touchHits.get(i).index;
		    				    poiId=touchHits.get(i).poiId;
		    				    actHeight=touchHits.get(i).offsetY;
		    			    }	
		    		    }
	    			}
	    			// A pending touch is handled on the next pick frame and then dropped whether
	    			// or not it hit anything.
	    			touchPending=false;    			
	    		    // A touch counts only if the nearest hit lies within 0.08 in x and 0.12 in y
	    		    // of the POI's origin in its own coordinates, so x 0.05 and y 0.10 passes
	    		    // while y 0.15 does not; the page handler gets the list index in arg2, the
	    		    // secondary handler the POI id in arg2 with arg1 = -1.
	    		    if ((actIndex!=-1)&&(minDist<0.08)&&(actHeight<0.12)) {
	    		    	if (notifyPage) {
		    		        Message msg = new Message();
		    		        msg.arg2 = actIndex;	
		    		        pageHandler.sendMessage(msg);
	    		    	}
		            	if ((!(secondaryHandler==null))&&(notifySecondaryPage))	{
			            	Message msg = new Message();
		                    msg.arg2 = poiId;	
		                    msg.arg1 = -1;
		                    secondaryHandler.sendMessage(msg);			            		
		            	}	            	
	    		    }
	    		}
		        // Delay next unproject test
	    		pickRequested=false;
	            framesLeft=framesPerPick;
	    	}  
	    	
	    	// The countdown advances only on frames with POIs, so picking pauses while the list is
	    	// empty and a pending touch stays pending.
	    	if (framesLeft==0)
	    		pickRequested=true;
	    	else
    		    framesLeft--;	
	    }	    
	}
	
	/**
	 * highlight selects selectedColorBuffer, otherwise notSelectedColorBuffer; modelMatrix is
	 * overwritten with camera times model.
	 */
	private void drawPoi(boolean highlight, POI poi) {
		if (highlight) {
			// The color buffer has to hold four floats for each of the six vertices; its position
			// is reset so GL starts at the first color.
			poi.selectedColorBuffer.position(0);		
			GLES20.glVertexAttribPointer(colorLocation, 4, GLES20.GL_FLOAT, false, 0, poi.selectedColorBuffer); 
			GLES20.glEnableVertexAttribArray(colorLocation);			
		}
		else {
			poi.notSelectedColorBuffer.position(0);		
			GLES20.glVertexAttribPointer(colorLocation, 4, GLES20.GL_FLOAT, false, 0, poi.notSelectedColorBuffer); 
			GLES20.glEnableVertexAttribArray(colorLocation);	
		}
		
	    // Rotate the spot
	    Matrix.multiplyMM(modelMatrix, 0, cameraMatrix, 0, modelMatrix, 0);
	    // Apply eye matrix
	    Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvLocation, 1, false, tempMatrix, 0);        
	    // Apply projection matrix
		Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, tempMatrix, 0);        
        // Draw spot
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 6);		
		
	}
	
	/**
	 * Also makes the program current; onSurfaceChanged, which follows onSurfaceCreated, calls
	 * this, so the program is built and in use before the first frame is drawn.
	 */
	private void setFrustum(float ratio, float near)  {
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, near, 42f);        
        GLES20.glUseProgram(program);
	}
	
	/**
	 * Only records the point; it is tested on the next pick frame in onDrawFrame.
	 */
	protected final void setTouch(float x, float y) {		
		touchX = x; 
		touchY = y;     		
		touchPending=true;
	}		
	
	/**
	 * The flags take effect on the next frame drawn; secondary notices also need a non-null
	 * secondary handler.
	 */
	protected final void setOptions(boolean notifySelect,boolean notifyPage,boolean notifySecondary,boolean notifySecondaryPage) {
		this.notifySelect=notifySelect; 
		this.notifyPage=notifyPage;
		this.notifySecondary=notifySecondary;
		this.notifySecondaryPage=notifySecondaryPage;
	}	
	
}
