package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the three feed hosts, which can't be reached here: serves the feed files of a
 * folder over HTTP on 127.0.0.1, at the paths the app's feed interfaces ask for. A path whose file
 * is missing answers 404. Point the app at it with the system property spi.feed.url.
 */
public class FeedServer {

    /**
     * Request path (query left out) to the file in the folder that answers it.
     */
    private static final Map<String, String> FILES = new HashMap<String, String>();

    static {
        FILES.put("/category/all/feed/", "blog.rss");
        FILES.put("/users/soundcloud:users:71129812/sounds.rss", "podcast.rss");
        FILES.put("/feeds/videos.xml", "videos.xml");
    }

    private final HttpServer server;

    public FeedServer(final File folder) throws IOException {
        // Unlike the real hosts on their fixed ports, port 0 takes whatever free port the system
        // gives, so callers must read it back from getUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = FILES.get(exchange.getRequestURI().getPath());
                File file = name != null ? new File(folder, name) : null;
                if (file == null || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * The base URL to hand to spi.feed.url, e.g. http://127.0.0.1:40123.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
