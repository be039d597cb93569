/*
 * Wraps android.util.Log with four public switches, one per level, that any caller can clear to
 * silence that level. Every message is logged under the fixed TAG; the tag argument each method
 * takes is ignored.
 */
package com.selsaro.lingdownload.util;

import android.util.Log;

public class LogUtil {
	public static final String TAG = "VRMK";

	/**
	 * isDebug gates only the d methods; isInfo, isWarn and isError gate i, w and e.
	 */
	public static boolean isDebug=true;
	public static boolean isInfo=true;
	public static boolean isWarn=true;
	public static boolean isError=true;
	
	public static void d(String tag,String msg){
		if(isDebug){
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag,String msg,Throwable e){
		if(isDebug){
			Log.d(TAG, msg, e);
		}
	}
	
	public static void i(String tag,String msg){
		if(isInfo){
			Log.i(TAG, msg);
		}
	}
	
	public static void i(String tag,String msg,Throwable e){
		if(isInfo){
			Log.i(TAG, msg, e);
		}
	}

	public static void w(String tag,String msg){
		if(isWarn){
			Log.w(TAG, msg);
		}
	}
	
	public static void w(String tag,String msg,Throwable e){
		if(isWarn){
			Log.w(TAG, msg, e);
		}
	}
	
	public static void e(String tag,String msg){
		if(isError){
			Log.e(TAG, msg);
		}
	}
	
	public static void e(String tag,String msg,Throwable e){
		if(isError){
			Log.e(TAG, msg, e);
		}
	}
}
