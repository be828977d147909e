/*
 * Fills each attendance row with the check-in and check-out time, place and photo. It also styles
 * the check-out button according to whether the record is already checked out. A tap on an open
 * record hands that single record to the PhotoCallBack supplied by the owner, which decides what
 * happens next. Photos load asynchronously from the web URL prefix joined to each stored relative
 * path.
 */
package com.renlerex.app.projectq.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.bitmap.BitmapHelp;
import com.renlerex.app.projectq.common.PhotoCallBack;
import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.prop.AttendanceListInfo;

/**
 * 考勤列表：签到、签退的时间和地点；未签退的记录可点击签退拍照
 */
public class AttendanceAdapter extends ListItemAdapter<AttendanceListInfo> {
	private PhotoCallBack mBack;

	public AttendanceAdapter(Context context, List<AttendanceListInfo> data, PhotoCallBack back) {
		super(context, data, R.layout.item_attendance);
		mBack = back;
	}

	@Override
	protected void bindView(View view, final AttendanceListInfo info, int position) {
		setText(view, R.id.addtime, info.checkTime);
		// checkTime fills both the row's date label and the check-in time.
		setText(view, R.id.time_am_a, info.checkTime);
		setText(view, R.id.place_am_a, info.address);
		setText(view, R.id.time_am_b, info.outTime);
		setText(view, R.id.place_am_b, info.outAddress);
		showPhoto((ImageView) view.findViewById(R.id.photo_am_a), info.imagePath);
		showPhoto((ImageView) view.findViewById(R.id.photo_am_b), info.outImagePath);
		TextView sign = (TextView) view.findViewById(R.id.photograph_am_b);
		if (info.isOut) {
			sign.setText(R.string.knock_off_ed);
			sign.setBackgroundColor(mContext.getResources().getColor(R.color.deep_gray));
			// Rows are recycled, so the listener is cleared here. Otherwise a reused view would
			// keep a click handler from an earlier open record.
			sign.setOnClickListener(null);
		} else {
			sign.setText(R.string.knock_off_photo);
			sign.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
			sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The record is wrapped in a one-element list because the callback takes a
					// list.
					List<AttendanceListInfo> tapped = new ArrayList<AttendanceListInfo>();
					tapped.add(info);
					mBack.photographInfo(tapped);
				}
			});
		}
	}

	private void showPhoto(ImageView image, String path) {
		// Expects a non-null path. An empty path hides the view with INVISIBLE, which keeps its
		// space in the layout, and skips the load.
		image.setVisibility(path.equals("") ? View.INVISIBLE : View.VISIBLE);
		if (!path.equals("")) {
			BitmapHelp.getBitmapUtils(mContext.getApplicationContext()).display(image, ConstantFlag.WEB_URL + path,
					new DefaultBitmapLoadCallBack<ImageView>());
		}
	}
}
