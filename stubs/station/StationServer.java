/*
 * Stand-in for the radio station's server, which can't be had here: a small server on 127.0.0.1
 * that computes the app's endpoints from station.tsv beside it (categories with their counts,
 * paged lists, the latest audio and videos, the news feed), serves the sound files in files/, and
 * a live stream that loops one of them with ICY metadata blocks carrying the title.
 *
 * Run: java stubs/station/StationServer.java [port]   (0 or none picks a free port)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StationServer {
    static final int PAGE_SIZE = 4;
    static final int LATEST = 5;
    static final int META_INT = 4096;

    final Path dir;
    final List<String[]> rows = new ArrayList<>();
    final HttpServer server;

    public StationServer(Path dir, int port) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(dir.resolve("station.tsv"))) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's BASE_PATH points at, ending with a slash. */
    public String basePath() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public String liveUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    public void stop() {
        server.stop(0);
    }

    List<String[]> rows(String kind) {
        return rows.stream().filter(r -> r[0].equals(kind)).collect(Collectors.toList());
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        Matcher list = Pattern.compile("/api/category/(\\d+)/(audio|video)").matcher(path);
        try {
            if (path.equals("/api/audio")) {
                List<String[]> latest = rows("audio");
                latest.sort(Comparator.comparing((String[] r) -> r[6]).reversed());
                json(ex, "{\"audio\":" + array(latest.subList(0, Math.min(LATEST, latest.size())), this::audio) + "}");
            } else if (path.equals("/api/video")) {
                List<String[]> latest = rows("video");
                latest.sort(Comparator.comparing((String[] r) -> Integer.parseInt(r[1])).reversed());
                json(ex, "{\"video\":" + array(latest.subList(0, Math.min(LATEST, latest.size())), this::video) + "}");
            } else if (path.equals("/api/news")) {
                json(ex, "{\"items\":" + array(rows("news"), r -> "{\"title\":" + q(r[1]) + ",\"content_text\":" + q(r[2])
                        + ",\"image\":" + q(file(r[3])) + ",\"date_published\":" + q(r[4]) + "}") + "}");
            } else if (path.equals("/api/category/audio") || path.equals("/api/category/video")) {
                String kind = path.substring(path.lastIndexOf('/') + 1);
                json(ex, "{\"categories\":" + array(rows(kind + "_category"), r -> "{\"id\":" + r[1] + ",\"name\":" + q(r[2])
                        + ",\"img_path\":" + q(file(r[3])) + ",\"" + kind + "_count\":" + inCategory(kind, r[1]).size() + "}") + "}");
            } else if (list.matches()) {
                String kind = list.group(2);
                List<String[]> items = inCategory(kind, list.group(1));
                int page = query != null && query.matches("page=\\d+") ? Integer.parseInt(query.substring(5)) : 1;
                int lastPage = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
                List<String[]> slice = items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
                json(ex, "{\"" + kind + "\":{\"current_page\":" + page + ",\"last_page\":" + lastPage + ",\"data\":"
                        + array(slice, kind.equals("audio") ? this::audio : this::video) + "}}");
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                byte[] file = Files.readAllBytes(dir.resolve("files").resolve(path.substring(7)));
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "audio/mpeg");
                ex.sendResponseHeaders(200, file.length);
                ex.getResponseBody().write(file);
            } else if (path.equals("/live")) {
                live(ex);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // The client left, or a file is missing: nothing more to send.
        } finally {
            ex.close();
        }
    }

    List<String[]> inCategory(String kind, String id) {
        return rows(kind).stream().filter(r -> r[2].equals(id)).collect(Collectors.toList());
    }

    String audio(String[] r) {
        return "{\"id\":" + r[1] + ",\"title\":" + q(r[3]) + ",\"subtitle\":" + q(r[4]) + ",\"audio_path\":"
                + q(file(r[5])) + ",\"img_path\":\"\",\"created_at\":" + q(r[6]) + "}";
    }

    /** The URL of a file in files/, or "" for none. */
    String file(String name) {
        return name.isEmpty() ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    String video(String[] r) {
        return "{\"id\":" + r[1] + ",\"category_id\":" + r[2] + ",\"title\":" + q(r[3]) + ",\"url\":" + q(r[4]) + "}";
    }

    /**
     * Loops the live row's sound file until the listener leaves. Asked with Icy-MetaData: 1, a
     * metadata block follows every META_INT bytes of audio: its length in 16-byte units, then
     * "StreamTitle='...';" padded with zeros.
     */
    void live(HttpExchange ex) throws IOException {
        String[] live = rows("live").get(0);
        byte[] audio = Files.readAllBytes(dir.resolve("files").resolve(live[3]));
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-name", live[1]);
        if (icy) ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        ex.sendResponseHeaders(200, 0);
        byte[] text = ("StreamTitle='" + live[2] + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((text.length + 15) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        OutputStream out = ex.getResponseBody();
        for (long pos = 0; ; pos += META_INT) {
            for (int i = 0; i < META_INT; i++) out.write(audio[(int) ((pos + i) % audio.length)]);
            if (icy) out.write(block);
            out.flush();
            // About real time for a 32 kbit/s stream: 4 KB a second.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void json(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static String array(List<String[]> rows, java.util.function.Function<String[], String> item) {
        return rows.stream().map(item).collect(Collectors.joining(",", "[", "]"));
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        StationServer station = new StationServer(Path.of("stubs/station"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BASE_PATH " + station.basePath());
        System.out.println("live stream " + station.liveUrl());
    }
}
