/*
 * Shows one bitmap from the shared static list, chosen by the "ID" extra, and closes the screen
 * when the image is tapped.
 */
package com.renlerex.app.projectq.camera;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.renlerex.app.projectq.R;

/**
 * 显示已选的一张照片（extra "ID" 为其在 bitmap 中的位置）
 */
public class PhotoAlbumActivity extends Activity implements OnClickListener {
	/**
	 * Static, so one list is shared by the whole process. Callers must fill it before starting
	 * this activity, and "ID" (default 0) must be a valid index or get throws.
	 */
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		int id = getIntent().getIntExtra("ID", 0);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageBitmap(bitmap.get(id));
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
