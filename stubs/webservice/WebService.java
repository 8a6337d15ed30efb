/*
 * Stand-in for the web service that asyncTasks posts to, which cannot be had here. It answers the
 * two requests the app makes, computing each answer from the request over the catalogue file:
 *   POST .../GamesInfo/getGameInfo.aspx {currentUpdateID}  -> the games changed after that id
 *   POST .../AchInfo/getAchInfo.aspx {gameID, updateCounter} -> that game's achievements changed
 *                                                              after that counter
 * JDK only. Start: java stubs/webservice/WebService.java [port] [catalogue file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		start(port, args.length > 1 ? args[1] : "stubs/webservice/catalogue.txt");
		System.out.println("Web service stand-in on http://localhost:" + port + "/RestLive/");
	}

	/** Serves the catalogue on the loopback address; lines are "game;..." and "ach;..." as in the file. */
	public static HttpServer start(int port, String catalogue) throws IOException {
		List<String[]> games = new ArrayList<>();
		List<String[]> achs = new ArrayList<>();
		for (String line : Files.readAllLines(Path.of(catalogue), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split(";", -1);
			(f[0].equals("game") ? games : achs).add(f);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String path = exchange.getRequestURI().getPath();
				if (!exchange.getRequestMethod().equals("POST"))
					reply(exchange, 405, "{}");
				else if (path.endsWith("/GamesInfo/getGameInfo.aspx"))
					gameInfo(exchange, number(body, "currentUpdateID"), games, achs);
				else if (path.endsWith("/AchInfo/getAchInfo.aspx"))
					achInfo(exchange, number(body, "gameID"), number(body, "updateCounter"), games, achs);
				else
					reply(exchange, 404, "{}");
			} catch (IllegalArgumentException e) {
				reply(exchange, 400, "{}");
			}
		});
		server.start();
		return server;
	}

	private static void gameInfo(HttpExchange exchange, int currentUpdateID, List<String[]> games,
			List<String[]> achs) throws IOException {
		// game;gameID;gameName;updateID
		StringBuilder out = new StringBuilder();
		for (String[] g : games) {
			if (Integer.parseInt(g[3]) <= currentUpdateID)
				continue;
			int count = 0, points = 0;
			for (String[] a : achs) {
				if (a[1].equals(g[1])) {
					count++;
					points += Integer.parseInt(a[5]);
				}
			}
			out.append(out.length() > 0 ? "," : "").append("{\"gameID\":").append(quote(g[1]))
					.append(",\"gameName\":").append(quote(g[2]))
					.append(",\"totalAchievements\":").append(quote(String.valueOf(count)))
					.append(",\"totalPoints\":").append(quote(String.valueOf(points)))
					.append(",\"updateID\":").append(g[3]).append('}');
		}
		reply(exchange, 200, "{\"newGData\":[" + out + "]}");
	}

	private static void achInfo(HttpExchange exchange, int gameID, int updateCounter, List<String[]> games,
			List<String[]> achs) throws IOException {
		if (games.stream().noneMatch(g -> g[1].equals(String.valueOf(gameID)))) {
			reply(exchange, 404, "{}");
			return;
		}
		// ach;gameID;achID;achName;achDesc;achPoints;dlc;secret;updateCounter
		int newest = 0;
		StringBuilder out = new StringBuilder();
		for (String[] a : achs) {
			if (!a[1].equals(String.valueOf(gameID)))
				continue;
			int counter = Integer.parseInt(a[8]);
			newest = Math.max(newest, counter);
			if (counter <= updateCounter)
				continue;
			out.append(out.length() > 0 ? "," : "").append("{\"achID\":").append(a[2])
					.append(",\"achName\":").append(quote(a[3]))
					.append(",\"achDesc\":").append(quote(a[4]))
					.append(",\"achPoints\":").append(a[5])
					.append(",\"dlc\":").append(quote(a[6]))
					.append(",\"secret\":").append(Boolean.parseBoolean(a[7]))
					.append(",\"achState\":false,\"date\":\"\",\"updateCounter\":").append(counter).append('}');
		}
		reply(exchange, 200, "{\"updateCounter\":" + newest + ",\"achData\":[" + out + "]}");
	}

	/** Reads a whole-number member of the request's JSON body. */
	private static int number(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?(-?\\d+)").matcher(json);
		if (!m.find())
			throw new IllegalArgumentException(name);
		return Integer.parseInt(m.group(1));
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
