/*
 * Stand-in for the headset's sensor, a device that can't run here: a Robolectric shadow of
 * LingSensor (named in robolectric.properties) that skips loading the native library and answers
 * its four native calls. After a begin, each progress poll reports 10 more, up to 100; a stalled
 * sensor reports no more. The values are the three that the sensor measured.
 */
package stubs;

import com.selsaro.lingsensor.LingSensor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LingSensor.class)
public class ShadowLingSensor {

	private static boolean sCalibrating;
	private static boolean sStalled;
	private static int sProgress;
	private static final float[] MEASURED = { 0.0123f, -0.0456f, 0.0078f };
	private static float[] sValues = MEASURED.clone();

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void nativeBeginCalibration() {
		sCalibrating = true;
		sProgress = 0;
	}

	@Implementation
	protected static void nativeEndCalibration() {
		sCalibrating = false;
	}

	@Implementation
	protected static int nativeGetCalibratintProgress() {
		if (sCalibrating && !sStalled && sProgress < 100) {
			sProgress += 10;
		}
		return sProgress;
	}

	@Implementation
	protected static float[] nativeGetCalibrationValue() {
		return sValues.clone();
	}

	/** A stalled sensor stops reporting progress, so the calibration fails. */
	public static void setStalled(boolean stalled) {
		sStalled = stalled;
	}

	public static void setCalibrationValue(float... values) {
		sValues = values.clone();
	}

	/** Back to a sensor that works and measures its own values. */
	public static void reset() {
		sCalibrating = false;
		sStalled = false;
		sProgress = 0;
		sValues = MEASURED.clone();
	}
}
