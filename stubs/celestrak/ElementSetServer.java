package celestrak;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the CelesTrak server (www.celestrak.com/NORAD/elements/&lt;file&gt;.txt): a small
 * HTTP server on this machine that answers each request with the element-set file of the
 * requested name from its folder (stubs/celestrak/elements), or 404 when it holds none. The app
 * asks for www.celestrak.com as it always does; {@link #useAsProxy()} points the JVM's HTTP proxy
 * at this server so that those requests land here.
 */
public final class ElementSetServer {
    private final HttpServer server;
    private final Path folder;

    /** Starts serving the files of the given folder on a free loopback port. */
    public ElementSetServer(Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's plain HTTP requests through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // A proxied request names the whole URL; only its last path segment picks the file.
        Path requested = Path.of(exchange.getRequestURI().getPath()).getFileName();
        Path file = requested == null ? null : folder.resolve(requested.toString());
        byte[] body;
        int status;
        if (file != null && requested.toString().endsWith(".txt") && Files.isRegularFile(file)) {
            status = 200;
            body = Files.readAllBytes(file);
        } else {
            status = 404;
            body = ("No such element set: " + requested).getBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
