/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The pages that the data file's entries link to: each entry anywhere in data.json whose docURL, _DOCPUBURL or
 * SourceLink names a page gets that page (its host and path, with any query, e.g. agent=app), built from the
 * entry: its title (MetaDataTitle, title or name), each other text value in a block of its own and an &lt;img&gt;
 * for each picture it lists (RelPhoto, the *_files lists, image_url…). Links, ids, the list's layout codes
 * (PaperType2, imgstyle) and the "_" fields (the CMS's own) aren't shown. An address that no entry names is left
 * to the other routes (404).
 */
final class PageRoutes {
	private static final String[] LINKS = {"docURL", "_DOCPUBURL", "SourceLink"};
	private static final String[] TITLES = {"MetaDataTitle", "title", "name"};
	private static final String PICTURES = "(?i)[^,\\s]+\\.(png|jpe?g|gif)(,[^,\\s]+\\.(png|jpe?g|gif))*";
	private static final String HIDDEN = "_.*|.*(id|Ids)|PaperType2|imgstyle";

	/** host + path → the entry that links to it */
	private final Map<String, JSONObject> pages = new HashMap<>();

	void register(StubServer server) {
		collect(server.data());
		server.any(request -> {
			JSONObject entry = pages.get(request.host() + request.path());
			return entry == null || !request.method().equals("GET") ? null : page(entry);
		});
	}

	/** Each entry under value that links to a page. */
	private void collect(Object value) {
		if (value instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				collect(((JSONArray) value).opt(i));
			}
		} else if (value instanceof JSONObject) {
			JSONObject entry = (JSONObject) value;
			for (String link : LINKS) {
				if (entry.optString(link).startsWith("http")) {
					URI uri = URI.create(entry.optString(link));
					pages.put(uri.getHost() + uri.getPath(), entry);
				}
			}
			for (String key : entry.keySet()) {
				collect(entry.opt(key));
			}
		}
	}

	private static Response page(JSONObject entry) {
		String title = "";
		for (String key : TITLES) {
			if (title.isEmpty()) {
				title = entry.optString(key);
			}
		}
		StringBuilder body = new StringBuilder();
		for (String key : entry.keySet()) {
			if (!key.matches(HIDDEN) && !title.equals(entry.opt(key))) {
				show(entry.opt(key), body);
			}
		}
		return Response.html(title, body.toString());
	}

	/** A text value (some hold HTML) in a block, pictures as images, and the fields of a list's objects (RelPhoto) in turn. */
	private static void show(Object value, StringBuilder body) {
		if (value instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) value).length(); i++) {
				show(((JSONArray) value).opt(i), body);
			}
		} else if (value instanceof JSONObject) {
			for (String key : ((JSONObject) value).keySet()) {
				show(((JSONObject) value).opt(key), body);
			}
		} else if (value instanceof String && ((String) value).matches(PICTURES)) {
			for (String src : ((String) value).split(",")) {
				body.append("<img src=\"").append(src).append("\">");
			}
		} else if (value instanceof String && !((String) value).isEmpty() && !((String) value).startsWith("http")) {
			body.append("<div>").append(value).append("</div>");
		}
	}
}
