/*
 * STAND-IN for the game's order server, which is not part of this project. A small working HTTP
 * server on 127.0.0.1 (JDK only, for tests and runs on this machine): POST /order answers an
 * order with its form values as JSON, and GET /products.xml serves the product config that it was
 * given. Point HuanNetOrderURL at orderUrl() and a config's Source at productsUrl().
 */
package com.velmenex.mobile.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderServer {
	private final HttpServer mServer;
	/** The form values of the last order received. */
	public volatile Map<String, String> lastOrder;

	public OrderServer(final String productCfg) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/order", exchange -> {
			Map<String, String> order = new LinkedHashMap<>();
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					order.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			lastOrder = order;
			boolean valid = "POST".equals(exchange.getRequestMethod()) && order.containsKey("order_id");
			reply(exchange, valid ? 200 : 400, valid ? new JSONObject(order).toString() : "{}");
		});
		mServer.createContext("/products.xml", exchange -> reply(exchange, 200, productCfg));
		mServer.start();
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public String orderUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/order";
	}

	public String productsUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/products.xml";
	}

	public void stop() {
		mServer.stop(0);
	}
}
