/* Stand-in for Umeng's share platforms (only those the app names). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, DOUBAN
}
