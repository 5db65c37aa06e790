package download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stands in for the game's download server, which serves http://game.example/resData.bin (levels
 * 3 and 4). The game keeps that URL; run it with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT and the request comes here in absolute form, e.g.
 * "GET http://game.example/resData.bin HTTP/1.1". Only the path is looked at.
 */
public class DownloadServer {

	public static final int DEFAULT_PORT = 8642;

	/**
	 * Starts serving on 127.0.0.1:port. Stop it with stop(0).
	 */
	public static HttpServer start(int port) throws IOException {
		final byte[] data = readResource("/download/resData.bin");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// getPath() is "/resData.bin" whether the request line holds the path alone or the
				// whole URL, as a proxied request does.
				if ("/resData.bin".equals(ex.getRequestURI().getPath())) {
					ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
					ex.sendResponseHeaders(200, data.length);
					OutputStream os = ex.getResponseBody();
					os.write(data);
					os.close();
				} else {
					ex.sendResponseHeaders(404, -1);
					ex.close();
				}
			}
		});
		server.start();
		return server;
	}

	static byte[] readResource(String name) throws IOException {
		InputStream is = DownloadServer.class.getResourceAsStream(name);
		if (is == null) {
			throw new IOException(name + " is not on the class path");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("download server listening on 127.0.0.1:" + port);
	}
}
