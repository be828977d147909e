/*
 * Decodes a bitmap from a file path. createFramedPhoto draws a bitmap onto a white canvas of the
 * given size, inset by a margin on every side.
 */
package com.renlerex.app.projectq.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * 本地图片读取与加框
 */
public class Bimp {

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 把图片缩放进 width x height 的白色相框中，四周留出 frameWidth 的边 */
	public static Bitmap createFramedPhoto(int width, int height, Bitmap src, int frameWidth) {
		Bitmap framed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(framed);
		canvas.drawColor(Color.WHITE);
		if (src != null) {
			// src is stretched to fill the inner rectangle without keeping its aspect ratio. For
			// example, width 200, height 100 and frameWidth 10 draw into x 10 to 190 and y 10 to
			// 90.
			canvas.drawBitmap(src, null,
					new Rect(frameWidth, frameWidth, width - frameWidth, height - frameWidth), null);
		}
		return framed;
	}
}
