/*
 * Callback interface that receives a list of any element type.
 */
package com.renlerex.app.projectq.common;

import java.util.List;

public interface PhotoCallBack {
	public void photographInfo(List<?> t);
}
