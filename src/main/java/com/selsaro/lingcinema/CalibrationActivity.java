/*
 * Runs a timed sensor calibration in which the start button's label doubles as the state, so one
 * click handler either begins native calibration, ignores clicks while calibrating, saves the
 * three calibration floats on finish, or ends calibration on quit. While calibrating, a Timer
 * polls native progress every 100 ms and pushes it to CircleView on the UI thread. Polling stops
 * at 100 percent, or after 150 ticks, when a message to mHandler switches the screen to its
 * failure state. Saved values go to the "calibrationValue" preferences that GuideActivity reads at
 * startup.
 */
package com.selsaro.lingcinema;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selsaro.lingsensor.LingSensor;

import java.util.Timer;
import java.util.TimerTask;

public class CalibrationActivity extends Activity {

	/**
	 * Non-null only while polling is scheduled; cancelTimer nulls it, and onDestroy relies on that
	 * to tell whether native calibration is still open.
	 */
	private Timer mTimer;
	/**
	 * Written on the Timer thread and read inside the runnable posted to the UI thread.
	 */
	private int mProgress;
	private CircleView mCircleView;
	private TextView mStartBtn;
	private TextView mTipsTV;
	private SharedPreferences mSpref;

	public static final int MSG_CALIBRATION_FAILE = 1000;
	public static final int MSG_CALIBRATION_SUCCESS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_calibration);
		initview();
	}

	/**
	 * Counts 100 ms polling ticks; reaching 150, about 15 seconds, signals failure.
	 */
	private int time;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALIBRATION_FAILE:
				stopUpdate();
				break;
			case MSG_CALIBRATION_SUCCESS:
				mTipsTV.setText(getResources().getString(
						R.string.calibration_keep_still));
				mStartBtn.setText(getResources().getString(
						R.string.calibration_finish_btn));
				break;
			}
		};
	};

	/**
	 * Failure path that stops polling, draws only the empty ring and turns the button into quit,
	 * so the next click ends native calibration and closes the screen.
	 */
	protected void stopUpdate() {
		cancelTimer();
		mCircleView.reSet(true);
		mStartBtn.setText(getResources().getString(R.string.calibration_quit));
		mStartBtn.setBackground(getResources().getDrawable(
				R.drawable.correct_btn_n));
		mTipsTV.setText(getResources().getString(R.string.calibration_faile));
	}

	private void initview() {
		mCircleView = (CircleView) findViewById(R.id.circle_progress);
		// setRadius and setWidth must come before setInterval, because only setInterval rebuilds
		// the ring geometry from them.
		mCircleView.setRadius(107);
		mCircleView.setWidth(3F);
		mCircleView.setInterval(12F);
		mTipsTV = (TextView) findViewById(R.id.correct_tips);
		mStartBtn = (TextView) findViewById(R.id.calibrate_start);
		mStartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Branching on the displayed label means each label string must stay distinct; the
				// calibrating label matches a branch that does nothing.
				if (mStartBtn.getText().equals(
						getResources().getString(R.string.calibration_start))) {
					LingSensor.nativeBeginCalibration();
					updateProgress();
								
				} else if (mStartBtn.getText().equals(
						getResources().getString(R.string.calibrating))) {
					// 校准进行中，不响应点击
				} else if (mStartBtn.getText().equals(
						getResources().getString(R.string.calibration_finish_btn))) {
					LingSensor.nativeEndCalibration();
					// saveData and the log both index elements 0 to 2, so the returned array needs
					// at least three values.
					float[] value = LingSensor.nativeGetCalibrationValue();
					saveData(value);
					Log.d("value",value[0]+";"+value[1]+";"+value[2]);
					finish();
					
				} else if (mStartBtn.getText().equals(
						getResources().getString(
								R.string.calibration_quit))) {
					LingSensor.nativeEndCalibration();
					finish();
				}

			}


			private void updateProgress() {
				if (mTimer == null) {
					mTimer = new Timer();
				}
				// Delay 0 and period 100 ms; at a fixed rate, delayed ticks run in quick
				// succession to catch up.
				mTimer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						mProgress = LingSensor.nativeGetCalibratintProgress();

						time++;
						if (time == 150) {
							mHandler.sendEmptyMessage(MSG_CALIBRATION_FAILE);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mCircleView.setProgress(mProgress);
									mStartBtn.setText(getResources().getString(
											R.string.calibrating));
									mStartBtn.setBackground(getResources()
											.getDrawable(
													R.drawable.correcting_btn));
									// At 100 percent the timer is cancelled and native calibration
									// ends; the values are read only on the next finish click.
									if (mProgress == 100) {
										mTipsTV.setText(getResources()
												.getString(
														R.string.calibration_success));
										mStartBtn
												.setText(getResources()
														.getString(
																R.string.calibration_finish_btn));
										mStartBtn.setBackground(getResources()
												.getDrawable(
														R.drawable.correct_btn_n));
										cancelTimer();
										LingSensor
												.nativeEndCalibration();
									}

								}
							});
						}
					}
				}, 0, 100);
			}

		});

	}

	protected void saveData(float[] value) {
		if (mSpref == null) {
			mSpref = this.getSharedPreferences("calibrationValue", MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mSpref.edit();
		editor.putFloat("calibration0", value[0]);
		editor.putFloat("calibration1", value[1]);
		editor.putFloat("calibration2", value[2]);
		// commit writes synchronously, so the values are stored before finish() returns to
		// GuideActivity.
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked before cancelTimer, which nulls the field.
		if (mTimer != null) {
			// Left while calibrating.
			LingSensor.nativeEndCalibration();
		}
		cancelTimer();
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
