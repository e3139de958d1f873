// Stand-in for the app's web service (RM_Interface.asmx on port 8090), which this machine does
// not have: a small server of its own that keeps users and records in memory and answers each
// method the app calls the way an ASMX string method does. Tests and the start use it; a hosts
// file points the service's host names at this machine.
package com.zalrinix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class WebServiceStandIn {
	public static final String DOWNLOAD = "http://band-server.example:8090/download/";
	private static final String[] USER_FIELDS = { "username", "password", "name", "sex", "birthday", "weight",
			"height", "buchang", "deviceid", "type" };

	private final HttpServer server;
	private final String noUser;
	public final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	/** Uploaded sport and sleep rows, keyed by user and start time. */
	public final Map<String, JSONObject> sport = new TreeMap<String, JSONObject>();
	public final Map<String, JSONObject> sleep = new TreeMap<String, JSONObject>();
	public volatile String appVersion = "1.0";
	public volatile String firmwareVersion = "V1.05-160621";

	/**
	 * @param noUser what GetUserByUsername answers for an unknown name: the app's user_no_exit text
	 */
	public WebServiceStandIn(String noUser) throws IOException {
		this.noUser = noUser;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
		server.createContext("/WebService/RM_Interface.asmx/", this::method);
		server.createContext("/download/", this::download);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void method(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/WebService/RM_Interface.asmx/".length());
		String answer;
		try {
			synchronized (this) {
				answer = answer(name, form(exchange));
			}
		} catch (JSONException | ParseException | RuntimeException e) {
			reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (answer == null) {
			reply(exchange, 404, "text/plain", ("no method " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
				+ answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
		reply(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private String answer(String method, Map<String, String> form) throws JSONException, ParseException {
		Map<String, String> user = users.get(form.get("username"));
		switch (method) {
		case "UserLogin":
			return user != null && user.get("password").equals(form.get("psw")) ? "1" : "0";
		case "AddUser":
			if (user != null) {
				return "0";
			}
			user = new HashMap<String, String>();
			for (String field : USER_FIELDS) {
				user.put(field, "");
			}
			user.put("username", form.get("username"));
			user.put("password", form.get("psw"));
			user.put("type", form.get("type"));
			users.put(form.get("username"), user);
			return "1";
		case "GetUserByUsername":
			if (user == null) {
				return noUser;
			}
			return new JSONObject().put("data", new JSONArray().put(new JSONObject(user))).toString();
		case "BandMac":
		case "RemoveMac":
		case "UpdateUserByUsername":
			if (user == null) {
				return "0";
			}
			if (method.equals("BandMac")) {
				user.put("deviceid", form.get("mac"));
			} else if (method.equals("RemoveMac")) {
				user.put("deviceid", "");
			} else {
				for (String field : new String[] { "name", "sex", "birthday", "height", "weight", "buchang" }) {
					user.put(field, form.get(field));
				}
			}
			return "1";
		case "UpSprotDataByUsername":
		case "UpSleepDataByUsername":
			JSONArray rows = new JSONArray(form.get("json"));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				(method.startsWith("UpSprot") ? sport : sleep).put(row.getString("username") + "|" + row.getString("starttime"), row);
			}
			return "1";
		case "GetSportDataByUsername":
		case "GetSleepDataByUsername":
			return rows(method.startsWith("GetSport") ? sport : sleep, form);
		case "GetVersion":
			return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("svalue", appVersion))
					.put(new JSONObject().put("svalue", DOWNLOAD + "saiband.apk"))
					.put(new JSONObject().put("svalue", firmwareVersion))
					.put(new JSONObject().put("svalue", DOWNLOAD + "update.hex"))).toString();
		default:
			return null;
		}
	}

	/** The user's rows from starttime up to endtime, with the server's own time form, or "0". */
	private static String rows(Map<String, JSONObject> stored, Map<String, String> form) throws JSONException, ParseException {
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat out = new SimpleDateFormat("yyyy/M/d H:mm:ss");
		Date start = in.parse(form.get("starttime")), end = in.parse(form.get("endtime"));
		JSONArray data = new JSONArray();
		for (JSONObject row : stored.values()) {
			Date time = in.parse(row.getString("starttime"));
			if (row.getString("username").equals(form.get("username")) && !time.before(start) && time.before(end)) {
				data.put(new JSONObject(row.toString()).put("starttime", out.format(time)));
			}
		}
		return data.length() == 0 ? "0" : new JSONObject().put("data", data).toString();
	}

	private void download(HttpExchange exchange) throws IOException {
		String file = exchange.getRequestURI().getPath().substring("/download/".length());
		// Every path gets a short fixed text naming the requested file, unlike a download server,
		// which sends the file's own bytes, so no real APK or firmware image arrives through it.
		reply(exchange, 200, "application/octet-stream", ("stand-in update " + file).getBytes(StandardCharsets.UTF_8));
	}
}
