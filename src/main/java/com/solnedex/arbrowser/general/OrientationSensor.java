/*
 * Turns sensor events into a rotation matrix and exposes roll, azimuth and an angle-change heading
 * from it. With useMagnetometer, accelerometer and magnetometer readings each pass through a
 * low-pass filter and then an adaptive-gain filter, and getRotationMatrix combines them on every
 * accelerometer or magnetometer event. Otherwise the rotation vector sensor fills the matrix
 * directly, and raw accelerometer x serves as roll. start and stop register and unregister the
 * matching sensors. The helpers that write the arrays and the public getters share the object's
 * lock.
 */
package com.solnedex.arbrowser.general;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import util.AngleUtil;

final class OrientationSensor implements SensorEventListener {
    
	//sensor
	private final Sensor accelerometer;
	private final Sensor magnetometer;
	private final Sensor rotationVector;
	private final SensorManager sensorManager;
	
	//filter settings
    private double accelSmoothing = 0.92;
    private double accelSmoothingBias = 90.0;
    private double magSmoothing = 0.91;
    private double magSmoothingBias = 80.0;
    
    //values, filters and vectors
    private double accelGain;
    private double magGain;
    private double filteredAccelSum;
    private double filteredMagSum;
    /**
     * Holds 16 entries for the 4x4 form accepted by SensorManager; the constructor sets only
     * entries 0, 5, 10 and 15, the 4x4 identity.
     */
    private float[] rotationMatrix = new float[16]; //for rotation vector
    private float[] orientationAngles = new float[3];
    private float[] accelValues = new float[3];
    private float[] gravityBuffer = new float[3];
    private float[] smoothedGravity = new float[3];	
    private float[] magValues = new float[3];
    private float[] smoothedMag = new float[3];
    private float[] smoothedMagBuffer = new float[3];
    /**
     * Passed as the reference matrix to SensorManager.getAngleChange; it has 16 entries and is
     * read as a 4x4 matrix.
     */
    private float[] remapIdentity = {
    		0f, 0f, 0f, 0f, 
    		0f, 0f, -1f, 0f,
    		0f, 0f, 0f, 0f,
    		0f, 0f, 0f, 1f
    };
    private float[] angleChange = new float[3];
    
    //context
    private Context context;
    private boolean useMagnetometer = false;
    
    public OrientationSensor (Context context, boolean useMagnetometer) {
    	
    	//initiate vars
    	this.useMagnetometer = useMagnetometer;
    	this.context = context;
    	
    	//get sensors
    	sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    magnetometer  = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    	rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    	
    	
    	//initiate matrix
    	rotationMatrix[0] = 1;
        rotationMatrix[5] = 1;
        rotationMatrix[10] = 1;
        rotationMatrix[15] = 1;
    }

	/**
	 * With useMagnetometer true the magnetometer is registered; otherwise the rotation vector
	 * sensor is used. The accelerometer is always registered.
	 */
	public final void start() {
		
		//start sensors
		if(useMagnetometer) {
        	sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
        	sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_FASTEST);
        }
		
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
	}

	public final void stop() {
		
		//stop sensors
		if(useMagnetometer) {
        	sensorManager.unregisterListener(this, magnetometer);
        } else {
        	sensorManager.unregisterListener(this, rotationVector);
        }
		
		sensorManager.unregisterListener(this, accelerometer);
	}	
	    

    @Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
        	updateRotationVector(event);
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            onAccelerometer(event);
            // With the magnetometer, the matrix is rebuilt on accelerometer events too; without
            // it, the accelerometer only feeds the roll.
            if(useMagnetometer) this.updateRotationMatrix();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            onMagnetometer(event);
            this.updateRotationMatrix();
        }
		
	}

    private synchronized void updateRotationVector(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
    }
    
    private synchronized void onAccelerometer(SensorEvent event) {
    	accelValues = event.values;
    	if(useMagnetometer) {
            // Two filter stages: lowPass into gravityBuffer, then the adaptive gain from
            // gravityBuffer into smoothedGravity.
            lowPass(accelValues, gravityBuffer);
            float[] output = smoothedGravity;
            final float[] input = gravityBuffer;
            
            // The first event gives sum 0.92 and gain 0.92/90.92 ≈ 0.0101; the sum then decays to
            // about 0.911, so the gain stays small.
            filteredAccelSum += accelSmoothing;
            accelGain = (filteredAccelSum) / (filteredAccelSum + accelSmoothingBias);
            for (int i=0; i<3; i++) {
                output[i] = (float) (output[i] + accelGain * (input[i] - output[i]));
            }
            filteredAccelSum *= (1.0 - accelGain);			
    	}
    }
    
    private synchronized void onMagnetometer(SensorEvent event) {
    	magValues = event.values;
        lowPass(magValues, smoothedMag);
        final float[] output = smoothedMagBuffer;
        final float[] input = smoothedMag;            

        filteredMagSum += magSmoothing;
        magGain = (filteredMagSum) / (filteredMagSum + magSmoothingBias);
        for (int i=0; i<3; i++) {
            output[i] = (float) (output[i] + magGain * (input[i] - output[i]));
        }
        filteredMagSum *= (1.0 - magGain);
    }
    
    private synchronized void updateRotationMatrix() {
        // The inclination output is null because it is not needed; with a 16-entry array the
        // result is written in 4x4 form.
        SensorManager.getRotationMatrix(rotationMatrix, null, smoothedGravity, smoothedMagBuffer);
    }
    
    /**
     * The index is ignored. Before any accelerometer event both sources are zero arrays, so the
     * result is 0.
     */
    public final synchronized float getRollAt(int index)  {
    	
    	float roll = 0;
    	
    	if(useMagnetometer) {
    		roll = smoothedGravity[0];
    	} else {
    		roll = accelValues[0];
    	}
		
        return roll;
    }
    
    /**
     * Returns the internal array itself, so the caller sees later updates and any write by the
     * caller changes this object's matrix.
     */
    public final synchronized float[] getRotationMatrix() { 
       return rotationMatrix;
    }
	
	public final synchronized double getAzimuth(int index) {
		// Orientation index 0 is the azimuth; the index argument is ignored.
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
		return AngleUtil.normalizeDegrees(orientationAngles[0]);
	}
	
	public final synchronized double getAngleChange() {
		// Index 2 of the angle-change output is the rotation about the y axis.
		SensorManager.getAngleChange(angleChange, rotationMatrix, remapIdentity);
		return AngleUtil.normalizeDegrees(angleChange[2]);
	}
    
    /**
     * A null output returns the input unchanged; otherwise output is updated in place and settles
     * at a steady input.
     */
    private static float[] lowPass(float[] input, float[] output) {
    	// With ALPHA 0.925, an output of 0 and a steady input of 10 give 0.75, then 1.44, and so
    	// on towards 10.
    	final float ALPHA = 0.925f;
        if(output == null) {
        	return input;
        }
        for (int i=0; i<input.length; i++) {
            output[i] = output[i] * ALPHA + (1 - ALPHA) * input[i];
        }
        return output;
    }
    
}
