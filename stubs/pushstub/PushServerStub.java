package pushstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the BelnoVex push server (com.belnovex.android SDK, paths under "rest/v3/"), which can't be had.
 * A JDK HttpServer on 127.0.0.1 that keeps every request (path, form fields, User-Agent) and answers the device
 * registration calls from what it stores: device/set registers the device (one index per FCM token) and answers its
 * token_idx; device/alive, device/adpush and identity/set, identity/set/unique, identity/remove store their fields on
 * the registered device. Any other path: HTTP 404. It sends no pushes.
 * The app reaches it through the SDK's own setting: preference "SERVER" of the SDK (SPUtility) = {@link #url()}.
 */
public class PushServerStub {

	/** One request the stand-in received. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final String userAgent;

		Request(String path, Map<String, String> params, String userAgent) {
			this.path = path;
			this.params = params;
			this.userAgent = userAgent;
		}
	}

	private static final String PREFIX = "/rest/v3/";

	private final HttpServer server;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** Registered devices by token_idx: the fields they were sent with. */
	private final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());

	public PushServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	public PushServerStub start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The host root the SDK's "SERVER" setting takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	public Map<String, Map<String, String>> devices() {
		synchronized (devices) {
			return new LinkedHashMap<String, Map<String, String>>(devices);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		requests.add(new Request(path, params, exchange.getRequestHeaders().getFirst("User-Agent")));

		String call = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
		String answer;
		switch (call) {
			case "device/set":
				answer = register(params);
				break;
			case "device/alive":
			case "device/adpush":
			case "identity/set":
			case "identity/set/unique":
			case "identity/remove":
				answer = update(call, params);
				break;
			default:
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private String register(Map<String, String> params) {
		synchronized (devices) {
			for (Map.Entry<String, Map<String, String>> e : devices.entrySet()) {
				if (e.getValue().get("token").equals(params.get("token"))) {
					e.getValue().putAll(params);
					return "{\"code\":\"201\",\"message\":\"device updated\",\"token_idx\":\"" + e.getKey() + "\"}";
				}
			}
			String idx = String.valueOf(devices.size() + 1);
			devices.put(idx, new LinkedHashMap<String, String>(params));
			return "{\"code\":\"200\",\"message\":\"device registered\",\"token_idx\":\"" + idx + "\"}";
		}
	}

	private String update(String call, Map<String, String> params) {
		Map<String, String> device = devices.get(params.get("token_idx"));
		if (device == null) {
			return "{\"code\":\"404\",\"message\":\"unknown device\"}";
		}
		synchronized (devices) {
			if (call.equals("identity/remove")) {
				device.remove("identity");
			} else {
				device.putAll(params);
			}
		}
		return "{\"code\":\"200\",\"message\":\"" + call + "\"}";
	}
}
