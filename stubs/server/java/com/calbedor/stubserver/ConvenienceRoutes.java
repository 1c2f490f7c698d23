/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 便民 (convenience) services, from the data file's "convenience" part: {"pageSize", "channels", "search":
 * {tabName: [entries]}, "finfo": {tabName: {"single": [..]}}}: the channel list (/bianmin/channels.json), and for
 * each tabName the search service's list and filter fields, computed as SearchRoutes computes them (keyword,
 * filters, distance from the device, order, paging).
 */
final class ConvenienceRoutes {
	void register(StubServer server) throws JSONException {
		JSONObject data = server.data().getJSONObject("convenience");
		server.path("/bianmin/channels.json", request -> Response.json(data.getJSONArray("channels")));
		SearchRoutes.serve(server, data.getJSONObject("search"), data.getJSONObject("finfo"), data.getInt("pageSize"));
	}
}
