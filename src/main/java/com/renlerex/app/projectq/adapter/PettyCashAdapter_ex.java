/*
 * Reuses ExpenditureAdapter as is, so these type lists share its row layout and single-value
 * binding.
 */
package com.renlerex.app.projectq.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;

/**
 * 收支类型列表，与支出的显示相同
 */
public class PettyCashAdapter_ex extends ExpenditureAdapter {

	public PettyCashAdapter_ex(Context context, List<HashMap<Integer, String>> data) {
		super(context, data);
	}
}
