/*
 * Replacement for the CMS web service (/cms/services/webserviceArke.php, getTop10.php and
 * insertPoints.php), a server not to be had here. It keeps its tables in memory, seeded from
 * seed.tsv beside it, and answers the app's form POSTs with rows as
 * <users><user><column>value</column>...</user>...</users>, indented an element a line. It listens
 * on a free loopback port and is reached through the JVM's HTTP proxy setting, so it answers by
 * path whatever host the app names.
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CmsServer {
    private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    private final HttpServer server;

    /** Starts a replacement on a free loopback port and sends this JVM's HTTP to it. */
    public static CmsServer start() throws IOException {
        CmsServer cms = new CmsServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cms.server.getAddress().getPort()));
        return cms;
    }

    private CmsServer() throws IOException {
        try (BufferedReader seed = new BufferedReader(new InputStreamReader(
                CmsServer.class.getResourceAsStream("seed.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = seed.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] cells = line.split("\t");
                    Map<String, String> row = new LinkedHashMap<String, String>();
                    for (int i = 1; i < cells.length; i++) {
                        int eq = cells[i].indexOf('=');
                        row.put(cells[i].substring(0, eq), cells[i].substring(eq + 1));
                    }
                    table(cells[0]).add(row);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cms/services/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String page = exchange.getRequestURI().getPath().substring("/cms/services/".length());
        String f = String.valueOf(form.get("f"));
        List<Map<String, String>> rows;
        if (page.equals("webserviceArke.php") && f.equals("all2")) {
            rows = select(form, false);
        } else if ((page.equals("webserviceArke.php") && f.equals("mc")) || (page.equals("getTop10.php") && f.equals("all"))) {
            rows = select(form, true);
        } else if (page.equals("insertPoints.php")) {
            rows = insertPoints(form);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StringBuilder xml = new StringBuilder("<users>");
        for (Map<String, String> row : rows) {
            xml.append("\n  <user>");
            for (Map.Entry<String, String> cell : row.entrySet()) {
                xml.append("\n    <").append(cell.getKey()).append('>')
                        .append(cell.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</").append(cell.getKey()).append('>');
            }
            xml.append("\n  </user>");
        }
        byte[] body = xml.append("\n</users>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The rows of table (only those whose campo equals valor, when campo is given), by order, the first limit. */
    private List<Map<String, String>> select(Map<String, String> form, boolean descending) {
        String campo = form.get("campo");
        String order = form.get("order");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : table(form.get("table"))) {
            if (campo == null || String.valueOf(row.get(campo)).equals(form.get("valor"))) {
                rows.add(row);
            }
        }
        Comparator<Map<String, String>> byOrder = (a, b) -> compare(a.get(order), b.get(order));
        rows.sort(descending ? byOrder.reversed() : byOrder);
        int limit = Integer.parseInt(form.getOrDefault("limit", String.valueOf(rows.size())));
        return rows.subList(0, Math.min(limit, rows.size()));
    }

    /** Numbers compare as numbers, anything else as text. */
    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (RuntimeException notNumbers) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    /** Records a played card and adds its points to the user's total, which it answers. */
    private List<Map<String, String>> insertPoints(Map<String, String> form) {
        String user = form.get("id_usuario");
        Map<String, String> totals = null;
        for (Map<String, String> row : table("puntos_totales")) {
            if (row.get("id_usuario").equals(user)) {
                totals = row;
            }
        }
        if (totals == null) {
            totals = insert("puntos_totales");
            totals.put("id_usuario", user);
            totals.put("nombre", "");
            totals.put("puntos_totales", "0");
        }
        String total = String.valueOf(Integer.parseInt(totals.get("puntos_totales")) + Integer.parseInt(form.get("puntos")));
        totals.put("puntos_totales", total);
        Map<String, String> played = insert("targeta_por_usuario");
        played.put("id_usuario", user);
        for (String column : new String[] {"id_targeta", "fechOrHour", "puntos"}) {
            played.put(column, form.get(column));
        }
        played.put("puntos_totales", total);
        return Collections.singletonList(Collections.singletonMap("puntos", total));
    }

    /** A new row of table, with the next id. */
    private Map<String, String> insert(String name) {
        int id = 0;
        for (Map<String, String> row : table(name)) {
            id = Math.max(id, Integer.parseInt(row.get("id")));
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("id", String.valueOf(id + 1));
        table(name).add(row);
        return row;
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
    }
}
