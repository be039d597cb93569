/*
 * Data holder for one video; LocalVideoDao's scan fills name, filePath, playRecord and type, and
 * leaves the other fields at their defaults.
 */
package com.selsaro.lingdownload.model;

public class LocalVideoModel {

	
	public LocalVideoModel(){}
	
	public LocalVideoModel(int id, String name, String filePath, String thumb, String playRecord, String type, float duration, long size){
		this.id = id;
		this.name = name;
		this.filePath = filePath;
		this.thumb = thumb;
		this.playRecord = playRecord;
		this.type = type;
		this.duration = duration;
		this.size = size;
	}
	
	public int id; 
	public String name; 
	public String filePath;
	public String thumb;
	public String type;
	public String playRecord;
	public float duration;
	public long size;
	  
}
