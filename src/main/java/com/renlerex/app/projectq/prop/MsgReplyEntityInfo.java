package com.renlerex.app.projectq.prop;

/**
 * 消息的一条回复
 */
public class MsgReplyEntityInfo {
	public long messageReplyID;
	public long messageID;
	public long userID;
	public String replyComment;
	public String checkTime;
	public boolean replyType;
	public int replyState;
	public long sourceID;
	public boolean replySubmit;
	public String userName;
	public String mobile;

	public MsgReplyEntityInfo(long messageReplyID, long messageID, long userID, String replyComment, String checkTime, boolean replyType, int replyState, long sourceID, boolean replySubmit, String userName, String mobile) {
		this.messageReplyID = messageReplyID;
		this.messageID = messageID;
		this.userID = userID;
		this.replyComment = replyComment;
		this.checkTime = checkTime;
		this.replyType = replyType;
		this.replyState = replyState;
		this.sourceID = sourceID;
		this.replySubmit = replySubmit;
		this.userName = userName;
		this.mobile = mobile;
	}
}
