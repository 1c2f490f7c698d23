/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Collections ("我的收藏"), per user and category: collect (xzksCommentCollect, the form field content kept as
 * sent, the item named by topicid or tid), uncollect (xzksCommentCollectcancel), the state of one item
 * (xzksShoucstatus) and a user's list of a category (xzksCommentCollectfllist, newest first). Every route needs
 * the session (authorid + token). Other modules ask {@link #isCollected(String, String, String)}.
 */
public final class CollectRoutes {
	private static final int PAGE_SIZE = 10;

	/** One collected item of a user. */
	private static final class Collected {
		final String id;
		final String uid;
		final String category;
		/** The item's id as sent: topicid (WCM documents) or tid (forum items); the other is "". */
		final String topicid;
		final String tid;
		final String content;

		Collected(String id, String uid, String category, String topicid, String tid, String content) {
			this.id = id;
			this.uid = uid;
			this.category = category;
			this.topicid = topicid;
			this.tid = tid;
			this.content = content;
		}

		String itemId() {
			return topicid.isEmpty() ? tid : topicid;
		}

		JSONObject toJson() throws Exception {
			return new JSONObject().put("id", id).put("content", content).put("category", category)
					.put("topicid", topicid).put("uid", uid).put("tid", tid).put("iscollect", "1");
		}
	}

	private final List<Collected> collected = new ArrayList<>();
	private int lastId;
	private Users users;

	void register(StubServer server) {
		users = server.users();
		server.mod("xzksCommentCollect", this::collect);
		server.mod("xzksCommentCollectcancel", this::cancel);
		server.mod("xzksShoucstatus", this::status);
		server.mod("xzksCommentCollectfllist", this::list);
	}

	/** Whether the user has collected the item (its topicid or tid) in that category. */
	public synchronized boolean isCollected(String uid, String category, String itemId) {
		return find(uid, category, itemId) != null;
	}

	/** The user's collection of the item in the category (any category when null), or null. */
	private Collected find(String uid, String category, String itemId) {
		for (Collected c : collected) {
			if (c.uid.equals(uid) && (category == null || c.category.equals(category)) && c.itemId().equals(itemId)) {
				return c;
			}
		}
		return null;
	}

	/** The item a request names: topicid, or else tid; null when neither is given. */
	private static String itemId(Request request) {
		String id = request.param("topicid") != null ? request.param("topicid") : request.param("tid");
		return id == null || id.isEmpty() || id.equals("null") ? null : id;
	}

	private synchronized Response collect(Request request) {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		String category = request.param("category");
		String id = itemId(request);
		if (id == null || category == null || category.isEmpty()) {
			return Response.fail("收藏的内容不存在");
		}
		if (find(user.uid, category, id) != null) {
			return Response.fail("已经收藏过了");
		}
		String content = request.param("content");
		boolean byTopic = request.param("topicid") != null;
		collected.add(0, new Collected(String.valueOf(++lastId), user.uid, category,
				byTopic ? id : "", byTopic ? "" : id, content == null ? "" : content));
		return Response.ok("收藏成功");
	}

	/** Removes the user's collection of the item (the request names no category: in every category). */
	private synchronized Response cancel(Request request) {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		String id = itemId(request);
		boolean removed = false;
		for (Iterator<Collected> it = collected.iterator(); it.hasNext();) {
			Collected c = it.next();
			if (c.uid.equals(user.uid) && c.itemId().equals(id)) {
				it.remove();
				removed = true;
			}
		}
		return removed ? Response.ok("取消收藏成功") : Response.fail("没有收藏该内容");
	}

	/** {code, status}: status 1 when the user has collected the item in the category, else 0. */
	private synchronized Response status(Request request) throws Exception {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		boolean has = find(user.uid, request.param("category"), itemId(request)) != null;
		return Response.json(new JSONObject().put("code", 0).put("status", has ? 1 : 0));
	}

	/**
	 * One page (page=N, from 1, PAGE_SIZE a page) of the user's collections of a category:
	 * {code, message, page_info{page_index, page_count}, datas[{id, content, category, topicid, uid, tid, iscollect}]}.
	 */
	private synchronized Response list(Request request) throws Exception {
		Users.User user = users.session(request);
		if (user == null) {
			return Users.expired();
		}
		List<JSONObject> mine = new ArrayList<>();
		for (Collected c : collected) {
			if (c.uid.equals(user.uid) && c.category.equals(request.param("category"))) {
				mine.add(c.toJson());
			}
		}
		return Response.json(Response.page(mine, request.intParam("page", 1), 1, PAGE_SIZE).put("code", 0).put("message", ""));
	}
}
