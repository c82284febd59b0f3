// Stand-in for the config server that SplashActivity asks where to go (R.string.url): it answers
// every GET with the JSON it was started with, e.g. {"id":1,"url":"https://example.com"} (the web
// screen) or {"id":0} (the main screen).
// Run: java stubs/ConfigServer.java JSON-or-file [port, default 18080]
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]);
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file)
                : args[0].getBytes(StandardCharsets.UTF_8);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            System.out.println("config server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("config server: serving on port " + port);
    }
}
