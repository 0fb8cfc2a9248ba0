/*
 * Answers from an in-memory map filled by hold(); the held JSON is parsed afresh on each request
 * and isOk is added to the parsed copy, so a held isOk field is overwritten.
 */
package standin.weather;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.http.StandInServer;

/**
 * Stand-in for the weather server (api.example:8081): v2tianqi/getTianQi answers the posted imei
 * with the weather it holds for that watch, isOk true, or isOk false with the reason.
 */
public class WeatherServerStandIn extends StandInServer {
    private final Map<String, String> weatherByImei = new ConcurrentHashMap<>();

    /** The weather (a JSON object) to give the watch with this imei. */
    public void hold(String imei, String weatherJson) {
        weatherByImei.put(imei, weatherJson);
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/v2tianqi/getTianQi", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String imei = field(form(exchange), "imei");
                String weather = imei == null ? null : weatherByImei.get(imei);
                JsonObject answer = weather == null ? new JsonObject() : JsonParser.parseString(weather).getAsJsonObject();
                answer.addProperty("isOk", weather != null);
                if (weather == null) answer.addProperty("info", "未找到该设备的城市");
                json(exchange, answer.toString());
            }
        });
    }
}
