package highscore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's global high-score server, which cannot be had here. The phone reaches it
 * as its HTTP proxy (http.proxyHost, http.proxyPort), so it gets the game's full URL. It answers the
 * high-score URL with the first "top" entries of its own small list, in the format that
 * HighScoreCanvas.parseScores reads: each entry ended by "~~", then "{" and the number of entries.
 * Run: java stubs/server/highscore/HighScoreServer.java PORT
 */
public final class HighScoreServer implements HttpHandler {

	private static final String[] ENTRIES = {
		"1. ANNA 42", "2. BOB 37", "3. CHEN 31", "4. DINA 28", "5. EMIL 22", "6. FANG 19",
		"7. GUS 15", "8. HUA 11", "9. IVAN 8", "10. JO 5", "11. KAI 3", "12. LIN 1"
	};

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/globalhighscore1.asp", new HighScoreServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("high-score stand-in listening on 127.0.0.1:" + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		int count = ENTRIES.length;
		String query = exchange.getRequestURI().getQuery();
		int top = query == null ? -1 : query.indexOf("top=");
		if (top >= 0) {
			int end = query.indexOf('&', top);
			count = Math.min(count, Integer.parseInt(query.substring(top + 4, end < 0 ? query.length() : end)));
		}
		StringBuffer body = new StringBuffer();
		for (int i = 0; i < count; i++) {
			body.append(ENTRIES[i]).append("~~");
		}
		body.append('{').append(count);
		byte[] data = body.toString().getBytes("ISO-8859-1");
		exchange.sendResponseHeaders(200, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
