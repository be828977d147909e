/* Stand-in for Umeng's push message: the alias and the custom text of a message body. */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public String alias;
	public String custom;

	public UMessage(JSONObject json) {
		alias = json.optString("alias");
		custom = json.optString("custom");
	}
}
