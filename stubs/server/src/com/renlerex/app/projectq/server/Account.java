/*
 * Part of the stub server (a small working replacement for ProjectQ's backend):
 * users, log-in, profile changes, feedback and the app's version record.
 */
package com.renlerex.app.projectq.server;

import org.json.JSONObject;

class Account extends Part {
	Account(StubServer server) {
		super(server);
	}

	@Override
	void register() {
		on("UserRegister", f -> {
			if (byName(text(f, "UserName")) != null) {
				return StubServer.reply(-1, null);
			}
			if (byMobile(text(f, "Mobile")) != null) {
				return StubServer.reply(-2, null);
			}
			if (text(f, "UserName").isEmpty() || text(f, "Password").isEmpty()) {
				return StubServer.reply(-3, null);
			}
			int id = server.nextId();
			server.users.add(new JSONObject(StubServer.map("UserID", id, "UserName", text(f, "UserName"), "Name",
					text(f, "Name"), "Mobile", text(f, "Mobile"), "Password", text(f, "Password"))));
			return StubServer.reply(1, id);
		});
		on("UserLogin", f -> {
			JSONObject user = byName(text(f, "UserName"));
			if (user == null) {
				return StubServer.reply(-1, null);
			}
			if (!user.optString("Password").equals(text(f, "Password"))) {
				return StubServer.reply(-2, null);
			}
			return StubServer.reply(1, publicUser(user));
		});
		on("UpdateUserInfo", f -> {
			JSONObject user = server.user(number(f, "UserID"));
			if (user == null) {
				return StubServer.reply(-2, null);
			}
			JSONObject other = byMobile(text(f, "Mobile"));
			if (other != null && other != user) {
				return StubServer.reply(-3, null);
			}
			StubServer.put(user, "Name", text(f, "Name"), "Mobile", text(f, "Mobile"));
			return StubServer.reply(1, null);
		});
		on("UpdatePassWord", f -> {
			JSONObject user = server.user(number(f, "UserID"));
			if (user == null) {
				return StubServer.reply(-2, null);
			}
			if (!user.optString("Password").equals(text(f, "Password")) || text(f, "NewPassword").isEmpty()) {
				return StubServer.reply(-3, null);
			}
			StubServer.put(user, "Password", text(f, "NewPassword"));
			return StubServer.reply(1, null);
		});
		on("Feedback", f -> {
			if (text(f, "BackContent").isEmpty() || server.user(number(f, "UserID")) == null) {
				return StubServer.reply(-1, null);
			}
			server.records("Feedback").add(new JSONObject(f.fields));
			return StubServer.reply(1, null);
		});
		on("MaxVersionCode", f -> {
			JSONObject latest = server.versions.get(text(f, "Package"));
			return latest == null ? StubServer.reply(-2, null) : StubServer.reply(1, latest);
		});
	}

	static JSONObject publicUser(JSONObject user) {
		return new JSONObject(StubServer.map("UserID", user.optLong("UserID"), "Name", user.optString("Name"),
				"UserName", user.optString("UserName"), "Mobile", user.optString("Mobile")));
	}

	private JSONObject byName(String userName) {
		for (JSONObject user : server.users) {
			if (user.optString("UserName").equals(userName)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject byMobile(String mobile) {
		for (JSONObject user : server.users) {
			if (!mobile.isEmpty() && user.optString("Mobile").equals(mobile)) {
				return user;
			}
		}
		return null;
	}
}
