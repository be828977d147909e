/*
 * Stand-in for Umeng's share board: openShare opens Android's own share chooser,
 * carrying the share content, or the web site set for a platform that is not removed.
 */
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMSocialService {
	private final Map<SHARE_MEDIA, String> sites = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	private final Config config = new Config();
	private String content;

	public void setAppWebSite(SHARE_MEDIA media, String url) {
		sites.put(media, url);
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public Config getConfig() {
		return config;
	}

	/**
	 * Unlike Umeng's own share board, any site not removed replaces the shared text here.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
		for (Map.Entry<SHARE_MEDIA, String> site : sites.entrySet()) {
			if (!config.removed.contains(site.getKey())) {
				send.putExtra(Intent.EXTRA_TEXT, site.getValue());
			}
		}
		activity.startActivity(Intent.createChooser(send, null));
	}

	public class Config {
		private final List<SHARE_MEDIA> removed = new ArrayList<SHARE_MEDIA>();

		public void removePlatform(SHARE_MEDIA... media) {
			removed.addAll(Arrays.asList(media));
		}
	}
}
