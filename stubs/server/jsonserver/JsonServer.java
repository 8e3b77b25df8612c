package jsonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Replacement for the app's data server, which can't be had here: serves the JSON files of a folder
 * by their remote names (the last path segment, e.g. /immunizations/info.json), with Last-Modified,
 * 304 Not Modified to an If-Modified-Since that is not older than the file, and 404 for a file it
 * doesn't have. Start: java stubs/server/jsonserver/JsonServer.java [folder] [port]
 */
public class JsonServer {

    private final HttpServer server;
    private final File folder;

    public JsonServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long modified = file.lastModified() / 1000 * 1000;
        exchange.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(modified)));
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && httpDate().parse(since).getTime() >= modified) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        } catch (ParseException e) {
            // an unreadable date asks for the file
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "src/main/assets/components/Immunizations");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new JsonServer(folder, port).start();
        System.out.println("Serving " + folder + " on http://localhost:" + port + "/immunizations/");
    }
}
