/*
 * Keeps a map from device rid to alias and one blocking queue of JSON messages per rid. An
 * ApptoWatch post queues a copy of its message for every rid whose alias equals the token, so only
 * a device that registered at jpush/alias before the post gets it. A receive call waits up to ten
 * seconds on its rid's queue and answers an empty body if nothing arrives. The busiid values count
 * up from 1 for each server object.
 */
package standin.push;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import standin.http.StandInServer;

/**
 * Stand-in for the app's push server (push.example:8081) and the push service it relays through
 * (jpush.example:8081), one server for both names. set/ApptoWatch takes the form fields message,
 * token, type and datatype and relays the message to the device registered under the alias equal
 * to the token, as a custom message whose extras carry usermessageid (the wire type) and busiid;
 * set/JpushEnsure records a delivery acknowledgement. Devices register at jpush/alias and fetch
 * their messages from jpush/receive.
 */
public class PushServerStandIn extends StandInServer {
    private final Map<String, String> aliasOfDevice = new ConcurrentHashMap<>();
    private final Map<String, BlockingQueue<String>> inbox = new ConcurrentHashMap<>();
    public final Set<String> ensured = ConcurrentHashMap.newKeySet();
    /** The form of the last set/ApptoWatch post. */
    public volatile Map<String, List<String>> lastPost;
    private final AtomicLong nextBusiId = new AtomicLong(1);

    private BlockingQueue<String> inbox(String rid) {
        BlockingQueue<String> queue = inbox.get(rid);
        if (queue == null) {
            inbox.putIfAbsent(rid, new LinkedBlockingQueue<String>());
            queue = inbox.get(rid);
        }
        return queue;
    }

    @Override
    protected void route(HttpServer server) {
        server.createContext("/set/ApptoWatch", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, List<String>> form = form(exchange);
                lastPost = form;
                String token = field(form, "token");
                JsonObject extras = new JsonObject();
                extras.addProperty("usermessageid", field(form, "datatype"));
                extras.addProperty("busiid", String.valueOf(nextBusiId.getAndIncrement()));
                JsonObject message = new JsonObject();
                message.addProperty("message", field(form, "message"));
                message.addProperty("extras", extras.toString());
                int delivered = 0;
                for (Map.Entry<String, String> device : aliasOfDevice.entrySet()) {
                    if (device.getValue().equals(token)) {
                        inbox(device.getKey()).add(message.toString());
                        delivered++;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("isOk", delivered > 0);
                answer.addProperty("info", delivered > 0 ? "sent to " + delivered : "no device for token " + token);
                json(exchange, answer.toString());
            }
        });
        server.createContext("/set/JpushEnsure", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ensured.add(field(form(exchange), "busiid"));
                json(exchange, "{\"isOk\":true,\"info\":\"ensured\"}");
            }
        });
        server.createContext("/jpush/alias", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, List<String>> form = form(exchange);
                String alias = field(form, "alias");
                if (alias != null) aliasOfDevice.put(field(form, "rid"), alias);
                json(exchange, "{\"code\":0}");
            }
        });
        server.createContext("/jpush/receive", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String message = null;
                try {
                    message = inbox(field(form(exchange), "rid")).poll(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                reply(exchange, 200, "application/json; charset=utf-8", message == null ? new byte[0] : message.getBytes("UTF-8"));
            }
        });
    }
}
