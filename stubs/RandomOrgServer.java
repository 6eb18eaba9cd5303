/*
 * Stand-in for the Random.org integer service that DieCompiler's RANDOM_DOT_ORG source reads
 * (http://www.random.org/cgi-bin/randnum), for machines that cannot reach it. It is not part of
 * EvriTro. Run it with
 *     java stubs/RandomOrgServer.java [port]
 * and point EvriTro's JVM at it as an HTTP proxy:
 *     java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -jar target/evritro.jar
 * It answers GET /cgi-bin/randnum?num=N&min=A&max=B&col=1 with N integers drawn afresh in A..B,
 * one a line, as plain text, and refuses a request without them.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RandomOrgServer {
	private static final int DEFAULT_PORT = 8099;
	private static final SecureRandom random = new SecureRandom();
	
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cgi-bin/randnum", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		System.out.println("Random number stand-in listening on 127.0.0.1:" + port);
	}
	
	/** Reads num, min, max and col from the query and sends the numbers, or 400. */
	private static void answer(HttpExchange exchange) throws IOException {
		String query = "&" + exchange.getRequestURI().getRawQuery();
		StringBuffer body = new StringBuffer();
		int status = 200;
		try {
			int num = Integer.parseInt(param(query, "num"));
			long min = Long.parseLong(param(query, "min"));
			long max = Long.parseLong(param(query, "max"));
			if (!"GET".equals(exchange.getRequestMethod()) || !"1".equals(param(query, "col"))
					|| num < 1 || min > max)
				throw new IllegalArgumentException("bad request");
			for (int i = 0; i < num; i++) {
				body.append(min + (long)(random.nextDouble() * (max - min + 1)));
				body.append("\n");
			}
		} catch (RuntimeException e) {
			status = 400;
			body = new StringBuffer("Error: GET num, min, max and col=1 are required.\n");
		}
		byte[] bytes = body.toString().getBytes("US-ASCII");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
	
	/** The value of name in a query that starts with '&', or null. */
	private static String param(String query, String name) {
		int start = query.indexOf("&" + name + "=");
		if (start < 0)
			return null;
		start += name.length() + 2;
		int end = query.indexOf('&', start);
		return end < 0 ? query.substring(start) : query.substring(start, end);
	}
}
