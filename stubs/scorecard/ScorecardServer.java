/*
 * Stand-in for the game's global scorecard server, which is not rebuilt here: a small HTTP server
 * on 127.0.0.1 that keeps its players in memory, with only the two calls the game makes.
 *
 *   java stubs/scorecard/ScorecardServer.java [port]      (port 8089 by default)
 *
 * POST /scores  body: name, score, player id, token, session, one a line. A known id with its token
 *               updates that player's name and keeps the higher score; anything else registers a
 *               new player. Answers the id, the token and a new session, one a line.
 * GET /scores   the ten best players, highest score first: name, a tab, score, one a line.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScorecardServer {

    static class Player {
        String name;
        int score;
        String token;
    }

    final Map<String, Player> players = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ScorecardServer scorecard = new ScorecardServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores", scorecard::handle);
        server.start();
        System.out.println("Scorecard stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/scores");
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        if (!exchange.getRequestURI().getPath().equals("/scores")) {
            status = 404;
            answer = "";
        } else if (exchange.getRequestMethod().equals("GET")) {
            answer = topTen();
        } else if (exchange.getRequestMethod().equals("POST")) {
            String[] lines = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", -1);
            try {
                answer = submit(lines[0], Integer.parseInt(lines[1].trim()), field(lines, 2), field(lines, 3));
            } catch (RuntimeException ex) {
                status = 400;
                answer = "";
            }
        } else {
            status = 405;
            answer = "";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String field(String[] lines, int index) {
        return index < lines.length ? lines[index].trim() : "";
    }

    synchronized String submit(String name, int score, String id, String token) {
        Player player = players.get(id);
        if (player == null || !player.token.equals(token)) {
            player = new Player();
            player.token = hex();
            id = String.valueOf(nextId++);
            players.put(id, player);
        }
        player.name = name;
        player.score = Math.max(player.score, score);
        return id + "\n" + player.token + "\n" + hex() + "\n";
    }

    synchronized String topTen() {
        List<Player> ranked = new ArrayList<>(players.values());
        ranked.sort((a, b) -> b.score - a.score);
        StringBuilder text = new StringBuilder();
        for (Player player : ranked.subList(0, Math.min(10, ranked.size()))) {
            text.append(player.name).append('\t').append(player.score).append('\n');
        }
        return text.toString();
    }

    private String hex() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }
}
