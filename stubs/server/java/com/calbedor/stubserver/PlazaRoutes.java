/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The plaza (互动): sections and their threads, seeded from data.json "plaza" ("pageSize", "sections":
 * [{fid, name}], "threads": [{tid, fid, subject, author, dateline, views, message, images}], newest first).
 * xzksPlazathread stores a thread of the session's user (form or multipart: fid, subject, content, filetype
 * 0 text / 1 pictures / 2 video, anonymous, seat, and the uploaded files) first in its section; its files are
 * served back at /forum.php?mod=attachment&amp;aid=N. A thread's reply count is CommentRoutes' count of its
 * plaza comments; opening its page (xzksPlazadetailshow) counts a read. Lists are paged from 1.
 */
public final class PlazaRoutes {
	private static final String DATE = "yyyy-MM-dd HH:mm";
	private static final String ATTACHMENT = "http://forum.example/forum.php?mod=attachment&aid=";

	/** fid → section name, in the data's order */
	private final Map<String, String> sections = new LinkedHashMap<>();
	/** all threads, newest first */
	private final List<JSONObject> threads = new ArrayList<>();
	/** uploaded files; a file's aid is its index */
	private final List<Request.Part> attachments = new ArrayList<>();
	/** tid → the uploaded files of that thread */
	private final Map<String, List<Request.Part>> threadFiles = new LinkedHashMap<>();
	private int pageSize = 10;
	private int nextTid = 1;
	private StubServer server;

	void register(StubServer server) throws Exception {
		this.server = server;
		JSONObject data = server.data().getJSONObject("plaza");
		pageSize = data.optInt("pageSize", pageSize);
		JSONArray list = data.optJSONArray("sections") == null ? new JSONArray() : data.getJSONArray("sections");
		for (int i = 0; i < list.length(); i++) {
			sections.put(list.getJSONObject(i).getString("fid"), list.getJSONObject(i).getString("name"));
		}
		list = data.optJSONArray("threads") == null ? new JSONArray() : data.getJSONArray("threads");
		for (int i = 0; i < list.length(); i++) {
			JSONObject thread = list.getJSONObject(i);
			threads.add(thread);
			nextTid = Math.max(nextTid, Integer.parseInt(thread.getString("tid")) + 1);
		}
		server.mod("xzksPlazafenlei", this::sections);
		server.mod("xzksPlazalistbyfid", this::list);
		server.mod("xzksPlazadetail", this::detail);
		server.mod("xzksPlazadetailshow", this::show);
		server.mod("xzksPlazathread", this::post);
		server.path("/forum.php", this::attachment);
	}

	/** The files uploaded with thread tid, in the order sent. */
	public synchronized List<Request.Part> files(String tid) {
		return new ArrayList<>(threadFiles.getOrDefault(tid, new ArrayList<>()));
	}

	private synchronized JSONObject thread(String tid) {
		for (JSONObject t : threads) {
			if (t.optString("tid").equals(tid)) {
				return t;
			}
		}
		return null;
	}

	private int replies(String tid) {
		CommentRoutes comments = server.module(CommentRoutes.class);
		return comments == null ? 0 : comments.plazaCount(tid);
	}

	/** {code, datas[{fid, name}]}, each also a channel (title = name, type = fid) for the 互动 tab's pager. */
	private synchronized Response sections(Request request) throws Exception {
		JSONArray datas = new JSONArray();
		for (Map.Entry<String, String> s : sections.entrySet()) {
			datas.put(new JSONObject().put("fid", s.getKey()).put("name", s.getValue())
					.put("title", s.getValue()).put("type", s.getKey()));
		}
		return Response.json(new JSONObject().put("code", 0).put("datas", datas));
	}

	/** Page "page" (from 1) of section fid: {code, page_info, datas[{tid, fid, fidname, subject, author, dateline, views, replies, image_url, description, ischecked}]}. */
	private synchronized Response list(Request request) throws Exception {
		String fid = request.param("fid");
		List<JSONObject> datas = new ArrayList<>();
		for (JSONObject t : threads) {
			if (!t.getString("fid").equals(fid)) {
				continue;
			}
			JSONArray images = t.optJSONArray("images");
			datas.add(new JSONObject().put("tid", t.getString("tid")).put("fid", fid).put("fidname", sections.get(fid))
					.put("subject", t.getString("subject")).put("author", t.getString("author"))
					.put("dateline", t.getString("dateline")).put("views", String.valueOf(t.optInt("views")))
					.put("replies", String.valueOf(replies(t.getString("tid"))))
					.put("image_url", images != null && images.length() > 0 ? images.getString(0) : "")
					.put("description", t.optString("message")).put("ischecked", 1));
		}
		return Response.json(Response.page(datas, request.intParam("page", 1), 1, pageSize).put("code", 0));
	}

	/** {code, data{fidname, subject, author, dateline, message, replies}} */
	private synchronized Response detail(Request request) throws Exception {
		JSONObject t = thread(request.param("tid"));
		if (t == null) {
			return Response.fail("帖子不存在");
		}
		return Response.json(new JSONObject().put("code", 0).put("data", new JSONObject()
				.put("fidname", sections.get(t.getString("fid"))).put("subject", t.getString("subject"))
				.put("author", t.getString("author")).put("dateline", t.getString("dateline"))
				.put("message", t.optString("message")).put("replies", String.valueOf(replies(t.getString("tid"))))));
	}

	/** The thread as a page: subject, author, date, text, pictures and video; counts a read. */
	private synchronized Response show(Request request) throws Exception {
		JSONObject t = thread(request.param("tid"));
		if (t == null) {
			return Response.text(404, "帖子不存在");
		}
		t.put("views", t.optInt("views") + 1);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(t.getString("subject"))).append("</title></head><body><h2>")
				.append(escape(t.getString("subject"))).append("</h2><p>").append(escape(t.getString("author")))
				.append("　").append(t.getString("dateline")).append("　").append(escape(sections.get(t.getString("fid"))))
				.append("</p><p>").append(escape(t.optString("message"))).append("</p>");
		JSONArray images = t.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			html.append("<p><img src=\"").append(images.getString(i)).append("\"/></p>");
		}
		JSONArray videos = t.optJSONArray("videos");
		for (int i = 0; videos != null && i < videos.length(); i++) {
			html.append("<p><video controls src=\"").append(videos.getString(i)).append("\"></video></p>");
		}
		html.append("</body></html>");
		return new Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A new thread of the session's user (authorid + token) in section fid; filetype 1 needs pictures, 2 a
	 * video, 0 text. The author shows as 匿名 when anonymous is 1.
	 */
	private Response post(Request request) throws Exception {
		Users.User user = server.users().session(request);
		if (user == null) {
			return Users.expired();
		}
		String fid = request.param("fid");
		String subject = request.param("subject");
		String filetype = request.param("filetype") == null ? "0" : request.param("filetype");
		List<Request.Part> files = request.files();
		synchronized (this) {
			if (fid == null || !sections.containsKey(fid)) {
				return Response.fail("版块不存在");
			}
			if (subject == null || subject.trim().isEmpty()) {
				return Response.fail("帖子标题不能为空");
			}
			if (!filetype.equals("0") && files.isEmpty()) {
				return Response.fail(filetype.equals("2") ? "请添加视频" : "请添加图片");
			}
			String tid = String.valueOf(nextTid++);
			JSONArray images = new JSONArray();
			JSONArray videos = new JSONArray();
			for (Request.Part file : files) {
				attachments.add(file);
				(filetype.equals("2") ? videos : images).put(ATTACHMENT + (attachments.size() - 1));
			}
			threadFiles.put(tid, new ArrayList<>(files));
			threads.add(0, new JSONObject().put("tid", tid).put("fid", fid).put("subject", subject.trim())
					.put("author", "1".equals(request.param("anonymous")) ? "匿名" : user.nick)
					.put("authorid", user.uid)
					.put("dateline", new SimpleDateFormat(DATE, Locale.CHINA).format(new Date())).put("views", 0)
					.put("message", request.param("content") == null ? "" : request.param("content"))
					.put("seat", request.param("seat") == null ? "" : request.param("seat"))
					.put("images", images).put("videos", videos));
		}
		return Response.ok("发帖成功");
	}

	/** An uploaded file, by aid. */
	private synchronized Response attachment(Request request) {
		int aid = request.intParam("aid", -1);
		if (!"attachment".equals(request.param("mod")) || aid < 0 || aid >= attachments.size()) {
			return Response.text(404, "附件不存在");
		}
		Request.Part file = attachments.get(aid);
		return new Response(200, file.contentType == null ? "application/octet-stream" : file.contentType, file.bytes);
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
