/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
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
 * The message centre's notices, per user and type: "system" notices are the data file's ("notices": {pageSize,
 * system: [{title, message, dateline}]}), every user gets their own copy; "activity" notices are added by
 * {@link #addActivityNotice} (the event sign-up calls it). Each notice has an id and a read flag (status "1" =
 * read); it can be marked read or deleted, and a type cleared. Every route checks uid + token.
 */
public final class NoticeRoutes {
	public static final String SYSTEM = "system";
	public static final String ACTIVITY = "activity";

	/** uid → type → notices, newest first. */
	private final Map<String, Map<String, List<JSONObject>>> notices = new HashMap<>();
	private JSONObject data;
	private int nextId = 1;

	void register(StubServer server) {
		data = server.data().optJSONObject("notices") != null ? server.data().optJSONObject("notices") : new JSONObject();
		Users users = server.users();
		server.mod("xzksMynotice", request -> {
			Users.User user = users.session(request);
			return user == null ? Users.expired() : page(user.uid, request.param("type"), request.intParam("page", 1));
		});
		server.mod("xzksModifynotice", request -> {
			Users.User user = users.session(request);
			return user == null ? Users.expired() : markRead(user.uid, request.param("noticeids"));
		});
		server.mod("xzksCleannotice", request -> {
			Users.User user = users.session(request);
			return user == null ? Users.expired() : clean(user.uid, request.param("type"), request.param("id"));
		});
	}

	/** Adds an unread activity notice for the user (e.g. "报名成功" when the server takes a sign-up). */
	public synchronized void addActivityNotice(String uid, String title, String message) throws JSONException {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
		list(uid, ACTIVITY).add(0, notice(title, message, date));
	}

	private synchronized Response page(String uid, String type, int page) throws JSONException {
		return Response.json(Response.page(list(uid, type), page, 1, data.optInt("pageSize", 10))
				.put("code", 0).put("message", "获取成功"));
	}

	/** noticeids: one id or several separated by commas. */
	private synchronized Response markRead(String uid, String noticeIds) throws JSONException {
		boolean found = false;
		for (String id : noticeIds == null ? new String[0] : noticeIds.split(",")) {
			JSONObject notice = find(uid, id.trim());
			if (notice != null) {
				notice.put("status", "1");
				found = true;
			}
		}
		return found ? Response.ok("标记为已读成功") : Response.fail("消息不存在");
	}

	/** An empty id clears the type; otherwise deletes that notice. */
	private synchronized Response clean(String uid, String type, String id) throws JSONException {
		if (id == null || id.isEmpty()) {
			list(uid, type).clear();
			return Response.ok("清空成功");
		}
		for (List<JSONObject> list : lists(uid).values()) {
			for (Iterator<JSONObject> it = list.iterator(); it.hasNext();) {
				if (it.next().getString("id").equals(id)) {
					it.remove();
					return Response.ok("删除成功");
				}
			}
		}
		return Response.fail("消息不存在");
	}

	private JSONObject find(String uid, String id) throws JSONException {
		for (List<JSONObject> list : lists(uid).values()) {
			for (JSONObject notice : list) {
				if (notice.getString("id").equals(id)) {
					return notice;
				}
			}
		}
		return null;
	}

	/** The notices of one type; an unknown type is answered as activity, as the app sends only the two. */
	private List<JSONObject> list(String uid, String type) throws JSONException {
		return lists(uid).get(SYSTEM.equals(type) ? SYSTEM : ACTIVITY);
	}

	/** The user's notices, made with a copy of the system notices on first use. */
	private Map<String, List<JSONObject>> lists(String uid) throws JSONException {
		Map<String, List<JSONObject>> lists = notices.get(uid);
		if (lists == null) {
			lists = new HashMap<>();
			List<JSONObject> system = new ArrayList<>();
			JSONArray seed = data.optJSONArray(SYSTEM) == null ? new JSONArray() : data.getJSONArray(SYSTEM);
			for (int i = 0; i < seed.length(); i++) {
				JSONObject item = seed.getJSONObject(i);
				system.add(notice(item.getString("title"), item.optString("message"), item.optString("dateline")));
			}
			lists.put(SYSTEM, system);
			lists.put(ACTIVITY, new ArrayList<>());
			notices.put(uid, lists);
		}
		return lists;
	}

	private JSONObject notice(String title, String message, String dateline) throws JSONException {
		return new JSONObject().put("id", String.valueOf(nextId++)).put("title", title).put("message", message)
				.put("dateline", dateline).put("status", "0");
	}
}
