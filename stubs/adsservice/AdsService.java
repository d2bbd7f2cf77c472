/*
 * A loopback HTTP server for running the app against a local ads file: it lists the ads, counts
 * report posts and serves the named icon files.
 */
package adsservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's ads service (a server), on loopback. The ads file has one app a line:
 * name, package and icon file, tab-separated. POST getad.php answers those apps as
 * {"success":1,"data":[{"app_name":…,"package_name":…,"app_icon":…}]}, or {"success":0} when
 * there are none; updatedownloadcount.php and updatecount.php are counted and printed; GET serves
 * the icon files that the ads file names, from its folder.
 * Run: java -cp target/classes adsservice.AdsService ADS_FILE PORT
 */
public class AdsService {
    private static final String[] KEYS = {"app_name", "package_name", "app_icon"};
    private final HttpServer server;
    private final File adsFile;
    /** How often each report came, by script and form fields. */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public AdsService(File adsFile, int port) throws IOException {
        this.adsFile = adsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        List<String> ads = Files.readAllLines(adsFile.toPath(), StandardCharsets.UTF_8);
        byte[] body = null;
        if (path.equals("getad.php")) {
            body = adsJson(ads, base).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("updatedownloadcount.php") || path.equals("updatecount.php")) {
            String key = path + " " + form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println(key + " count=" + counts.merge(key, 1, Integer::sum));
            body = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
        } else {
            for (String ad : ads) {
                String[] fields = ad.split("\t");
                if (fields.length > 2 && fields[2].equals(path)) {
                    body = Files.readAllBytes(new File(adsFile.getParentFile(), path).toPath());
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** Each line's fields under their keys; a line with fewer fields gives an entry without the rest. */
    private static String adsJson(List<String> ads, String base) {
        StringBuilder data = new StringBuilder();
        for (String ad : ads) {
            if (ad.isBlank()) {
                continue;
            }
            String[] fields = ad.split("\t");
            data.append(data.length() == 0 ? "{" : ",{");
            for (int i = 0; i < fields.length && i < KEYS.length; i++) {
                String value = i == 2 ? base + fields[i] : fields[i];
                data.append(i == 0 ? "" : ",").append(quote(KEYS[i])).append(':').append(quote(value));
            }
            data.append('}');
        }
        return data.length() == 0 ? "{\"success\":0}" : "{\"success\":1,\"data\":[" + data + "]}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** The form fields, sorted by name; Volley ends its form bodies with '&'. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        new AdsService(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Ads service on http://127.0.0.1:" + args[1] + "/ serving " + args[0]);
    }
}
