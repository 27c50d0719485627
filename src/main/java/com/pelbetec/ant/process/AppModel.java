/*
 * Plain holder for an app's package name, display label and size, with unchecked getters and
 * setters; size stays 0 until set.
 */
package com.pelbetec.ant.process;

public class AppModel {
	
	private String mPkgName;
	private String mLabel;
	private long mSize;
	
	public void setPkgName(String pkgname){
		mPkgName = pkgname;
	}
	
	public String getPkgName(){
		return mPkgName;
	}
	
	public void setLabel(String label){
		mLabel = label;
	}
	
	public String getLabel(){
		return mLabel;
	}
	
	public void setSize(long size){
		mSize = size;
	}
	
	public long getSize(){
		return mSize;
	}

}
