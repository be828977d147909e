/*
 * Part of the stub server (a small working replacement for ProjectQ's backend).
 * Reads a request body: url-encoded form fields, or multipart fields and files.
 */
package com.renlerex.app.projectq.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Forms {
	final Map<String, String> fields = new LinkedHashMap<>();
	/** Uploaded files in order: name and content. */
	final List<Map.Entry<String, byte[]>> files = new ArrayList<>();

	static Forms read(String contentType, InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		Forms forms = new Forms();
		byte[] body = out.toByteArray();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			forms.multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
		} else {
			forms.query(new String(body, StandardCharsets.UTF_8));
		}
		return forms;
	}

	void query(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, mark, 0);
		while (start >= 0) {
			int headStart = start + mark.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, mark, headEnd);
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				files.add(new AbstractMap.SimpleEntry<>(fileName, content));
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
