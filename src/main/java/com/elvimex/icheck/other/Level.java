/*
 * Runs a bubble level. While the screen is resumed it listens to the orientation sensor and turns
 * pitch and roll into a bubble position on the PlaneView, then asks the view to redraw. Each
 * reading also sets the view's leveled flag when both tilts are under one degree. Positions are
 * kept inside a circle by pulling outlying points back onto its rim along the same direction.
 */
package com.elvimex.icheck.other;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvimex.icheck.R;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.util.PlaneView;

public class Level extends BaseActivity {
	private PlaneView planeView;

	TextView titleView;
	LinearLayout backButton;

	private SensorManager sensorManager;
	private Sensor sensor = null;

	/**
	 * Tilt in degrees that moves the bubble a full half-range from centre; a larger value makes
	 * the bubble move less.
	 */
	private int sensitivity = 10;// 灵敏度在调节气泡移动的幅度上

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level);

		planeView = (PlaneView) this.findViewById(R.id.pv_bubble);
		backButton = (LinearLayout) this.findViewById(R.id.ll_title_back);
		titleView = (TextView) this.findViewById(R.id.tv_title_header);
		titleView.setText("水平仪");
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Level.this.finish();
			}

		});
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);

		// Null when the device has no such sensor; onResume then registers nothing and the bubble
		// never moves.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ((sensorManager != null) && (sensor != null)) {
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so readings stop while the screen is not in
		// front.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}
		super.onPause();
	}

	LevelSensorListener sensorListener = new LevelSensorListener();

	public class LevelSensorListener implements SensorEventListener {

		@Override
		public void onSensorChanged(SensorEvent event) {

			float[] values = event.values; // 用来存储3个方向的值
			int sensorType = event.sensor.getType(); // 用来判断传感器类型
			if (sensorType == Sensor.TYPE_ORIENTATION) {

				// For this sensor type values[1] is pitch and values[2] is roll, both in degrees.
				float x = values[1];// 前后
				float y = values[2];// 左右 这两个值是控气泡的移动的距离的
				if (Math.abs(x) < 1.f && Math.abs(y) < 1.f) {// 如果倾斜度非常小的情况
																// 视为气泡已经居中
					planeView.leveled = true;
				} else {
					planeView.leveled = false;
				}

				// Centre of the free range plus a share of it scaled by roll. With a background
				// 400 wide and a bubble 40 wide, the half-range is 180, so a roll of 5 gives 180 +
				// 180 * 5 / 10 = 270.
				int bubbleX = (planeView.back.getWidth() - planeView.bubble.getWidth()) / 2
						+ (int) ((planeView.back.getWidth() - planeView.bubble.getWidth()) / 2 * y / sensitivity);
				int bubbleY = (planeView.back.getHeight() - planeView.bubble.getHeight()) / 2
						+ (int) ((planeView.back.getHeight() - planeView.bubble.getHeight()) / 2 * x / sensitivity);
				// 气泡到中心的距离，超出圆形范围时按比例拉回到边缘
				float bubbleR = (float) Math.sqrt((bubbleX - (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2))
						* (bubbleX - (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2)) + (bubbleY - (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2))
						* (bubbleY - (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2)));
				// Points at or beyond the radius are rescaled onto it. With radius 180, bubbleX
				// 540 and bubbleY 180, the distance is 360, so x becomes 180 + 360 * 180 / 360 =
				// 360 and y stays 180.
				if (bubbleR < planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2) {
					planeView.bubbleX = bubbleX;
					planeView.bubbleY = bubbleY;
				} else {
					planeView.bubbleX = planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2 + (bubbleX - (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2)) * (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2) / bubbleR;
					planeView.bubbleY = planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2 + (bubbleY - (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2)) * (planeView.back.getHeight() / 2 - planeView.bubble.getHeight() / 2) / bubbleR;
				}
				// postInvalidate requests the redraw from within the sensor callback rather than
				// drawing directly.
				planeView.postInvalidate();
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}
}
