/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The 便民 (convenience) services: the channel list (/bianmin/channels.json), and for each convenience tabName
 * the search service's list (/search/res/search) and filter fields (/search/res/finfo), from the data file's
 * "convenience" part: {"pageSize", "channels", "search": {tabName: [entries]}, "finfo": {tabName: {"single": [..]}}}.
 * <p>
 * A list request is computed over the tab's entries:
 * <ul>
 * <li>{@code Searchword=w}: entries whose text (any string value) contains w;</li>
 * <li>{@code item_<field>=3;<cond>}: entries whose field (the part before any '`') equals cond;</li>
 * <li>{@code item_<d>=7;<radius>,<lon>,<lat>}: each entry with a point "lat-lon" in field d gets {@code _<d>_juli},
 * its distance in whole metres from lon/lat; a radius above 0 (km) keeps only the entries that near;</li>
 * <li>{@code orderby=[-]<field>}: by the distance for the distance field d (nearest first), else by the field,
 * descending with '-';</li>
 * <li>{@code PageIndex=n} (from 0): page n of pageSize entries, with page_info {page_index, page_count}.</li>
 * </ul>
 */
final class ConvenienceRoutes {
	private static final double EARTH_RADIUS_M = 6371000;

	void register(StubServer server) throws JSONException {
		JSONObject data = server.data().getJSONObject("convenience");
		server.path("/bianmin/channels.json", request -> Response.json(data.getJSONArray("channels")));
		JSONObject search = data.getJSONObject("search");
		for (Iterator<String> tabs = search.keys(); tabs.hasNext(); ) {
			String tabName = tabs.next();
			server.search(tabName, request -> search(search.getJSONArray(tabName), data.getInt("pageSize"), request));
		}
		JSONObject finfo = data.getJSONObject("finfo");
		for (Iterator<String> tabs = finfo.keys(); tabs.hasNext(); ) {
			String tabName = tabs.next();
			server.finfo(tabName, request -> Response.json(finfo.getJSONObject(tabName)));
		}
	}

	private static Response search(JSONArray entries, int pageSize, Request request) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < entries.length(); i++) {
			list.add(new JSONObject(entries.getJSONObject(i).toString()));
		}
		String word = request.param("Searchword");
		if (word != null && !word.isEmpty()) {
			list.removeIf(entry -> !text(entry).contains(word));
		}
		String distanceField = null;
		for (String pair : request.query().split("&")) {
			int eq = pair.indexOf('=');
			String name = Request.decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : Request.decode(pair.substring(eq + 1));
			if (!name.startsWith("item_") || value.length() < 2) {
				continue;
			}
			String field = name.substring("item_".length());
			String cond = value.substring(value.indexOf(';') + 1);
			if (value.startsWith("3;")) {
				list.removeIf(entry -> !entry.optString(field).split("`")[0].equals(cond));
			} else if (value.startsWith("7;")) {
				distanceField = field;
				String[] parts = cond.split(",");
				double radius = Double.parseDouble(parts[0]);
				double lon = Double.parseDouble(parts[1]);
				double lat = Double.parseDouble(parts[2]);
				for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
					if (!addDistance(it.next(), field, lat, lon, radius)) {
						it.remove();
					}
				}
			}
		}
		String orderby = request.param("orderby");
		if (orderby != null && !orderby.isEmpty()) {
			boolean descending = orderby.startsWith("-");
			String field = descending ? orderby.substring(1) : orderby;
			if (field.equals(distanceField)) {
				String juli = "_" + field + "_juli";
				list.sort(Comparator.comparingDouble(entry -> entry.optDouble(juli, Double.MAX_VALUE)));
			} else {
				Comparator<JSONObject> order = Comparator.comparing(entry -> entry.optString(field), ConvenienceRoutes::compare);
				list.sort(descending ? order.reversed() : order);
			}
		}
		String index = request.param("PageIndex");
		int page = index == null || index.isEmpty() ? 0 : Integer.parseInt(index);
		JSONArray datas = new JSONArray();
		for (int i = page * pageSize; i < Math.min(list.size(), (page + 1) * pageSize); i++) {
			datas.put(list.get(i));
		}
		int pageCount = (list.size() + pageSize - 1) / pageSize;
		return Response.json(new JSONObject()
				.put("page_info", new JSONObject().put("page_index", page).put("page_count", pageCount))
				.put("datas", datas));
	}

	/** Every string value of the entry, joined. */
	private static String text(JSONObject entry) {
		StringBuilder text = new StringBuilder();
		for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
			Object value = entry.opt(keys.next());
			if (value instanceof String) {
				text.append(value).append('\n');
			}
		}
		return text.toString();
	}

	/** Puts _field_juli into an entry with a point in field; false when it has none or lies beyond radius km (> 0). */
	private static boolean addDistance(JSONObject entry, String field, double lat, double lon, double radius)
			throws JSONException {
		String[] point = entry.optString(field).split("-");
		if (point.length != 2) {
			return radius <= 0;
		}
		long metres = Math.round(distance(lat, lon, Double.parseDouble(point[0]), Double.parseDouble(point[1])));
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
