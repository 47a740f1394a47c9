/*
 * Stand-in for the ad platform's server, for tests and the start only: it is no part of the app.
 * It answers on this machine from its own data file, stubs/adserver/ads.json, and serves the
 * placeholder assets beside it. Paths in the data that start with "/" are answered as URLs on
 * this server.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {

	public static final File DIR = new File("stubs/adserver");

	/** The data file's content; a test may change it between requests. */
	public final JSONObject data;
	/** Every request's path, in order, with its query or form. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public final String base;
	private final HttpServer server;

	public AdServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "ads.json").toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", this::handle);
		server.start();
	}

	public String configUrl() {
		return base + "/ad/config/init";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String form = ex.getRequestURI().getRawQuery();
			if (form == null) {
				form = new String(readAll(ex.getRequestBody()), "UTF-8");
			}
			requests.add(path + "?" + form);
			Map<String, String> params = parse(form);
			byte[] body;
			String type = "application/json";
			if (path.equals("/ad/config/init")) {
				body = answer(params, new JSONObject().put("interstitial", data.getJSONArray("interstitial"))
						.put("native_url", "/ad/native").put("exchange_url", "/ad/exchange"));
			} else if (path.equals("/ad/native")) {
				body = answer(params, nativeAds(params));
			} else if (path.equals("/ad/exchange")) {
				JSONArray ads = data.getJSONArray("exchange");
				body = answer(params, ads.length() == 0 ? null : ads.getJSONObject(0));
			} else if (path.startsWith("/assets/") && new File(DIR, path).isFile()) {
				body = Files.readAllBytes(new File(DIR, path).toPath());
				type = Files.probeContentType(new File(DIR, path).toPath());
			} else if (path.startsWith("/report/")) {
				body = "OK".getBytes("UTF-8");
				type = "text/plain";
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** The ads of the requested type (3 for all) up to the requested count, with the thumbnail's length. */
	private JSONObject nativeAds(Map<String, String> params) throws Exception {
		int type = Integer.parseInt(params.get("type"));
		int count = Integer.parseInt(params.get("count"));
		JSONArray all = data.getJSONArray("native");
		JSONArray ads = new JSONArray();
		for (int i = 0; i < all.length() && ads.length() < count; i++) {
			JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
			if (type != 3 && ad.getInt("type") != type) {
				continue;
			}
			JSONObject contents = ad.getJSONObject("contents");
			if (contents.has("thumb")) {
				contents.put("length", new File(DIR, contents.getString("thumb")).length());
			}
			ads.put(ad);
		}
		return new JSONObject().put("interval", data.getInt("interval")).put("ads", ads);
	}

	/** Result "0" with the data, its paths made URLs on this server; "1" without a key or data. */
	private byte[] answer(Map<String, String> params, JSONObject answerData) throws Exception {
		JSONObject json = new JSONObject();
		String key = params.get("key");
		if (key == null || key.isEmpty() || answerData == null) {
			json.put("result", "1");
		} else {
			json.put("result", "0").put("data", absolute(answerData));
		}
		return json.toString().getBytes("UTF-8");
	}

	private Object absolute(Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			JSONObject copy = new JSONObject();
			for (java.util.Iterator<String> keys = obj.keys(); keys.hasNext();) {
				String k = keys.next();
				copy.put(k, absolute(obj.get(k)));
			}
			return copy;
		}
		if (value instanceof JSONArray) {
			JSONArray arr = (JSONArray) value;
			JSONArray copy = new JSONArray();
			for (int i = 0; i < arr.length(); i++) {
				copy.put(absolute(arr.get(i)));
			}
			return copy;
		}
		if (value instanceof String && ((String) value).startsWith("/")) {
			return base + value;
		}
		return value;
	}

	private static Map<String, String> parse(String form) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int size;
		while ((size = in.read(buf)) > 0) {
			out.write(buf, 0, size);
		}
		return out.toByteArray();
	}
}
