// Test stand-in for the cloud SDK's backend: an HTTP server on 127.0.0.1 answering /8/secret, /8/init, /8/create,
// /8/find and /8/get in the SDK's envelope {"result":{"code","message"},"data"}; request bodies are {"params":{...}}.
package cn.bmob.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendStandIn {
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() { server.stop(0); }

	public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.matches("/8/(secret|init|create|find|get)")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		JsonObject p = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
				.getAsJsonObject().getAsJsonObject("params");
		List<JsonObject> rows = p.has("table") ? tables.computeIfAbsent(p.get("table").getAsString(), t -> new ArrayList<>()) : null;
		JsonObject data = new JsonObject();
		int code = 200;
		switch (path) {
		case "/8/secret":
			data.addProperty("secretKey", UUID.randomUUID().toString());
			break;
		case "/8/init":
			for (String k : new String[] { "api", "file", "push", "io", "other" }) {
				data.addProperty(k, baseUrl());
			}
			data.addProperty("timestamp", System.currentTimeMillis() / 1000);
			data.addProperty("isUp", true);
			break;
		case "/8/create":
			JsonObject row = p.getAsJsonObject("data").deepCopy();
			row.addProperty("objectId", UUID.randomUUID().toString().substring(0, 10));
			rows.add(row);
			data.add("objectId", row.get("objectId"));
			break;
		case "/8/find":
			JsonArray results = new JsonArray();
			rows.forEach(results::add);
			data.add("results", results);
			data.addProperty("count", results.size());
			break;
		default: // /8/get
			code = 101;
			for (JsonObject r : rows) {
				if (r.get("objectId").equals(p.get("objectId"))) {
					data = r;
					code = 200;
				}
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("code", code);
		result.addProperty("message", code == 200 ? "ok" : "object not found");
		JsonObject answer = new JsonObject();
		answer.add("result", result);
		answer.add("data", data);
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
