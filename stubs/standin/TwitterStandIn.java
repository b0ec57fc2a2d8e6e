/*
 * Stand-in for Twitter's and Twitpic's servers, which can't be had here. start() turns it on:
 * - it serves Twitter's OAuth sign-in (request token, authorize, access token) on a loopback port
 *   and points the JVM's HTTP proxy (http.proxyHost, http.proxyPort) at it, so that signpost's
 *   http://twitter.com/oauth/... requests reach it;
 * - it names this class as twitter4j's HTTP client (system property twitter4j.http.httpClient),
 *   which answers the status update and the Twitpic upload in process.
 * Each answer comes from what was sent: tokens are issued and checked, an upload needs an API key,
 * a picture and the credentials of a signed-in user, and a status echoes its text. What it is sent
 * is logged under the tag "TwitterStandIn".
 */
package standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.TwitterException;
import twitter4j.internal.http.HttpClient;
import twitter4j.internal.http.HttpClientConfiguration;
import twitter4j.internal.http.HttpParameter;
import twitter4j.internal.http.HttpRequest;
import twitter4j.internal.http.HttpResponse;
import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

/**
 * Answers Twitter's OAuth sign-in on a loopback HTTP server, which signpost reaches through the
 * proxy settings that start() sets, and answers status updates and Twitpic uploads in process as
 * twitter4j's HTTP client. The shared maps carry a sign-in from request token to verifier to
 * access token. Updates and uploads pass only with a token in accessTokens, so start() and a
 * finished sign-in must come before them.
 */
public class TwitterStandIn implements HttpClient {

    private static final String TAG = "TwitterStandIn";
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** Request tokens with their callbacks, the verifiers given for them, and access tokens. */
    private static final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
    private static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private static final AtomicLong ids = new AtomicLong(1000);
    private static HttpServer server;

    private final HttpClientConfiguration conf;

    public TwitterStandIn(HttpClientConfiguration conf) {
        this.conf = conf;
    }

    /** Starts the sign-in server once and points the settings at the stand-in; gives its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/oauth/", TwitterStandIn::signIn);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("twitter4j.http.httpClient", TwitterStandIn.class.getName());
        return port;
    }

    private static void signIn(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> auth = oauthParams(exchange.getRequestHeaders().getFirst("Authorization"));
        Map<String, String> query = formParams(exchange.getRequestURI().getRawQuery());
        String requestToken = auth.containsKey("oauth_token") ? auth.get("oauth_token") : query.get("oauth_token");
        int status = 200;
        String body = "";
        if (path.endsWith("/request_token") && auth.containsKey("oauth_consumer_key")) {
            String token = newToken();
            callbacks.put(token, auth.containsKey("oauth_callback") ? auth.get("oauth_callback") : "oob");
            body = "oauth_token=" + token + "&oauth_token_secret=" + secret(token) + "&oauth_callback_confirmed=true";
        } else if (path.endsWith("/authorize") && requestToken != null && callbacks.containsKey(requestToken)) {
            // The user allows the app: the browser goes back to its callback with a verifier.
            String verifier = newToken();
            verifiers.put(requestToken, verifier);
            status = 302;
            exchange.getResponseHeaders().add("Location",
                    callbacks.get(requestToken) + "?oauth_token=" + requestToken + "&oauth_verifier=" + verifier);
        } else if (path.endsWith("/access_token") && requestToken != null
                && verifiers.containsKey(requestToken) && verifiers.get(requestToken).equals(auth.get("oauth_verifier"))) {
            verifiers.remove(requestToken);
            callbacks.remove(requestToken);
            String token = ids.incrementAndGet() + "-" + newToken();
            accessTokens.add(token);
            // Every sign-in gets the same screen name and no user_id, unlike Twitter, which
            // returns the signed-in account's own.
            body = "oauth_token=" + token + "&oauth_token_secret=" + secret(token) + "&screen_name=meal_diary";
        } else {
            status = 401;
            body = "Invalid request token";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public HttpResponse request(HttpRequest req) throws TwitterException {
        String url = req.getURL();
        Map<String, String> params = new HashMap<String, String>();
        byte[] media = null;
        for (HttpParameter param : req.getParameters()) {
            if (param.isFile() || param.hasFileBody()) {
                media = read(param);
            } else {
                params.put(param.getName(), param.getValue());
            }
        }
        try {
            if (url.endsWith("/statuses/update.json")) {
                String header = req.getAuthorization() == null ? null : req.getAuthorization().getAuthorizationHeader(req);
                // Only the access token is checked here. The oauth_signature is never verified,
                // unlike Twitter, which rejects a request whose signature does not match.
                if (!accessTokens.contains(oauthParams(header).get("oauth_token"))) {
                    throw fail(401, "Invalid or expired token");
                }
                String text = params.get("status");
                Log.i(TAG, "status " + text);
                // The user and created_at are the same for every status, whereas Twitter fills
                // them from the account and the time of posting.
                JSONObject user = new JSONObject().put("id", 1).put("screen_name", "meal_diary").put("name", "Meal Diary")
                        .put("created_at", "Mon Jan 02 10:00:00 +0000 2012");
                return answer(200, new JSONObject().put("id", ids.incrementAndGet()).put("text", text)
                        .put("created_at", "Mon Jan 02 10:00:00 +0000 2012").put("user", user).toString());
            }
            if (url.contains("twitpic.com/api/2/upload")) {
                String credentials = req.getRequestHeaders().get("X-Verify-Credentials-Authorization");
                String key = params.get("key");
                if (key == null || key.isEmpty() || media == null || media.length == 0
                        || !accessTokens.contains(oauthParams(credentials).get("oauth_token"))) {
                    throw fail(401, "Could not authenticate you");
                }
                String id = Long.toString(ids.incrementAndGet(), 36);
                String link = "http://twitpic.com/" + id;
                Log.i(TAG, "picture " + link + " of " + media.length + " bytes");
                return answer(200, new JSONObject().put("id", id).put("text", params.get("message")).put("url", link)
                        .put("size", media.length).toString());
            }
        } catch (JSONException e) {
            throw new TwitterException(e);
        }
        throw fail(404, "Sorry, that page does not exist");
    }

    @Override
    public void shutdown() {
    }

    private TwitterException fail(int status, String message) {
        return new TwitterException(message, answer(status, "{\"errors\":[{\"message\":\"" + message + "\"}]}"));
    }

    private HttpResponse answer(final int status, final String body) {
        return new HttpResponse(conf) {
            {
                statusCode = status;
                responseAsString = body;
                is = new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public String getResponseHeader(String name) {
                return null;
            }

            @Override
            public Map<String, List<String>> getResponseHeaderFields() {
                return Collections.emptyMap();
            }

            @Override
            public void disconnect() {
            }
        };
    }

    private static byte[] read(HttpParameter param) throws TwitterException {
        try (InputStream in = param.isFile() ? Files.newInputStream(param.getFile().toPath()) : param.getFileBody()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new TwitterException(e);
        }
    }

    private static Map<String, String> oauthParams(String header) {
        Map<String, String> result = new HashMap<String, String>();
        if (header != null) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                result.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static Map<String, String> formParams(String query) {
        Map<String, String> result = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String secret(String token) {
        // Secrets are the token's hash in hex rather than random, and no request here is checked
        // against them.
        return Integer.toHexString(token.hashCode());
    }
}
