/*
 * Renders each project-home function entry in an item_alone_project row. The icon comes from its
 * drawable resource id and the text from its annotation. Recycling is handled by ListItemAdapter.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.ProjectContentInfo;

/**
 * 项目主页的功能项：图标和名称
 */
public class ProjectManageAdapter extends ListItemAdapter<ProjectContentInfo> {

	public ProjectManageAdapter(Context context, List<ProjectContentInfo> data) {
		super(context, data, R.layout.item_alone_project);
	}

	@Override
	protected void bindView(View view, ProjectContentInfo info, int position) {
		((ImageView) view.findViewById(R.id.iv_image)).setImageResource(info.drawableId);
		setText(view, R.id.text, info.annotation);
	}
}
