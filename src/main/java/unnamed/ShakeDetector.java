/*
 * Fires a shake callback after three quick jolts of the accelerometer. The constructor registers
 * the listener and prepares a sound player with the given completion listener. A detected shake
 * disables detection, plays the sound and resets the counters, and detection stays off until
 * enable() is called. unregisterSensor releases both the sensor listener and the player.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import com.braberel.mobile.R;

public class ShakeDetector implements SensorEventListener {
	/** 是否启用摇一摇功能 */
	private boolean enabled = true;
	/** 上下文 */
	private Context context;
	/** 传感器管理 */
	private SensorManager sensorManager;
	/** 播放完成响应 */
	private MediaPlayer.OnCompletionListener completionListener;
	/** 摇晃的阈值 */
	private int threshold = 10;
	/** 上一次各轴方向加速度 */
	private float lastX, lastY, lastZ;
	/** 摇晃：摇一摇的接口回调 */
	private OnShakeListener listener;
	/** 需要满足摇晃的次数，默认为3次 */
	private final int requiredShakes = 3;
	/** 摇晃计数器 */
	private int shakeCounter;
	/** 摇晃的间隔 */
	private final int stepIntervalMs = 200;
	/** 摇晃时间窗口 */
	private final int windowMs = 400;
	/** 第一次摇晃的时间 */
	private long firstShakeTime = 0;
	/** 最后一次触发时间 */
	private long lastStepTime;
	/** 声音播放 */
	private ShakeFeedback soundPlayer;
	
	public static interface OnShakeListener {
		public void onShake();
	}
	
	public ShakeDetector(Context context, MediaPlayer.OnCompletionListener completionListener) {
		this.shakeCounter = 0;
		this.lastX = 0;
		this.lastY = 0;
		this.lastZ = 0;
		this.context = context;
		this.completionListener = completionListener;
		
		registerSensor();
	}
	
	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			if(enabled) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				//加速度
				float accelSum = x + y + z;
				float deta_z_y_x = Math.abs(accelSum - lastX - lastY - lastZ);
				if (deta_z_y_x > threshold) {
					long time = System.currentTimeMillis();
					if (firstShakeTime == 0) {
						firstShakeTime = time;
						lastStepTime = time;
					}
					
					// A gap of 200 ms or more resets everything, and the current jolt is not
					// counted.
					if(time - lastStepTime < stepIntervalMs) {
						this.lastStepTime = time;
						this.shakeCounter++;
						this.lastX = x;
						this.lastY = y;
						this.lastZ = z;
						//如果是有效的摇晃，并且满足时间窗口，则触发响应
						if(shakeCounter >= requiredShakes && time - firstShakeTime < windowMs) {
							performShake();
							if(listener != null) {
								listener.onShake();
							}
						}
					} else {
						resetDetection();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	/**
	 * If playback throws, detection is switched back on so shakes are not lost.
	 */
	public void performShake() {
		try {
			if(enabled) {
				//播放声音时关闭摇一摇功能
				disable();
				soundPlayer.play();
				resetDetection();
			}
		} catch (Exception e) {
			e.printStackTrace();
			enable();
		}
	}
	
	/**
	 * Reports at UI rate; the player is prepared with the completion listener given to the
	 * constructor.
	 */
	public void registerSensor() {
		try {
			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			//注册手机传感器
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			soundPlayer = new ShakeFeedback(context, R.raw.shake);
			soundPlayer.prepare(completionListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fields are nulled so that a second call does nothing.
	 */
	public void unregisterSensor() {
		try {
			if(sensorManager != null) {
				sensorManager.unregisterListener(this);
				sensorManager = null;
			}
			if(soundPlayer != null) {
				soundPlayer.release();
				soundPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Zeroes the saved axes too, so the next jolt is measured against a sum of 0.
	 */
	private void resetDetection() {
		this.firstShakeTime = 0;
		this.shakeCounter = 0;
		this.lastStepTime = 0;
		this.lastX = 0;
		this.lastY = 0;
		this.lastZ = 0;
	}
	
	public void enable() {
		this.enabled = true;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * 关闭摇一摇功能
	 */
	public void disable() {
		this.enabled = false;
	}

}
