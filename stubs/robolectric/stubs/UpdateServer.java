/*
 * Stand-in for the maker's update server, which can't be had here. It serves HTTPS in-process on a
 * free port of this machine, with a certificate for updates.example made by the JDK's keytool; the
 * app reaches it through a proxy of its own (https.proxyHost and https.proxyPort), and the JVM,
 * standing in for the phone, trusts that certificate. It answers from a data file
 * (stubs/server/updates.tsv):
 *   /play/version-check/app  the newest release of the posted pack, with a url to its apk
 *   /play/phone-info         the width and height of the posted brand and model, or nothing
 *   /play/apk/NAME           the apk file NAME that lies beside the data file
 * Lists are JSON arrays of objects; an unknown path answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class UpdateServer {

	private static final String LOCAL = "127.0.0.1";
	private static final String PASSWORD = "stand-in";
	private static SSLContext sTls;

	private final File mData;
	private final HttpsServer mServer;
	private final ServerSocket mProxy;

	public UpdateServer(File data) throws Exception {
		mData = data;
		mServer = HttpsServer.create(new InetSocketAddress(LOCAL, 0), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		mServer.createContext("/", this::handle);
		mServer.setExecutor(UpdateServer::daemon);
		mProxy = new ServerSocket(0, 50, InetAddress.getByName(LOCAL));
	}

	/** Starts serving, and points this JVM's HTTPS at the proxy, trusting the certificate. */
	public void start() {
		mServer.start();
		daemon(this::proxy);
		System.setProperty("https.proxyHost", LOCAL);
		System.setProperty("https.proxyPort", String.valueOf(mProxy.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(sTls.getSocketFactory());
	}

	public void stop() throws IOException {
		mServer.stop(0);
		mProxy.close();
	}

	/** The key and certificate of updates.example, made once; the same context trusts the certificate. */
	private static synchronized SSLContext tls() throws Exception {
		if (sTls == null) {
			File store = new File(Files.createTempDirectory("updates").toFile(), "updates.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "updates", "-keyalg", "EC", "-dname", "CN=updates.example", "-ext",
					"SAN=dns:updates.example", "-validity", "30", "-storetype", "PKCS12", "-keystore",
					store.getPath(), "-storepass", PASSWORD).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed: " + keytool.exitValue());
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, PASSWORD.toCharArray());
			}
			store.delete();
			store.getParentFile().delete();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, PASSWORD.toCharArray());
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			sTls = SSLContext.getInstance("TLS");
			sTls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return sTls;
	}

	/** The proxy: answers each CONNECT, whatever host it names, with a tunnel to the server. */
	private void proxy() {
		while (!mProxy.isClosed()) {
			try {
				Socket client = mProxy.accept();
				InputStream in = client.getInputStream();
				for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n');) {
					last = c == '\r' ? last : c;
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket server = new Socket(LOCAL, mServer.getAddress().getPort());
				daemon(() -> pipe(client, server));
				daemon(() -> pipe(server, client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Copies from one socket to the other until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// the other direction closed them
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task, "update-server");
		thread.setDaemon(true);
		thread.start();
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
		String url = newest[4].equals("-") ? "" : "https://" + host + "/play/apk/" + newest[4];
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
