/*
 * Binds ProjectOverviewInfo items to rows showing the project name, the start date cut to its
 * first ten characters, and the manager name. Rows are reused through a ViewHolder kept in each
 * view's tag, and the thumbnail is only made visible at inflation, never filled.
 */
package com.renlerex.app.projectq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.ProjectOverviewInfo;

import java.util.List;

public class ProjectQAdapter extends BaseAdapter {
	private static final String TAG="ProjectQAdapter";
	private Context mContext;
	private List<ProjectOverviewInfo> mListProData;
	/**
	 * Private, so the adapter can only be built with a context and a list.
	 */
	private ProjectQAdapter(){
		
	}
	public ProjectQAdapter(Context context, List<ProjectOverviewInfo> listItemData) {
		mContext = context;
		mListProData = listItemData;
		
	}

	@Override
	public int getCount() {
		// The list must not be null; it is read live, so changes show after notifyDataSetChanged.
		return mListProData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListProData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if items move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_proq, null);
			vHolder.mImage = (ImageView)convertView.findViewById(R.id.pro_thumbnail);
			// Visibility is set once, at inflation; getView never sets image content.
			vHolder.mImage.setVisibility(View.VISIBLE);
			vHolder.mProjectName = (TextView) convertView 
					.findViewById(R.id.project_name);
			vHolder.mStartDate = (TextView) convertView
					.findViewById(R.id.launch_date);
			vHolder.mManagerName = (TextView) convertView
					.findViewById(R.id.project_manager);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		ProjectOverviewInfo poi = mListProData.get(position);
		
		vHolder.mProjectName.setText(poi.mProjectName);
		// only the date part of the start timestamp is shown
		String str = poi.mStartDate.substring(0, 10);
		// mStartDate must hold at least ten characters; a shorter value makes substring throw
		// StringIndexOutOfBoundsException.
		vHolder.mStartDate.setText(str);
		vHolder.mManagerName.setText(poi.mUserName);
		return convertView;
	}

	public class ViewHolder {
		ImageView mImage;
		TextView mProjectName;
		TextView mStartDate;
		TextView mManagerName;
	}
}
