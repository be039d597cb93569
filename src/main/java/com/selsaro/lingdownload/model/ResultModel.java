package com.selsaro.lingdownload.model;

/**
 * One release of an app, as the version-check service answers it.
 */
public class ResultModel {

	public String pack;
	public String version_code;
	public String version_name;
	public String url;
	public String desc;

}
