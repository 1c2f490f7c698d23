/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search service of the left-menu searches: /search/res/search for the tabNames _news, webistes, weibo,
 * weixin, company and leader over the data file's "search" entries, and /search/res/finfo for those tabs
 * (their filter fields, "finfo" in the data file, read by the app as {"single":[…]}).
 */
final class SearchRoutes {
	static final String[] TABS = {"_news", "webistes", "weibo", "weixin", "company", "leader"};

	void register(StubServer server) throws Exception {
		JSONObject search = server.data().getJSONObject("search");
		JSONObject finfo = server.data().getJSONObject("finfo");
		int pageSize = search.optInt("pageSize", 10);
		for (String tab : TABS) {
			server.search(tab, request -> Response.json(page(search.getJSONArray(tab), request, pageSize)));
			server.finfo(tab, request -> Response.json(finfo.getJSONObject(tab)));
		}
	}

	/**
	 * One page of the entries that match the request: Searchword (any of the entry's text values holds it) and
	 * every item_&lt;field&gt;=&lt;op&gt;;&lt;condition&gt; filter (op 3: the field holds the condition, any
	 * other op: the field equals it). PageIndex (0-based, default 0) picks the page; the answer is
	 * {"page_info":{"page_index","page_count" (at least 1)},"datas":[…]}, with no datas past the last page.
	 */
	static JSONObject page(JSONArray entries, Request request, int pageSize) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if (hasWord(entry, request.param("Searchword")) && passesFilters(entry, request)) {
				found.add(entry);
			}
		}
		String index = request.param("PageIndex");
		int page = index == null || index.isEmpty() ? 0 : Integer.parseInt(index);
		JSONArray datas = new JSONArray();
		for (int i = page * pageSize; i < Math.min(found.size(), (page + 1) * pageSize); i++) {
			datas.put(found.get(i));
		}
		int pageCount = Math.max(1, (found.size() + pageSize - 1) / pageSize);
		return new JSONObject()
				.put("page_info", new JSONObject().put("page_index", page).put("page_count", pageCount))
				.put("datas", datas);
	}

	/** True when the word is empty or one of the entry's text values (not links or file names) holds it. */
	private static boolean hasWord(JSONObject entry, String word) throws Exception {
		if (word == null || word.trim().isEmpty()) {
			return true;
		}
		String wanted = word.trim().toLowerCase(Locale.ROOT);
		for (String key : entry.keySet()) {
			Object value = entry.get(key);
			if (value instanceof String && !((String) value).startsWith("http") && !key.endsWith("_files")
					&& ((String) value).toLowerCase(Locale.ROOT).contains(wanted)) {
				return true;
			}
		}
		return false;
	}

	private static boolean passesFilters(JSONObject entry, Request request) throws Exception {
		for (String pair : request.query().split("&")) {
			String name = Request.decode(pair.substring(0, Math.max(0, pair.indexOf('='))));
			if (!name.startsWith("item_")) {
				continue;
			}
			String filter = request.param(name);
			int semicolon = filter.indexOf(';');
			String op = semicolon < 0 ? "" : filter.substring(0, semicolon);
			String condition = filter.substring(semicolon + 1);
			String value = entry.optString(name.substring("item_".length()));
			if (op.equals("3") ? !value.contains(condition) : !value.equals(condition)) {
				return false;
			}
		}
		return true;
	}
}
