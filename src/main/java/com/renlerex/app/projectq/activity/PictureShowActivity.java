/*
 * Shows one bitmap, passed inside the intent as the parcelable extra "bitmap", and closes the
 * screen when the image is tapped.
 */
package com.renlerex.app.projectq.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.renlerex.app.projectq.R;

/**
 * 全屏显示一张图片（extra "bitmap"），点击关闭
 */
public class PictureShowActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictureshow);
		ImageView image = (ImageView) findViewById(R.id.image);
		// The bitmap travels inside the intent itself, so its size is limited by the size an
		// intent can carry.
		image.setImageBitmap((Bitmap) getIntent().getParcelableExtra("bitmap"));
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
