/*
 * Part of the stub server (a small working replacement for ProjectQ's backend):
 * the project's records: cash account, attendance, point workers, machine duty,
 * project log and image archives.
 */
package com.renlerex.app.projectq.server;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Records extends Part {
	/** Account types by FirType: 1 expenditure, 2 income, 3 petty cash. */
	static final List<List<String>> ACCOUNT_TYPES = Arrays.asList(Arrays.asList("材料费", "人工费", "机械费"),
			Arrays.asList("工程款", "其他收入"), Arrays.asList("备用金"));
	static final String[] KINDS = { "支出", "收入", "备用金" };
	static final String[] POINT_TYPES = { "大工", "小工" };

	Records(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		on("AccountTypeList", f -> {
			int firType = (int) number(f, "FirType");
			if (firType < 1 || firType > ACCOUNT_TYPES.size()) {
				return StubServer.reply(-1, null);
			}
			JSONArray rows = new JSONArray();
			List<String> names = ACCOUNT_TYPES.get(firType - 1);
			for (int i = 0; i < names.size(); i++) {
				rows.put(new JSONObject(StubServer.map("SecType", i + 1, "TypeName", names.get(i))));
			}
			return StubServer.reply(1, rows);
		});
		on("AccountAdd", f -> {
			if (f.files.isEmpty()) {
				return StubServer.reply(-2, null);
			}
			int firType = (int) number(f, "FirType");
			int secType = (int) number(f, "SecType");
			boolean known = firType >= 1 && firType <= KINDS.length && secType >= 1
					&& secType <= ACCOUNT_TYPES.get(firType - 1).size();
			StubServer.put(record("Account", f), "Images", server.store(f), "Kind", known ? KINDS[firType - 1] : "",
					"TypeName", known ? ACCOUNT_TYPES.get(firType - 1).get(secType - 1) : "");
			return StubServer.reply(1, null);
		});
		on("WorkAttendanceList", f -> {
			JSONArray rows = list("WorkAttendance", f);
			return rows.length() == 0 ? StubServer.reply(-1, null)
					: StubServer.reply(1, new JSONObject(StubServer.map("Rows", rows)));
		});
		on("WorkAttendanceAdd", f -> checkInOrOut(f, "WorkAttendance", "WorkAttendanceID", "ImagePath", "OutImagePath",
				"OutAddress"));
		on("PointworkersList", f -> StubServer.reply(1, list("Pointworkers", f)));
		on("PointworkersAdd", f -> {
			JSONObject answer = checkInOrOut(f, "Pointworkers", "PointworkersID", "ImgPath", "OutImgPath", "OutAddress");
			JSONObject row = StubServer.find(server.records("Pointworkers"), "PointworkersID", answer.optLong("Result"));
			if (row != null && number(f, "PointworkersID") == 0) {
				int type = (int) number(f, "PointType");
				StubServer.put(row, "PointTypeValue", POINT_TYPES[type == 1 ? 1 : 0], "Time", 0, "Day", 1);
			}
			return answer;
		});
		on("MachineDutyList", f -> StubServer.reply(1, new JSONObject(StubServer.map("Rows",
				list("MachineDuty", f)))));
		on("MachineDutyAdd", f -> checkInOrOut(f, "MachineDuty", "MachineDutyID", "InImagePath", "OutImagePath",
				"OutAddress"));
		on("ProjectLogAdd", f -> {
			if (text(f, "LogContent").isEmpty()) {
				return StubServer.reply(-1, null);
			}
			StubServer.put(record("ProjectLog", f), "Images", server.store(f));
			return StubServer.reply(1, null);
		});
		on("ImageArchives", f -> {
			if (f.files.isEmpty() || text(f, "Title").isEmpty()) {
				return StubServer.reply(-1, null);
			}
			JSONArray paths = server.store(f);
			JSONObject archive = record("ImageArchives", f);
			StubServer.put(archive, "ImageArchivesID", archive.optInt("ID"), "Type", (int) number(f, "Type"),
					"ImgPath", paths.optString(0), "Images", paths);
			return StubServer.reply(1, archive.optInt("ID"));
		});
		on("ImageArchivesInfo", f -> {
			JSONObject archive = StubServer.find(server.records("ImageArchives"), "ImageArchivesID",
					number(f, "ImageArchivesID"));
			return archive == null ? StubServer.reply(-1, null) : StubServer.reply(1, archive);
		});
	}

	/** Stores the form as a new record of the kind, with an id and the time. */
	private JSONObject record(String kind, Forms f) {
		JSONObject row = new JSONObject(f.fields);
		StubServer.put(row, "ID", server.nextId(), "CheckTime", StubServer.now());
		server.records(kind).add(row);
		return row;
	}

	/** The user's records of the kind in the project, newest first, at most PageSize. */
	private JSONArray list(String kind, Forms f) {
		JSONArray rows = new JSONArray();
		List<JSONObject> all = server.records(kind);
		long size = number(f, "PageSize") > 0 ? number(f, "PageSize") : Long.MAX_VALUE;
		for (int i = all.size() - 1; i >= 0 && rows.length() < size; i--) {
			JSONObject row = all.get(i);
			if (row.optLong("ProjectID") == number(f, "ProjectID") && row.optLong("UserID") == number(f, "UserID")) {
				rows.put(row);
			}
		}
		return rows;
	}

	/**
	 * A check-in (id 0) stores a new record with its photo; otherwise the record with that id is
	 * signed out with the photo and the address.
	 */
	private JSONObject checkInOrOut(Forms f, String kind, String idKey, String inImage, String outImage,
			String outAddress) {
		if (f.files.isEmpty()) {
			return StubServer.reply(-2, null);
		}
		long id = number(f, idKey);
		if (id == 0) {
			JSONObject row = record(kind, f);
			StubServer.put(row, idKey, row.optInt("ID"), inImage, server.store(f).optString(0), outImage, "",
					"OutTime", "", "IsOut", false, "UserName", text(f, "UserName"));
			return StubServer.reply(1, row.optInt("ID"));
		}
		JSONObject row = StubServer.find(server.records(kind), idKey, id);
		if (row == null) {
			return StubServer.reply(-4, null);
		}
		JSONArray paths = server.store(f);
		StubServer.put(row, outImage, paths.optString(paths.length() - 1), outAddress, text(f, outAddress), "OutTime",
				StubServer.now(), "IsOut", true);
		return StubServer.reply(1, (int) id);
	}
}
