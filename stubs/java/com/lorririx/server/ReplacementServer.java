// Replaces the maker's update and feedback servers (not rebuilt): a small HTTP server on 127.0.0.1 that
// serves the update info and the files it names from a folder, takes feedback posts and answers the
// reply check from what was posted to it.
package com.lorririx.server;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's server at R.string.server_base_url. Given a folder it answers:
 * <ul>
 * <li>GET update: {"versionCode","versionName","title","changeLog","upgradeType","downloadUrl"} from
 * folder/update.json; a "file" entry there names a file of the folder and becomes the downloadUrl
 * (base + "files/" + name), a relative "downloadUrl" is made absolute.</li>
 * <li>GET files/&lt;name&gt;: that file of the folder (a Range request gets 206 and the rest).</li>
 * <li>POST feedback (deviceId, content, contact): kept in memory, "ok"; GET feedback?deviceId=X lists them.</li>
 * <li>POST reply (deviceId, content): an operator's reply to that device, "ok".</li>
 * <li>GET replies?deviceId=X: {"count":n,"replies":[..]}.</li>
 * </ul>
 * Start: {@code java ... com.lorririx.server.ReplacementServer <folder> [port]} (port 8765 by default), or
 * {@link #start(File, int)} in a test (port 0 takes a free one, see getListeningPort()).
 */
public class ReplacementServer extends NanoHTTPD {

	private static final int DEFAULT_PORT = 8765;
	private static final String MIME_JSON = "application/json";

	private final File folder;
	private final Map<String, List<JSONObject>> feedback = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<String>> replies = new HashMap<String, List<String>>();

	private ReplacementServer(File folder, int port) {
		super("127.0.0.1", port);
		this.folder = folder;
	}

	/**
	 * @return a started server for the folder (on daemon threads; stop() ends it)
	 */
	public static ReplacementServer start(File folder, int port) throws IOException {
		ReplacementServer server = new ReplacementServer(folder, port);
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || !new File(args[0]).isDirectory()) {
			System.err.println("usage: ReplacementServer <folder with update.json and files> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		final ReplacementServer server = start(new File(args[0]), port);
		System.out.println("Serving " + server.folder.getAbsolutePath() + " at http://127.0.0.1:"
				+ server.getListeningPort() + "/ (Ctrl-C stops)");
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		while (server.isAlive()) {
			Thread.sleep(1000);
		}
	}

	@Override
	public Response serve(IHTTPSession session) {
		String path = session.getUri().replaceFirst("^/+", "");
		Method method = session.getMethod();
		try {
			if (Method.GET.equals(method) && "update".equals(path)) {
				return update(session);
			} else if (Method.GET.equals(method) && path.startsWith("files/")) {
				return file(path.substring("files/".length()), session);
			} else if (Method.POST.equals(method) && "feedback".equals(path)) {
				return postFeedback(session);
			} else if (Method.GET.equals(method) && "feedback".equals(path)) {
				return listFeedback(session);
			} else if (Method.POST.equals(method) && "reply".equals(path)) {
				return postReply(session);
			} else if (Method.GET.equals(method) && "replies".equals(path)) {
				return listReplies(session);
			}
			return text(Response.Status.NOT_FOUND, "not found: " + session.getUri());
		} catch (JSONException e) {
			return text(Response.Status.INTERNAL_ERROR, "bad update.json: " + e.getMessage());
		} catch (IOException e) {
			return text(Response.Status.INTERNAL_ERROR, e.toString());
		} catch (ResponseException e) {
			return text(e.getStatus(), e.getMessage());
		}
	}

	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		// Lengths stay exact, which the app's progress and resume rely on.
		return false;
	}

	private Response update(IHTTPSession session) throws IOException, JSONException {
		File info = new File(folder, "update.json");
		if (!info.isFile()) {
			return text(Response.Status.NOT_FOUND, "no update.json in " + folder);
		}
		JSONObject in = new JSONObject(read(info));
		String base = "http://" + host(session) + "/";
		String versionName = in.optString("versionName", "");
		JSONObject out = new JSONObject();
		out.put("versionCode", in.getInt("versionCode"));
		out.put("versionName", versionName);
		out.put("title", in.optString("title", versionName));
		JSONArray log = in.optJSONArray("changeLog");
		out.put("changeLog", log == null ? new JSONArray() : log);
		out.put("upgradeType", in.optInt("upgradeType", 0));
		String url;
		if (in.has("file")) {
			url = base + "files/" + encode(in.getString("file"));
		} else {
			url = in.optString("downloadUrl", "");
			if (!url.isEmpty() && !url.contains("://")) {
				url = base + url.replaceFirst("^/+", "");
			}
		}
		out.put("downloadUrl", url);
		return newFixedLengthResponse(Response.Status.OK, MIME_JSON, out.toString());
	}

	private Response file(String name, IHTTPSession session) throws IOException {
		File file = new File(folder, name);
		String root = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(root)) {
			return text(Response.Status.FORBIDDEN, "outside the folder: " + name);
		}
		if (!file.isFile()) {
			return text(Response.Status.NOT_FOUND, "no file " + name);
		}
		String mime = name.toLowerCase().endsWith(".apk") ? "application/vnd.android.package-archive"
				: NanoHTTPD.getMimeTypeForFile(name);
		if (mime == null) {
			mime = "application/octet-stream";
		}
		long total = file.length();
		long from = 0;
		long to = total - 1;
		String range = session.getHeaders().get("range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", 2);
			try {
				from = Long.parseLong(bounds[0].trim());
				if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
					to = Math.min(to, Long.parseLong(bounds[1].trim()));
				}
			} catch (NumberFormatException e) {
				return text(Response.Status.BAD_REQUEST, "bad range " + range);
			}
			if (from >= total || from > to) {
				Response r = text(Response.Status.RANGE_NOT_SATISFIABLE, "range " + range + " of " + total);
				r.addHeader("Content-Range", "bytes */" + total);
				return r;
			}
		}
		InputStream data = new FileInputStream(file);
		long skipped = 0;
		while (skipped < from) {
			long n = data.skip(from - skipped);
			if (n <= 0) {
				data.close();
				throw new IOException("cannot skip to " + from + " in " + name);
			}
			skipped += n;
		}
		Response r;
		if (range == null) {
			r = newFixedLengthResponse(Response.Status.OK, mime, data, total);
		} else {
			r = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, data, to - from + 1);
			r.addHeader("Content-Range", "bytes " + from + "-" + to + "/" + total);
		}
		r.addHeader("Accept-Ranges", "bytes");
		return r;
	}

	private Response postFeedback(IHTTPSession session) throws IOException, ResponseException, JSONException {
		Map<String, String> form = form(session);
		String deviceId = form.get("deviceId");
		String content = form.get("content");
		if (isEmpty(deviceId) || isEmpty(content)) {
			return text(Response.Status.BAD_REQUEST, "deviceId and content are needed");
		}
		JSONObject entry = new JSONObject();
		entry.put("content", content);
		entry.put("contact", form.containsKey("contact") ? form.get("contact") : "");
		synchronized (feedback) {
			list(feedback, deviceId).add(entry);
		}
		System.out.println("feedback from " + deviceId + ": " + entry);
		return text(Response.Status.OK, "ok");
	}

	private Response listFeedback(IHTTPSession session) throws JSONException {
		JSONArray all = new JSONArray();
		synchronized (feedback) {
			List<JSONObject> posted = feedback.get(String.valueOf(session.getParms().get("deviceId")));
			if (posted != null) {
				for (JSONObject entry : posted) {
					all.put(entry);
				}
			}
		}
		JSONObject out = new JSONObject();
		out.put("count", all.length());
		out.put("feedback", all);
		return newFixedLengthResponse(Response.Status.OK, MIME_JSON, out.toString());
	}

	private Response postReply(IHTTPSession session) throws IOException, ResponseException {
		Map<String, String> form = form(session);
		String deviceId = form.get("deviceId");
		String content = form.get("content");
		if (isEmpty(deviceId) || isEmpty(content)) {
			return text(Response.Status.BAD_REQUEST, "deviceId and content are needed");
		}
		synchronized (replies) {
			list(replies, deviceId).add(content);
		}
		return text(Response.Status.OK, "ok");
	}

	private Response listReplies(IHTTPSession session) throws JSONException {
		JSONArray all = new JSONArray();
		synchronized (replies) {
			List<String> answered = replies.get(String.valueOf(session.getParms().get("deviceId")));
			if (answered != null) {
				for (String reply : answered) {
					all.put(reply);
				}
			}
		}
		JSONObject out = new JSONObject();
		out.put("count", all.length());
		out.put("replies", all);
		return newFixedLengthResponse(Response.Status.OK, MIME_JSON, out.toString());
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		List<T> values = map.get(key);
		if (values == null) {
			values = new ArrayList<T>();
			map.put(key, values);
		}
		return values;
	}

	private static Map<String, String> form(IHTTPSession session) throws IOException, ResponseException {
		session.parseBody(new HashMap<String, String>());
		return session.getParms();
	}

	private String host(IHTTPSession session) {
		String host = session.getHeaders().get("host");
		return isEmpty(host) ? "127.0.0.1:" + getListeningPort() : host;
	}

	private static Response text(Response.IStatus status, String body) {
		return newFixedLengthResponse(status, MIME_PLAINTEXT, body);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String encode(String name) throws UnsupportedEncodingException {
		return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
	}

	private static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
