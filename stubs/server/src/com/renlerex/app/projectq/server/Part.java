/*
 * Part of the stub server (a small working replacement for ProjectQ's backend):
 * the base of each group of endpoints, with the readers of form fields.
 */
package com.renlerex.app.projectq.server;

import java.util.function.Function;

import org.json.JSONObject;

abstract class Part {
	final StubServer server;

	Part(StubServer server) {
		this.server = server;
	}

	abstract void register();

	void on(String endpoint, Function<Forms, JSONObject> handler) {
		server.endpoints.put(endpoint, handler);
	}

	static String text(Forms forms, String key) {
		String value = forms.fields.get(key);
		return value == null ? "" : value.trim();
	}

	static long number(Forms forms, String key) {
		try {
			return Long.parseLong(text(forms, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double decimal(Forms forms, String key) {
		try {
			return Double.parseDouble(text(forms, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
