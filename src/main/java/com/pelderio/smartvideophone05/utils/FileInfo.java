/*
 * Plain holder for a file's id, name, path and int size, each read and written through getters and
 * setters.
 */
package com.pelderio.smartvideophone05.utils;

public class FileInfo {

	private int mId;
	private String mName;
	private String mPath;
	private int mSize;
	public FileInfo(){
		
	}
	/**
	 * Leaves mId at 0 until setId is called.
	 */
	public FileInfo(String mName ,String mPath,int  mSize){ 
		this.mName = mName ;
		this.mPath= mPath;
		this.mSize= mSize;
	
	}
	
	public int getId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getPath() {
		return mPath;
	}
	public void setPath(String mPath) {
		this.mPath = mPath;
	}
	public int getSize() {
		return mSize;
	}
	public void setSize(int mSize) {
		this.mSize = mSize;
	}
	
	 
	
}
