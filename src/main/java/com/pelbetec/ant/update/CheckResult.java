/*
 * Turns the server's update-check reply into a mutable value object. Every field is read from the
 * reply's "data" object with opt* calls, so missing keys become defaults instead of exceptions.
 */
package com.pelbetec.ant.update;

import org.json.JSONObject;

public class CheckResult {
	private String mVersionCode;
	private String mVersionName;
	private boolean mForce;
	private String mLog;
	private String mUrl;
	private String mPublishDate;
	private String mSize;
	private String mMd5Code;
	private int mResultCode;
	
	public CheckResult(JSONObject result){
		JSONObject obj = result.optJSONObject("data");
		// With no "data" object an empty one is used, so each string field becomes empty, the
		// version code becomes "0" and the result code 0.
		if(obj==null){
			obj = new JSONObject();
		}
		// The version code is read as an int and stored as its decimal text, so 27 becomes "27"; a
		// missing or non-numeric value gives "0".
		mVersionCode = String.valueOf(obj.optInt("versioncode"));
		mVersionName=obj.optString("versioname");
		mForce=false;
		if(obj.optString("foreupdate")==null){
			mForce=false;
		}else if("1".equals(obj.optString("foreupdate"))){
			mForce=true;
		}
		mLog=obj.optString("updatelogs");
		mUrl=obj.optString("downloadUrl");
		mPublishDate=obj.optString("publishdate");
		mSize=obj.optString("size");
		mMd5Code=obj.optString("md5code");
		// The result code is read from inside "data", not from the top level of the reply.
		mResultCode=obj.optInt("code");
	}
	
	public String getVersionCode() {
		return mVersionCode;
	}
	public void setVersionCode(String version) {
		this.mVersionCode = version;
	}
	
	public String getVersionName() {
		return mVersionName;
	}
	public void setVersionName(String versionName) {
		this.mVersionName = versionName;
	}
	
	public boolean isForce() {
		return mForce;
	}
	public void setForce(boolean force) {
		this.mForce = force;
	}
	
	public String getLog() {
		return mLog;
	}
	public void setLog(String log) {
		this.mLog = log;
	}
	
	public String getDownUrl() {
		return mUrl;
	}
	public void setDownUrl(String url) {
		this.mUrl = url;
	}
	
	public String getPublishDate() {
		return mPublishDate;
	}
	public void setPublishDate(String publishDate) {
		this.mPublishDate = publishDate;
	}
	
	public String getSize() {
		return mSize;
	}
	public void setSize(String size) {
		this.mSize = size;
	}
	
	public String getMd5() {
		return mMd5Code;
	}
	public void setMd5(String md5) {
		this.mMd5Code = md5;
	}
	public int getResultCode() {
		return mResultCode;
	}
	public void setResultCode(int resultCode) {
		this.mResultCode = resultCode;
	}
	
}
