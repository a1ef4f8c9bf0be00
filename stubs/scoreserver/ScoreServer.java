// Stand-in for the game's score server (not available here): a small HTTP server on 127.0.0.1.
// A POST with the form fields name, email, point, time and level records that score; one without
// a form only asks for the list. It answers the ten best scores, most points first, as rows
// "points;name;level;time;current" joined by ",", current being true on the row just sent;
// a malformed form, or nothing yet to list, is answered "ERROR".
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ScoreServer {
    private static final List<String> FIELDS = Arrays.asList("name", "email", "point", "time", "level");
    private static final int LISTED = 10;

    private static class Score {
        int points;
        String name;
        String level;
        String time;
    }

    private final HttpServer server;
    private final List<Score> scores = new ArrayList<Score>();

    private ScoreServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ScoreServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final ScoreServer scoreServer = new ScoreServer(http);
        http.createContext("/game_results", exchange -> scoreServer.answer(exchange));
        http.start();
        return scoreServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game_results";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        byte[] reply = handle(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized String handle(String body) {
        Score current = null;
        if (!body.isEmpty()) {
            Map<String, String> form = parseForm(body);
            if (form == null || !form.keySet().containsAll(FIELDS)) {
                return "ERROR";
            }
            current = new Score();
            try {
                current.points = Integer.parseInt(form.get("point"));
            } catch (NumberFormatException e) {
                return "ERROR";
            }
            current.name = form.get("name");
            current.level = form.get("level");
            current.time = form.get("time");
            scores.add(current);
        }
        if (scores.isEmpty()) {
            return "ERROR";
        }
        List<Score> best = new ArrayList<Score>(scores);
        best.sort((a, b) -> Integer.compare(b.points, a.points));
        StringJoiner rows = new StringJoiner(",");
        for (Score s : best.subList(0, Math.min(LISTED, best.size()))) {
            rows.add(s.points + ";" + s.name + ";" + s.level + ";" + s.time + ";" + (s == current));
        }
        return rows.toString();
    }

    /** Decodes an x-www-form-urlencoded body (ISO-8859-1, as the app's client sends it); null if malformed. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                return null;
            }
            try {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return form;
    }
}
