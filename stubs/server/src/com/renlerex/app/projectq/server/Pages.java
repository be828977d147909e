/*
 * Part of the stub server (a small working replacement for ProjectQ's backend):
 * the web pages the app opens in its WebViews. Image links carry the server path of the image
 * as their first parameter, path=...; archive links carry ImageArchivesID=... first.
 * An archive's own page shows its title, remarks and pictures.
 */
package com.renlerex.app.projectq.server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Pages {
	static String render(StubServer server, String path, Map<String, String> query) {
		switch (path) {
		case "/Super/Config/DirectionsAppView":
			return page("关于工程圈", "<p>工程圈：项目管理、考勤、收支、日志与知识共享。</p>");
		case "/Super/Directions/DirectionsListView":
			return page("使用帮助", "<p>在“立项”中新建项目，在项目主页使用各项功能。</p>");
		case "/Wweb/Account":
			return list(server, "Account", query, "Kind", "TypeName", "TotalCount", "Comment", "Address", "Images");
		case "/Wweb/WorkAttendance":
			return list(server, "WorkAttendance", query, "Address", "ImagePath", "OutTime", "OutAddress",
					"OutImagePath");
		case "/Wweb/Pointworkers":
			return list(server, "Pointworkers", query, "UserName", "Comment", "ImgPath", "OutImgPath");
		case "/Wweb/MachineDuty":
			return list(server, "MachineDuty", query, "MachineNo", "MachineName", "InImagePath", "OutImagePath");
		case "/Wweb/ProjectLog":
			return list(server, "ProjectLog", query, "LogContent", "Address", "Images");
		case "/Wweb/ImageArchivesList/":
			StringBuilder links = new StringBuilder();
			for (JSONObject archive : server.records("ImageArchives")) {
				if (archive.optString("ProjectID").equals(query.get("ProjectID"))) {
					links.append("<p><a href=\"/Wweb/ImageArchivesInfo?ImageArchivesID=")
							.append(archive.optInt("ImageArchivesID")).append("&ProjectID=")
							.append(query.get("ProjectID")).append("\">").append(archive.optString("Title"))
							.append("</a></p>");
				}
			}
			return page("影像档案", links.toString());
		case "/Wweb/ImageArchivesInfo":
			JSONObject archive = StubServer.find(server.records("ImageArchives"), "ImageArchivesID",
					Long.parseLong(query.getOrDefault("ImageArchivesID", "0")));
			if (archive == null) {
				return null;
			}
			StringBuilder images = new StringBuilder("<p>" + archive.optString("Directions") + "</p>");
			JSONArray paths = archive.optJSONArray("Images");
			for (int i = 0; i < paths.length(); i++) {
				images.append("<p><img src=\"").append(paths.optString(i)).append("\"/></p>");
			}
			return page(archive.optString("Title"), images.toString());
		default:
			return null;
		}
	}

	/** The project's records of a kind, with text fields shown and image fields linked. */
	private static String list(StubServer server, String kind, Map<String, String> query, String... keys) {
		StringBuilder rows = new StringBuilder();
		for (JSONObject row : server.records(kind)) {
			if (!row.optString("ProjectID").equals(query.get("ProjectID"))) {
				continue;
			}
			rows.append("<div class=\"row\">").append(row.optString("CheckTime"));
			for (String key : keys) {
				Object value = row.opt(key);
				JSONArray images = value instanceof JSONArray ? (JSONArray) value : null;
				if (images == null && key.contains("Im") && row.optString(key).startsWith("/")) {
					images = new JSONArray().put(row.optString(key));
				}
				if (images == null) {
					rows.append(" ").append(row.optString(key));
				}
				for (int i = 0; images != null && i < images.length(); i++) {
					String image = images.optString(i);
					rows.append(" <a href=\"").append(image).append("?path=").append(image).append("\"><img src=\"")
							.append(image).append("\" width=\"80\"/></a>");
				}
			}
			rows.append("</div>");
		}
		return page(kind, rows.toString());
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}
}
