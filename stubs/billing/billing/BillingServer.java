// Stand-in for the carrier's billing web service (http://<domain>/mbilling/index.php...), which
// can't be had here: a plain in-memory server answering the requests that the app sends. The
// hosts file stubs/hosts points the carrier's domain at this machine.
// Alone: java stubs/billing/billing/BillingServer.java [port], port 80 by default.
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class BillingServer implements HttpHandler {

    private static final String BASE = "/mbilling/index.php";

    private final SecureRandom random = new SecureRandom();
    /** user name to password */
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** email to user name */
    private final Map<String, String> users = new HashMap<String, String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(BASE, new BillingServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Billing stand-in on port " + port);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body = null;
        if (path.isEmpty() && (query.containsKey("paypal") || query.containsKey("callback"))) {
            body = "1";
        } else if (path.equals("/joomla/signup")) {
            body = signUp(query.get("email"));
        } else if (path.equals("/call0800Web/callback/")) {
            body = callback(query.get("l"));
        }
        byte[] bytes = (body == null ? "Not found" : body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String signUp(String email) {
        if (email == null || email.isEmpty()) {
            return "Error: an email is required";
        }
        if (users.containsKey(email)) {
            return "Error: " + email + " has already signed up";
        }
        String user = String.valueOf(700100 + users.size());
        String password = new BigInteger(40, random).toString(36);
        users.put(email, user);
        passwords.put(user, password);
        return "Success:" + user + ":" + password;
    }

    /** l is user|MD5 of the password, upper-case hex|the caller's number|the destination. */
    private String callback(String l) {
        String[] parts = (l == null ? "" : l).split("\\|", -1);
        if (parts.length != 4 || !passwords.containsKey(parts[0])
                || !md5(passwords.get(parts[0])).equals(parts[1])) {
            return "Error: wrong user or password";
        }
        if (parts[2].isEmpty() || parts[3].isEmpty()) {
            return "Error: both numbers are required";
        }
        return "Callback placed: calling " + parts[2] + ", then connecting " + parts[3];
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
