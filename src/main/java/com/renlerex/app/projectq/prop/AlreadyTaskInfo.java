package com.renlerex.app.projectq.prop;

/**
 * 已发送的公告或任务
 */
public class AlreadyTaskInfo {
	public int projectID;
	public String title;
	public String addTime;
	public int messageType;
	public long messageID;

	public AlreadyTaskInfo(int projectID, String title, String addTime, int messageType, long messageID) {
		this.projectID = projectID;
		this.title = title;
		this.addTime = addTime;
		this.messageType = messageType;
		this.messageID = messageID;
	}
}
