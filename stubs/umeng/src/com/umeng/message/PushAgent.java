/*
 * Stand-in for Umeng's push agent (a push service cannot be had here).
 * It keeps the enabled state and the alias on this device; nothing is sent anywhere.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;
	private String alias;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void onAppStart() {
	}

	public boolean addAlias(String alias, String type) {
		if (!enabled) {
			return false;
		}
		this.alias = type + ":" + alias;
		return true;
	}

	/**
	 * Gives the fixed "local", unlike Umeng, which gives the device token.
	 */
	public String getRegistrationId() {
		return enabled ? "local" : "";
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getAlias() {
		return alias;
	}
}
