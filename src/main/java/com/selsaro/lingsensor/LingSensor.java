/*
 * Reads calibration progress and values from the native LingSensor library through static methods
 * declared native, loading that library when the class is first initialized.
 */
package com.selsaro.lingsensor;

public class LingSensor{

    static {
        // Loading happens before any native method can run; if the library is missing, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("LingSensor");
    }

    public static native void nativeBeginCalibration();
    public static native void nativeEndCalibration();
    public static native int nativeGetCalibratintProgress();
    public static native float[] nativeGetCalibrationValue();

    public static void BeginCalibration() {
    }

    public static void EndCalibration() {
    }

    public static int GetCalibrationProgress() {
        return LingSensor.nativeGetCalibratintProgress();
    }

    public static float[] GetCalibrationValue() {
        return LingSensor.nativeGetCalibrationValue();
    }

}
