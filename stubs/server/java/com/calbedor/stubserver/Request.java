/* Part of the stub server (stubs/server) that stands in for the app's content servers. */
package com.calbedor.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed request: method, scheme, host (without port), path and query parameters (percent-decoded as
 * UTF-8), headers, cookies, body, and the form fields and files of a url-encoded or multipart body.
 */
public final class Request {
	/** A file of a multipart body. */
	public static final class Part {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Part(String name, String filename, String contentType, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private static final Pattern PARAM = Pattern.compile("(?i)(?:^|;)\\s*([\\w*-]+)=(\"[^\"]*\"|[^;]*)");

	private String method;
	private String scheme;
	private String host;
	private String path;
	private String query = "";
	private byte[] body = new byte[0];
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final Map<String, String> cookies = new LinkedHashMap<>();
	private final Map<String, List<String>> queryParams = new LinkedHashMap<>();
	private final Map<String, List<String>> formFields = new LinkedHashMap<>();
	private final List<Part> files = new ArrayList<>();

	public String method() {
		return method;
	}

	/** "http", or "https" for a request that came through a CONNECT tunnel. */
	public String scheme() {
		return scheme;
	}

	public String host() {
		return host;
	}

	public String path() {
		return path;
	}

	/** The raw query string, "" when there is none. */
	public String query() {
		return query;
	}

	public String header(String name) {
		return headers.get(name.toLowerCase(Locale.ROOT));
	}

	public String cookie(String name) {
		return cookies.get(name);
	}

	public byte[] body() {
		return body;
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The first value of a query parameter or, failing that, of a form field; null when absent. */
	public String param(String name) {
		List<String> values = params(name);
		return values.isEmpty() ? null : values.get(0);
	}

	/** param(name) as a number; fallback when it is absent or not a number. */
	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Every value of a query parameter and of the form field of that name, query first. */
	public List<String> params(String name) {
		List<String> values = new ArrayList<>();
		values.addAll(queryParams.getOrDefault(name, Collections.<String>emptyList()));
		values.addAll(formFields.getOrDefault(name, Collections.<String>emptyList()));
		return values;
	}

	/** The multipart files, in the order sent. */
	public List<Part> files() {
		return files;
	}

	public Part file(String name) {
		for (Part p : files) {
			if (p.name.equals(name)) {
				return p;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return method + " " + scheme + "://" + host + path + (query.isEmpty() ? "" : "?" + query);
	}

	/**
	 * Reads one request. The request line may be in absolute form (proxy) or origin form (in a tunnel to
	 * tunnelHost). Reads no byte past the request, so a TLS tunnel can start right after a CONNECT.
	 * Answers null when the connection ends before a request line.
	 */
	static Request read(InputStream in, OutputStream out, String scheme, String tunnelHost) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		Request r = new Request();
		int sp1 = line.indexOf(' ');
		int sp2 = line.lastIndexOf(' ');
		if (sp1 < 0 || sp2 <= sp1) {
			throw new IOException("bad request line: " + line);
		}
		r.method = line.substring(0, sp1);
		String target = line.substring(sp1 + 1, sp2);
		for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				String name = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				r.headers.merge(name, h.substring(colon + 1).trim(), (a, b) -> a + (name.equals("cookie") ? "; " : ", ") + b);
			}
		}
		r.scheme = scheme;
		String authority = tunnelHost != null ? tunnelHost : r.header("host");
		int hash = target.indexOf('#');
		if (hash >= 0) {
			target = target.substring(0, hash);
		}
		int sep = target.indexOf("://");
		if (sep > 0 && !r.method.equals("CONNECT")) {
			r.scheme = target.substring(0, sep).toLowerCase(Locale.ROOT);
			int slash = target.indexOf('/', sep + 3);
			authority = slash < 0 ? target.substring(sep + 3) : target.substring(sep + 3, slash);
			target = slash < 0 ? "/" : target.substring(slash);
		} else if (r.method.equals("CONNECT")) {
			authority = target;
		}
		r.host = authority == null ? "" : authority.replaceFirst(":\\d*$", "").toLowerCase(Locale.ROOT);
		int q = target.indexOf('?');
		r.path = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"));
		if (q >= 0) {
			r.query = target.substring(q + 1);
			parseQuery(r.query, r.queryParams);
		}
		for (String c : r.header("cookie") == null ? new String[0] : r.header("cookie").split(";")) {
			int eq = c.indexOf('=');
			if (eq > 0) {
				r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
			}
		}
		if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		String te = r.header("transfer-encoding");
		if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
			r.body = readChunked(in);
		} else if (r.header("content-length") != null) {
			r.body = readFully(in, Integer.parseInt(r.header("content-length")));
		}
		String type = r.header("content-type") == null ? "" : r.header("content-type");
		if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
			parseQuery(r.bodyText(), r.formFields);
		} else if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			r.parseMultipart(attribute(type, "boundary"));
		}
		return r;
	}

	private void parseMultipart(String boundary) {
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				return;
			}
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String name = null;
			String filename = null;
			String contentType = null;
			for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = h.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-disposition:")) {
					name = attribute(h, "name");
					filename = attribute(h, "filename");
				} else if (lower.startsWith("content-type:")) {
					contentType = h.substring(h.indexOf(':') + 1).trim();
				}
			}
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			if (name != null && filename != null) {
				files.add(new Part(name, filename, contentType, content));
			} else if (name != null) {
				String charset = contentType == null ? null : attribute(contentType, "charset");
				add(formFields, name, new String(content, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
			}
			at = next;
		}
	}

	/** The value of attribute name in a header value such as `form-data; name="a"; filename="b"`. */
	private static String attribute(String header, String name) {
		Matcher m = PARAM.matcher(header);
		while (m.find()) {
			if (m.group(1).equalsIgnoreCase(name)) {
				String v = m.group(2).trim();
				return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static void parseQuery(String query, Map<String, List<String>> into) {
		for (String pair : query.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				add(into, decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	private static void add(Map<String, List<String>> map, String name, String value) {
		map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	/** Percent-decodes as UTF-8 ('+' is a space); text the app sent unencoded stays as it is. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A line up to LF (CR dropped), decoded as UTF-8; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				return line.size() == 0 ? null : line.toString("UTF-8");
			}
			line.write(b);
		}
		String s = line.toString("UTF-8");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static byte[] readFully(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		for (int n = 0; n < length; ) {
			int got = in.read(data, n, length - n);
			if (got < 0) {
				throw new EOFException("body ended after " + n + " of " + length + " bytes");
			}
			n += got;
		}
		return data;
	}

	private static byte[] readChunked(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		while (true) {
			String size = readLine(in);
			if (size == null) {
				throw new EOFException("chunked body ended early");
			}
			int length = Integer.parseInt(size.split(";")[0].trim(), 16);
			if (length == 0) {
				for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in)) {
					// trailers are not used
				}
				return data.toByteArray();
			}
			data.write(readFully(in, length));
			readLine(in);
		}
	}
}
