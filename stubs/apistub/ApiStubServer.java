package apistub;

/*
 * API STUB (stand-in for the shop's servers, not part of the app): a small HTTPS + HTTP server on
 * 127.0.0.1 that replaces the REST API under DevSettings.apiServer (v1/..., v2/... paths of
 * endpoints.Endpoint) and the legacy XML API (*.ink paths of EbookHttpUrl). It answers from its
 * data folder (stubs/apistub/data, see StubData), serves real book files it generates at start
 * (StubFiles) and keeps every request it is sent (requests()).
 *
 * The app's custom server setting is "https://" + customIpServer (DevSettings.configureServerUrls),
 * so the REST API is served over HTTPS with a self-signed certificate made at start for 127.0.0.1;
 * trustThisServer() makes the JVM's HttpsURLConnection trust it (tests and the start command only).
 * The same handlers also answer on a plain HTTP port (httpUrl()) for the legacy http:// hosts.
 *
 * Start: new ApiStubServer(0).start(); then pointAppAt(context) and trustThisServer().
 * Standalone: java apistub.ApiStubServer [port] [dataDir]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiStubServer {

    /** One request the server was sent. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final String deviceId;
        public final String authorization;

        Received(String method, String path, String query, String body, String deviceId, String authorization) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.deviceId = deviceId;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + (body != null && body.length() > 0 ? " " + body : "");
        }
    }

    private final int port;
    private final File dataDir;
    private final List<Received> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer https;
    private HttpServer http;
    private SSLContext serverContext;
    private X509Certificate certificate;
    private StubData data;

    /** port 0 takes a free port; the data folder is stubs/apistub/data (or -Dapistub.data). */
    public ApiStubServer(int port) {
        this(port, StubData.defaultDataDir());
    }

    public ApiStubServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public ApiStubServer start() throws Exception {
        makeCertificate();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        data = new StubData(dataDir, this);
        RestHandler rest = new RestHandler(data);
        InkHandler ink = new InkHandler(data);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", exchange -> handle(exchange, rest, ink));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "api-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return this;
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
    }

    public int getPort() {
        return https.getAddress().getPort();
    }

    /** "127.0.0.1:port": the value the app's customIpServer pref takes. */
    public String hostAndPort() {
        return "127.0.0.1:" + getPort();
    }

    /** https://127.0.0.1:port : what DevSettings.apiServer becomes for the custom server. */
    public String baseUrl() {
        return "https://" + hostAndPort();
    }

    /** http://127.0.0.1:port2 : the same handlers without TLS (legacy http:// hosts). */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public StubData data() {
        return data;
    }

    /** Every request received so far, oldest first. */
    public List<Received> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests whose path ends with pathEnd (e.g. "v1/etc/qna"). */
    public List<Received> requests(String pathEnd) {
        List<Received> out = new ArrayList<>();
        for (Received r : requests()) {
            if (r.path.endsWith(pathEnd)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * Makes this JVM's HttpsURLConnection (used by endpoints.ApiClient and DownloadService), the
     * default SSLContext and the JVM trust store (javax.net.ssl.trustStore, read by OkHttp) trust this
     * server's certificate (and only it), and accept the host name 127.0.0.1. Test and start-command
     * code only.
     */
    public void trustThisServer() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("api-stub", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = sslContext();
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        // clients that build their own trust managers from the JVM trust store (OkHttp, Retrofit)
        File store = File.createTempFile("api-stub", ".p12");
        store.deleteOnExit();
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setCertificateEntry("api-stub", certificate);
        try (OutputStream out = new java.io.FileOutputStream(store)) {
            p12.store(out, "stubtrust".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubtrust");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host));
    }

    /**
     * Points the app at this server through its own setting, as DevSettings' server dialog does
     * (cheatServer 3 = custom, customIpServer = "127.0.0.1:port"), then reruns
     * DevSettings.configureServerUrls() so apiServer becomes https://127.0.0.1:port.
     */
    public void pointAppAt(android.content.Context context) {
        AppLink.pointAppAt(context, hostAndPort());
    }

    private void handle(HttpExchange exchange, RestHandler rest, InkHandler ink) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = readAll(exchange.getRequestBody());
        Received received = new Received(method, path, query, body,
                exchange.getRequestHeaders().getFirst("DEVICE_ID"),
                exchange.getRequestHeaders().getFirst("Authorization"));
        requests.add(received);
        StubData.Reply reply;
        try {
            if (path.startsWith("/files/")) {
                reply = data.file(path.substring("/files/".length()));
            } else if (path.endsWith(".ink")) {
                reply = ink.handle(received, exchange.getRequestURI().getPath());
            } else {
                reply = rest.handle(received, baseOf(exchange));
            }
        } catch (Exception e) {
            reply = StubData.Reply.json(500, "{\"resultCode\":\"9999\",\"resultMsg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply instanceof InkHandler.Headed) {
            ((InkHandler.Headed) reply).headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        }
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    /** The scheme, host and port the request came in on, for the download URLs it hands out. */
    private String baseOf(HttpExchange exchange) {
        return (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://")
                + "127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * Conscrypt's TLS where it is installed (Robolectric puts it first, and then the JDK's own TLS
     * fails: its EC setup asks Conscrypt for curves it does not have), else the JDK's.
     */
    private static SSLContext sslContext() throws Exception {
        return SSLContext.getInstance("TLS", java.security.Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
    }

    /** A self-signed RSA certificate for 127.0.0.1 (subjectAltName IP), made with plain JDK code. */
    private void makeCertificate() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        byte[] sha256Rsa = Der.seq(Der.oid(1, 2, 840, 113549, 1, 1, 11), new byte[]{5, 0});
        byte[] name = Der.seq(Der.set(Der.seq(Der.oid(2, 5, 4, 3), Der.tlv(0x0C, "127.0.0.1".getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = Der.seq(Der.tlv(0x17, utc.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                Der.tlv(0x17, utc.format(new Date(now + 3650L * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] altNames = Der.seq(Der.tlv(0x87, new byte[]{127, 0, 0, 1}), Der.tlv(0x82, "localhost".getBytes(StandardCharsets.US_ASCII)));
        byte[] extensions = Der.tlv(0xA3, Der.seq(Der.seq(Der.oid(2, 5, 29, 17), Der.tlv(0x04, altNames))));
        byte[] tbs = Der.seq(Der.tlv(0xA0, Der.tlv(0x02, new byte[]{2})), Der.tlv(0x02, BigInteger.valueOf(now).toByteArray()),
                sha256Rsa, name, validity, name, pair.getPublic().getEncoded(), extensions);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        byte[] der = Der.seq(tbs, sha256Rsa, Der.tlv(0x03, bits));
        certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der));

        char[] password = "stub".toCharArray();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        keys.setKeyEntry("api-stub", pair.getPrivate(), password, new Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        serverContext = sslContext();
        serverContext.init(kmf.getKeyManagers(), null, null);
    }

    /** Minimal DER encoding for the certificate above. */
    static class Der {
        static byte[] tlv(int tag, byte[] content) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(tag);
            int len = content.length;
            if (len < 128) {
                out.write(len);
            } else {
                byte[] l = BigInteger.valueOf(len).toByteArray();
                int skip = l[0] == 0 ? 1 : 0;
                out.write(0x80 | (l.length - skip));
                out.write(l, skip, l.length - skip);
            }
            out.write(content, 0, content.length);
            return out.toByteArray();
        }

        static byte[] seq(byte[]... parts) {
            return tlv(0x30, concat(parts));
        }

        static byte[] set(byte[]... parts) {
            return tlv(0x31, concat(parts));
        }

        static byte[] oid(int... arcs) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(arcs[0] * 40 + arcs[1]);
            for (int i = 2; i < arcs.length; i++) {
                int v = arcs[i];
                int shift = 28;
                while (shift > 0 && (v >>> shift) == 0) {
                    shift -= 7;
                }
                for (; shift > 0; shift -= 7) {
                    out.write(0x80 | ((v >>> shift) & 0x7F));
                }
                out.write(v & 0x7F);
            }
            return tlv(0x06, out.toByteArray());
        }

        static byte[] concat(byte[]... parts) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] p : parts) {
                out.write(p, 0, p.length);
            }
            return out.toByteArray();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiStubServer server = args.length > 1 ? new ApiStubServer(port, new File(args[1])) : new ApiStubServer(port);
        server.start();
        System.out.println("API stub: " + server.baseUrl() + " (legacy http: " + server.httpUrl() + ")");
        Thread.currentThread().join();
    }
}
