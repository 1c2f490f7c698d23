/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Scores and praise/step, kept in memory. A score (1-5 stars, once per user) belongs to a topic named the way
 * the app names it, "topicid=ID" or "tid=ID" (ScoreActivity's "tid" extra); praise and step (once each per
 * user) belong to a topic id and a picture id ("0" for the whole story).
 */
public final class ScoreRoutes {
	private static final String[] STARS = {"one", "two", "three", "four", "five"};

	/** topic ("topicid=ID" / "tid=ID") → uid → stars */
	private final Map<String, Map<String, Integer>> scores = new HashMap<>();
	/** "uid topicid picid" of each praise, and of each step */
	private final Set<String> praised = new HashSet<>();
	private final Set<String> stepped = new HashSet<>();

	void register(StubServer server) {
		Users users = server.users();
		server.mod("xzksCommentPingfeninfo", request -> Response.json(info(topic(request))));
		server.mod("xzksCommentPingfen", request -> {
			Users.User user = users.session(request);
			if (user == null) {
				return Users.expired();
			}
			int stars;
			try {
				stars = Integer.parseInt(request.param("fenshu"));
			} catch (NumberFormatException e) {
				stars = 0;
			}
			if (stars < 1 || stars > 5 || topic(request) == null) {
				return Response.fail("评分无效");
			}
			return score(topic(request), user.uid, stars) ? Response.ok("评分成功") : Response.fail("您已经评过分了");
		});
		server.mod("xzksCommentPingfenStatus", request -> {
			Users.User user = users.session(request);
			return user == null ? Users.expired() : Response.json(status(user.uid, request.param("topicid")));
		});
		server.mod("xzksFavourtimes", request -> mark(users, request, praised, "点赞成功", "您已经赞过了"));
		server.mod("xzksTreadtimes", request -> mark(users, request, stepped, "踩成功", "您已经踩过了"));
	}

	/** Whether the user has scored the topic ("topicid=ID" or "tid=ID"), for modules whose answers tell it. */
	public synchronized boolean scored(String uid, String topic) {
		return scores.containsKey(topic) && scores.get(topic).containsKey(uid);
	}

	private static String topic(Request request) {
		if (request.param("topicid") != null) {
			return "topicid=" + request.param("topicid");
		}
		return request.param("tid") == null ? null : "tid=" + request.param("tid");
	}

	private synchronized boolean score(String topic, String uid, int stars) {
		Map<String, Integer> byUser = scores.computeIfAbsent(topic, t -> new HashMap<>());
		return byUser.putIfAbsent(uid, stars) == null;
	}

	/** {code:0, data:{fenshu (the average, one decimal), num, one…five (how many gave that many stars)}} */
	private synchronized JSONObject info(String topic) throws Exception {
		int[] counts = new int[5];
		int sum = 0;
		int num = 0;
		if (topic != null && scores.containsKey(topic)) {
			for (int stars : scores.get(topic).values()) {
				counts[stars - 1]++;
				sum += stars;
				num++;
			}
		}
		JSONObject data = new JSONObject()
				.put("fenshu", num == 0 ? 0 : Math.round(sum * 10.0 / num) / 10.0)
				.put("num", num);
		for (int i = 0; i < 5; i++) {
			data.put(STARS[i], counts[i]);
		}
		return new JSONObject().put("code", 0).put("data", data);
	}

	/**
	 * Both shapes the app reads: "status" 0 when the user has scored topicid (else 1), and "datas" with the
	 * praise/step state of each topic the topicid names: "ID" (picid "0") or "ID_PICID|ID_PICID…".
	 */
	private synchronized JSONObject status(String uid, String topicid) throws Exception {
		JSONArray datas = new JSONArray();
		if (topicid != null) {
			for (String entry : topicid.split("\\|")) {
				int cut = entry.lastIndexOf('_');
				String topic = cut < 0 ? entry : entry.substring(0, cut);
				String picid = cut < 0 ? "0" : entry.substring(cut + 1);
				String key = uid + " " + topic + " " + picid;
				datas.put(new JSONObject().put("topicid", topic).put("picid", picid)
						.put("fstatus", praised.contains(key) ? 1 : 0)
						.put("tstatus", stepped.contains(key) ? 1 : 0));
			}
		}
		return new JSONObject().put("code", 0).put("message", "获取成功")
				.put("status", scored(uid, "topicid=" + topicid) ? 0 : 1)
				.put("datas", datas);
	}

	/** A praise or a step of (topicid, picid) by the session's user, once per user. */
	private Response mark(Users users, Request request, Set<String> marks, String done, String again) {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		String topicid = request.param("topicid");
		if (topicid == null || topicid.isEmpty()) {
			return Response.fail("参数错误");
		}
		String picid = request.param("picid") == null || request.param("picid").isEmpty() ? "0" : request.param("picid");
		synchronized (this) {
			return marks.add(user.uid + " " + topicid + " " + picid) ? Response.ok(done) : Response.fail(again);
		}
	}
}
