package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's cloud servers, which can't be had: service.example (/displayInfo3, /versionCheck,
 * /versionCheck2 and the files their JSON points to, under /files/), changelog.example (the changelog pages) and
 * api.ipdata.co (/?api-key=... gives the country code). HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, with the
 * certificate that build/certs.sh makes (key store beside the trust store that -Djavax.net.ssl.trustStore names);
 * -Djdk.net.hosts.file=build/hosts maps the names to 127.0.0.1. Its JSON is stubs/hosts/cloud/*.json; tests may
 * replace a served copy. /files/NAME.zip of a folder stubs/hosts/cloud/files/NAME is zipped when asked.
 */
public class Cloud {
    /** A request as it came; host is the Host header. */
    public record Request(String method, String host, String path) {}

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final File DIR = new File(Http.HOME, "cloud");
    private static final Map<String, String> CHANGELOGS = Map.of(
            "androidAppChangeLog_cn", "<h3>App 更新日志</h3><p>2.2：修复问题</p>",
            "androidAppChangeLog_en", "<h3>App changelog</h3><p>2.2: fixes</p>",
            "eonFirmwareChangeLog_cn", "<h3>固件更新日志</h3><p>1.0.2：更稳定的连接</p>",
            "eonFirmwareChangeLog_en", "<h3>Firmware changelog</h3><p>1.0.2: steadier connection</p>");

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** What api.ipdata.co says, e.g. "US" or "CN"; null gives its reply to a key it refuses (no country_code). */
    public volatile String countryCode = "US";
    private final Map<String, String> json = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    public Cloud() throws IOException {
        for (File f : DIR.listFiles((d, n) -> n.endsWith(".json"))) {
            json.put(f.getName().replace(".json", ""), Files.readString(f.toPath()));
        }
    }

    /** The served JSON of /name (displayInfo3, versionCheck, versionCheck2). */
    public String json(String name) {
        return json.get(name);
    }

    /** Replaces the served JSON of /name. */
    public void json(String name, String content) {
        json.put(name, content);
    }

    public synchronized Cloud start() throws IOException, GeneralSecurityException {
        File store = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/truststore.p12"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(store.getParentFile(), "keystore.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        pool = Http.pool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), query = x.getRequestURI().getRawQuery(), name = path.substring(1);
        requests.add(new Request(x.getRequestMethod(), x.getRequestHeaders().getFirst("Host"), path));
        if (json.containsKey(name)) {
            Http.send(x, 200, "application/json; charset=utf-8", json.get(name));
        } else if (CHANGELOGS.containsKey(name)) {
            Http.send(x, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>"
                    + CHANGELOGS.get(name) + "</body></html>\n");
        } else if (path.startsWith("/files/") && !path.contains("..")) {
            File f = new File(DIR, path), folder = new File(DIR, path.replaceFirst("\\.zip$", ""));
            if (!f.exists() && path.endsWith(".zip") && folder.isDirectory()) {
                Http.send(x, 200, "application/zip", Http.zip(folder));
            } else {
                Http.file(x, f);
            }
        } else if (path.equals("/") && Http.param(query, "api-key") != null && countryCode == null) {
            Http.json(x, 401, Map.of("message", "You have not provided a valid API Key."));
        } else if (path.equals("/") && Http.param(query, "api-key") != null) {
            Http.json(x, 200, Map.of("country_code", countryCode));
        } else {
            Http.send(x, 404, "text/plain", "not found");
        }
    }
}
