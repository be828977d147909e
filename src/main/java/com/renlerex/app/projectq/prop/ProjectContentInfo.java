package com.renlerex.app.projectq.prop;

/**
 * 项目主页的功能项
 */
public class ProjectContentInfo {
	public int drawableId;
	public String annotation;
	public int flag;

	public ProjectContentInfo(int drawableId, String annotation, int flag) {
		this.drawableId = drawableId;
		this.annotation = annotation;
		this.flag = flag;
	}
}
