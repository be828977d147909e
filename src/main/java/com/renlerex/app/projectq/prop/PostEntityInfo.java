package com.renlerex.app.projectq.prop;

/**
 * 职务
 */
public class PostEntityInfo {
	public int postID;
	public String postNo;
	public String postName;

	public PostEntityInfo(int postID, String postNo, String postName) {
		this.postID = postID;
		this.postNo = postNo;
		this.postName = postName;
	}
}
