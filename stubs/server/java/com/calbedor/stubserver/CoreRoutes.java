/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The core routes: the data file's static JSON files ("files": "host/path" → JSON) and paged feeds
 * ("feeds": "host/dir/" → {pageSize, topics, items}), images, and the splash picture.
 */
final class CoreRoutes {
	private static final Pattern FEED_PAGE = Pattern.compile("(.*/)index(?:_(\\d+))?\\.json");

	void register(StubServer server) {
		JSONObject data = server.data();
		server.search("picsss", request -> Response.json(new JSONObject().put("pic_files", data.optString("splash"))));
		server.any(request -> {
			Object file = data.getJSONObject("files").opt(request.host() + request.path());
			return file == null ? null : Response.json(file);
		});
		server.any(request -> feedPage(data, request));
		server.any(CoreRoutes::image);
	}

	/**
	 * Page N of a feed: &lt;dir&gt;index.json is page 0, &lt;dir&gt;index_N.json page N. page_index is N (0-based) and
	 * page_count the number of pages, at least 1: the app asks for more while page_index &lt; page_count - 1.
	 * topic_datas go with page 0 only; a page past the last has no datas.
	 */
	private static Response feedPage(JSONObject data, Request request) throws Exception {
		Matcher m = FEED_PAGE.matcher(request.path());
		JSONObject feed = m.matches() ? data.getJSONObject("feeds").optJSONObject(request.host() + m.group(1)) : null;
		if (feed == null) {
			return null;
		}
		int page = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		JSONArray all = feed.getJSONArray("items");
		List<Object> items = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			items.add(all.get(i));
		}
		JSONArray topics = page == 0 && feed.optJSONArray("topics") != null ? feed.getJSONArray("topics") : new JSONArray();
		return Response.json(Response.page(items, page, 0, feed.optInt("pageSize", 20)).put("topic_datas", topics));
	}

	/** Any picture (.png/.jpg/.jpeg/.gif, or under /pub/metacenter/): a small PNG of one colour taken from the path. */
	private static Response image(Request request) throws IOException {
		String path = request.path().toLowerCase(Locale.ROOT);
		if (!request.method().equals("GET") || !(path.matches(".*\\.(png|jpe?g|gif)") || path.contains("/pub/metacenter/"))) {
			return null;
		}
		return new Response(200, "image/png", png(64, 48, request.path().hashCode() & 0xffffff));
	}

	static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] row = new byte[1 + 3 * width];
		for (int x = 0; x < width; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				deflater.write(row);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(content);
		out.writeInt(content.length);
		out.write(name);
		out.write(content);
		out.writeInt((int) crc.getValue());
	}
}
