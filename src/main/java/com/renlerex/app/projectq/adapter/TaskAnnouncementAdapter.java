/*
 * Shows remote images whose paths are relative to ConstantFlag.WEB_URL, downloading each
 * position's image with ImgTask and caching the result by position in bitmapPosition. Each
 * ImageView's tag holds the newest task started for it, so a download finishing for an earlier
 * position does not overwrite a recycled view. A tap reports the position and whatever bitmap is
 * cached for it, possibly null, to the IndexCallBack.
 */
package com.renlerex.app.projectq.adapter;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.IndexCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class TaskAnnouncementAdapter extends BaseAdapter {
	private Context mContext;
	private IndexCallBack mBack;
	private String[] imgPath;
	/**
	 * Keyed by position, not path. A failed download stores null, so get returns null and the next
	 * bind of that position downloads again.
	 */
	private HashMap<Integer, Bitmap> bitmapPosition=new HashMap<Integer, Bitmap>();

	public TaskAnnouncementAdapter(Context context,String[] img,IndexCallBack back) {
		mContext = context;
		imgPath = img;
		mBack=back;
	}

	@Override
	public int getCount() {
		return imgPath.length;
	}

	@Override
	public Object getItem(int position) {
		return imgPath[position] ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds only the most recently started task; earlier ones are not tracked.
	 */
	private ImgTask imgTask;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_announcement, null);
			vHolder.image = (ImageView)convertView.findViewById(R.id.imageview);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		// download only when no bitmap is cached for this position yet
		if(bitmapPosition.get(position)==null){
			// A recycled view can have several tasks pending for different positions; only the
			// newest one, kept in the view's tag, sets the image.
			imgTask = new ImgTask( vHolder.image,position);
			imgTask.execute(ConstantFlag.WEB_URL+imgPath[position]);
		}
		else{
			// Clearing the tag stops any pending task for this view from setting its image, so the
			// cached bitmap stays.
			vHolder.image.setTag(null);
			vHolder.image.setVisibility(View.VISIBLE);
			vHolder.image.setImageBitmap(bitmapPosition.get(position));
		} 
		// The bitmap is read at tap time, so tapping before the download finishes passes null.
		vHolder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBack.onIndex(position, bitmapPosition.get(position));
			}
		});
		return convertView;
	}
	class ViewHolder {
		ImageView image;
	}
	
  /**
   * Downloads and scales one image and records the result under its position. It is constructed on
   * the UI thread in getView.
   */
  class ImgTask extends  AsyncTask<String,Void,Bitmap> {
		private ImageView imageView;
		private int position;
		private String mUrl;
		
		public ImgTask(ImageView image,int position) {
			imageView = image;
			this.position = position;
			// The view stays hidden until this task, or a cached bind, shows it again.
			imageView.setVisibility(View.GONE);
			// Marks this task as the view's current owner; onPostExecute checks this before
			// touching the view.
			imageView.setTag(this);
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			mUrl = params[0];
			InputStream is = null;
			try {
				URL url = new URL(mUrl);
				URLConnection connection = url.openConnection();
				
				is = connection.getInputStream();
				// decodeStream returns null for data it cannot decode, and that null is then
				// passed to zoomBitmap.
				Bitmap bitmap=BitmapFactory.decodeStream(is);
				// Scaled to 240 by 240 before being cached.
				bitmap=CommonAPI.getInstance(mContext).zoomBitmap(bitmap, 240.0, 240.0);
				return bitmap;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Closes the stream on success and on every failure path.
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Cached even when null; the view is shown only if it still waits for this task.
			bitmapPosition.put(position, result);
			// An identity check: a recycled view now tagged with a newer task, or with null, is
			// left untouched.
			if (imageView.getTag() == this) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(result);
			}
		}
		
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(imgTask != null)
		if(imgTask.getStatus() == AsyncTask.Status.RUNNING)
			imgTask.cancel(true);
	}
}
