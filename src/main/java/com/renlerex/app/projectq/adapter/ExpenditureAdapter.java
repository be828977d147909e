/*
 * Shows one type name per row, taking the first value from each map item's iterator.
 */
package com.renlerex.app.projectq.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;

/**
 * 收支类型列表：每项为一个 {SecType: TypeName}，显示类型名称
 */
public class ExpenditureAdapter extends ListItemAdapter<HashMap<Integer, String>> {

	public ExpenditureAdapter(Context context, List<HashMap<Integer, String>> data) {
		super(context, data, R.layout.item_expenditure);
	}

	@Override
	protected void bindView(View view, HashMap<Integer, String> item, int position) {
		// Each map must hold at least one entry, or next() throws NoSuchElementException. If a map
		// holds several entries, the one shown follows HashMap order.
		setText(view, R.id.text, item.values().iterator().next());
	}
}
