/*
 * Stand-in for the tracking server behind api_base_url, which cannot be had here: a small HTTP
 * server on localhost that answers the vehicle and over-speed APIs from a JSON data file of
 * accounts, each with its user key and vehicles, each vehicle with its recorded speeds.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class TrackingServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Serves the accounts of dataFile on localhost at port: /vehicles answers the vehicles of the
     * account whose key is sent, /overspeed the records of one of its vehicles (imei, userkey)
     * from startdate starttime to enddate endtime inclusive.
     */
    public static HttpServer start(String dataFile, int port) throws IOException {
        final JsonNode accounts = MAPPER.readTree(new File(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean vehicles = path.equals("/vehicles");
                if (!vehicles && !path.equals("/overspeed")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                Map<String, String> form = readForm(exchange);
                String from = form.get("startdate") + " " + form.get("starttime");
                String to = form.get("enddate") + " " + form.get("endtime");
                ObjectNode answer = MAPPER.createObjectNode();
                ArrayNode data = answer.putArray("data");
                for (JsonNode account : accounts) {
                    if (!account.path("key").asText().equals(form.get(vehicles ? "key" : "userkey"))) {
                        continue;
                    }
                    for (JsonNode vehicle : account.path("vehicles")) {
                        if (vehicles) {
                            data.add(((ObjectNode) vehicle.deepCopy()).without("records"));
                        } else if (vehicle.path("imei").asText().equals(form.get("imei"))) {
                            for (JsonNode record : vehicle.path("records")) {
                                String at = record.path("date").asText() + " " + record.path("time").asText();
                                if (at.compareTo(from) >= 0 && at.compareTo(to) <= 0) {
                                    data.add(record);
                                }
                            }
                        }
                    }
                }
                byte[] body = MAPPER.writeValueAsBytes(answer);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return form;
    }
}
