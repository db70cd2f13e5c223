/*
 * Stand-in for the game's rank/event server and the point service (neither is rebuilt here):
 * one small in-memory HTTP server on this machine, on the port of -Djelly2.server=http://127.0.0.1:PORT,
 * which the game's and the point module's URLs follow. It serves, by the end of the path:
 *   rank2.php          GET device, score, combo (XOR-coded as the game sends them): keeps the device's daily score and combo
 *   rank.php           a page listing "device score combo" per device, best score first
 *   info.php           a short page
 *   log_shop.php       form device, store, item: keeps the purchase; answers every purchase kept, "device store item" per line
 *   event_gift.aspx    form with a non-empty phone: "OK <message>", otherwise "ERROR <reason>"
 *   spAppRunAndroid.asp  form DeviceID: {"result":1,"msg":...} the first time for a device, {"result":2} after
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {

	private static final int KEY1 = 1102, KEY2 = 468;	// the game's enCrypto keys

	private static final Map<String, int[]> daily = new HashMap<String, int[]>();	// device -> {score, combo}
	private static final List<String> shop = new ArrayList<String>();
	private static final Set<String> pointDevices = new HashSet<String>();
	private static boolean started;

	/** Starts the server once per JVM on the port of the jelly2.server property; its threads are daemons. */
	public static synchronized void start() {
		if (started) return;
		int port = URI.create(System.getProperty("jelly2.server")).getPort();
		RuntimeException[] failed = new RuntimeException[1];
		// the server's dispatcher thread takes the daemon flag of the thread that starts it
		Thread t = new Thread(() -> {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", GameServer::handle);
				server.start();
			} catch (BindException e) {
				// the port is already served (e.g. started from another class loader)
			} catch (IOException e) {
				failed[0] = new IllegalStateException(e);
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failed[0] != null) throw failed[0];
		started = true;
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
		form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String body;
		int code = 200;
		if (path.endsWith("/rank2.php")) {
			daily.put(form.get("device"), new int[] { decode(form.get("score")), decode(form.get("combo")) });
			body = "OK";
		} else if (path.endsWith("/rank.php")) {
			List<Map.Entry<String, int[]>> list = new ArrayList<Map.Entry<String, int[]>>(daily.entrySet());
			list.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
			StringBuilder sb = new StringBuilder("<html><body><pre>\n");
			for (Map.Entry<String, int[]> e : list)
				sb.append(e.getKey()).append(' ').append(e.getValue()[0]).append(' ').append(e.getValue()[1]).append('\n');
			body = sb.append("</pre></body></html>").toString();
		} else if (path.endsWith("/info.php")) {
			body = "<html><body>Jelly 2 " + form.get("ver") + " (" + form.get("os") + ")</body></html>";
		} else if (path.endsWith("/log_shop.php")) {
			if (form.containsKey("item"))
				shop.add(form.get("device") + " " + form.get("store") + " " + form.get("item"));
			body = String.join("\n", shop);
		} else if (path.endsWith("/event_gift.aspx")) {
			String phone = form.get("phone");
			body = phone != null && !phone.isEmpty()
					? "OK " + phone + " 번호로 응모되었습니다."
					: "ERROR no phone";
		} else if (path.endsWith("/appJson/spAppRunAndroid.asp")) {
			body = pointDevices.add(form.get("DeviceID"))
					? "{\"result\":1,\"msg\":\"포인트가 적립되었습니다.\"}"
					: "{\"result\":2}";
		} else {
			code = 404;
			body = "not found";
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (body.startsWith("<html>") ? "text/html" : "text/plain") + "; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static int decode(String n) {
		return Integer.parseInt(n) ^ KEY1 ^ KEY2;
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}
} /* class */
