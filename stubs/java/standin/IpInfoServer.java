// Stand-in for the outside IP-information service that /ipcheck asks, which cannot be reached here.
// It answers GET /json/<ip> on loopback in the same JSON shape (status, country, countryCode, city,
// isp, or status "fail" with a message), looking the address up in ip-ranges.txt beside it.
// Start: mvn -q compile exec:java -Dexec.mainClass=standin.IpInfoServer [-Dexec.args=PORT]
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class IpInfoServer {
    private record Range(long first, long last, String[] fields) {
    }

    private IpInfoServer() {
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("IP information stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/json/<ip>");
        Thread.currentThread().join();
    }

    /** Serves on 127.0.0.1 at the port (0 picks a free one) until stopped. */
    public static HttpServer start(int port) throws IOException {
        List<Range> ranges = loadRanges();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/json/", exchange -> {
            String ip = exchange.getRequestURI().getPath().substring("/json/".length());
            byte[] body = answer(ranges, ip).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private static JsonObject answer(List<Range> ranges, String ip) {
        JsonObject json = new JsonObject();
        // Text that is not a dotted IPv4 address, such as an IPv6 address or a host name, becomes
        // -1. It then matches no range and fails with "invalid query", whereas the outside service
        // also looks up IPv6 addresses and host names.
        long address = toNumber(ip);
        Range found = ranges.stream().filter(r -> address >= r.first() && address <= r.last()).findFirst().orElse(null);
        if (found == null) {
            json.addProperty("status", "fail");
            json.addProperty("message", address < 0 ? "invalid query" : "no data for this address");
        } else {
            json.addProperty("status", "success");
            json.addProperty("country", found.fields()[1]);
            json.addProperty("countryCode", found.fields()[2]);
            json.addProperty("city", found.fields()[3]);
            json.addProperty("isp", found.fields()[4]);
        }
        json.addProperty("query", ip);
        return json;
    }

    private static List<Range> loadRanges() throws IOException {
        List<Range> ranges = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                IpInfoServer.class.getClassLoader().getResourceAsStream("ip-ranges.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    String[] fields = line.split(";", -1);
                    String[] cidr = fields[0].split("/");
                    long size = 1L << (32 - Integer.parseInt(cidr[1]));
                    long first = toNumber(cidr[0]) / size * size;
                    ranges.add(new Range(first, first + size - 1, fields));
                }
            }
        }
        return ranges;
    }

    /** An IPv4 address as a number, or -1 when the text is not one. */
    private static long toNumber(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long number = 0;
        for (String part : parts) {
            try {
                int value = Integer.parseInt(part);
                if (value < 0 || value > 255) {
                    return -1;
                }
                number = number * 256 + value;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return number;
    }
}
