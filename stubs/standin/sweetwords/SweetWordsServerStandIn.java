/*
 * Holds bindings in a concurrent map from user id to friend name: bind() adds one, DoUnbind
 * removes it, and GetMiYu reports bindstate 1 with a nickname and head image only while an entry
 * exists. Any path under images/ answers one of the two constructor images, the QR one for
 * images/qr/, whatever file name is asked.
 */
package standin.sweetwords;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.http.StandInServer;

/**
 * Stand-in for the sweet-words server (sweetwords.example, port 80): weixin/getqrcodeurl answers
 * the address of the user's bind QR image, MiYu/Head/Head/GetMiYu the user's bind state and friend,
 * DoUnbind unbinds; it serves the QR and head images it holds. A friend scanning the QR is bind().
 */
public class SweetWordsServerStandIn extends StandInServer {
    private static final String BASE = "http://sweetwords.example/";
    private final Map<String, String> friendOfUser = new ConcurrentHashMap<>();
    private final byte[] qrImage;
    private final byte[] headImage;

    public SweetWordsServerStandIn(byte[] qrImage, byte[] headImage) {
        this.qrImage = qrImage;
        this.headImage = headImage;
    }

    /** The user's friend scanned the QR code. */
    public void bind(String userId, String friend) {
        friendOfUser.put(userId, friend);
    }

    public boolean isBound(String userId) {
        return friendOfUser.containsKey(userId);
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/weixin/getqrcodeurl", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "text/plain; charset=utf-8",
                        (BASE + "images/qr/" + field(form(exchange), "sceneStr") + ".png").getBytes("UTF-8"));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean qr = exchange.getRequestURI().getPath().startsWith("/images/qr/");
                reply(exchange, 200, "image/png", qr ? qrImage : headImage);
            }
        });
        server.createContext("/MiYu/Head/Head/GetMiYu", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String userId = field(form(exchange), "userid");
                String friend = userId == null ? null : friendOfUser.get(userId);
                JsonObject answer = new JsonObject();
                answer.addProperty("bindstate", friend == null ? 0 : 1);
                if (friend != null) {
                    answer.addProperty("nickname", friend);
                    answer.addProperty("img", BASE + "images/head/" + userId + ".png");
                }
                json(exchange, answer.toString());
            }
        });
        server.createContext("/MiYu/Head/Head/DoUnbind", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String userId = field(form(exchange), "userid");
                boolean bound = userId != null && friendOfUser.remove(userId) != null;
                reply(exchange, 200, "text/plain; charset=utf-8", (bound ? "解绑成功" : "未绑定").getBytes("UTF-8"));
            }
        });
    }
}
