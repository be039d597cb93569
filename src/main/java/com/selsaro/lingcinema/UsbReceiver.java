/*
 * Forwards media mounted and eject broadcasts to MainActivity.main as scanUSBCallBack codes 2 and
 * 4.
 */
package com.selsaro.lingcinema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selsaro.lingdownload.util.IScanUSBCallBack;

public class UsbReceiver extends BroadcastReceiver {
	
	private IScanUSBCallBack mScanUSBCallBack; 
	@Override
	public void onReceive(Context context, Intent intent) {
		// The callback is read from the static field on every broadcast rather than stored once.
		mScanUSBCallBack = MainActivity.main; 
		String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
        	mScanUSBCallBack.scanUSBCallBack(2);
	    } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
	    	mScanUSBCallBack.scanUSBCallBack(4);
	    }
	}

}
