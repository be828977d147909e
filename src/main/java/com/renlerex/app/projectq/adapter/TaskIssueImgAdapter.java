/*
 * Shows a grid of picture thumbnails, one cell per URI plus a trailing add-image cell. getView
 * reuses holder-tagged views and, for picture cells, starts an ImageAsync that scales the file to
 * 240x240 off the main thread. Each task tags its ImageView with itself, so a recycled view shows
 * only its newest task's bitmap. The most recently started task is kept in async and cancelled at
 * finalization if it is still running.
 */
package com.renlerex.app.projectq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;

import java.util.List;

public class TaskIssueImgAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "TaskIssueImgAdapter";
	
	private Context mContext;
	private List<String> mUri;
	private ImageAsync async;
	
	public TaskIssueImgAdapter() { }
	
	public TaskIssueImgAdapter(Context mContext, List<String> mUri) {
		this.mContext = mContext;
		this.mUri = mUri;
	}

	@Override
	public int getCount() {
		// The extra final position is the add-image cell: 3 URIs give 4 cells, with position 3
		// showing the add icon.
		return mUri.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return mUri.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = null;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_photo, null);
			vHolder.image = (ImageView) convertView.findViewById(R.id.imageview);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		if (position == mUri.size()) {
			// Clearing the tag makes any task still loading into this reused view discard its
			// bitmap, so the add icon is not overwritten.
			vHolder.image.setTag(null);
			vHolder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_image_add));
		} else {
			async = new ImageAsync(vHolder.image);
			async.execute(mUri.get(position));
		}
		return convertView;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (async != null && async.getStatus() == AsyncTask.Status.RUNNING) {
			async.cancel(true);
		}
	}
	class ViewHolder {
		ImageView image;
	}
	
	class ImageAsync extends AsyncTask<String, Void, Bitmap> {
		
		private ImageView IV;
		public ImageAsync(ImageView image) {
			IV = image;
			// 复用的视图只显示最新任务的图片
			IV.setTag(this);
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			String uri = params[0];
			return CommonAPI.getInstance(null).scalePicture(uri, 240, 240);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A task started earlier for the same recycled view no longer owns the tag and drops
			// its result.
			if (IV.getTag() == this) {
				IV.setImageBitmap(result);
			}
		}
		
	}
}
