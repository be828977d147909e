/* Stand-in for xUtils 2's DefaultBitmapLoadCallBack: shows the bitmap, or the failure drawable. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends View> extends BitmapLoadCallBack<T> {
	@Override
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		// A view that is not an ImageView stays unchanged here; xUtils sets the bitmap as its
		// background.
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		}
	}

	@Override
	public void onLoadFailed(T container, String uri, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		}
	}
}
