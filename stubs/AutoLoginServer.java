// Stand-in for the payment provider's auto-login endpoint, which is not rebuilt here. It takes the
// app's POST to /mobile/pay/autologin.shtml on 127.0.0.1, checks signValue against the MD5 hex of
// "identifier=[...]merchantID=[...]merOrderId=[...]" and answers with one line: accepted or refused.
// Alone: java stubs/AutoLoginServer.java PORT
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AutoLoginServer {

	private final HttpServer server;
	/** The form and the answer of the last request. */
	public volatile Map<String, String> lastForm;
	public volatile String lastAnswer;

	public AutoLoginServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mobile/pay/autologin.shtml", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/pay/autologin.shtml";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("AutoLoginServer got " + exchange.getRequestMethod() + " " + body);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String expected = md5Hex("identifier=[" + form.get("identifier") + "]merchantID=[" + form.get("merchantID")
				+ "]merOrderId=[" + form.get("merOrderId") + "]");
		String answer = (expected.equals(form.get("signValue")) ? "accepted" : "refused")
				+ " merchantID=" + form.get("merchantID") + " merOrderId=" + form.get("merOrderId");
		lastForm = form;
		lastAnswer = answer;
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println("AutoLoginServer at " + new AutoLoginServer(Integer.parseInt(args[0])).url());
	}
}
