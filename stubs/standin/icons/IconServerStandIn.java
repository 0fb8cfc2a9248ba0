package standin.icons;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import standin.http.StandInServer;

/**
 * Stand-in for the icon server (icons.example:8081): v2icon/geticon answers with the icon file it
 * holds for the asked package (<jarName>.png in its folder) as Base64 text, or isOk false.
 */
public class IconServerStandIn extends StandInServer {
    private final File folder;

    public IconServerStandIn(File folder) {
        this.folder = folder;
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/v2icon/geticon", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File icon = new File(folder, field(form(exchange), "jarName") + ".png");
                JsonObject answer = new JsonObject();
                answer.addProperty("isOk", icon.isFile());
                if (icon.isFile()) {
                    JsonObject data = new JsonObject();
                    data.addProperty("iconstr", Base64.getEncoder().encodeToString(Files.readAllBytes(icon.toPath())));
                    answer.add("data", data);
                } else {
                    answer.addProperty("info", "no icon");
                }
                json(exchange, answer.toString());
            }
        });
    }
}
