// A stand-in for the Facebook Graph API, for local runs and tests. It keeps the posts named on its
// command line, and their comments, in memory, and answers the four calls that Post makes through
// facebook4j: get a post, get its comments, comment on it and delete a comment.
// Run: java stubs/GraphApiStub.java PORT POST_ID=MESSAGE ... (a POST_ID alone is a post without text)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public class GraphApiStub {

	private static final Map<String, String> posts = new LinkedHashMap<String, String>();
	private static final Map<String, Map<String, String>> comments = new LinkedHashMap<String, Map<String, String>>();
	private static int lastId;

	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			String[] post = args[i].split("=", 2);
			posts.put(post[0], post.length > 1 ? post[1] : null);
			comments.put(post[0], new LinkedHashMap<String, String>());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				synchronized (posts) {
					answer(exchange);
				}
			}
		});
		server.start();
		System.out.println("Graph API stand-in on port " + args[0]);
	}

	/**
	 * Never reads the access token or any query parameter, so every request is served; the Graph
	 * API refuses a request without a valid access token.
	 */
	private static void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
		String id = path[0];
		if (path.length == 1 && method.equals("GET") && posts.containsKey(id)) {
			send(exchange, 200, "{\"id\":" + quote(id) + (posts.get(id) == null ? "" : ",\"message\":" + quote(posts.get(id))) + "}");
		} else if (path.length == 2 && path[1].equals("comments") && method.equals("GET") && posts.containsKey(id)) {
			StringBuilder data = new StringBuilder();
			for (Map.Entry<String, String> comment : comments.get(id).entrySet()) {
				data.append(data.length() == 0 ? "" : ",").append("{\"id\":").append(quote(comment.getKey()))
						.append(",\"message\":").append(quote(comment.getValue())).append("}");
			}
			// Returns every comment at once with no paging object, whereas the Graph API splits
			// long comment lists into pages.
			send(exchange, 200, "{\"data\":[" + data + "]}");
		} else if (path.length == 2 && path[1].equals("comments") && method.equals("POST") && posts.containsKey(id)) {
			String message = "";
			for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
				if (pair.startsWith("message=")) {
					message = URLDecoder.decode(pair.substring(8), "UTF-8");
				}
			}
			String commentId = id + "_" + (++lastId);
			comments.get(id).put(commentId, message);
			send(exchange, 200, "{\"id\":" + quote(commentId) + "}");
		} else if (path.length == 1 && method.equals("DELETE") && remove(id)) {
			send(exchange, 200, "true");
		} else {
			send(exchange, 404, "{\"error\":{\"message\":" + quote("Unknown object or path: " + method + " /" + id)
					+ ",\"type\":\"GraphMethodException\",\"code\":100}}");
		}
	}

	private static boolean remove(String commentId) {
		for (Map<String, String> postComments : comments.values()) {
			if (postComments.remove(commentId) != null) {
				return true;
			}
		}
		return false;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
