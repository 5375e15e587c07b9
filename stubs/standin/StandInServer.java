/*
 * Stand-in, not the real servers: one small HTTP server on 127.0.0.1 that plays the game's ranking
 * server (the ranking.example URLs) and, through AdServer, the ad server. A run points the game at it
 * with the JVM's http.proxyHost/http.proxyPort settings (the URLs stay as written) and the ad SDK
 * with -Dadam.server. It keeps what is uploaded in memory and ranks it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

    /** The four records of the ranking lists, in the order of a stored row after name, lo and pay. */
    private static final String[] RECORDS = { "mrc", "mcc", "mrs", "mcs" };

    /** Device id to { name, lo, pay, mrc, mcc, mrs, mcs }, as the game uploads them. */
    private static final Map<String, String[]> players = new ConcurrentHashMap<>();

    private static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game/insert.php", StandInServer::insert);
        server.createContext("/pangpang/", StandInServer::list);
        AdServer.register(server);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        players.clear();
    }

    /** The row kept for a device id, or null. */
    public static String[] player(String aid) {
        return players.get(aid);
    }

    /** The decoded key=value pairs of a query string or form body. */
    static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** insert.php: keeps a player's name, country, version tag and four records; answers the name, or "e". */
    private static void insert(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String[] row = { q.get("name"), q.get("lo"), q.get("pay"), q.get("mrc"), q.get("mcc"), q.get("mrs"), q.get("mcs") };
        boolean ok = q.get("aid") != null && row[0] != null && !row[0].isEmpty();
        try {
            for (int i = 3; ok && i < row.length; i++) Integer.parseInt(row[i]);
        } catch (NumberFormatException e) {
            ok = false;
        }
        if (ok) players.put(q.get("aid"), row);
        answer(ex, 200, "text/plain", ok ? row[0] : "e");
    }

    /**
     * list_XXX.php?sum=N&aid=A: N rows of rank, name, the record, the other record of that mode and
     * the country (empty rows past the last player), then the player count, A's record and A's rank
     * (0 when A has none), all comma-separated; "e" for an unknown list.
     */
    private static void list(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int record = -1;
        for (int i = 0; i < RECORDS.length; i++) {
            if (path.equals("/pangpang/list_" + RECORDS[i] + ".php")) record = i;
        }
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        int sum;
        try {
            sum = Integer.parseInt(q.get("sum"));
        } catch (NumberFormatException e) {
            sum = -1;
        }
        if (record < 0 || sum < 0) {
            answer(ex, 200, "text/plain", "e");
            return;
        }
        final int column = 3 + record;
        List<Map.Entry<String, String[]>> ranked = new ArrayList<>(players.entrySet());
        ranked.sort((a, b) -> Integer.parseInt(b.getValue()[column]) - Integer.parseInt(a.getValue()[column]));
        StringBuilder out = new StringBuilder();
        String mine = "0", myRank = "0";
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey().equals(q.get("aid"))) {
                mine = ranked.get(i).getValue()[column];
                myRank = String.valueOf(i + 1);
            }
        }
        for (int i = 0; i < sum; i++) {
            if (i < ranked.size()) {
                String[] p = ranked.get(i).getValue();
                out.append(i + 1).append(',').append(p[0]).append(',').append(p[column]).append(',')
                   .append(p[column % 2 == 1 ? column + 1 : column - 1]).append(',').append(p[1]).append(',');
            } else {
                out.append(",,,,,");
            }
        }
        out.append(ranked.size()).append(',').append(mine).append(',').append(myRank);
        answer(ex, 200, "text/plain", out.toString());
    }
}
