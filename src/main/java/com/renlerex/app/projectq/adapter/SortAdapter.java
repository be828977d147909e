/*
 * Lists members grouped by initial letter, each with a selection checkbox. The list must already
 * be sorted so that equal letters sit together, for example with PinyinComparator.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.contacts.SortModel;

/**
 * 按拼音首字母分组的项目成员，可选择
 */
public class SortAdapter extends ListItemAdapter<SortModel> {

	public SortAdapter(Context context, List<SortModel> data) {
		super(context, data, R.layout.item_project_member);
	}

	@Override
	protected void bindView(View view, SortModel model, int position) {
		// 每组的第一项显示首字母
		boolean first = position == 0 || !mData.get(position - 1).getSortLetters().equals(model.getSortLetters());
		// A header shows only when the letter differs from the previous row's. Letters A, A, B
		// show headers at positions 0 and 2, and GONE removes the header's space at position 1.
		view.findViewById(R.id.title).setVisibility(first ? View.VISIBLE : View.GONE);
		setText(view, R.id.title, model.getSortLetters());
		setText(view, R.id.textview, model.getName());
		((CheckBox) view.findViewById(R.id.checkbox)).setChecked(model.isSelected());
	}
}
