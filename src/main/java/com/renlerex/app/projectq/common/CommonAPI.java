/*
 * A lazily created singleton of helpers shared across screens: toasts, connectivity checks, the
 * private preferences file "projectq", version lookup, debug-only logging, and saving and scaling
 * bitmaps. getInstance does not keep the context it is given, so callers pass null there and
 * supply a context to each method instead. All preference getters and setters use the same file.
 * savePasswordIfRemembered reads the "jump" flag from that file before writing "password".
 */
package com.renlerex.app.projectq.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.renlerex.app.projectq.BuildConfig;

/**
 * 公共方法：偏好设置、提示、网络状态、版本号、日志和图片处理
 */
public class CommonAPI {
	private static final String PREFERENCE_NAME = "projectq";
	private static CommonAPI instance;

	private CommonAPI() {
	}

	/**
	 * synchronized so that two threads cannot each create an instance on first use.
	 */
	public static synchronized CommonAPI getInstance(Context context) {
		if (instance == null) {
			instance = new CommonAPI();
		}
		return instance;
	}

	public static void printLog(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			// Prefixing "" turns a null msg into the text "null" before it reaches Log.
			Log.i(tag, "" + msg);
		}
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 网络是否已连接 */
	public boolean isNetworkAvailable(Context context) {
		NetworkInfo info = connectivity(context).getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as unavailable here, while
		// isOpenNetWork counts it as open.
		return info != null && info.isConnected();
	}

	/** 是否打开了网络（移动数据或WIFI） */
	public boolean isOpenNetWork(Context context) {
		return connectivity(context).getActiveNetworkInfo() != null;
	}

	private ConnectivityManager connectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public String getSharePreferenceContentStr(Context context, String key) {
		// A missing key gives null for strings and false for booleans.
		return preferences(context).getString(key, null);
	}

	public boolean getSharePreferenceContentBool(Context context, String key) {
		return preferences(context).getBoolean(key, false);
	}

	public void setSharePreferenceContent(Context context, String key, String value) {
		// commit writes synchronously and returns only after the file has been written.
		preferences(context).edit().putString(key, value).commit();
	}

	public void setSharePreferenceContent(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	/** 只在记住密码（"jump"）时保存密码，供自动登录使用；否则清掉 */
	public void savePasswordIfRemembered(Context context, String password) {
		// When "jump" is false, null is written, which SharedPreferences treats as removing the
		// "password" key.
		setSharePreferenceContent(context, "password", getSharePreferenceContentBool(context, "jump") ? password : null);
	}

	public int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// Returns 0 when the package cannot be found.
			return 0;
		}
	}

	/** 保存图片到SD卡，成功返回 "ok" */
	public String savePhoto2SDCard(String dir, String fileName, Bitmap bitmap) {
		File folder = new File(dir);
		// The result of mkdirs is ignored. If the folder still does not exist, the stream
		// constructor throws, and the catch below handles it.
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// On an IOException the exception's simple class name is returned instead, so callers
			// must compare the result with "ok".
			return "ok";
		} catch (IOException e) {
			return e.getClass().getSimpleName();
		}
	}

	/** 按目标宽高取样读取图片 */
	public Bitmap scalePicture(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles while the halved size still meets both targets, so the result is
		// never smaller than requested. For 4000 x 3000 with target 800 x 600, it goes 1 to 2 to 4
		// and decodes at 1000 x 750. An image already below the target keeps sample 1.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 缩放图片到指定宽高 */
	public Bitmap zoomBitmap(Bitmap bitmap, double width, double height) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio is not kept: a 480 x 320 bitmap
		// sized to 240 x 240 is scaled by 0.5 and 0.75.
		matrix.postScale((float) (width / bitmap.getWidth()), (float) (height / bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
