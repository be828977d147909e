/*
 * Binds MachineDutyInfo records to rows showing machine number and name, two remote images and a
 * sign-off button. Images load through a shared xUtils BitmapUtils configured in the constructor
 * and fade in through CustomBitmapLoadCallBack. Tapping the button of a record that is not yet out
 * passes that one record to the PhotoCallBack, and a listener is attached only if the network was
 * available when the row was bound.
 */
package com.renlerex.app.projectq.adapter;

import com.renlerex.app.projectq.constant.ConstantFlag;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.bitmap.BitmapHelp;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.common.PhotoCallBack;
import com.renlerex.app.projectq.prop.MachineDutyInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StandTeamRecordAdapter extends BaseAdapter {
	private static final String TAG = "StandTeamRecordAdapter";

	private Context mContext;
	private List<MachineDutyInfo> mDutyData;
	private PhotoCallBack mBack;
	/**
	 * Reused for every tap and refilled with the single tapped record, so a callback that keeps
	 * the reference sees it change on the next tap.
	 */
	private List<MachineDutyInfo> mList =new ArrayList<MachineDutyInfo>();
	private  HashMap<String, Bitmap> cacheBitmap = new HashMap<String, Bitmap>();
	/**
	 * Defaults set in the constructor apply to every display call made by this adapter.
	 */
	private BitmapUtils bitmapUtils;
	public StandTeamRecordAdapter(Context context, List<MachineDutyInfo> list ,PhotoCallBack back) {
		mContext = context;
		mDutyData = list;
		mBack=back;
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext.getApplicationContext());
		 // The same add icon is used while loading and on failure, so a failed image looks like
		 // one still loading.
		 bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.icon_image_add));
		 bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.icon_image_add));
		 // RGB_565 uses 2 bytes per pixel instead of 4, halving memory at the cost of
		 // transparency.
		 bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// Decoded images are capped at a third of the screen in each dimension, so a 1080x1920
			// screen gives at most 360x640.
			bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(mContext).scaleDown(3));
	}

	@Override
	public int getCount() {
		return mDutyData.size();
	}

	@Override
	public Object getItem(int position) {
		return mDutyData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// Inflating with a null parent means the row root's layout parameters are not applied
			// from a parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stand_team_record, null);
					
			vHolder.machineNo = (TextView) convertView
					.findViewById(R.id.serial_number);
			vHolder.inImage = (ImageView) convertView.findViewById(R.id.photo_vehicle_a);
			vHolder.outImage = (ImageView) convertView.findViewById(R.id.photo_vehicle_b);
			vHolder.signatureState = (TextView) convertView .findViewById(R.id.but_photo);
			vHolder.machineName=(TextView) convertView.findViewById(R.id.machineName);
			  // Fills the two @ViewInject fields with the same photo_vehicle_a and photo_vehicle_b
			  // views already found above, so both routes yield identical references.
			  ViewUtils.inject(vHolder,convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below captures this row's record.
		final MachineDutyInfo dutyInfo = mDutyData.get(position);
		
		// Logged at error level on every bind, including while scrolling.
		Log.e(TAG, "position1 = " +position);
		
		vHolder.machineNo.setText(dutyInfo.machineNo);
		
		vHolder.machineName.setText(dutyInfo.machineName);
		
		// inImagePath must not be null. An empty path hides the view as INVISIBLE, which keeps its
		// space in the row.
		if(!dutyInfo.inImagePath.equals("")){
			Log.e(TAG, "position2 = " +position);
			Bitmap bitmap = cacheBitmap.get(dutyInfo.inImagePath);
			vHolder.inImage.setVisibility(View.VISIBLE);
			// The relative path is prefixed with ConstantFlag.WEB_URL, and the loaded bitmap
			// replaces the placeholder asynchronously.
			bitmapUtils.display(vHolder.inImage, ConstantFlag.WEB_URL+dutyInfo.inImagePath,
					new CustomBitmapLoadCallBack(vHolder));
		}
		else{
			vHolder.inImage.setVisibility(View.INVISIBLE);
		}
		
		// Same rule for the second image: outImagePath must not be null, and an empty path leaves
		// the view invisible.
		if(!dutyInfo.outImagePath.equals("")){
			Log.e(TAG, "position3 = " +position);
			Bitmap bitmap =  cacheBitmap.get(dutyInfo.outImagePath);
			vHolder.outImage.setVisibility(View.VISIBLE);
			bitmapUtils.display(vHolder.outImage, ConstantFlag.WEB_URL+dutyInfo.outImagePath,
					new CustomBitmapLoadCallBack(vHolder));
		}
		else{
			vHolder.outImage.setVisibility(View.INVISIBLE);
		}
		// A record that is not out gets a new listener each bind when online; otherwise the
		// recycled view's listener is dropped.
		vHolder.signatureState.setOnClickListener(null);
		// Network availability is checked at bind time; a row bound offline stays without a
		// listener until it is bound again.
		if (!dutyInfo.isOut) {
			Log.e(TAG, "position4 = " +position);
			
			boolean net = CommonAPI.getInstance(null).isNetworkAvailable(
					mContext);
			if (net) {
				vHolder.signatureState.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The callback receives the tapped record alone.
						mList.clear();
						mList.add(dutyInfo);
						mBack.photographInfo(mList);
					}
				});
			}
			else{
				// The toast shows for each unsigned row bound while offline, so scrolling can
				// repeat it.
				CommonAPI.getInstance(null).showToast(mContext, "请检查网络");
			}
			
			// Colour and label are applied whether or not a listener was attached.
			vHolder.signatureState.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
			vHolder.signatureState.setText(mContext.getResources().getString(R.string.knock_off_photo));
		} else if (dutyInfo.isOut) {
			// A record already out shows the finished label on grey and has no listener.
			vHolder.signatureState.setBackgroundColor(mContext.getResources().getColor(R.color.deep_gray));
			vHolder.signatureState.setText(mContext.getResources().getString(R.string.knock_off_ed));
		}
		
		return convertView;
	}
	
	    /**
	     * Holds the row's views in the row's tag; the two image fields are also annotated for
	     * ViewUtils.inject.
	     */
	    class ViewHolder {
	  @ViewInject(R.id.photo_vehicle_a)
	  ImageView inImage;
        TextView machineName;
        TextView machineNo;
	  @ViewInject(R.id.photo_vehicle_b)
      ImageView outImage;// 照片
        
        TextView signatureState;// 是否完成打卡
    }
	    
	    /**
	     * Static, so it is shared by every instance as the first layer of each fade.
	     */
	    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);  
		
	    /**
	     * Fades from transparent to the bitmap over 500 ms, building a new TransitionDrawable for
	     * each call.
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
	     * progress indicator is shown.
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
