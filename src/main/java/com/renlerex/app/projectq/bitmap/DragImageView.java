/*
 * A plain ImageView subclass with only the XML-inflation constructor, so it can be declared in
 * layouts.
 */
package com.renlerex.app.projectq.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示图片的 ImageView
 */
public class DragImageView extends ImageView {
	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
