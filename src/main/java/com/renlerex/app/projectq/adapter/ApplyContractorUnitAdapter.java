/*
 * Binds each department unit to an item_apply_contractor_unit row. The department name goes to the
 * title, the contact name to name, and the phone number to the text field. Row recycling is
 * handled by ListItemAdapter.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.DepartmentUnitEntityInfo;

/**
 * 申包单位列表：单位、负责人和电话
 */
public class ApplyContractorUnitAdapter extends ListItemAdapter<DepartmentUnitEntityInfo> {

	public ApplyContractorUnitAdapter(Context context, List<DepartmentUnitEntityInfo> data) {
		super(context, data, R.layout.item_apply_contractor_unit);
	}

	@Override
	protected void bindView(View view, DepartmentUnitEntityInfo info, int position) {
		setText(view, R.id.title, info.department);
		setText(view, R.id.name, info.name);
		setText(view, R.id.text, info.phone);
	}
}
