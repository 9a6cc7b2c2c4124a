package trackerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the tracker's server, mob.tracker.example, which can't be had here: an HTTPS
 * server on port 443 of 127.0.0.1 (stubs/hosts points the name there), with the key and
 * certificate of the javax.net.ssl.keyStore that the build makes. It keeps in memory what it
 * receives.
 * POST /sd/k.html: keeps the report and answers {"msg":"ok"} when crc is the CRC32 of data.
 * GET /inst_js.html: {"js": page}, the page's body a JSON object whose "url" is the install report's query.
 * GET /inst/appId?query: records the install and answers 200.
 */
public class TrackerServer {

    /** The data of each report accepted. */
    public static final List<String> reports = new CopyOnWriteArrayList<String>();
    /** The path and query of each install recorded. */
    public static final List<String> installs = new CopyOnWriteArrayList<String>();

    private static final AtomicInteger installTokens = new AtomicInteger();
    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Tracker stand-in listening on https://127.0.0.1:443");
    }

    /** Starts the server once in this process. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/sd/k.html", TrackerServer::report);
        server.createContext("/inst_js.html", exchange -> {
            String query = "ref=tracker&amp;token=" + installTokens.incrementAndGet();
            String page = "<html><body>{\\\"url\\\":\\\"" + query + "\\\"}</body></html>";
            answer(exchange, 200, "{\"js\":\"" + page + "\"}");
        });
        server.createContext("/inst/", exchange -> {
            installs.add(exchange.getRequestURI().toString());
            answer(exchange, 200, "");
        });
        server.start();
    }

    private static void report(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Charset charset = contentType.contains("charset=")
                ? Charset.forName(contentType.substring(contentType.indexOf("charset=") + 8).trim())
                : StandardCharsets.UTF_8;
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], charset), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], charset) : "");
        }
        String data = form.getOrDefault("data", "");
        CRC32 crc32 = new CRC32();
        crc32.update(data.getBytes(StandardCharsets.UTF_8));
        if (String.valueOf(crc32.getValue()).equals(form.get("crc"))) {
            reports.add(data);
            answer(exchange, 200, "{\"msg\":\"ok\"}");
        } else {
            answer(exchange, 200, "{\"msg\":\"crc does not match data\"}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
