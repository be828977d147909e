package com.renlerex.app.projectq.prop;

/**
 * 消息详情
 */
public class MsgDetailsInfo {
	public String msgSender;
	public int projectID;
	public String comment;
	public String title;
	public String addTime;
	public int messageType;
	public long messageID;
	public int companyID;
	public long sendUserID;
	public String[] imgPath;
	public MsgReplyEntityInfo[] messageReply;
	public boolean replySubmit;
	public String replyNames;

	public MsgDetailsInfo(String msgSender, int projectID, String comment, String title, String addTime, int messageType, long messageID, int companyID, long sendUserID, String[] imgPath, MsgReplyEntityInfo[] messageReply, boolean replySubmit, String replyNames) {
		this.msgSender = msgSender;
		this.projectID = projectID;
		this.comment = comment;
		this.title = title;
		this.addTime = addTime;
		this.messageType = messageType;
		this.messageID = messageID;
		this.companyID = companyID;
		this.sendUserID = sendUserID;
		this.imgPath = imgPath;
		this.messageReply = messageReply;
		this.replySubmit = replySubmit;
		this.replyNames = replyNames;
	}
}
