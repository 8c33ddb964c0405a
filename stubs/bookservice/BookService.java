// Stand-in for the app's book service (its back end, not reachable here): a small HTTP server on
// loopback that serves the remote config, the book list, its images and previews, the FAQ and
// info pages from stubs/bookservice/data, and keeps the votes sent to the vote servlet.
package bookservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookService {
    /** The path of the app's vote servlet (URLs.kVoteBaseURL). */
    public static final String VOTE_PATH = "/web/wcbservlet/com.gxwebmanager.solutions.wpgappcommunication.voteservlet";

    private final HttpServer server;
    private final File data;
    private final List<String> votes = Collections.synchronizedList(new ArrayList<String>());

    public BookService(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The votes received, each as "bookid=score". */
    public List<String> votes() {
        return votes;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = baseUrl();
        if (path.equals("/config.json")) {
            send(exchange, 200, "application/json", ("{\"stormpathsetting\":\"" + base + "/stormpath\",\"xmlsource\":\""
                    + base + "/books.xml\",\"faq\":\"" + base + "/files/faq.html\",\"info\":\"" + base + "/files/info.html\"}")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/books.xml")) {
            String xml = new String(Files.readAllBytes(new File(data, "books.xml").toPath()), StandardCharsets.UTF_8);
            send(exchange, 200, "text/xml; charset=utf-8", xml.replace("{BASE}", base).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(VOTE_PATH)) {
            String query = exchange.getRequestURI().getQuery();
            String bookId = parameter(query, "bookid");
            String score = parameter(query, "score");
            if (bookId == null || score == null || !score.matches("\\d+")) {
                send(exchange, 400, "text/plain", "bad vote".getBytes(StandardCharsets.UTF_8));
            } else {
                votes.add(bookId + "=" + score);
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            File file = new File(data, path.replaceFirst("^/files/", ""));
            if (path.startsWith("/files/") && file.isFile() && file.getParentFile().equals(data)) {
                send(exchange, 200, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
