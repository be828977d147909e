package com.renlerex.app.projectq.prop;

import java.io.Serializable;

/**
 * 消息盒子中的一条消息
 */
public class MessageBoxInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long messageReplyID;
	public boolean replyType;
	public int projectID;
	public String title;
	public String addTime;
	public int messageType;
	public long messageID;

	public MessageBoxInfo(long messageReplyID, boolean replyType, int projectID, String title, String addTime, int messageType, long messageID) {
		this.messageReplyID = messageReplyID;
		this.replyType = replyType;
		this.projectID = projectID;
		this.title = title;
		this.addTime = addTime;
		this.messageType = messageType;
		this.messageID = messageID;
	}
}
