/*
 * Plain holder for one published app version; UpdateVersion reads only url from it, appends it to
 * the web base address and takes its last slash segment as the saved APK name.
 */
package com.renlerex.app.projectq.prop;

/**
 * model for update verison.
 */
public class VersionInfo {
	public long pID;
	public String packageName;
	public int versionCode;
	public String versionName;
    public String addTime;
    public String url;
    public String imgUrl;
	
	/**
	 * Assigns all seven fields; none are checked for null.
	 */
	public VersionInfo(long pID, String packageName, int versionCode, String versionName, String addTime, String url, String imgUrl) {
		this.pID = pID;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.addTime = addTime;
		this.url = url;
		this.imgUrl = imgUrl;
	}
	@Override
	public String toString() {
		return "VersionInfo [pID=" + pID + ", packageName=" + packageName + ", versionCode=" + versionCode + ", versionName=" + versionName + ", addTime=" + addTime + ", url=" + url
				+ ", imgUrl=" + imgUrl + "]";
	}
}
