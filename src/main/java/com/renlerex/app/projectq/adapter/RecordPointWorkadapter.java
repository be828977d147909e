/*
 * Lists image locations plus one trailing placeholder cell, and scales images off the UI thread
 * with ImageAsync. Cell content is set only when the list holds zero or one location; with more,
 * getView returns the inflated or recycled view as it is. Only the most recently started task is
 * kept in async, and finalize cancels it if it is still running.
 */
package com.renlerex.app.projectq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;

import java.util.List;

public class RecordPointWorkadapter extends BaseAdapter {
	
	private static final String TAG ="RecordPointWorkadapter";
	
	private Context mContext;
	private List<String> mUri;
	
	public RecordPointWorkadapter(Context context, List<String> uri) {
		mContext = context;
		mUri = uri;
		// The list must not be null, since its size is read here.
		Log.e(TAG, "mUri.size() = " + mUri.size());
	}
	
	// one extra cell for the "add image" placeholder
	@Override
	public int getCount() {
		return mUri.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below mUri.size(); the extra placeholder position has no item
		// and throws IndexOutOfBoundsException.
		return mUri.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Overwritten on each load, so only the most recently started task is tracked.
	 */
	ImageAsync async;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_record_point_work, null);
			vHolder.image = (ImageView)convertView.findViewById(R.id.imageview);
			vHolder.name = (TextView)convertView.findViewById(R.id.text_name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		// With an empty list the only cell is the placeholder: the add icon shows and the name is
		// hidden.
		if(mUri.size() == 0 && position == 0){
				vHolder.image.setImageDrawable(mContext.getResources().getDrawable((R.drawable.icon_image_add)));
				vHolder.name.setVisibility(View.GONE);
				
		}
		 
		
		// With one location the count is 2: position 0 loads the image, and position 1, the
		// placeholder, is made invisible.
		if(mUri.size() == 1){
			if(position == 0){
				// A new task starts on every bind of position 0, so each re-bind decodes the image
				// again.
				async = new ImageAsync(vHolder.image);
				async.execute(mUri.get(position));
				vHolder.name.setVisibility(View.GONE);
			}else{
				vHolder.image.setVisibility(View.INVISIBLE);
				vHolder.name.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		 
	}
	
	/**
	 * Scales the picture in the background, then resizes it and sets it on the UI thread.
	 */
	class ImageAsync extends AsyncTask<String, Void, Bitmap> {
		private ImageView IV;
		
		public ImageAsync(ImageView image) {
			IV = image;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			String uri = params[0];
			// Bounds the decode to 240x240 before the bitmap reaches the UI thread.
			return CommonAPI.getInstance(null).scalePicture(uri,240, 240);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread and resizes the result to 240 by 240.
			Bitmap bitmap = CommonAPI.getInstance(null).zoomBitmap(result,
					240.0, 240.0);
			IV.setImageBitmap(bitmap);
		}

	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(async != null)
		if(async.getStatus() == AsyncTask.Status.RUNNING)
			async.cancel(true);
		
	}
 
}
