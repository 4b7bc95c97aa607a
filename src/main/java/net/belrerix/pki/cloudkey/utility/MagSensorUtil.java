/*
 * A process-wide singleton that listens to the magnetic field sensor and decides, once per
 * two-second window, whether readings have stayed steady. onSensorChanged adds the change in
 * movement size between consecutive readings to momentumSum. A one-second Timer clears isSmooth on
 * every tick; on every second tick it compares the window's sum with a threshold and then resets
 * it. The sensor callback and the timer thread both lock the instance while touching the shared
 * counters. Use it by calling getInstance(context), then register, then unregister, and read
 * isSmooth in between.
 */
package net.belrerix.pki.cloudkey.utility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Description:磁场传感器工具类
 */
public final class MagSensorUtil implements SensorEventListener {
    private static MagSensorUtil instance = null;
    public SensorManager mSensorManager;
    public Sensor mMagSensor;
    /**
     * A new Timer is created on every register call; unregister cancels only the one stored here.
     */
    public Timer mTimer;

    /**
     * Because each tick first resets it to false, a true value lasts at most one second, until the
     * next tick.
     */
    public boolean isSmooth;
    /**
     * elapsedMs cycles between 1000 and 2000. elapsedSeconds only grows, and since the instance is
     * shared it carries over from earlier register calls.
     */
    int elapsedMs;
    int elapsedSeconds;

    /**
     * 传感器的监测频率
     */
    private final int delay = SensorManager.SENSOR_DELAY_GAME;

    /**
     * 存储mag传感器的上次测量值
     */
    private float lastValues[] = new float[3];
    /**
     * 当前(final)点与（变化）上次点之间的“动量”的数值大小
     */
    private double lastMagnitude = Double.MAX_VALUE;
    /**
     * 相邻两次“动量”数值之差的绝对值之和
     */
    double momentumSum = 0;

    private MagSensorUtil() {
    }

    /**
     * 获取当前类的实例
     */
    public static MagSensorUtil getInstance(Context context) {

        // Every call refreshes the SensorManager and sensor from the given context on the one
        // shared instance. isSmooth is reset only when a sensor exists.
        MagSensorUtil instance = MagSensorUtil.getInstance();

        instance.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        instance.mMagSensor = instance.mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (instance.mMagSensor != null) {
            instance.isSmooth = false;
        }

        return instance;
    }

    private static MagSensorUtil getInstance() {
        if (instance == null) {
            instance = new MagSensorUtil();
        }
        return instance;
    }

    /**
     * 注册传感器
     */
    public final void register() {
        // With no magnetic sensor the timer still runs. momentumSum then stays 0, so every
        // window's check passes and isSmooth becomes true each even tick.
        if (mMagSensor != null) {
            mSensorManager.registerListener(this, mMagSensor, delay);
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (MagSensorUtil.this) {
                isSmooth = false;


                Log.e("abc", "mMomentumSum = " + momentumSum);


                elapsedMs = elapsedMs + 1000;
                elapsedSeconds += 1;
                // Worked example: a window sum of 30 gives 30 / 2 = 15, which is below 22, so the
                // window counts as smooth. A sum of 50 gives 25 and does not.
                if (elapsedMs == 2000) {
                    Log.e("abc", "time out =" + (momentumSum / 3.0));
                    if ((momentumSum / 2.0) < 22.0) { //阈值22.0
                        isSmooth = true;
                    }
                    // From the sixth tick on, every window reports smooth regardless of the sum.
                    if (elapsedSeconds > 5) {
                        isSmooth = true;
                    }
                    momentumSum = 0;
                    elapsedMs = 0;
                }
                }

            }
        }, 0, 1000);

    }

    /**
     * 注销传感器
     */
    public final void unregister() {
        // Calling this before register throws NullPointerException, because mTimer is still null.
        mSensorManager.unregisterListener(this);
        mTimer.cancel();
    }

    public final boolean isSmooth() {
        return this.isSmooth;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final synchronized void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        float[] values = event.values;
        // Events from any other sensor are ignored; only the stored magnetic sensor counts.
        if (sensor != mMagSensor) return;

        // 从传感器计算力矩
        float x = values[0] - lastValues[0];
        // lastValues starts at zero, so the first event's delta is the raw field vector itself.
        float y = values[1] - lastValues[1];
        float z = values[2] - lastValues[2];
        // This is the Euclidean length of the change vector. For example, a delta of (3, 4, 0)
        // gives 5, and if the previous magnitude was 2, momentumSum grows by 3.
        double magnitude = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
        // lastMagnitude starts at Double.MAX_VALUE, so the first event adds a huge amount and the
        // first window never passes the threshold.
        momentumSum += Math.abs(magnitude - lastMagnitude);
        lastMagnitude = magnitude;

        // 设置用于下次测量的最后一个值
        lastValues[0] = values[0];
        lastValues[1] = values[1];
        lastValues[2] = values[2];

    }

}
