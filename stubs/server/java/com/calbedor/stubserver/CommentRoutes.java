/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Comments: on a topic (news, offers, pictures, convenience entries…: xzksCommentpost with topicid, listed by
 * xzksCommentlist, counted by xzksCommentnum) and on a plaza thread or activity (xzksPlazapost with tid, listed
 * by xzksPlazaComment). Seeded from data.json "comments" ("pageSize", "topics" and "plaza": id → comments,
 * newest first; "ipCities": address prefix → city); a post is stored first with the poster's nickname, avatar,
 * time and the city of the ip it sends. Lists are paged from 1, newest first.
 * Other modules read the numbers through {@link #count(String)} and {@link #plazaCount(String)}.
 */
public final class CommentRoutes {
	private final Map<String, List<JSONObject>> topics = new HashMap<>();
	private final Map<String, List<JSONObject>> plaza = new HashMap<>();
	private JSONObject ipCities = new JSONObject();
	private int pageSize = 10;
	private Users users;

	void register(StubServer server) throws Exception {
		users = server.users();
		JSONObject data = server.data().getJSONObject("comments");
		pageSize = data.optInt("pageSize", pageSize);
		ipCities = data.optJSONObject("ipCities") == null ? ipCities : data.getJSONObject("ipCities");
		seed(data.optJSONObject("topics"), topics);
		seed(data.optJSONObject("plaza"), plaza);
		server.mod("xzksCommentlist", request -> list(topics, request.param("topicid"), request));
		server.mod("xzksPlazaComment", request -> list(plaza, request.param("tid"), request));
		server.mod("xzksCommentpost", request -> post(topics, request.param("topicid"), request));
		server.mod("xzksPlazapost", request -> post(plaza, request.param("tid"), request));
		server.mod("xzksCommentnum", this::counts);
	}

	/** The number of comments on a topic (topicid of xzksCommentpost). */
	public synchronized int count(String topic) {
		return comments(topics, topic).size();
	}

	/** The number of comments on a plaza thread or activity (tid of xzksPlazapost). */
	public synchronized int plazaCount(String tid) {
		return comments(plaza, tid).size();
	}

	private static void seed(JSONObject seeds, Map<String, List<JSONObject>> into) throws Exception {
		if (seeds == null) {
			return;
		}
		for (Iterator<String> ids = seeds.keys(); ids.hasNext();) {
			String id = ids.next();
			JSONArray list = seeds.getJSONArray(id);
			for (int i = 0; i < list.length(); i++) {
				comments(into, id).add(list.getJSONObject(i));
			}
		}
	}

	private static List<JSONObject> comments(Map<String, List<JSONObject>> store, String id) {
		return store.computeIfAbsent(id == null ? "" : id, k -> new ArrayList<>());
	}

	/** Page "page" (from 1) of the comments: {code, page_info{page_index, page_count}, datas[{name, dateline, image, city, message}]}. */
	private synchronized Response list(Map<String, List<JSONObject>> store, String id, Request request) throws Exception {
		return Response.json(Response.page(comments(store, id), request.intParam("page", 1), 1, pageSize).put("code", 0));
	}

	/** A comment of the logged-in user (uid/authorid + token): form field content, ip, subject. */
	private Response post(Map<String, List<JSONObject>> store, String id, Request request) throws Exception {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		String content = request.param("content");
		if (id == null || id.isEmpty() || id.equals("null")) {
			return Response.fail("评论的内容不存在");
		}
		if (content == null || content.trim().isEmpty()) {
			return Response.fail("评论内容不能为空");
		}
		JSONObject comment = new JSONObject()
				.put("name", user.nick)
				.put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()))
				.put("image", "http://forum.example/uc_server/avatar/" + user.uid + ".png")
				.put("city", city(request.param("ip")))
				.put("message", content)
				.put("subject", request.param("subject") == null ? "" : request.param("subject"));
		synchronized (this) {
			comments(store, id).add(0, comment);
		}
		return Response.ok("评论成功");
	}

	/** The city whose address prefix (data.json "ipCities") the poster's ip has; the longest prefix wins. */
	private String city(String ip) throws Exception {
		String city = "未知";
		int best = -1;
		for (Iterator<String> prefixes = ipCities.keys(); prefixes.hasNext();) {
			String prefix = prefixes.next();
			if (ip != null && ip.startsWith(prefix) && prefix.length() > best) {
				best = prefix.length();
				city = ipCities.getString(prefix);
			}
		}
		return city;
	}

	/** topicids=a,b,…: {code, datas[{topicid, totalnum}]} in the order asked. */
	private synchronized Response counts(Request request) throws Exception {
		JSONArray datas = new JSONArray();
		String ids = request.param("topicids");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			datas.put(new JSONObject().put("topicid", id).put("totalnum", count(id)));
		}
		return Response.json(new JSONObject().put("code", 0).put("datas", datas));
	}
}
