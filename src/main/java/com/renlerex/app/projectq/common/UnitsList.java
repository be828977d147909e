/*
 * Fetches the department units of a project on a new background thread and returns at once the
 * list that thread fills later. Callers get an initially empty list and must wait before reading
 * it. A null element marks a server EXCEPTION tag or a JSON parse error. A null response or any
 * other tag, such as FAILURE, leaves the list empty.
 */
package com.renlerex.app.projectq.common;

import com.renlerex.app.projectq.constant.ConstantFlag;
import com.renlerex.app.projectq.http.NetworkManage;
import com.renlerex.app.projectq.prop.DepartmentUnitEntityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitsList {

	public List<DepartmentUnitEntityInfo> achieveUnit(final int id, final String url) {
		// 列表由子线程填充，调用方在主线程读取，所以用同步列表
		final List<DepartmentUnitEntityInfo> list = 
				Collections.synchronizedList(new ArrayList<DepartmentUnitEntityInfo>());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String backValue = 
						NetworkManage.getInstance().postData1Param("ProjectID", id + "", url);
				// A null response adds nothing, which looks the same to the caller as a project
				// with no units.
				if (backValue != null) {
					JSONObject json;
					int tag;
					try {
						json = new JSONObject(backValue);
						tag = json.getInt("Tag");
						if (tag == ConstantFlag.SUCCESS) {
							JSONArray jsonArray = json.getJSONArray("Result");
							// Entries are added one at a time, so a reader may see a partly filled
							// list. A parse error partway through leaves the earlier entries
							// followed by a null.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonR = jsonArray.getJSONObject(i);
								int departmentUnitID = jsonR.getInt("DepartmentUnitID");
								String department = jsonR.getString("Department");
								String name = jsonR.getString("Name");
								String phone = jsonR.getString("Phone");
								int projectID = jsonR.getInt("ProjectID");
								String iDCard = jsonR.getString("IDCard");
								DepartmentUnitEntityInfo entityInfo = 
										new DepartmentUnitEntityInfo(departmentUnitID, 
												department, name, phone, projectID, iDCard);
								list.add(entityInfo);
							}
						} else if (tag == ConstantFlag.EXCEPTION) {
							// The null element is the only error signal the caller receives.
							list.add(null);
						}
					} catch (JSONException e) {
						list.add(null);
					}
				}
			}
		}).start();
		return list;
	}
}
