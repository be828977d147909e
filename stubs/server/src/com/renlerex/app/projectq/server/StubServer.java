/*
 * Stub server: a small working replacement for ProjectQ's backend, for tests and local runs.
 * It keeps its data in memory, answers the app's /api/<endpoint> form posts with {"Tag","Result"},
 * stores uploaded files under /Upload/, and serves the /Wweb pages, the help pages and the apk.
 * Start it alone with: mvn -q test-compile exec:java (see README).
 */
package com.renlerex.app.projectq.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** All rights of a project member (the ten function bits). */
	public static final int ALL_RIGHTS = 0x3FF;
	static final String APK = "/AppDownload/1/projectqing.apk";

	private final HttpServer http;
	final Map<String, Function<Forms, JSONObject>> endpoints = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final List<JSONObject> users = new ArrayList<>();
	final List<JSONObject> projects = new ArrayList<>();
	final List<JSONObject> members = new ArrayList<>();
	final List<JSONObject> messages = new ArrayList<>();
	final List<JSONObject> replies = new ArrayList<>();
	final Map<String, JSONObject> versions = new HashMap<>();
	final Map<String, List<JSONObject>> records = new HashMap<>();
	private int nextId = 1;

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		new Account(this).register();
		new Projects(this).register();
		new Messages(this).register();
		new Records(this).register();
		files.put(APK, "ProjectQ installation package".getBytes(StandardCharsets.UTF_8));
		publishVersion("com.renlerex.app.projectq", 1, "1.0", APK);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		server.start();
		System.out.println("ProjectQ stub server on " + server.url());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The company web side: publishes the latest version record of an app. */
	public synchronized void publishVersion(String packageName, int versionCode, String versionName, String url) {
		versions.put(packageName, new JSONObject(map("PID", nextId(), "Package", packageName, "VersionCode", versionCode,
				"VersionName", versionName, "AddTime", now(), "Url", url, "ImgUrl", "")));
	}

	/**
	 * The company web side: creates a company project, assigns its manager and sends the manager
	 * the type-1 message that asks for the project's details. Returns the project id.
	 */
	public synchronized int assignCompanyProject(int companyID, String projectName, long managerID) {
		JSONObject project = new Projects(this).create(companyID, projectName, managerID);
		int projectID = project.optInt("ProjectID");
		new Messages(this).send(1, managerID, projectID, companyID, "公司项目指派：" + projectName,
				"请完善项目“" + projectName + "”的信息", new JSONArray(), new long[] { managerID }, 0);
		return projectID;
	}

	synchronized int nextId() {
		return nextId++;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	static JSONObject reply(int tag, Object result) {
		JSONObject json = new JSONObject();
		try {
			json.put("Tag", tag);
			json.put("Result", result == null ? "" : result);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	static JSONObject find(List<JSONObject> rows, String key, long value) {
		for (JSONObject row : rows) {
			if (row.optLong(key) == value) {
				return row;
			}
		}
		return null;
	}

	static void put(JSONObject row, Object... keyValues) {
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				row.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the uploaded files and returns their server paths. */
	synchronized JSONArray store(Forms forms) {
		JSONArray paths = new JSONArray();
		for (Map.Entry<String, byte[]> file : forms.files) {
			String path = "/Upload/" + nextId() + "_" + file.getKey();
			files.put(path, file.getValue());
			paths.put(path);
		}
		return paths;
	}

	JSONObject user(long userID) {
		return find(users, "UserID", userID);
	}

	public List<JSONObject> records(String kind) {
		synchronized (records) {
			return records.computeIfAbsent(kind, k -> new ArrayList<>());
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "text/html; charset=utf-8";
		int status = 200;
		Forms forms = Forms.read(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
		forms.query(exchange.getRequestURI().getRawQuery());
		if (path.startsWith("/api/") && endpoints.containsKey(path.substring(5))) {
			JSONObject answer;
			synchronized (this) {
				answer = endpoints.get(path.substring(5)).apply(forms);
			}
			body = answer.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (files.containsKey(path)) {
			body = files.get(path);
			type = "application/octet-stream";
		} else {
			String page;
			synchronized (this) {
				page = Pages.render(this, path, forms.fields);
			}
			if (page == null) {
				status = 404;
				page = "Not found";
			}
			body = page.getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
