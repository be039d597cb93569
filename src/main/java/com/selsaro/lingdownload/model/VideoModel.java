package com.selsaro.lingdownload.model;

/**
 * The screen size of a phone, as the phone-info service answers it.
 */
public class VideoModel {

	public String width;
	public String height;

}
