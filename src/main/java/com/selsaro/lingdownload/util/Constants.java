package com.selsaro.lingdownload.util;

public class Constants {

	/**
	 * Extensions of the video files that the local scan lists, with their leading dot.
	 */
	public static final String[] mVideoTypeLists = { ".mp4", ".mkv", ".avi",
			".rmvb", ".rm", ".flv", ".wmv", ".mov", ".3gp", ".ts", ".m4v",
			".mpg", ".mpeg", ".vob", ".webm" };

}
