/*
 * Part of the stub server (a small working replacement for ProjectQ's backend):
 * projects, their members and posts, invitations and contractor units.
 */
package com.renlerex.app.projectq.server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Projects extends Part {
	/** How many personal projects one user may create. */
	static final int QUOTA = 3;
	static final String[] TYPES = { "", "总包", "专业分包", "其他" };
	static final List<String[]> POSTS = Arrays.asList(new String[] { "1", "01", "项目经理" },
			new String[] { "2", "02", "施工员" }, new String[] { "3", "03", "安全员" }, new String[] { "4", "04", "材料员" });

	Projects(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		on("ProjectCreateQuantity", f -> server.user(number(f, "UserID")) == null ? StubServer.reply(-1, null)
				: StubServer.reply(1, quota(number(f, "UserID"))));
		on("NewUserProject", f -> {
			long userID = number(f, "UserID");
			if (server.user(userID) == null || text(f, "ProjectName").isEmpty()) {
				return StubServer.reply(-1, null);
			}
			if (quota(userID) <= 0) {
				return StubServer.reply(-2, "已达到可建项目数量");
			}
			JSONObject project = create(0, text(f, "ProjectName"), userID);
			StubServer.put(project, "ProjectSector", text(f, "ProjectSector"), "UserMobile", text(f, "UserPhone"));
			details(project, f);
			return StubServer.reply(1, overview(project, member(project.optInt("ProjectID"), userID)));
		});
		on("UserProjectList", f -> {
			JSONArray company = new JSONArray();
			JSONArray own = new JSONArray();
			for (JSONObject m : server.members) {
				JSONObject project = StubServer.find(server.projects, "ProjectID", m.optLong("ProjectID"));
				if (m.optLong("UserID") == number(f, "UserID") && m.optBoolean("Confirmed")) {
					(project.optInt("CompanyID") > 0 ? company : own).put(overview(project, m));
				}
			}
			return company.length() + own.length() == 0 ? StubServer.reply(-1, null)
					: StubServer.reply(1, new JSONObject(StubServer.map("CompanyProject", company, "UserProject", own)));
		});
		on("ProjectInfo", f -> {
			JSONObject project = StubServer.find(server.projects, "ProjectID", number(f, "ProjectID"));
			if (project == null) {
				return StubServer.reply(-1, null);
			}
			LocalDate end = date(project, "PredictDate");
			StubServer.put(project, "Day", "" + ChronoUnit.DAYS.between(date(project, "StartDate"), end),
					"CalendarDay", "" + Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), end)));
			return StubServer.reply(1, project);
		});
		on("ProjectUpdateInfo", f -> {
			JSONObject project = StubServer.find(server.projects, "ProjectID", number(f, "ProjectID"));
			if (project == null || project.optLong("UserID") != number(f, "UserID")) {
				return StubServer.reply(-2, null);
			}
			StubServer.put(project, "ProjectSector", text(f, "ProjectSector"));
			details(project, f);
			return StubServer.reply(1, null);
		});
		on("AdminProjectUpdate", f -> {
			JSONObject project = StubServer.find(server.projects, "ProjectID", number(f, "ProjectID"));
			JSONObject reply = StubServer.find(server.replies, "MessageReplyID", number(f, "MessageReplyID"));
			if (project == null || reply == null) {
				return StubServer.reply(-2, null);
			}
			details(project, f);
			StubServer.put(reply, "ReplyType", true, "ReplySubmit", true, "CheckTime", StubServer.now());
			return StubServer.reply(1, null);
		});
		on("ProjectUserList", f -> {
			JSONArray rows = new JSONArray();
			for (JSONObject m : server.members) {
				if (m.optLong("ProjectID") == number(f, "ProjectID") && m.optBoolean("Confirmed")) {
					JSONObject user = server.user(m.optLong("UserID"));
					rows.put(new JSONObject(StubServer.map("UserID", m.optLong("UserID"), "ProjectID",
							m.optInt("ProjectID"), "UserName", user.optString("Name"), "PostNo", m.optString("PostNo"),
							"PostName", postName(m.optString("PostNo")), "PopedomValue", m.optInt("PopedomValue"),
							"ProjectUserID", m.optInt("ProjectUserID"), "Mobile", user.optString("Mobile"))));
				}
			}
			return rows.length() == 0 ? StubServer.reply(-1, null) : StubServer.reply(1, rows);
		});
		on("PostList", f -> {
			JSONArray rows = new JSONArray();
			for (String[] post : POSTS) {
				rows.put(new JSONObject(StubServer.map("PostID", Integer.parseInt(post[0]), "PostNo", post[1],
						"PostName", post[2])));
			}
			return StubServer.reply(1, rows);
		});
		on("SelectUser", f -> {
			JSONArray rows = new JSONArray();
			String query = text(f, "inputValue");
			for (JSONObject user : server.users) {
				if (!query.isEmpty() && (user.optString("UserName").contains(query)
						|| user.optString("Name").contains(query) || user.optString("Mobile").contains(query))) {
					rows.put(Account.publicUser(user));
				}
			}
			return rows.length() == 0 ? StubServer.reply(-1, null) : StubServer.reply(1, rows);
		});
		on("ProjectInvite", this::invite);
		on("DepartmentUnitList", f -> {
			JSONArray rows = new JSONArray();
			for (JSONObject unit : server.records("DepartmentUnit")) {
				if (unit.optLong("ProjectID") == number(f, "ProjectID")) {
					rows.put(unit);
				}
			}
			return StubServer.reply(1, rows);
		});
		on("DepartmentUnitAdd", f -> {
			if (StubServer.find(server.projects, "ProjectID", number(f, "ProjectID")) == null) {
				return StubServer.reply(-1, null);
			}
			JSONObject unit = new JSONObject(StubServer.map("DepartmentUnitID", server.nextId()));
			unit(unit, f);
			server.records("DepartmentUnit").add(unit);
			return StubServer.reply(1, unit.optInt("DepartmentUnitID"));
		});
		on("DepartmentUnitUpdate", f -> {
			JSONObject unit = StubServer.find(server.records("DepartmentUnit"), "DepartmentUnitID",
					number(f, "DepartmentUnitID"));
			if (unit == null) {
				return StubServer.reply(-2, null);
			}
			unit(unit, f);
			return StubServer.reply(1, null);
		});
	}

	/** A new project with its owner as a member holding all rights. */
	JSONObject create(int companyID, String name, long ownerID) {
		JSONObject owner = server.user(ownerID);
		String today = StubServer.now();
		JSONObject project = new JSONObject(StubServer.map("ProjectID", server.nextId(), "ProjectName", name,
				"StartDate", today, "PredictDate", today, "EndDate", "", "UserID", ownerID, "Developer", "",
				"CompanyID", companyID, "ProjectSector", "", "ProjectType", 1, "ProjectTypeValue", TYPES[1],
				"Construction", "", "Investment", 0, "Area", 0, "UserName", owner.optString("Name"), "UserMobile",
				owner.optString("Mobile")));
		server.projects.add(project);
		server.members.add(new JSONObject(StubServer.map("ProjectUserID", server.nextId(), "ProjectID",
				project.optInt("ProjectID"), "UserID", ownerID, "PostNo", "01", "PopedomValue", StubServer.ALL_RIGHTS,
				"Confirmed", true)));
		return project;
	}

	/** The day of a stored "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" date. */
	private static LocalDate date(JSONObject project, String key) {
		return LocalDate.parse(project.optString(key).substring(0, 10));
	}

	private int quota(long userID) {
		int used = 0;
		for (JSONObject project : server.projects) {
			if (project.optLong("UserID") == userID && project.optInt("CompanyID") == 0) {
				used++;
			}
		}
		return QUOTA - used;
	}

	/** The form fields that describe a project, as the create and update screens send them. */
	private void details(JSONObject project, Forms f) {
		int type = (int) number(f, "ProjectType");
		StubServer.put(project, "ProjectName", text(f, "ProjectName"), "ProjectType", type, "ProjectTypeValue",
				TYPES[type >= 1 && type <= 3 ? type : 3], "Construction", text(f, "Construction"), "Area",
				decimal(f, "Area"), "Investment", decimal(f, "Investment"), "StartDate", text(f, "StartDate"),
				"PredictDate", text(f, "PredictDate"));
	}

	private JSONObject overview(JSONObject project, JSONObject member) {
		return new JSONObject(StubServer.map("ProjectID", project.optInt("ProjectID"), "ProjectName",
				project.optString("ProjectName"), "StartDate", project.optString("StartDate"), "UserID",
				project.optLong("UserID"), "UserName", project.optString("UserName"), "PopedomValue",
				member.optInt("PopedomValue"), "CompanyID", project.optInt("CompanyID")));
	}

	JSONObject member(long projectID, long userID) {
		for (JSONObject m : server.members) {
			if (m.optLong("ProjectID") == projectID && m.optLong("UserID") == userID) {
				return m;
			}
		}
		return null;
	}

	private static String postName(String postNo) {
		for (String[] post : POSTS) {
			if (post[1].equals(postNo)) {
				return post[2];
			}
		}
		return "";
	}

	/** A new invitation (ProjectUserID 0) or a change of a member's post and rights. */
	private JSONObject invite(Forms f) {
		JSONObject answer = inviteOrChange(f);
		StubServer.put(answer, "Result", answer.optInt("Result"), "Message", answer.optInt("Tag") == 1 ? "邀请已发送" : "");
		return answer;
	}

	private JSONObject inviteOrChange(Forms f) {
		long projectUserID = number(f, "ProjectUserID");
		if (projectUserID != 0) {
			JSONObject m = StubServer.find(server.members, "ProjectUserID", projectUserID);
			if (m == null) {
				return StubServer.reply(-2, null);
			}
			StubServer.put(m, "PostNo", text(f, "PostNo"), "PopedomValue", (int) number(f, "PopedomValue"));
			return StubServer.reply(1, (int) projectUserID);
		}
		long userID = number(f, "UserID");
		JSONObject project = StubServer.find(server.projects, "ProjectID", number(f, "ProjectID"));
		if (server.user(userID) == null || project == null) {
			return StubServer.reply(-2, null);
		}
		JSONObject existing = member(project.optLong("ProjectID"), userID);
		if (existing != null && existing.optBoolean("Confirmed")) {
			return StubServer.reply(-3, null);
		}
		if (existing != null) {
			server.members.remove(existing);
		}
		int id = server.nextId();
		server.members.add(new JSONObject(StubServer.map("ProjectUserID", id, "ProjectID", project.optInt("ProjectID"),
				"UserID", userID, "PostNo", text(f, "PostNo"), "PopedomValue", (int) number(f, "PopedomValue"),
				"Confirmed", false)));
		JSONObject sender = server.user(number(f, "SendUserID"));
		new Messages(server).send(2, number(f, "SendUserID"), project.optInt("ProjectID"), project.optInt("CompanyID"),
				"项目邀请：" + project.optString("ProjectName"), (sender == null ? "" : sender.optString("Name"))
						+ "邀请您加入项目“" + project.optString("ProjectName") + "”，职务：" + postName(text(f, "PostNo")),
				new JSONArray(), new long[] { userID }, id);
		return StubServer.reply(1, id);
	}

	private void unit(JSONObject unit, Forms f) {
		StubServer.put(unit, "Department", text(f, "Department"), "Name", text(f, "Name"), "Phone", text(f, "Phone"),
				"ProjectID", (int) number(f, "ProjectID"), "IDCard", text(f, "IDCard"));
	}
}
