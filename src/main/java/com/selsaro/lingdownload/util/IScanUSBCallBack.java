package com.selsaro.lingdownload.util;

public interface IScanUSBCallBack {
	/**
	 * A USB stick was mounted (status 2) or ejected (status 4).
	 */
	void scanUSBCallBack(int status);
}
