package drmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the DRM licence server (the dalrinex gateway: auth.do, license.do, policy.do and the
 * other SDK calls), which can't be had. It listens on 127.0.0.1, keeps every request it is sent
 * (path and form body) and ALWAYS refuses: the token/bootstrap/policy calls get
 * "resultCode=ACCESS_DENIED", the licence call gets a licence document whose STATUS carries the
 * refusal code RIGHTS_NONE. It issues no token, certificate, key or licence.
 * The app reaches it through the DRM SDK's own setting (preference "domain.&lt;root&gt;.url" in
 * dalrinexMobileDRMPref), pointed at {@link #url()}.
 */
public class DrmLicenseServerStub {
	public static final String REFUSAL = "ACCESS_DENIED";
	public static final String LICENSE_REFUSAL = "RIGHTS_NONE";

	/** One request the stand-in received. */
	public static class Request {
		public final String path;
		public final String body;

		Request(String path, String body) {
			this.path = path;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	public DrmLicenseServerStub() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	public DrmLicenseServerStub start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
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
		requests.add(new Request(path, body.toString("UTF-8")));

		String answer;
		if (path.endsWith("license.do")) {
			answer = "<LICENSE><STATUS><CODE>" + LICENSE_REFUSAL + "</CODE><MESSAGE>no rights for this content</MESSAGE></STATUS></LICENSE>";
		} else {
			answer = "resultCode=" + REFUSAL;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}
}
