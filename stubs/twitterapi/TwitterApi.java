// Stand-in for the Twitter API (not reachable here) for twitter4j 4.0.7, which is pointed at it by
// its system properties (pointTwitter4jHere): OAuth request token, an authenticate page that shows
// the PIN in an element with id "oauth_pin", an access token for the right PIN only, the user's
// profile, and statuses/update, which keeps the posted text and refuses a duplicate. One Twitter
// user is signed in on the authenticate page. Signatures are not checked.
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles every request in one synchronized method and checks the token from the Authorization
 * header against request tokens (each with its PIN) and access tokens that stay in memory for the
 * server's lifetime. Unlike Twitter, a request token is dropped only when it is exchanged, and
 * access tokens never expire. Posted texts go to a list that tweets() returns directly.
 */
public class TwitterApi {
    public static final long USER_ID = 4242;
    public static final String SCREEN_NAME = "anna_leest";
    public static final String NAME = "Anna Leest";

    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final String CREATED = "Wed Dec 16 10:00:00 +0000 2026";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> pins = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final List<String> tweets = Collections.synchronizedList(new ArrayList<String>());

    public TwitterApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points twitter4j, through its system properties, at this server. */
    public void pointTwitter4jHere() {
        System.setProperty("twitter4j.restBaseURL", baseUrl() + "/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl() + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", baseUrl() + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl() + "/oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", baseUrl() + "/oauth/authenticate");
    }

    /** The texts posted, oldest first. */
    public List<String> tweets() {
        return tweets;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher header = TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        String token = header.find() ? URLDecoder.decode(header.group(1), "UTF-8") : null;
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        form.putAll(form(exchange.getRequestURI().getRawQuery()));

        if (path.equals("/oauth/request_token")) {
            String requestToken = newToken();
            pins.put(requestToken, String.valueOf(1000000 + random.nextInt(9000000)));
            send(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
            String pin = pins.get(form.get("oauth_token"));
            send(exchange, pin == null ? 404 : 200, pin == null ? "Unknown request token" : "<html><head><title>Twitter</title></head><body>"
                    + "<p>Je bent ingelogd als @" + SCREEN_NAME + ". Vul deze PIN in:</p><code id=\"oauth_pin\">" + pin + "</code></body></html>");
        } else if (path.equals("/oauth/access_token")) {
            String pin = pins.get(token);
            if (pin == null || !pin.equals(form.get("oauth_verifier"))) {
                send(exchange, 401, "Invalid oauth_verifier parameter");
            } else {
                pins.remove(token);
                String accessToken = newToken();
                accessTokens.put(accessToken, SCREEN_NAME);
                send(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken() + "&user_id=" + USER_ID
                        + "&screen_name=" + SCREEN_NAME);
            }
        } else if (!accessTokens.containsKey(token)) {
            send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        } else if (path.equals("/1.1/account/verify_credentials.json") || path.equals("/1.1/users/show.json")) {
            // Unlike Twitter, users/show ignores its screen_name or user_id parameter and always
            // answers with the one fixed user.
            send(exchange, 200, user());
        } else if (path.equals("/1.1/statuses/update.json")) {
            String status = form.get("status");
            if (status == null || tweets.contains(status)) {
                send(exchange, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
            } else {
                tweets.add(status);
                // Unlike Twitter, the id is the count of stored tweets (1 for the first post).
                // created_at is the same fixed time for every post and for the user.
                send(exchange, 200, "{\"id\":" + tweets.size() + ",\"id_str\":\"" + tweets.size() + "\",\"created_at\":\"" + CREATED
                        + "\",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\",\"user\":" + user() + "}");
            }
        } else {
            send(exchange, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    private static String user() {
        return "{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID + "\",\"name\":\"" + NAME + "\",\"screen_name\":\"" + SCREEN_NAME
                + "\",\"created_at\":\"" + CREATED + "\"}";
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8"
                : body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
