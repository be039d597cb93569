/*
 * Stand-in for the maker's update server, which can't be had here. It runs in-process on a free
 * port of this machine (the app reaches it through http.proxyHost and http.proxyPort) and answers
 * from a data file (stubs/server/updates.tsv):
 *   /play/version-check/app  the newest release of the posted pack, with a url to its apk
 *   /play/phone-info         the width and height of the posted brand and model, or nothing
 *   /play/apk/NAME           the apk file NAME that lies beside the data file
 * Lists are JSON arrays of objects; an unknown path answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {

	private final File mData;
	private final HttpServer mServer;

	public UpdateServer(File data) throws IOException {
		mData = data;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
	}

	/** Starts serving and returns the port. */
	public int start() {
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = form(exchange.getRequestBody());
		byte[] body;
		if (path.equals("/play/version-check/app")) {
			body = versionCheck(params.get("pack"), exchange.getRequestHeaders().getFirst("Host"));
		} else if (path.equals("/play/phone-info")) {
			body = phoneInfo(params.get("brand"), params.get("model"));
		} else if (path.startsWith("/play/apk/") && new File(mData.getParentFile(), path.substring(10)).isFile()) {
			body = Files.readAllBytes(new File(mData.getParentFile(), path.substring(10)).toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private byte[] versionCheck(String pack, String host) throws IOException {
		String[] newest = null;
		for (String[] release : records("release")) {
			if (release[1].equals(pack)
					&& (newest == null || Integer.parseInt(release[2]) > Integer.parseInt(newest[2]))) {
				newest = release;
			}
		}
		if (newest == null) {
			return json(new ArrayList<String[]>());
		}
		String url = newest[4].equals("-") ? "" : "http://" + host + "/play/apk/" + newest[4];
		List<String[]> answer = new ArrayList<String[]>();
		answer.add(new String[] { "pack", newest[1], "version_code", newest[2],
				"version_name", newest[3], "url", url, "desc", newest[5] });
		return json(answer);
	}

	private byte[] phoneInfo(String brand, String model) throws IOException {
		List<String[]> answer = new ArrayList<String[]>();
		for (String[] phone : records("phone")) {
			if (phone[1].equalsIgnoreCase(brand) && phone[2].equalsIgnoreCase(model)) {
				answer.add(new String[] { "width", phone[3], "height", phone[4] });
			}
		}
		return json(answer);
	}

	/** The data file's records of one kind, each split into its fields. */
	private List<String[]> records(String kind) throws IOException {
		List<String[]> records = new ArrayList<String[]>();
		for (String line : Files.readAllLines(mData.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith(kind + "\t")) {
				records.add(line.split("\t", -1));
			}
		}
		return records;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : out.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A JSON array with one object for each array of alternating keys and values. */
	private static byte[] json(List<String[]> objects) {
		StringBuilder sb = new StringBuilder("[");
		for (String[] object : objects) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			for (int i = 0; i < object.length; i += 2) {
				sb.append(i > 0 ? "," : "").append(quote(object[i])).append(':').append(quote(object[i + 1]));
			}
			sb.append('}');
		}
		return sb.append(']').toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
