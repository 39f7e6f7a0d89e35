// Stands in for the shop's backend server (not to be had here): answers the app's POST calls with
// JSON from Shop, refuses unknown tokens on the user endpoints with HTTP 401, and serves the images it
// links to as small solid PNGs. Start: ShopServer [port] (default 8080), or start(port) in a test.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ShopServer {
	/**
	 * The card payment gateway (a billing service outside the shop) declines every charge unless a
	 * test sets this.
	 */
	public static volatile boolean cardGatewayAccepts;

	/**
	 * Replies a test puts in place of the shop's, by path (e.g. "/api/misc/getOrderOptions"); an
	 * empty one answers HTTP 500, as a server in trouble would.
	 */
	public static final Map<String, String> replies = new ConcurrentHashMap<String, String>();

	// The user endpoints answered without a token.
	static final String[] PUBLIC = { "/api/user/login", "/api/user/register", "/api/user/loginByFacebook", "/api/user/lostPassword" };

	private final HttpServer http;
	private final Shop shop = new Shop();

	private ShopServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", new byte[0]);
				}
			}
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Shop server at http://localhost:" + server.port());
	}

	/**
	 * Starts a server with fresh data on the port (0 = a free one).
	 */
	public static ShopServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new ShopServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	static boolean chargeCard(JsonObject cardInfo) {
		return cardGatewayAccepts && cardInfo != null;
	}

	void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.startsWith("/images/")) {
			send(exchange, 200, "image/png", image(path, exchange.getRequestURI().getQuery()));
			return;
		}
		path = path.replaceAll("/+$", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String canned = replies.get(path);
		if (canned != null) {
			send(exchange, canned.isEmpty() ? 500 : 200, "application/json; charset=utf-8", canned.getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonElement data;
		try {
			data = body.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		// Authenticated calls come as {"AuthToken": ..., "Data": ...}.
		Shop.User user = null;
		if (data.isJsonObject() && (data.getAsJsonObject().has("AuthToken") || data.getAsJsonObject().has("Data"))) {
			user = shop.tokens.get(Shop.s(data, "AuthToken"));
			data = data.getAsJsonObject().get("Data");
		}
		if (path.startsWith("/api/user/") && !Arrays.asList(PUBLIC).contains(path) && user == null) {
			send(exchange, 401, "text/plain", new byte[0]);
			return;
		}
		Object reply = shop.call(path, data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject(), user);
		if (reply == null)
			send(exchange, 404, "text/plain", new byte[0]);
		else if (reply instanceof String)
			send(exchange, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
		else
			send(exchange, 200, "application/json; charset=utf-8",
					shop.gson.toJson(links(shop.gson.toJsonTree(reply), base)).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A copy of the reply with every "img:<name>" string turned into base/images/<name>.png.
	 */
	static JsonElement links(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
				copy.add(entry.getKey(), links(entry.getValue(), base));
			return copy;
		}
		if (e.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : e.getAsJsonArray())
				copy.add(links(item, base));
			return copy;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("img:"))
			return new JsonPrimitive(base + "/images/" + e.getAsString().substring(4) + ".png");
		return e;
	}

	/**
	 * A solid PNG whose colour comes from the path; width and height from the query (64 if not
	 * given, 1000 at most).
	 */
	static byte[] image(String path, String query) throws IOException {
		int width = 64, height = 64;
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2 && kv[1].matches("[0-9]{1,4}") && Integer.parseInt(kv[1]) > 0) {
				if (kv[0].equals("width"))
					width = Math.min(1000, Integer.parseInt(kv[1]));
				else if (kv[0].equals("height"))
					height = Math.min(1000, Integer.parseInt(kv[1]));
			}
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, 0x404040 | (path.hashCode() & 0xbfbfbf));
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
