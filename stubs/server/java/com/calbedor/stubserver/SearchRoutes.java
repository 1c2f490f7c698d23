/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The search service: /search/res/search and /search/res/finfo for each tabName of the data file's "search"
 * entries and "finfo" filter fields (read by the app as {"single":[…]}): the left-menu searches _news, webistes,
 * weibo, weixin, company and leader here, the 便民 tabs through {@link #serve} from ConvenienceRoutes.
 * <p>
 * A list request is computed over the tab's entries:
 * <ul>
 * <li>{@code Searchword=w}: entries one of whose text values (not links or file names) holds w;</li>
 * <li>{@code item_<field>=3;<cond>}: entries whose field holds cond; any other op but 7: whose field equals it;</li>
 * <li>{@code item_<d>=7;<radius>,<lon>,<lat>}: each entry with a point "lat-lon" in field d gets {@code _<d>_juli},
 * its distance in whole metres from lon/lat; a radius above 0 (km) keeps only the entries that near;</li>
 * <li>{@code orderby=[-]<field>}: by the distance for the distance field d (nearest first), else by the field,
 * descending with '-';</li>
 * <li>{@code PageIndex=n} (from 0): page n, with page_info {page_index, page_count}.</li>
 * </ul>
 */
final class SearchRoutes {
	private static final double EARTH_RADIUS_M = 6371000;

	void register(StubServer server) throws Exception {
		JSONObject search = server.data().getJSONObject("search");
		serve(server, search, server.data().getJSONObject("finfo"), search.optInt("pageSize", 10));
	}

	/** Serves each tabName of search ({tabName: [entries]}) and of finfo ({tabName: {"single": […]}}). */
	static void serve(StubServer server, JSONObject search, JSONObject finfo, int pageSize) {
		for (String tab : search.keySet()) {
			if (search.optJSONArray(tab) != null) {
				server.search(tab, request -> Response.json(page(search.getJSONArray(tab), request, pageSize)));
			}
		}
		for (String tab : finfo.keySet()) {
			server.finfo(tab, request -> Response.json(finfo.getJSONObject(tab)));
		}
	}

	private static JSONObject page(JSONArray entries, Request request, int pageSize) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = new JSONObject(entries.getJSONObject(i).toString());
			if (hasWord(entry, request.param("Searchword")) && passesFilters(entry, request)) {
				found.add(entry);
			}
		}
		String orderby = request.param("orderby");
		if (orderby != null && !orderby.isEmpty()) {
			boolean descending = orderby.startsWith("-");
			String field = descending ? orderby.substring(1) : orderby;
			String filter = request.param("item_" + field);
			if (filter != null && filter.startsWith("7;")) {
				found.sort(Comparator.comparingDouble(entry -> entry.optDouble("_" + field + "_juli", Double.MAX_VALUE)));
			} else {
				Comparator<JSONObject> order = Comparator.comparing(entry -> entry.optString(field), SearchRoutes::compare);
				found.sort(descending ? order.reversed() : order);
			}
		}
		return Response.page(found, request.intParam("PageIndex", 0), 0, pageSize);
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

	/** Applies every item_ filter of the query; a distance filter (op 7) also puts the distance into the entry. */
	private static boolean passesFilters(JSONObject entry, Request request) throws Exception {
		for (String pair : request.query().split("&")) {
			String name = Request.decode(pair.substring(0, Math.max(0, pair.indexOf('='))));
			if (!name.startsWith("item_")) {
				continue;
			}
			String field = name.substring("item_".length());
			String filter = request.param(name);
			int semicolon = filter.indexOf(';');
			String op = semicolon < 0 ? "" : filter.substring(0, semicolon);
			String condition = filter.substring(semicolon + 1);
			String value = entry.optString(field);
			if (op.equals("7") ? !near(entry, field, condition.split(","))
					: op.equals("3") ? !value.contains(condition) : !value.equals(condition)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts _field_juli into an entry with a point in field, its distance from {radius, lon, lat}; false when it
	 * has no point or lies beyond radius km (> 0).
	 */
	private static boolean near(JSONObject entry, String field, String[] from) throws Exception {
		double radius = Double.parseDouble(from[0]);
		String[] point = entry.optString(field).split("-");
		if (point.length != 2) {
			return radius <= 0;
		}
		long metres = Math.round(distance(Double.parseDouble(from[2]), Double.parseDouble(from[1]),
				Double.parseDouble(point[0]), Double.parseDouble(point[1])));
		entry.put("_" + field + "_juli", metres);
		return radius <= 0 || metres <= radius * 1000;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
	}

	/** Numbers by value, other text as text. */
	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
