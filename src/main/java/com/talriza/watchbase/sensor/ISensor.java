/*
 * Base for single-sensor readers. A subclass supplies the sensor type and toData, which turns each
 * event's values array into T. init looks up the default sensor and stores the listener. open
 * registers this object at normal rate, and onSensorChanged then forwards converted readings until
 * close unregisters it. open does nothing until init has found a sensor, because mSensor stays
 * null.
 */
package com.talriza.watchbase.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 传感器: one Android sensor type read through SensorManager, each event turned into T for the
 * listener. init tells whether the device has the sensor; open and close start and stop reading.
 */
public abstract class ISensor<T> implements SensorEventListener {
    public interface ISensorDataListener<T> {
        void onSensorDataReceived(T data);
    }

    private final int mType;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private ISensorDataListener<T> mListener;

    protected ISensor(int type) {
        mType = type;
    }

    /**
     * Calling init again replaces both the sensor and the listener. A false result means open will
     * never register.
     */
    public boolean init(Context context, ISensorDataListener<T> listener) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(mType);
        mListener = listener;
        return mSensor != null;
    }

    public void open() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void close() {
        // Null before init, so close is a no-op then. unregisterListener(this) detaches this
        // object from every sensor it was registered for.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    protected abstract T toData(float[] values);

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener != null) {
            mListener.onSensorDataReceived(toData(event.values));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
