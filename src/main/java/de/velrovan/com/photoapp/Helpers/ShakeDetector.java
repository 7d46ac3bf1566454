/*
 * Watches the accelerometer for ten seconds from construction and tells a callback when the device
 * has stopped shaking, showing a message view meanwhile. The constructor shows the message and
 * registers the listener, and setmCallback at once reports shaking as true. Each sensor event
 * shifts the readings through updateAccelerationParameters and then runs decideIfCapturePhoto,
 * which keeps pushing an 800 ms deadline forward while shaking and, once readings are still past
 * it, reports false and hides the message. After the ten seconds every event reports false, until
 * unregisterListener is called.
 */
package de.velrovan.com.photoapp.Helpers;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.RelativeLayout;

import de.velrovan.com.photoapp.R;

public class ShakeDetector {
    ShakeDetection mCallback;
    RelativeLayout shakeMsg;
    private float xAccel;
    private float yAccel;
    private float zAccel;
    private float xPreviousAccel;
    private float yPreviousAccel;
    private float zPreviousAccel;
    private boolean takePhoto;
    private SensorManager mSensorManager;
    private boolean firstUpdate = true;
    private boolean shakeInitiated = false;
    /**
     * Compared with per-axis changes in accelerometer readings, which Android gives in m/s².
     */
    private final float shakeThreshold = 0.3f;


    public ShakeDetector(Activity mActivity, View view) {
        shakeMsg = (RelativeLayout) view.findViewById(R.id.shakeMsg);
        shakeMsg.setVisibility(View.VISIBLE);
        initializeSensor(mActivity);
    }

    public void setmCallback(ShakeDetection mCallback) {
        this.mCallback = mCallback;
        mCallback.deviceIsShakingCallback(true);
    }

    public interface ShakeDetection {
        void deviceIsShakingCallback(boolean mShake);
    }

    public boolean unregisterListener() {
        mSensorManager.unregisterListener(mSensorEventListener);
        return true;
    }

    private void updateAccelerationParameters(float xNewAccel, float yNewAccel, float zNewAccel) {
        // The first reading becomes its own previous one, so its deltas are zero and it never
        // counts as shaking.
        if (firstUpdate) {
            xPreviousAccel = xNewAccel;
            yPreviousAccel = yNewAccel;
            zPreviousAccel = zNewAccel;
            firstUpdate = false;
        } else {
            xPreviousAccel = xAccel;
            yPreviousAccel = yAccel;
            zPreviousAccel = zAccel;
        }
        xAccel = xNewAccel;
        yAccel = yNewAccel;
        zAccel = zNewAccel;
    }

    private boolean checkIfAccelerationChanged() {
        float deltaX = Math.abs(xPreviousAccel - xAccel);
        float deltaY = Math.abs(yPreviousAccel - yAccel);
        float deltaZ = Math.abs(zPreviousAccel - zAccel);

        // At least two axes must move. Example: deltas of 0.5, 0.4 and 0.1 count as shaking; 1.0
        // on one axis with 0.1 on the others does not.
        return (deltaX > shakeThreshold && deltaY > shakeThreshold)
                || (deltaX > shakeThreshold && deltaZ > shakeThreshold)
                || (deltaY > shakeThreshold && deltaZ > shakeThreshold);
    }

    long endShakeTimer = System.currentTimeMillis() + 800;
    boolean shakeDetected = false;

    /**
     * Every detected shake extends the shake period by 0.8 s.
     * Once no shake has been detected for 0.8 s, the callback is told that the device
     * stopped shaking and the shake message is hidden.
     */

    private void decideIfCapturePhoto() {
        // The check reads only stored fields, so its repeated calls here all agree for one event.
        if (!shakeInitiated && checkIfAccelerationChanged()) {
            shakeDetected = true;
            shakeInitiated = true;
            endShakeTimer = System.currentTimeMillis() + 800;
        } else if (shakeInitiated && checkIfAccelerationChanged()) {
            shakeDetected = true;
            endShakeTimer = System.currentTimeMillis() + 800;
        } else if (!checkIfAccelerationChanged()) {
            // Every still event after the deadline repeats the callback and the hide.
            if (System.currentTimeMillis() > endShakeTimer) {
                    mCallback.deviceIsShakingCallback(false);
                    shakeMsg.setVisibility(View.INVISIBLE);
            }
            shakeInitiated = false;
        }
    }

    private void initializeSensor(Activity mActivity) {
        mSensorManager = (SensorManager) mActivity.getSystemService(Activity.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Field initializers run before the constructor body, so the ten-second window starts just
     * before the listener is registered.
     */
    long start = System.currentTimeMillis(); //in milli
    long end = start + 10 * 1000;


    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // mCallback must already be set when an event reaches either callback branch.
            if (System.currentTimeMillis() < end && takePhoto == false) {
                updateAccelerationParameters(event.values[0], event.values[1], event.values[2]);
                decideIfCapturePhoto();
            } else {
                shakeMsg.setVisibility(View.INVISIBLE);
                mCallback.deviceIsShakingCallback(false);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


}
