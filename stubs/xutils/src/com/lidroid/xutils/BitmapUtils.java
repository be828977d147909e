/*
 * Stand-in for xUtils 2's BitmapUtils (xUtils 2 is not served by any registry).
 * Only the members ProjectQ calls; the loading itself is handed on to Universal Image Loader.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
	private final Context context;
	private final BitmapDisplayConfig config = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		this.context = context;
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
		config.loadingDrawable = drawable;
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		return configDefaultLoadingImage(context.getResources().getDrawable(resId));
	}

	public BitmapUtils configDefaultLoadFailedImage(Drawable drawable) {
		config.loadFailedDrawable = drawable;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		return configDefaultLoadFailedImage(context.getResources().getDrawable(resId));
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config bitmapConfig) {
		config.bitmapConfig = bitmapConfig;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
		config.bitmapMaxSize = maxSize;
		return this;
	}

	public <T extends View> void display(final T container, String uri, final BitmapLoadCallBack<T> callBack) {
		if (container instanceof ImageView && config.loadingDrawable != null) {
			((ImageView) container).setImageDrawable(config.loadingDrawable);
		}
		// Only memory caching is turned on, so an image is fetched again once it leaves memory;
		// xUtils also caches on disk by default.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(config.bitmapConfig).build();
		ImageSize size = config.bitmapMaxSize == null ? null
				: new ImageSize(config.bitmapMaxSize.getWidth(), config.bitmapMaxSize.getHeight());
		ImageLoader.getInstance().loadImage(uri, size, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Always reports URI, even when Universal Image Loader served the bitmap from its
				// memory cache, whereas xUtils reports the cache it came from.
				callBack.onLoadCompleted(container, imageUri, loadedImage, config, BitmapLoadFrom.URI);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onLoadFailed(container, imageUri, config.loadFailedDrawable);
			}
		});
	}
}
