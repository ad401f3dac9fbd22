package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Stands in for the Wi-Fi camera (a device). On 127.0.0.1 it answers the app's SSDP search (UDP 1900) and, on
 * its own HTTP port, serves its description, the token login, setting, ka, media2/, media/, media/&lt;id&gt;, the
 * media files, webctl, timeslice, static/html.zip (its control page bundle), its page at /?language= and the
 * firmware upload at /upload. Every other endpoint wants a valid access_token query parameter, else 401. Its media
 * are a working copy of stubs/hosts/media, made at start; deleting deletes there. Tests read what it was asked.
 */
public class Camera {
    /** A request as it came; the SSDP search is recorded as method M-SEARCH, path "*", its text as body. */
    public record Request(String method, String path, String query, String body) {}

    public final String ssid;
    public volatile String wifiPassword;
    /** The K: secret of its QR code, which the app logs in with. */
    public volatile String wifiKey;
    /** Running firmware, named in the description (the app's folder for the page bundle); may be empty. */
    public volatile String firmware = "1.0.1";
    public volatile String mac2 = "AA:BB:CC:DD:EE:FF";
    /** Older firmware: media2/ gives folders no thumbPath, so the app uses the old time-slice request. */
    public volatile boolean oldApi;
    /** Older firmware still: no media2/ (404), so the app lists media/ and asks media/&lt;id&gt; for details. */
    public volatile boolean noMedia2;
    /** While set and not yet counted down, a media file is sent half, then the rest once it opens; media/&lt;id&gt; waits. */
    public volatile CountDownLatch hold;
    /** While set and not yet counted down, a /token login waits for it. */
    public volatile CountDownLatch holdLogin;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Bodies sent to /upload. */
    public final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    private final AtomicInteger keepAlives = new AtomicInteger();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ExecutorService pool;
    private File media;
    private String sliceFolder, sliceUrl;
    private int slicePolls;

    public Camera() {
        this("aTLi-P123456", "12345678", "k3y9x7q2");
    }

    /** ssid is aTLi-&lt;model letter&gt;&lt;serial&gt;, e.g. aTLi-P123456. */
    public Camera(String ssid, String wifiPassword, String wifiKey) {
        this.ssid = ssid;
        this.wifiPassword = wifiPassword;
        this.wifiKey = wifiKey;
    }

    public synchronized Camera start() throws IOException {
        media = Files.createTempDirectory("camera-media").toFile();
        Path from = new File(Http.HOME, "media").toPath();
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Path to = media.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        for (File dir : media.listFiles(File::isDirectory)) {
            slider(dir);
        }
        pool = Http.pool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        listen(this);
        return this;
    }

    public synchronized void stop() {
        unlisten(this);
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            delete(media);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String presentationUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String descriptionUrl() {
        return presentationUrl() + "description.xml";
    }

    /** What its QR code says. */
    public String qrText() {
        return "WIFI:T:WPA;S:" + ssid + ";P:" + wifiPassword + ";K:" + wifiKey + ";";
    }

    /** Its working copy of the media. */
    public File mediaDir() {
        return media;
    }

    /** Tokens given so far stop working; the app must log in again. */
    public void expireTokens() {
        tokens.clear();
    }

    /** How many ka heartbeats came. */
    public int keepAlives() {
        return keepAlives.get();
    }

    private String serial() {
        return ssid.substring(ssid.indexOf('-') + 1);
    }

    private String uuid() {
        return UUID.nameUUIDFromBytes(ssid.getBytes(StandardCharsets.UTF_8)).toString();
    }

    // ---- SSDP: one socket on 127.0.0.1:1900 answers for every running camera ----

    private static final List<Camera> running = new CopyOnWriteArrayList<>();
    private static DatagramSocket ssdp;

    private static synchronized void listen(Camera camera) throws IOException {
        running.add(camera);
        if (ssdp != null) return;
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1900));
        ssdp = socket;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
                    if (!text.startsWith("M-SEARCH") || !text.contains("ssdp:discover")) continue;
                    for (Camera c : running) {
                        c.requests.add(new Request("M-SEARCH", "*", null, text));
                        byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\n"
                                + "USN: uuid:" + c.uuid() + "::upnp:rootdevice\r\nSERVER: VALTERIX/1.0\r\n"
                                + "LOCATION: " + c.descriptionUrl() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                        socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // closed by unlisten, or a reply that could not be sent
                }
            }
        }, "camera-ssdp");
        t.setDaemon(true);
        t.start();
    }

    private static synchronized void unlisten(Camera camera) {
        running.remove(camera);
        if (running.isEmpty() && ssdp != null) {
            ssdp.close();
            ssdp = null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        String method = x.getRequestMethod(), path = x.getRequestURI().getPath(), query = x.getRequestURI().getRawQuery();
        byte[] body = x.getRequestBody().readAllBytes();
        requests.add(new Request(method, path, query, new String(body, StandardCharsets.UTF_8)));
        try {
            if (path.equals("/description.xml")) {
                Http.send(x, 200, "text/xml; charset=utf-8", description());
            } else if (path.equals("/token")) {
                login(x, method, body);
            } else if (path.equals("/static/html.zip")) {
                Http.send(x, 200, "application/zip", Http.zip(new File(Http.HOME, "camera-page")));
            } else if (path.equals("/")) {
                Http.file(x, new File(Http.HOME, "camera-page/index.html"));
            } else if (!tokens.contains(String.valueOf(Http.param(query, "access_token")))) {
                Http.json(x, 401, Map.of("error", "invalid token"));
            } else if (path.equals("/setting")) {
                if (!method.equals("GET")) { // the control page changes the Wi-Fi password and key
                    JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (o.has("password")) wifiPassword = o.get("password").getAsString();
                    if (o.has("key")) wifiKey = o.get("key").getAsString();
                }
                Http.json(x, 200, Map.of("sysinfo", Map.of("mac2", mac2, "firmware", firmware, "ssid", ssid,
                        "serialNumber", serial())));
            } else if (path.equals("/ka")) {
                keepAlives.incrementAndGet();
                Http.json(x, 200, Map.of("status", "ok"));
            } else if (path.equals("/media2/") && !noMedia2) {
                Http.json(x, 200, list(true));
            } else if (path.equals("/media/")) {
                Http.json(x, 200, list(false));
            } else if (path.startsWith("/media/")) {
                media(x, path.substring("/media/".length()));
            } else if (path.equals("/webctl")) {
                webctl(x, method, body);
            } else if (path.equals("/timeslice")) {
                timeslice(x, method, body);
            } else if (path.equals("/upload")) {
                uploads.add(body);
                Http.json(x, 200, Map.of("status", "ok"));
            } else {
                Http.json(x, 404, Map.of("error", "not found"));
            }
        } catch (RuntimeException | IOException e) {
            Http.json(x, 400, Map.of("error", String.valueOf(e)));
        }
    }

    private String description() {
        String model = serial().substring(0, 1);
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n<device>\n"
                + "<deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType>\n"
                + "<friendlyName>" + ssid + "</friendlyName>\n<manufacturer>VALTERIX</manufacturer>\n"
                + "<modelName>Camera " + model + "</modelName>\n<modelNumber>" + model + "</modelNumber>\n"
                + "<serialNumber>" + serial() + "</serialNumber>\n<UDN>uuid:" + uuid() + "</UDN>\n"
                + "<firmware>" + firmware + "</firmware>\n<presentationURL>" + presentationUrl() + "</presentationURL>\n"
                + "</device>\n</root>\n";
    }

    /** POST {"key":"&lt;wifiKey&gt;"} gives {"access_token":...}; anything else 401. */
    private void login(HttpExchange x, String method, byte[] body) throws IOException {
        await(holdLogin);
        String key = null;
        try {
            key = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("key").getAsString();
        } catch (RuntimeException e) {
            // no key
        }
        if (!method.equals("POST") || key == null || !key.equals(wifiKey)) {
            Http.json(x, 401, Map.of("error", "invalid key"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        Http.json(x, 200, Map.of("access_token", token));
    }

    /**
     * Its media as the app's PhotoBean list. Ids end in _yyMMddHHmmss. full (media2/) adds size (bytes), duration
     * (seconds) and the time-lapse folder fields; media/ gives id, type, url, cover.
     */
    private List<Map<String, Object>> list(boolean full) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        File[] files = media.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName(), id = name.replaceFirst("\\.[^.]*$", "");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            if (f.isDirectory()) {
                String[] frames = frames(f);
                if (frames.length == 0) continue;
                m.put("type", "folder");
                m.put("url", "/media/" + name + "/" + frames[0]);
                m.put("cover", "/media/" + name + "/" + frames[0]);
                if (full) {
                    int last = Integer.parseInt(frames[frames.length - 1].substring(4, 13));
                    long start = time(id);
                    m.put("timelapse_end_index", last);
                    m.put("startAt", iso(start));
                    m.put("endAt", iso(start + (last - 1) * 10_000L));
                    m.put("thumbPath", oldApi ? "" : name + "/");
                    BufferedImage first = ImageIO.read(new File(f, frames[0]));
                    m.put("imgArchive", first.getHeight() > first.getWidth() ? "vertical" : "horizontal");
                }
            } else if (name.endsWith(".jpg")) {
                m.put("type", "picture");
                m.put("url", "/media/" + name);
                m.put("cover", "/media/" + name);
                if (full) m.put("size", f.length());
            } else if (name.endsWith(".mp4")) {
                m.put("type", "video");
                m.put("url", "/media/" + name);
                m.put("cover", "/media/covers/" + id + ".jpg");
                if (full) {
                    m.put("duration", seconds(f));
                    m.put("size", f.length());
                }
            } else {
                continue;
            }
            items.add(m);
        }
        return items;
    }

    /** media/&lt;id&gt; gives one item (duration in ms, size in kB, as the app's detail call reads them); else a file. */
    private void media(HttpExchange x, String rest) throws IOException {
        CountDownLatch gate = hold;
        for (Map<String, Object> m : list(true)) {
            if (m.get("id").equals(rest)) {
                await(gate);
                if (m.containsKey("duration")) m.put("duration", (long) m.get("duration") * 1000);
                if (m.containsKey("size")) m.put("size", (long) m.get("size") / 1000);
                Http.json(x, 200, m);
                return;
            }
        }
        File f = new File(media, rest).getCanonicalFile();
        if (gate != null && f.isFile() && f.toPath().startsWith(media.getCanonicalFile().toPath())) {
            byte[] b = Files.readAllBytes(f.toPath());
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b, 0, b.length / 2);
            x.getResponseBody().flush();
            await(gate);
            x.getResponseBody().write(b, b.length / 2, b.length - b.length / 2);
            x.close();
            return;
        }
        Http.file(x, f.toPath().startsWith(media.getCanonicalFile().toPath()) ? f : new File(""));
    }

    private static void await(CountDownLatch gate) {
        try {
            if (gate != null) gate.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** PUT {"deleteMedia":id} or {"deleteFolder":id} deletes; GET ?query=deleteFolder says it is done. */
    private void webctl(HttpExchange x, String method, byte[] body) throws IOException {
        if (method.equals("GET")) {
            Http.json(x, 200, Map.of("status", "done"));
            return;
        }
        JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        boolean found = false;
        if (o.has("deleteFolder")) {
            File dir = new File(media, o.get("deleteFolder").getAsString().replace("/", "").replace("..", ""));
            found = dir.isDirectory() && frames(dir).length > 0 && delete(dir);
        } else if (o.has("deleteMedia")) {
            String id = o.get("deleteMedia").getAsString();
            for (File f : media.listFiles(File::isFile)) {
                if (f.getName().replaceFirst("\\.[^.]*$", "").equals(id)) {
                    found = f.delete();
                    new File(media, "covers/" + id + ".jpg").delete();
                }
            }
        }
        Http.json(x, found ? 200 : 404, Map.of("status", found ? "done" : "not found"));
    }

    /**
     * POST starts a time-slice of a folder: new shape {"folderID","style","selected":"i,j,k"} or old shape
     * {"folderID","style","frame","range":"min-max","seq"}. The picture is strips of the named frames in the
     * request's order: style 0 vertical strips left to right, 1 horizontal top to bottom, 2 vertical right to left,
     * 3 horizontal bottom to top. GET reports progress, then done with the picture's url.
     */
    private void timeslice(HttpExchange x, String method, byte[] body) throws IOException {
        if (method.equals("GET")) {
            synchronized (this) {
                if (sliceUrl == null) {
                    Http.json(x, 200, Map.of("status", "idle", "progress", 0));
                } else if (++slicePolls < 2) {
                    Http.json(x, 200, Map.of("folderID", sliceFolder, "status", "processing", "progress", 50, "url", ""));
                } else {
                    Http.json(x, 200, Map.of("folderID", sliceFolder, "status", "done", "progress", 100, "url", sliceUrl));
                }
            }
            return;
        }
        JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        String folder = o.get("folderID").getAsString().replace("/", "").replace("..", "");
        int style = Integer.parseInt(o.get("style").getAsString());
        List<Integer> picked = new ArrayList<>();
        if (o.has("selected")) {
            for (String s : o.get("selected").getAsString().split(",")) picked.add(Integer.parseInt(s.trim()));
        } else { // the same frames as the app shows for this range and count
            String[] range = o.get("range").getAsString().split("-");
            int min = Integer.parseInt(range[0]), max = Integer.parseInt(range[1]);
            int count = Integer.parseInt(o.get("frame").getAsString());
            int step = Math.max(1, (max - min + count) / count);
            for (int i = min; i <= max; i++) if ((i - 1) % step == 0) picked.add(i);
            if (o.has("seq") && o.get("seq").getAsString().equals("1")) Collections.reverse(picked);
        }
        List<BufferedImage> frames = new ArrayList<>();
        for (int i : picked) {
            BufferedImage img = ImageIO.read(new File(media, folder + String.format("/TLS_%09d.jpg", i)));
            if (img == null) throw new IOException("no frame " + i + " in " + folder);
            frames.add(img);
        }
        if (frames.isEmpty()) throw new IOException("no frames");
        int w = frames.get(0).getWidth(), h = frames.get(0).getHeight(), n = frames.size();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        for (int k = 0; k < n; k++) {
            int j = style >= 2 ? n - 1 - k : k;
            if (style % 2 == 0) {
                g.drawImage(frames.get(k), j * w / n, 0, (j + 1) * w / n, h, j * w / n, 0, (j + 1) * w / n, h, null);
            } else {
                g.drawImage(frames.get(k), 0, j * h / n, w, (j + 1) * h / n, 0, j * h / n, w, (j + 1) * h / n, null);
            }
        }
        g.dispose();
        String name = "SLC_" + format("yyMMddHHmmss", System.currentTimeMillis()) + ".jpg";
        ImageIO.write(out, "jpg", new File(media, name));
        synchronized (this) {
            sliceFolder = folder;
            sliceUrl = "/media/" + name;
            slicePolls = 0;
        }
        Http.json(x, 200, Map.of("status", "processing"));
    }

    // ---- media files ----

    private static String[] frames(File dir) {
        String[] frames = dir.list((d, n) -> n.matches("TLS_\\d{9}\\.jpg"));
        Arrays.sort(frames);
        return frames;
    }

    /** The seek bar's background: the folder's frames side by side, small. */
    private static void slider(File dir) throws IOException {
        String[] frames = frames(dir);
        if (frames.length == 0) return;
        BufferedImage first = ImageIO.read(new File(dir, frames[0]));
        int h = 30, w = h * first.getWidth() / first.getHeight();
        BufferedImage out = new BufferedImage(w * frames.length, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        for (int i = 0; i < frames.length; i++) g.drawImage(ImageIO.read(new File(dir, frames[i])), i * w, 0, w, h, null);
        g.dispose();
        ImageIO.write(out, "jpg", new File(dir, "slider.jpg"));
    }

    /** An MP4's length in whole seconds, from its mvhd box. */
    private static long seconds(File f) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        ByteBuffer bb = ByteBuffer.wrap(b);
        for (int i = 0; i + 36 < b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                boolean v1 = b[i + 4] == 1;
                long scale = bb.getInt(v1 ? i + 24 : i + 16), length = v1 ? bb.getLong(i + 28) : bb.getInt(i + 20) & 0xffffffffL;
                return Math.round((double) length / scale);
            }
        }
        return 0;
    }

    /** The time in an id's _yyMMddHHmmss suffix (UTC). */
    private static long time(String id) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(id.substring(id.lastIndexOf('_') + 1)).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String iso(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS", time);
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static boolean delete(File dir) {
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            return false;
        }
        return !dir.exists();
    }
}
