/*
 * Drives CalibrationActivity against a stubbed sensor through both of its endings. On success the
 * ring fills to 100 and the button becomes a finish button. Its second click closes the screen and
 * saves the three sensor values under calibration0 to calibration2. When the sensor stalls, the
 * screen reports failure only after a long real-time wait. Its quit click then closes the screen,
 * and nothing is saved.
 */
package com.selsaro.lingcinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.ShadowLingSensor;

@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest extends PhoneRig {

	@Test
	public void progressFillsRingAndFinishSavesTheSensorsValues() throws Exception {
		// Set before the activity is built so that the calibration reads these values.
		ShadowLingSensor.setCalibrationValue(0.25f, -0.5f, 0.75f);
		CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
		TextView button = calibration.findViewById(R.id.calibrate_start);
		CircleView ring = calibration.findViewById(R.id.circle_progress);
		button.performClick();
		passUntil(() -> button.getText().equals(calibration.getString(R.string.calibration_finish_btn)));
		// The ring's progress field is private, so it is read by reflection.
		assertEquals(100, (int) ReflectionHelpers.getField(ring, "mProgress"));
		assertEquals(calibration.getString(R.string.calibration_success),
				((TextView) calibration.findViewById(R.id.correct_tips)).getText().toString());

		button.performClick();
		assertTrue(calibration.isFinishing());
		SharedPreferences saved = app.getSharedPreferences("calibrationValue", 0);
		// Floats print in their own format, so an unsaved key would show 0.0 and break the match.
		assertEquals("0.25 -0.5 0.75", saved.getFloat("calibration0", 0) + " "
				+ saved.getFloat("calibration1", 0) + " " + saved.getFloat("calibration2", 0));
	}

	@Test
	public void stalledSensorFailsAfter150PollsAndQuitCloses() throws Exception {
		ShadowLingSensor.setStalled(true);
		CalibrationActivity calibration = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
		TextView button = calibration.findViewById(R.id.calibrate_start);
		button.performClick();
		long start = System.currentTimeMillis();
		passUntil(() -> button.getText().equals(calibration.getString(R.string.calibration_quit)));
		// passUntil waits in real time, so the wall clock shows the activity kept polling for over
		// 14 seconds before giving up.
		assertTrue(System.currentTimeMillis() - start > 14000);
		assertEquals(calibration.getString(R.string.calibration_faile),
				((TextView) calibration.findViewById(R.id.correct_tips)).getText().toString());
		button.performClick();
		assertTrue(calibration.isFinishing());
		// A failed calibration leaves the preferences file empty.
		assertTrue(app.getSharedPreferences("calibrationValue", 0).getAll().isEmpty());
	}
}
