package com.renlerex.app.projectq.prop;

/**
 * 知识库列表项
 */
public class KnowledgeLibsListInfo {
	public int knowledgeBaseID;
	public String source;
	public String title;
	public String author;
	public String addTime;

	public KnowledgeLibsListInfo(int knowledgeBaseID, String source, String title, String author, String addTime) {
		this.knowledgeBaseID = knowledgeBaseID;
		this.source = source;
		this.title = title;
		this.author = author;
		this.addTime = addTime;
	}
}
