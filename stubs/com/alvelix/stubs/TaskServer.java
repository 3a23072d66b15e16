// Plain stand-in for the game's task server that DeepLinkMgr posts to (not served here): an HTTP
// server on 127.0.0.1 keeping tasks, their recipients and gift codes in memory. Each endpoint reads
// the JSON its caller posts and answers HTTP 200 with {"data": "..."}, as connectAWS reads it.
// Ids are sequential ("t1", "t2", ... for tasks, "g1", ... for gift codes) so scripts can use them.
package com.alvelix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TaskServer {
    private HttpServer server;
    private final Map<String, String> tasks = new HashMap<>();
    // "task_id|sender_id" -> recipients in the order they came
    private final Map<String, Set<String>> recipients = new HashMap<>();
    private final Map<String, String> giftCodes = new HashMap<>();
    private final Set<String> consumed = new HashSet<>();
    private int nextTask = 1, nextGift = 1;

    /** Starts on a free port and returns the base URL, ending in "/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            String answer = answer(path.substring(path.lastIndexOf('/') + 1), new JSONObject(read(ex.getRequestBody())));
            if (answer == null) {
                status = 404;
                body = "{\"error\":\"not found\"}";
            } else {
                body = new JSONObject().put("data", answer).toString();
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The data for one endpoint call, or null for an unknown endpoint or task (HTTP 404). */
    public synchronized String answer(String endpoint, JSONObject req) {
        switch (endpoint) {
            case "TGCreateTask": {
                String id = "t" + nextTask++;
                tasks.put(id, req.optString("info"));
                return id;
            }
            case "TGGetTaskInfo":
                return tasks.get(req.optString("task_id"));
            case "TGUpdateTask": {
                String taskId = req.optString("task_id");
                if (!tasks.containsKey(taskId)) {
                    return null;
                }
                String key = taskId + "|" + req.optString("sender_id");
                if (!recipients.containsKey(key)) {
                    recipients.put(key, new LinkedHashSet<String>());
                }
                recipients.get(key).add(req.optString("recipient_id"));
                return "ok";
            }
            case "TGGetTaskCPTUser": {
                String taskId = req.optString("task_id");
                if (!tasks.containsKey(taskId)) {
                    return null;
                }
                Set<String> users = recipients.get(taskId + "|" + req.optString("sender_id"));
                return users == null ? "" : String.join(",", users);
            }
            case "TGCreateCDKeyTask": {
                String code = "g" + nextGift++;
                giftCodes.put(code, req.optString("info"));
                return code;
            }
            case "TGUpdateCDKeyStatus": {
                // A gift code is used once: checking leaves it, consuming uses it up for everyone.
                String code = req.optString("cdKey");
                if (!giftCodes.containsKey(code)) {
                    return "101";
                }
                if (consumed.contains(code)) {
                    return "102";
                }
                if ("true".equals(req.optString("isConsume"))) {
                    consumed.add(code);
                }
                return giftCodes.get(code);
            }
            default:
                return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
