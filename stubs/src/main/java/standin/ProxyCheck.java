/*
 * Stand-in for the proxycheck.io v2 API, which cannot be reached here. It answers GET /v2/<ip>?key=..
 * with {"status":"ok","<ip>":{"proxy":..,"type":..,"country":..,"risk":..}}, taken from the first range
 * in proxycheck-ranges.txt that holds the address. Usage: java -cp bukkit-standin-1.0-server.jar standin.ProxyCheck <port>
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ProxyCheck {

    public static HttpServer start(int port) throws IOException {
        List<String[]> ranges;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ProxyCheck.class.getResourceAsStream("/proxycheck-ranges.txt"), StandardCharsets.UTF_8))) {
            ranges = reader.lines().filter(line -> !line.isBlank() && !line.startsWith("#")).map(line -> line.split("\t")).toList();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The key and any query flags are ignored, so every matching range returns all four
        // fields; the real API adds type, country and risk only when flags ask for them.
        server.createContext("/v2/", exchange -> {
            String ip = exchange.getRequestURI().getPath().substring("/v2/".length());
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ok");
            // proxycheck.io answers a clean address with its own entry, "proxy":"no"; here an
            // address in no range gets only the status.
            for (String[] range : ranges) {
                if (contains(range[0], ip)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("proxy", range[1]);
                    info.addProperty("type", range[2]);
                    info.addProperty("country", range[3]);
                    info.addProperty("risk", Integer.parseInt(range[4]));
                    answer.add(ip, info);
                    break;
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static boolean contains(String range, String ip) throws IOException {
        String[] parts = range.split("/");
        byte[] network = InetAddress.getByName(parts[0]).getAddress();
        byte[] address = InetAddress.getByName(ip).getAddress();
        if (network.length != address.length) {
            return false;
        }
        for (int bit = 0; bit < Integer.parseInt(parts[1]); bit++) {
            int mask = 0x80 >> (bit % 8);
            if ((network[bit / 8] & mask) != (address[bit / 8] & mask)) {
                return false;
            }
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("proxycheck stand-in answering on http://127.0.0.1:" + args[0] + "/v2");
    }
}
