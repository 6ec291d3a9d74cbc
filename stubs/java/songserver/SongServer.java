// Stand-in for the song server (the app's web host of book lists, song pages, music and sheets):
// a static file server over the folder stubs/server (relative to the working directory, the
// project root) on localhost. Run by hand: java songserver.SongServer [port] (default 8765).
package songserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SongServer
{
	private final HttpServer server;

	private SongServer(HttpServer server)
	{
		this.server = server;
	}

	public static SongServer start(int port) throws IOException
	{
		// Files are served from stubs/server under the working directory, so the server must be
		// started from the project root.
		final Path root = Paths.get("stubs/server").toAbsolutePath().normalize();
		// Binds to the loopback address only; a backlog of 0 leaves the queue length to the system
		// default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				// The request path, minus its leading slash, is resolved under root. After
				// normalize, a path whose ".." leaves root fails startsWith and, like a missing
				// file or a folder, gets 404 with no body.
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (!file.startsWith(root) || !Files.isRegularFile(file))
				{
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] body = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
				// The exact length is sent, so the body goes out with a fixed Content-Length.
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
		});
		server.start();
		return new SongServer(server);
	}

	/**
	 * Chosen by file ending alone: for example, list.txt gives text/plain in UTF-8, and any ending
	 * not listed gets application/octet-stream.
	 */
	private static String contentType(String name)
	{
		if (name.endsWith(".html"))
			return "text/html; charset=utf-8";
		if (name.endsWith(".txt") || name.endsWith(".properties"))
			return "text/plain; charset=utf-8";
		if (name.endsWith(".mp3"))
			return "audio/mpeg";
		if (name.endsWith(".jpg"))
			return "image/jpeg";
		return "application/octet-stream";
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("Serving stubs/server on http://localhost:" + port);
	}
}
