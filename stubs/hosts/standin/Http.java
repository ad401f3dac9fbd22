package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers the stand-in servers (Camera, Cloud) share: where their data files lie, answering an exchange, zipping a
 * folder, reading a query parameter.
 */
final class Http {
    /** The stand-ins' data files; tests and the start command run in the project folder. */
    static final File HOME = new File("stubs/hosts");

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // The camera's page bundle runs from file:// and calls the camera.
        x.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void json(HttpExchange x, int code, Object value) throws IOException {
        send(x, code, "application/json; charset=utf-8", new Gson().toJson(value));
    }

    static void file(HttpExchange x, File f) throws IOException {
        if (!f.isFile()) {
            send(x, 404, "text/plain", "not found");
            return;
        }
        String n = f.getName();
        String type = n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(x, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** The folder's files and sub-folders, parents first, named relative to it. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Path root = dir.toPath();
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(root)) {
            paths = walk.filter(p -> !p.equals(root)).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path p : paths) {
                String name = root.relativize(p).toString().replace(File.separatorChar, '/');
                zip.putNextEntry(new ZipEntry(Files.isDirectory(p) ? name + "/" : name));
                if (!Files.isDirectory(p)) {
                    zip.write(Files.readAllBytes(p));
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    static ExecutorService pool() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
    }
}
