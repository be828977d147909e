/*
 * Holds one member's display name, user id, grouping letter and checkbox state. SortAdapter and
 * PinyinComparator both read sortLetters, so it must be set before sorting or binding.
 */
package com.renlerex.app.projectq.contacts;

/**
 * 按拼音首字母排序的项目成员
 */
public class SortModel {
	private String name;
	private long userID;
	private String sortLetters;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
