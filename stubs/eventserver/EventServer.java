// Stands in for the event server: takes the signed form posts, checks each signature, prints each event.
package eventserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Usage: EventServer PORT SECRET (listens on the loopback address). */
public class EventServer {
    public static void main(String[] args) throws Exception {
        final byte[] secret = args[1].getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
                body = exchange.getRequestURI().getRawQuery();
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String content = form.getOrDefault("content", "");
            boolean valid;
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret, "HmacSHA256"));
                StringBuilder hex = new StringBuilder();
                for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                String signature = form.getOrDefault("signature", "");
                valid = MessageDigest.isEqual(hex.toString().getBytes(StandardCharsets.UTF_8),
                        signature.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.out.println("event " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " sig_kv=" + form.get("sig_kv")
                    + " cten=" + form.get("cten") + " signature " + (valid ? "valid" : "INVALID")
                    + ": " + content);
            int status = valid ? 200 : 403;
            byte[] answer = (valid ? "ok\n" : "bad signature\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("event server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
