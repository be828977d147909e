/*
 * Lazily creates one shared BitmapUtils on the first call and returns it after that; later calls
 * ignore their context argument.
 */
package com.renlerex.app.projectq.bitmap;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载工具类
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
