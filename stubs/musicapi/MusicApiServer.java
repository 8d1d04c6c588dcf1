/*
 * Stand-in for the online music API that SoundCloud.getService() and getServiceNewest() call: a small HTTP
 * server on 127.0.0.1 over the track list in stubs/musicapi/tracks.json. GET /tracks answers the tracks whose
 * title, genre, tags or artist hold every word of q, no longer than duration[to] (ms) and created at or after
 * created_at[from] ("yyyy-MM-dd HH:mm:ss"), newest first; a request without client_id is refused with 401.
 * Relative stream and artwork paths in the file are answered under this server's address. GET /tracks/<id>/stream
 * is audio made on request, a PCM WAV of a tone as long as the track's duration (404 for an id the file does not
 * hold), and GET /artwork/<id>.png is a small solid image of the track's own colour. Start: java -cp target/classes:<gson> musicapi.MusicApiServer [port] [tracks.json]
 */
package musicapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class MusicApiServer {

    private final HttpServer _server;
    private final JsonArray _tracks;

    public MusicApiServer(int port, String tracksFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(tracksFile), StandardCharsets.UTF_8)) {
            _tracks = new Gson().fromJson(reader, JsonArray.class);
        }
        // Listens on the loopback address only, over plain HTTP, while the online music API is
        // reached over HTTPS.
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/tracks", this::answerTracks);
        _server.createContext("/tracks/", this::answerStream);
        _server.createContext("/artwork/", this::answerArtwork);
    }

    public String start() {
        _server.start();
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
    }

    public void stop() {
        _server.stop(0);
    }

    private void answerTracks(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String clientId = params.get("client_id");
        // Any non-empty client_id passes here; the online API also refuses an id it did not issue.
        if (clientId == null || clientId.isEmpty()) {
            send(exchange, 401, "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}");
            return;
        }
        // Parameters such as limit and offset are not read, so every match comes back in one
        // array, where the online API answers in pages.
        String[] words = simplify(params.getOrDefault("q", "")).split("\\s+");
        long durationTo = Long.parseLong(params.getOrDefault("duration[to]", String.valueOf(Long.MAX_VALUE)));
        String createdFrom = params.getOrDefault("created_at[from]", "");

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : _tracks) {
            JsonObject track = element.getAsJsonObject();
            String text = simplify(track.get("title").getAsString() + " " + track.get("genre").getAsString() + " "
                    + track.get("tag_list").getAsString() + " " + track.getAsJsonObject("user").get("username").getAsString());
            boolean matches = track.get("duration").getAsLong() <= durationTo
                    && track.get("created_at").getAsString().compareTo(createdFrom) >= 0;
            for (String word : words) {
                matches = matches && text.contains(word);
            }
            if (matches) {
                found.add(track);
            }
        }
        found.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        String base = "http://127.0.0.1:" + _server.getAddress().getPort() + "/";
        JsonArray answer = new JsonArray();
        for (JsonObject track : found) {
            JsonObject copy = track.deepCopy();
            for (String key : new String[]{"stream_url", "artwork_url"}) {
                String url = copy.get(key).getAsString();
                if (!url.isEmpty() && !url.contains("://")) {
                    copy.addProperty(key, base + url);
                }
            }
            answer.add(copy);
        }
        send(exchange, 200, answer.toString());
    }

    private void answerStream(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        for (JsonElement element : _tracks) {
            JsonObject track = element.getAsJsonObject();
            if (path.length == 4 && path[3].equals("stream") && track.get("id").getAsString().equals(path[2])) {
                // The body is a generated tone, unlike the online API, whose stream is the
                // recording uploaded for the track.
                byte[] wav = wav(track.get("duration").getAsLong(), track.get("id").getAsInt());
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, wav.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(wav);
                }
                return;
            }
        }
        send(exchange, 404, "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}");
    }

    /** Mono 8-bit PCM at 8 kHz: a quiet tone of durationMs whose pitch differs from track to track. */
    private static byte[] wav(long durationMs, int id) {
        int samples = (int) (durationMs * 8);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        double pitch = 220 + (id % 12) * 20;
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 40 * Math.sin(2 * Math.PI * pitch * i / 8000)));
        }
        return wav.array();
    }

    private void answerArtwork(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/artwork/".length()).replace(".png", "");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // The colour comes from the hash of the requested name, and any name gets an image,
        // whereas the online API serves the artwork uploaded for a track.
        graphics.setColor(Color.getHSBColor((name.hashCode() % 360) / 360f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** Lower case without accents (đ becomes d), so "Nhạc Mới" matches "nhac moi". */
    private static String simplify(String text) {
        String plain = Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replace('đ', 'd').trim();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String file = args.length > 1 ? args[1] : "stubs/musicapi/tracks.json";
        System.out.println("Music API stand-in at " + new MusicApiServer(port, file).start());
    }
}
