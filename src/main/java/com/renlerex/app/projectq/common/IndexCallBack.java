/*
 * Callback interface delivering a bitmap together with its integer index.
 */
package com.renlerex.app.projectq.common;

import android.graphics.Bitmap;

public interface IndexCallBack {

	public void onIndex(int index, Bitmap bitmap);
}
