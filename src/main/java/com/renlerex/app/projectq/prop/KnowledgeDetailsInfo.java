package com.renlerex.app.projectq.prop;

import java.io.Serializable;

/**
 * 知识详情
 */
public class KnowledgeDetailsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int knowledgeBaseID;
	public String source;
	public String title;
	public String url;
	public String content;
	public String author;
	public long userID;
	public int projectID;
	public String[] imgs;
	public String addTime;

	public KnowledgeDetailsInfo(int knowledgeBaseID, String source, String title, String url, String content, String author, long userID, int projectID, String[] imgs, String addTime) {
		this.knowledgeBaseID = knowledgeBaseID;
		this.source = source;
		this.title = title;
		this.url = url;
		this.content = content;
		this.author = author;
		this.userID = userID;
		this.projectID = projectID;
		this.imgs = imgs;
		this.addTime = addTime;
	}
}
