/*
 * Stand-in for the YouTube Data API v3 server, which can't be reached from here. It serves, on
 * loopback only, the four calls the app makes (playlistItems, playlists, videos, search) at the
 * real API's paths and in its JSON shape, computing every answer from a JSON data file:
 *   {"playlists": {"<playlistId>": {"title", "thumbnail", "videos": ["<videoId>", ...]}},
 *    "videos": {"<videoId>": {"title", "description", "channelTitle", "publishedAt", "thumbnail",
 *                             "viewCount"}}}
 * Pages hold maxResults items (5 when not given); a page token is the index of the page's first
 * item. A call without a key gets 403, playlistItems of an unknown playlist 404, as from the real
 * API. Start: java -cp <gson jar> stubs/youtubestub/YoutubeApiStubServer.java <port> <data file>,
 * then set the app's youtube_info preference root_url to http://127.0.0.1:<port>/.
 */
package youtubestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class YoutubeApiStubServer {
    private static final String PATH = "/youtube/v3/";
    private final JsonObject playlists;
    private final JsonObject videos;

    private YoutubeApiStubServer(JsonObject data) {
        playlists = data.getAsJsonObject("playlists");
        videos = data.getAsJsonObject("videos");
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("YouTube Data API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Serves the data file on a loopback port (0 picks a free one) until the server is stopped.
     */
    public static HttpServer start(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        YoutubeApiStubServer stub = new YoutubeApiStubServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String call = exchange.getRequestURI().getPath().substring(PATH.length());
        int status = 200;
        JsonObject body;

        if (query.getOrDefault("key", "").isEmpty()) {
            status = 403;
            body = error(status, "global", "forbidden", "The request is missing a valid API key.");
        } else if (call.equals("playlistItems")) {
            JsonObject playlist = playlists.getAsJsonObject(query.getOrDefault("playlistId", ""));
            if (playlist == null) {
                status = 404;
                body = error(status, "youtube.playlistItem", "playlistNotFound",
                        "The playlist identified with the request's playlistId parameter cannot be found.");
            } else {
                body = page("youtube#playlistItemListResponse", strings(playlist.getAsJsonArray("videos")), query,
                        this::playlistItem);
            }
        } else if (call.equals("playlists")) {
            body = list("youtube#playlistListResponse", query.get("id"), playlists, this::playlist);
        } else if (call.equals("videos")) {
            body = list("youtube#videoListResponse", query.get("id"), videos, this::video);
        } else if (call.equals("search")) {
            // Search matches the query only as a lowercase substring of title plus description,
            // and finds only videos in data-file order; the real search endpoint ranks its results
            // and can also return channels and playlists.
            String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<String> found = new ArrayList<>();
            for (String videoId : videos.keySet()) {
                JsonObject video = videos.getAsJsonObject(videoId);
                if ((text(video, "title") + "\n" + text(video, "description")).toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(videoId);
                }
            }
            body = page("youtube#searchListResponse", found, query, this::searchResult);
        } else {
            status = 404;
            body = error(status, "global", "notFound", "Not Found");
        }

        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject page(String kind, List<String> ids, Map<String, String> query, Function<String, JsonObject> item) {
        // A page token here is the index of the page's first item, so the real API's opaque string
        // tokens make parseInt throw here instead of getting an error answer.
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        // maxResults is neither range-checked nor capped here, whereas the real API accepts only 0
        // to 50 and rejects other values with a 400 error.
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        int end = Math.min(ids.size(), start + max);
        JsonArray items = new JsonArray();
        for (String id : ids.subList(Math.min(start, end), end)) {
            items.add(item.apply(id));
        }
        return obj("kind", kind,
                "nextPageToken", end < ids.size() ? String.valueOf(end) : null,
                "pageInfo", obj("totalResults", ids.size(), "resultsPerPage", max),
                "items", items);
    }

    private JsonObject list(String kind, String commaSeparatedIds, JsonObject known, Function<String, JsonObject> item) {
        JsonArray items = new JsonArray();
        for (String id : (commaSeparatedIds == null ? "" : commaSeparatedIds).split(",")) {
            if (known.has(id)) {
                items.add(item.apply(id));
            }
        }
        return obj("kind", kind, "pageInfo", obj("totalResults", items.size(), "resultsPerPage", items.size()),
                "items", items);
    }

    private JsonObject playlistItem(String videoId) {
        JsonObject video = videos.getAsJsonObject(videoId);
        return obj("kind", "youtube#playlistItem", "id", "item-" + videoId,
                "snippet", obj("publishedAt", text(video, "publishedAt"), "title", text(video, "title"),
                        "description", text(video, "description"), "thumbnails", thumbnails(video),
                        "resourceId", obj("kind", "youtube#video", "videoId", videoId)),
                "contentDetails", obj("videoId", videoId, "videoPublishedAt", text(video, "publishedAt")));
    }

    private JsonObject playlist(String playlistId) {
        JsonObject playlist = playlists.getAsJsonObject(playlistId);
        return obj("kind", "youtube#playlist", "id", playlistId,
                "snippet", obj("title", text(playlist, "title"), "thumbnails", thumbnails(playlist)),
                "contentDetails", obj("itemCount", playlist.getAsJsonArray("videos").size()));
    }

    private JsonObject video(String videoId) {
        JsonObject video = videos.getAsJsonObject(videoId);
        return obj("kind", "youtube#video", "id", videoId,
                "snippet", obj("publishedAt", text(video, "publishedAt"), "title", text(video, "title"),
                        "description", text(video, "description"), "channelTitle", text(video, "channelTitle"),
                        "thumbnails", thumbnails(video)),
                "statistics", obj("viewCount", text(video, "viewCount")));
    }

    private JsonObject searchResult(String videoId) {
        JsonObject video = videos.getAsJsonObject(videoId);
        return obj("kind", "youtube#searchResult", "id", obj("kind", "youtube#video", "videoId", videoId),
                "snippet", obj("publishedAt", text(video, "publishedAt"), "title", text(video, "title"),
                        "description", text(video, "description"), "channelTitle", text(video, "channelTitle"),
                        "thumbnails", thumbnails(video)));
    }

    private static JsonObject thumbnails(JsonObject resource) {
        // Only a high thumbnail with a fixed 480 by 360 size is returned, while the real API also
        // returns default and medium sizes.
        return obj("high", obj("url", text(resource, "thumbnail"), "width", 480, "height", 360));
    }

    private static JsonObject error(int code, String domain, String reason, String message) {
        JsonArray errors = new JsonArray();
        errors.add(obj("domain", domain, "reason", reason, "message", message));
        return obj("error", obj("code", code, "message", message, "errors", errors));
    }

    /**
     * Builds an object from key, value pairs; a null value leaves its key out.
     */
    private static JsonObject obj(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value != null) {
                object.addProperty(key, value.toString());
            }
        }
        return object;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
