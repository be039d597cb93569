package com.selsaro.lingdownload.model;

/**
 * One folder level of a download path, or one file found under a path.
 */
public class FileModel {

	public String name;
	public String path;

}
