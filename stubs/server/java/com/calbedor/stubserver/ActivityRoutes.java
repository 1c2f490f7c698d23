/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local events (活动), seeded from data.json "activities" ("pageSize", "items": each event with tid, name,
 * image_url, starttimefrom/starttimeto (the event's days), baomtimefrom/baomtimeto (the sign-up window,
 * "yyyy-MM-dd HH:mm"), hdtime, place, number, txtpoint ("lat,lon", or a place name that the map searches for),
 * tel, intro and its "applicants"). The state
 * (未开始 / 正在进行 / 已结束) and the countdown are computed from the sign-up window and the clock. Sign-ups are
 * kept per event and user: activityapply signs the session's user up once while the window is open,
 * activityapplylist lists the people signed up (newest first), and the list and detail tell each user whether
 * they have signed up; a sign-up adds an activity notice for the user (NoticeRoutes). Lists are paged from 1. The detail's collect and score state come from CollectRoutes
 * (category 活动, item tid) and ScoreRoutes (topic "tid=ID").
 */
public final class ActivityRoutes {
	private static final String DATE = "yyyy-MM-dd HH:mm";
	private static final String CONTENT_PATH = "/huodong/content_%s.html";

	/** tid → event, in the data's order */
	private final Map<String, JSONObject> events = new LinkedHashMap<>();
	/** tid → sign-ups, newest first: {uid, name, tel, dateline} */
	private final Map<String, List<JSONObject>> applicants = new LinkedHashMap<>();
	private int pageSize = 10;
	private StubServer server;

	void register(StubServer server) throws Exception {
		this.server = server;
		JSONObject data = server.data().getJSONObject("activities");
		pageSize = data.optInt("pageSize", pageSize);
		JSONArray items = data.optJSONArray("items") == null ? new JSONArray() : data.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject event = items.getJSONObject(i);
			String tid = event.getString("tid");
			events.put(tid, event);
			List<JSONObject> list = new ArrayList<>();
			JSONArray seeds = event.optJSONArray("applicants");
			for (int j = 0; seeds != null && j < seeds.length(); j++) {
				list.add(seeds.getJSONObject(j));
			}
			applicants.put(tid, list);
			server.path(String.format(CONTENT_PATH, tid), request -> page(event));
		}
		server.mod("activitylist", this::list);
		server.mod("activitydetail", this::detail);
		server.mod("activityapply", this::apply);
		server.mod("activityapplylist", this::applicantList);
	}

	/** Whether the user has signed up for the event. */
	public synchronized boolean applied(String uid, String tid) {
		if (uid == null || uid.isEmpty()) {
			return false;
		}
		for (JSONObject a : applicants.getOrDefault(tid, new ArrayList<>())) {
			if (uid.equals(a.optString("uid"))) {
				return true;
			}
		}
		return false;
	}

	private synchronized int applyNumber(String tid) {
		return applicants.getOrDefault(tid, new ArrayList<>()).size();
	}

	/** -1 before the sign-up window, 0 in it, 1 after it. */
	private static int phase(JSONObject event) throws Exception {
		long now = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.CHINA);
		if (now < format.parse(event.getString("baomtimefrom")).getTime()) {
			return -1;
		}
		return now > format.parse(event.getString("baomtimeto")).getTime() ? 1 : 0;
	}

	/** Page "page" (from 1): {code, page_info, datas[{tid, name, image_url, starttimefrom, starttimeto, applynumber, status, isbaoming}]}; status "1" 未开始, "0" 正在进行, "2" 已结束. */
	private Response list(Request request) throws Exception {
		List<JSONObject> datas = new ArrayList<>();
		for (JSONObject e : events.values()) {
			String tid = e.getString("tid");
			int phase = phase(e);
			datas.add(new JSONObject().put("tid", tid).put("name", e.getString("name"))
					.put("image_url", e.getString("image_url"))
					.put("starttimefrom", e.getString("starttimefrom")).put("starttimeto", e.getString("starttimeto"))
					.put("applynumber", String.valueOf(applyNumber(tid)))
					.put("status", phase < 0 ? "1" : phase == 0 ? "0" : "2")
					.put("isbaoming", applied(request.param("authorid"), tid) ? 1 : 0));
		}
		return Response.json(Response.page(datas, request.intParam("page", 1), 1, pageSize).put("code", 0));
	}

	/** One event for the user authorid: {code, data{…, status, day, hour (left of the sign-up window), collectstatus, pingfenstatus, isbaoming}}. */
	private Response detail(Request request) throws Exception {
		JSONObject e = events.get(request.param("tid"));
		if (e == null) {
			return Response.fail("活动不存在");
		}
		String tid = e.getString("tid");
		String uid = request.param("authorid");
		int phase = phase(e);
		long left = Math.max(0, new SimpleDateFormat(DATE, Locale.CHINA).parse(e.getString("baomtimeto")).getTime()
				- System.currentTimeMillis()) / 3600000L;
		String content = "http://www.portal.example" + String.format(CONTENT_PATH, tid);
		CollectRoutes collects = server.module(CollectRoutes.class);
		ScoreRoutes scores = server.module(ScoreRoutes.class);
		JSONObject data = new JSONObject()
				.put("applynumber", String.valueOf(applyNumber(tid)))
				.put("baomtimefrom", e.getString("baomtimefrom")).put("baomtimeto", e.getString("baomtimeto"))
				.put("status", phase < 0 ? "未开始" : phase == 0 ? "正在进行" : "已结束")
				.put("name", e.getString("name")).put("hdtime", e.getString("hdtime"))
				.put("place", e.getString("place")).put("number", e.getString("number"))
				.put("content", content).put("articleUrl", content)
				.put("image_url", e.getString("image_url"))
				.put("day", String.valueOf(phase == 0 ? left / 24 : 0)).put("hour", String.valueOf(phase == 0 ? left % 24 : 0))
				.put("collectstatus", collects != null && collects.isCollected(uid, "活动", tid) ? 1 : 0)
				.put("pingfenstatus", scores != null && scores.scored(uid, "tid=" + tid) ? 1 : 0)
				.put("txtpoint", e.optString("txtpoint")).put("tel", e.optString("tel"))
				.put("isbaoming", applied(uid, tid) ? 1 : 0);
		return Response.json(new JSONObject().put("code", 0).put("data", data));
	}

	/** The session's user (uid + token) signs up with form fields name and tel, once, while the window is open. */
	private Response apply(Request request) throws Exception {
		Users.User user = server.users().session(request);
		if (user == null) {
			return Users.expired();
		}
		JSONObject e = events.get(request.param("tid"));
		String name = request.param("name");
		String tel = request.param("tel");
		if (e == null) {
			return Response.fail("活动不存在");
		}
		if (name == null || name.trim().isEmpty() || tel == null || tel.trim().isEmpty()) {
			return Response.fail("请填写姓名和联系电话");
		}
		int phase = phase(e);
		if (phase != 0) {
			return Response.fail(phase < 0 ? "报名尚未开始" : "报名已经结束");
		}
		synchronized (this) {
			if (applied(user.uid, e.getString("tid"))) {
				return Response.fail("您已经报过名了");
			}
			applicants.get(e.getString("tid")).add(0, new JSONObject().put("uid", user.uid).put("name", name.trim())
					.put("tel", tel.trim()).put("dateline", new SimpleDateFormat(DATE, Locale.CHINA).format(new Date())));
		}
		noticeApplied(user, e);
		return Response.ok("报名成功");
	}

	/** The sign-up notice among the user's activity notices (NoticeRoutes). */
	private void noticeApplied(Users.User user, JSONObject event) throws Exception {
		NoticeRoutes notices = server.module(NoticeRoutes.class);
		if (notices != null) {
			notices.addActivityNotice(user.uid, "报名成功", "您已成功报名活动“" + event.getString("name") + "”，活动时间："
					+ event.getString("hdtime") + "，地点：" + event.getString("place"));
		}
	}

	/** Page "page" (from 1) of the people signed up for tid: {code, page_info, datas[{name, dateline}]}. */
	private synchronized Response applicantList(Request request) throws Exception {
		List<JSONObject> datas = new ArrayList<>();
		for (JSONObject a : applicants.getOrDefault(request.param("tid"), new ArrayList<>())) {
			datas.add(new JSONObject().put("name", a.getString("name")).put("dateline", a.getString("dateline")));
		}
		return Response.json(Response.page(datas, request.intParam("page", 1), 1, pageSize).put("code", 0));
	}

	/** The event's introduction page (the detail's content and share URL). */
	private static Response page(JSONObject event) throws Exception {
		return Response.html(event.getString("name"), "<p>" + event.getString("hdtime") + "　" + event.getString("place")
				+ "</p><p>" + event.optString("intro") + "</p>");
	}
}
