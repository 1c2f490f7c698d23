/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** An answer: status, content type, body and extra headers (several Set-Cookie allowed). */
public final class Response {
	public static final String JSON = "application/json; charset=utf-8";

	private final int status;
	private final String contentType;
	private final byte[] body;
	private final List<String[]> headers = new ArrayList<>();

	public Response(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** A JSON answer: a JSONObject, a JSONArray or a String that already holds JSON. */
	public static Response json(Object json) {
		return new Response(200, JSON, String.valueOf(json).getBytes(StandardCharsets.UTF_8));
	}

	public static Response text(int status, String text) {
		return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A plain HTML page: the title as its title and heading, then the body. */
	public static Response html(String title, String body) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
				+ "</h2>" + body + "</body></html>";
		return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** {"code":0,"message":message}: the app's success answer (its message holds 成功). */
	public static Response ok(String message) {
		return json("{\"code\":0,\"message\":" + JSONObject.quote(message) + "}");
	}

	/** {"code":1,"message":message}: the app's failure answer. */
	public static Response fail(String message) {
		return json("{\"code\":1,\"message\":" + JSONObject.quote(message) + "}");
	}

	/**
	 * Page `page` of a list, pages numbered from `first` (0 or 1; a page before it is taken as the first),
	 * pageSize items a page: {"page_info":{"page_index":page,"page_count" (at least 1)},"datas":[…]}, no datas
	 * past the last page.
	 */
	public static JSONObject page(List<?> items, int page, int first, int pageSize) throws JSONException {
		page = Math.max(first, page);
		JSONArray datas = new JSONArray();
		for (int i = (page - first) * pageSize; i < Math.min(items.size(), (page - first + 1) * pageSize); i++) {
			datas.put(items.get(i));
		}
		return new JSONObject()
				.put("page_info", new JSONObject().put("page_index", page)
						.put("page_count", Math.max(1, (items.size() + pageSize - 1) / pageSize)))
				.put("datas", datas);
	}

	public Response header(String name, String value) {
		headers.add(new String[] {name, value});
		return this;
	}

	public Response cookie(String name, String value) {
		return header("Set-Cookie", name + "=" + value + "; Path=/");
	}

	void write(OutputStream out) throws IOException {
		// Only 200 gets OK and only 404 gets Not Found; every other code gets the reason phrase
		// Status. HTTP/1.1 names its own phrases for those codes, such as Forbidden for 403 and
		// Internal Server Error for 500, so this stub's status line text differs from them.
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status)
				.append(status == 200 ? " OK" : status == 404 ? " Not Found" : " Status").append("\r\n")
				.append("Content-Type: ").append(contentType).append("\r\n")
				.append("Content-Length: ").append(body.length).append("\r\n")
				.append("Connection: close\r\n");
		for (String[] h : headers) {
			head.append(h[0]).append(": ").append(h[1]).append("\r\n");
		}
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}
}
