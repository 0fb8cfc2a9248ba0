package standin.ota;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.http.StandInServer;

/**
 * Stand-in for the OTA server (ota.example:8081): set/Updatesoft compares the posted system
 * version (softname "system") and app versions with the updates it holds and lists the newer ones.
 */
public class OtaServerStandIn extends StandInServer {
    private final Map<String, String> versions = new ConcurrentHashMap<>();

    /** An update for "system" or an app's package, at this version. */
    public void hold(String softname, String version) {
        versions.put(softname, version);
    }

    /** Dotted versions compared part by part, numbers as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("[._-]");
        String[] y = b.split("[._-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    private void offer(JsonArray datas, String softname, String current) {
        String held = versions.get(softname);
        if (held == null || current == null || compare(held, current) <= 0) return;
        JsonObject update = new JsonObject();
        update.addProperty("softname", softname);
        update.addProperty("softversion", held);
        update.addProperty("softtype", softname.equals("system") ? "system" : "app");
        update.addProperty("url", "http://ota.example:8081/files/" + softname + "-" + held);
        datas.add(update);
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/set/Updatesoft", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, List<String>> form = form(exchange);
                JsonObject ota = JsonParser.parseString(field(form, "OTA")).getAsJsonObject();
                JsonArray datas = new JsonArray();
                offer(datas, "system", ota.get("systemVersion").getAsString());
                for (JsonElement app : ota.getAsJsonArray("apps")) {
                    JsonObject info = app.getAsJsonObject();
                    offer(datas, info.get("pkgName").getAsString(),
                            info.has("version") && !info.get("version").isJsonNull() ? info.get("version").getAsString() : null);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("isOk", true);
                answer.addProperty("type", field(form, "IMEI"));
                answer.add("datas", datas);
                json(exchange, answer.toString());
            }
        });
    }
}
