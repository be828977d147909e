/*
 * Reuses ExpenditureAdapter unchanged, so income types get the same row layout and binding.
 */
package com.renlerex.app.projectq.adapter;

import java.util.HashMap;
import java.util.List;

import android.content.Context;

/**
 * 收支类型列表，与支出的显示相同
 */
public class IncomeAdapter extends ExpenditureAdapter {

	public IncomeAdapter(Context context, List<HashMap<Integer, String>> data) {
		super(context, data);
	}
}
