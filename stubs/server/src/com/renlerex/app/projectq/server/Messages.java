/*
 * Part of the stub server (a small working replacement for ProjectQ's backend):
 * messages and their replies (assignments, invitations, tasks, announcements, shares)
 * and the knowledge library.
 */
package com.renlerex.app.projectq.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Messages extends Part {
	Messages(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		on("MessageBox", f -> {
			List<JSONObject> mine = inbox(number(f, "UserID"), number(f, "ProjectID"));
			int size = Math.max(1, (int) number(f, "PageSize"));
			int from = (Math.max(1, (int) number(f, "PageIndex")) - 1) * size;
			JSONArray rows = new JSONArray();
			for (int i = from; i < mine.size() && i < from + size; i++) {
				JSONObject reply = mine.get(i);
				JSONObject message = message(reply.optLong("MessageID"));
				rows.put(new JSONObject(StubServer.map("MessageReplyID", reply.optLong("MessageReplyID"), "ReplyType",
						reply.optBoolean("ReplyType"), "ProjectID", message.optInt("ProjectID"), "Title",
						message.optString("Title"), "AddTime", message.optString("AddTime"), "MessageType",
						message.optInt("MessageType"), "MessageID", message.optLong("MessageID"))));
			}
			return rows.length() == 0 ? StubServer.reply(-1, null)
					: StubServer.reply(1, new JSONObject(StubServer.map("Rows", rows, "Total", mine.size())));
		});
		on("MessageCount", f -> {
			int unread = 0;
			for (JSONObject reply : inbox(number(f, "UserID"), number(f, "ProjectID"))) {
				unread += reply.optBoolean("ReplyType") ? 0 : 1;
			}
			return StubServer.reply(1, unread);
		});
		on("MessageInfo", this::info);
		on("ProjectInviteConfirm", f -> {
			JSONObject reply = StubServer.find(server.replies, "MessageReplyID", number(f, "MessageReplyID"));
			if (reply == null) {
				return StubServer.reply(-2, null);
			}
			JSONObject member = StubServer.find(server.members, "ProjectUserID", reply.optLong("SourceID"));
			if (message(reply.optLong("MessageID")).optInt("MessageType") != 2 || member == null
					|| member.optBoolean("Confirmed")) {
				return StubServer.reply(-3, null);
			}
			if (Boolean.parseBoolean(text(f, "Confirm"))) {
				StubServer.put(member, "Confirmed", true);
			} else {
				server.members.remove(member);
			}
			StubServer.put(reply, "ReplyType", true, "ReplySubmit", true, "CheckTime", StubServer.now());
			return StubServer.reply(1, null);
		});
		on("ProjectReleaseAnnounce", f -> {
			JSONObject project = StubServer.find(server.projects, "ProjectID", number(f, "ProjectID"));
			if (project == null || text(f, "Title").isEmpty()) {
				return StubServer.reply(-1, null);
			}
			List<Long> receivers = new ArrayList<>();
			for (JSONObject m : server.members) {
				if (m.optLong("ProjectID") == number(f, "ProjectID") && m.optBoolean("Confirmed")
						&& m.optLong("UserID") != number(f, "SendUserID")) {
					receivers.add(m.optLong("UserID"));
				}
			}
			send(4, number(f, "SendUserID"), (int) number(f, "ProjectID"), (int) number(f, "CompanyID"),
					text(f, "Title"), text(f, "Comment"), server.store(f), toArray(receivers), 0);
			return StubServer.reply(1, null);
		});
		on("ProjectReleaseTask", f -> {
			List<Long> receivers = new ArrayList<>();
			for (String id : text(f, "UserIDS").split(",")) {
				JSONObject m = id.trim().isEmpty() ? null
						: new Projects(server).member(number(f, "ProjectID"), Long.parseLong(id.trim()));
				if (m == null || !m.optBoolean("Confirmed")) {
					return StubServer.reply(-2, null);
				}
				receivers.add(m.optLong("UserID"));
			}
			send(3, number(f, "SendUserID"), (int) number(f, "ProjectID"), (int) number(f, "CompanyID"),
					text(f, "Title"), text(f, "Comment"), server.store(f), toArray(receivers), 0);
			return StubServer.reply(1, null);
		});
		on("ProjectAnnounceList", f -> sent(f, 4));
		on("ProjectTaskList", f -> sent(f, 3));
		on("ProjectTaskReply", f -> {
			JSONObject reply = StubServer.find(server.replies, "MessageReplyID", number(f, "MessageReplyID"));
			if (reply == null || text(f, "ReplyComment").isEmpty()) {
				return StubServer.reply(-1, null);
			}
			StubServer.put(reply, "ReplyComment", text(f, "ReplyComment"), "ReplySubmit", true, "ReplyType", true,
					"CheckTime", StubServer.now());
			return StubServer.reply(1, null);
		});
		on("KnowledgeBaseList", f -> {
			JSONArray rows = new JSONArray();
			for (JSONObject entry : server.records("KnowledgeBase")) {
				if (entry.optLong("ProjectID") == number(f, "ProjectID")) {
					rows.put(entry);
				}
			}
			return StubServer.reply(1, new JSONObject(StubServer.map("Rows", rows)));
		});
		on("KnowledgeBase", f -> {
			JSONObject user = server.user(number(f, "UserID"));
			if (user == null || text(f, "Title").isEmpty()) {
				return StubServer.reply(-1, null);
			}
			JSONObject entry = new JSONObject(StubServer.map("KnowledgeBaseID", server.nextId(), "Source",
					text(f, "Source"), "Title", text(f, "Title"), "URL", text(f, "URL"), "Content",
					text(f, "Content"), "Author", user.optString("Name"), "UserID", user.optLong("UserID"),
					"ProjectID", (int) number(f, "ProjectID"), "Imgs", server.store(f), "AddTime", StubServer.now()));
			server.records("KnowledgeBase").add(entry);
			return StubServer.reply(1, entry.optInt("KnowledgeBaseID"));
		});
		on("KnowledgeBaseInfo", f -> {
			JSONObject entry = StubServer.find(server.records("KnowledgeBase"), "KnowledgeBaseID",
					number(f, "KnowledgeBaseID"));
			return entry == null ? StubServer.reply(-1, null) : StubServer.reply(1, entry);
		});
		on("KnowledgeBaseShare", f -> {
			JSONObject entry = StubServer.find(server.records("KnowledgeBase"), "KnowledgeBaseID",
					number(f, "KnowledgeBaseID"));
			List<Long> receivers = new ArrayList<>();
			for (String id : text(f, "UserID").split(",")) {
				if (!id.trim().isEmpty() && server.user(Long.parseLong(id.trim())) != null) {
					receivers.add(Long.parseLong(id.trim()));
				}
			}
			if (entry == null || receivers.isEmpty()) {
				return StubServer.reply(-1, null);
			}
			send(6, number(f, "SendUserID"), (int) number(f, "ProjectID"), 0, "知识分享：" + entry.optString("Title"),
					text(f, "Message"), new JSONArray(), toArray(receivers), entry.optLong("KnowledgeBaseID"));
			return StubServer.reply(1, null);
		});
	}

	/** Stores a message and gives each receiver a reply row; sourceID links it to what it is about. */
	JSONObject send(int type, long sendUserID, int projectID, int companyID, String title, String comment,
			JSONArray imgs, long[] receivers, long sourceID) {
		JSONObject message = new JSONObject(StubServer.map("MessageID", server.nextId(), "MessageType", type,
				"SendUserID", sendUserID, "ProjectID", projectID, "CompanyID", companyID, "Title", title, "Comment",
				comment, "AddTime", StubServer.now(), "ImgPath", imgs));
		server.messages.add(message);
		for (long receiver : receivers) {
			server.replies.add(new JSONObject(StubServer.map("MessageReplyID", server.nextId(), "MessageID",
					message.optLong("MessageID"), "UserID", receiver, "ReplyComment", "", "CheckTime", "",
					"ReplyType", false, "ReplyState", 0, "SourceID", sourceID, "ReplySubmit", false)));
		}
		return message;
	}

	private JSONObject message(long messageID) {
		return StubServer.find(server.messages, "MessageID", messageID);
	}

	/** The user's reply rows, newest first; project 0 means every project. */
	private List<JSONObject> inbox(long userID, long projectID) {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject reply : server.replies) {
			JSONObject message = message(reply.optLong("MessageID"));
			if (reply.optLong("UserID") == userID && (projectID == 0 || message.optLong("ProjectID") == projectID)) {
				mine.add(0, reply);
			}
		}
		return mine;
	}

	private JSONObject info(Forms f) {
		JSONObject message = message(number(f, "MessageID"));
		if (message == null) {
			return StubServer.reply(-2, null);
		}
		JSONArray rows = new JSONArray();
		StringBuilder names = new StringBuilder();
		boolean submitted = false;
		for (JSONObject reply : server.replies) {
			if (reply.optLong("MessageID") != message.optLong("MessageID")) {
				continue;
			}
			JSONObject user = server.user(reply.optLong("UserID"));
			if (reply.optLong("UserID") == number(f, "UserID")) {
				if (message.optInt("MessageType") > 2) {
					StubServer.put(reply, "ReplyType", true);
				}
				submitted = reply.optBoolean("ReplySubmit");
			}
			JSONObject row = new JSONObject(StubServer.map("UserName", user.optString("Name"), "Mobile",
					user.optString("Mobile")));
			for (String key : new String[] { "MessageReplyID", "MessageID", "UserID", "ReplyComment", "CheckTime",
					"ReplyType", "ReplyState", "SourceID", "ReplySubmit" }) {
				StubServer.put(row, key, reply.opt(key));
			}
			rows.put(row);
			names.append(names.length() == 0 ? "" : ",").append(user.optString("Name"));
		}
		JSONObject sender = server.user(message.optLong("SendUserID"));
		JSONObject result = new JSONObject(StubServer.map("UserName", sender == null ? "公司" : sender.optString("Name"),
				"MessageReply", rows, "ReplySubmit", submitted, "ReplyNames", names.toString()));
		for (String key : new String[] { "ProjectID", "Comment", "Title", "AddTime", "MessageType", "MessageID",
				"CompanyID", "SendUserID", "ImgPath" }) {
			StubServer.put(result, key, message.opt(key));
		}
		return StubServer.reply(1, result);
	}

	/** The messages of one type that the user sent in the project. */
	private JSONObject sent(Forms f, int type) {
		JSONArray rows = new JSONArray();
		for (JSONObject message : server.messages) {
			if (message.optInt("MessageType") == type && message.optLong("SendUserID") == number(f, "UserID")
					&& message.optLong("ProjectID") == number(f, "ProjectID")) {
				rows.put(message);
			}
		}
		return StubServer.reply(1, new JSONObject(StubServer.map("Rows", rows)));
	}

	private static long[] toArray(List<Long> ids) {
		long[] array = new long[ids.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = ids.get(i);
		}
		return array;
	}
}
