package com.renlerex.app.projectq.prop;

import java.io.Serializable;

/**
 * 申包单位
 */
public class DepartmentUnitEntityInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int departmentUnitID;
	public String department;
	public String name;
	public String phone;
	public int projectID;
	public String IDCard;

	public DepartmentUnitEntityInfo(int departmentUnitID, String department, String name, String phone, int projectID, String iDCard) {
		this.departmentUnitID = departmentUnitID;
		this.department = department;
		this.name = name;
		this.phone = phone;
		this.projectID = projectID;
		this.IDCard = iDCard;
	}
}
