/*
 * Binds a list of PointWorkersRecordInfo records to rows. Each row shows a type label, a name, two
 * remote images and a sign-off button. Images load through a shared xUtils BitmapUtils that the
 * constructor configures, and they fade in through CustomBitmapLoadCallBack. For a record that is
 * not yet out, tapping the button hands that one record to the PhotoCallBack, but only if the
 * network was available when the row was bound.
 */
package com.renlerex.app.projectq.adapter;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.activity.PointWorkRecordActivity;
import com.renlerex.app.projectq.bitmap.BitmapHelp;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.PhotoCallBack;
import com.renlerex.app.projectq.prop.PointWorkersRecordInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PointWorkersRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<PointWorkersRecordInfo> mData;
	/**
	 * Labels picked by point type: index 0 for BIG_WORK and index 1 for HELPER, so the array needs
	 * at least two entries or getView throws ArrayIndexOutOfBoundsException.
	 */
	private String[] mType;
	private PhotoCallBack mBack;
	/**
	 * One list instance is reused for every tap and refilled with the tapped record, so a callback
	 * that keeps the reference sees it change on the next tap.
	 */
	private List<PointWorkersRecordInfo> mChildData= new ArrayList<PointWorkersRecordInfo>();
	private HashMap<String, Bitmap> cacheBitmap = new HashMap<String, Bitmap>();
	/**
	 * The defaults set in the constructor apply to every display call made by this adapter.
	 */
	private BitmapUtils bitmapUtils;

	public PointWorkersRecordAdapter(Context context, String[] worker,
			List<PointWorkersRecordInfo> data, PhotoCallBack back) {
		mContext = context;
		mType = worker;
		mData = data;
		mBack = back;
		 bitmapUtils = BitmapHelp.getBitmapUtils(mContext.getApplicationContext());
		 // The same add icon is used both while loading and when loading fails, so a failed image
		 // looks like one that has not loaded yet.
		 bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.icon_image_add));
		 bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.icon_image_add));
		 // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory but
		 // drops transparency.
		 bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// Decoded images are capped at a third of the screen in each dimension, so a 1080x1920
			// screen gives at most 360x640.
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));
		
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A view is inflated only when there is none to recycle; otherwise the holder kept in its
		// tag is reused.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_point_work_record, null);
			vHolder.workerType = (TextView) convertView
					.findViewById(R.id.work_type);
			vHolder.name = (TextView) convertView.findViewById(R.id.name);
			vHolder.img = (ImageView) convertView.findViewById(R.id.img);
			vHolder.outImg = (ImageView) convertView.findViewById(R.id.outImg);
			vHolder.sign = (TextView) convertView.findViewById(R.id.sign);
		

			// The holder's fields are already set by findViewById above; this holder declares no
			// @ViewInject fields.
			ViewUtils.inject(vHolder, convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture this row's record.
		final PointWorkersRecordInfo info = mData.get(position);

		// Only BIG_WORK and HELPER map to a label; any other value leaves whatever text the recycled
		// row showed before.
		if (info.pointType == PointWorkRecordActivity.BIG_WORK) {
			vHolder.workerType.setText(mType[0]);
		} else if (info.pointType == PointWorkRecordActivity.HELPER) {
			vHolder.workerType.setText(mType[1]);
		}
		
		vHolder.name.setText(info.userName);
		
		// imgPath must not be null. An empty path hides the view with INVISIBLE, which keeps its
		// space in the layout, unlike GONE.
		if (!info.imgPath.equals("")) {
			Bitmap bitmap = cacheBitmap.get(info.imgPath);
			vHolder.img.setVisibility(View.VISIBLE);
			// The stored path is relative and is prefixed with ConstantFlag.WEB_URL. The
			// placeholder shows first, and the loaded bitmap replaces it asynchronously.
			bitmapUtils.display(vHolder.img,ConstantFlag.WEB_URL + info.imgPath,
					new CustomBitmapLoadCallBack(vHolder));
			
		} else {
 			vHolder.img.setVisibility(View.INVISIBLE);
		}
		// Same rule as the first image: outImgPath must not be null, and an empty path leaves the
		// view invisible.
		if (!info.outImgPath.equals("")) {
			Bitmap bitmap = cacheBitmap.get(info.outImgPath);
			vHolder.outImg.setVisibility(View.VISIBLE);
			bitmapUtils.display(vHolder.outImg, ConstantFlag.WEB_URL + info.outImgPath,new CustomBitmapLoadCallBack(vHolder));
		} else {
			vHolder.outImg.setVisibility(View.INVISIBLE);
		}
		// Every row that is not out gets a fresh listener when online; otherwise the listener left
		// on the recycled view from an earlier row is dropped.
		vHolder.sign.setOnClickListener(null);
		// The network check runs at bind time, not at tap time, so a row bound while offline stays
		// without a listener until it is bound again.
		if (!info.isOut) {
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
					mContext);
			if (net) {
				vHolder.sign.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The callback receives the tapped record alone.
						mChildData.clear();
						mChildData.add(info);
						mBack.photographInfo(mChildData);
					}
				});
			} else {
				// The toast appears each time an unsigned row is bound while offline, so scrolling
				// can show it repeatedly.
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			// Label and orange colour are set whether or not a listener was attached.
			vHolder.sign.setText(mContext.getResources().getString(
				R.string.knock_off_photo));
			vHolder.sign.setBackgroundColor(mContext.getResources().getColor(
					R.color.orange));
		}else if(info.isOut){
			// A record that is already out shows the finished label on grey and keeps no click
			// listener.
			vHolder.sign.setText(mContext.getResources().getString(
					R.string.knock_off_ed));
			vHolder.sign.setBackgroundColor(mContext.getResources().getColor(
					R.color.deep_gray));
		}

		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so that findViewById runs only once per
	 * inflated row.
	 */
	class ViewHolder {
		TextView workerType;// 工种
		TextView name;// 名字
		ImageView img;// 照片
		ImageView outImg;
		TextView sign;// 是否完成打卡

	}
	

	/**
	 * Static, so it is shared by every instance as the first layer of each fade.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);  
	
	/**
	 * Cross-fades from the transparent layer to the bitmap over 500 ms. A new TransitionDrawable
	 * is built for each call.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {  
		    final TransitionDrawable transitionDrawable =  
		            new TransitionDrawable(new Drawable[]{  
		                    TRANSPARENT_DRAWABLE,  
		                    new BitmapDrawable(imageView.getResources(), bitmap)  
		            });  
		    imageView.setImageDrawable(transitionDrawable);  
		    transitionDrawable.startTransition(500);  
		} 

	/**
	 * Replaces the library's default completion with the fade. The empty onLoading means no
	 * progress is shown.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {  
	    private final ViewHolder holder;  
	  
	    public CustomBitmapLoadCallBack(ViewHolder holder) {  
	        this.holder = holder;  
	    }  
	  
	    @Override  
	    public void onLoading(ImageView container, String uri,  BitmapDisplayConfig config, long total, long current) {
	    }  
	  
	    @Override  
	    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,BitmapDisplayConfig config, BitmapLoadFrom from) {  
	        fadeInDisplay(container, bitmap);  
	    }  
	}  
}
