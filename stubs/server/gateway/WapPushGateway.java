/*
 * Stand-in for the WAP-push gateway at www.sms-push.example, which can't be had here.
 * GET /Lib/push/wappush.php delivers a message by printing one line with the shortcode, the number
 * and the decoded text (200); telefono or mensaje missing or empty gets 400, another path 404.
 * Start: java stubs/server/gateway/WapPushGateway.java PORT, and give the emulator's JVM
 * -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 */
package gateway;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WapPushGateway {

    public static HttpServer start(int port, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            int status = 404;
            if (uri.getPath().equals("/Lib/push/wappush.php")) {
                Map<String, String> query = new HashMap<>();
                for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        // the MIDlet's urlEncoder writes one byte per %xx, as in ISO-8859-1
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
                    }
                }
                String telefono = query.get("telefono");
                String mensaje = query.get("mensaje");
                status = 400;
                if (telefono != null && !telefono.isEmpty() && mensaje != null && !mensaje.isEmpty()) {
                    out.println("shortcode=" + query.get("shortcode") + " telefono=" + telefono + " mensaje=" + mensaje);
                    status = 200;
                }
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), System.out);
    }
}
