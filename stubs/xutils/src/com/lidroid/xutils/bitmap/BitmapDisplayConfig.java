/* Stand-in for xUtils 2's BitmapDisplayConfig: the display settings BitmapUtils hands to its callbacks. */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	public Drawable loadingDrawable;
	public Drawable loadFailedDrawable;
	public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	public BitmapSize bitmapMaxSize;
}
