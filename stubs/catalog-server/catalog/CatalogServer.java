// Stand-in for the promo catalog server, which can't be had here. It serves a catalog folder
// (stubs/catalog): apps_json.php?dirpath=<folder> lists the folder's PNG images as
// {"Sky":[{"IMG_URL": ..., "App_Package": <file name without .png>}, ...]}, an unknown folder
// gets 404, and the images themselves are served under /catalog/<folder>/<file>. It answers
// requests whose target is an absolute URL, so a JVM whose http.proxyHost/http.proxyPort point
// at it reaches it under the app's own catalog URL.
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class CatalogServer {
    private static final String LIST_PATH = "/catalog/more_apps/apps_json.php";

    private final HttpServer server;
    private final File root;

    public CatalogServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.equals(LIST_PATH) && query != null && query.startsWith("dirpath=")) {
            File folder = new File(root, query.substring("dirpath=".length()));
            if (folder.isDirectory()) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                send(exchange, 200, "application/json", list(folder, "http://" + host + "/catalog/" + folder.getName() + "/"));
                return;
            }
        } else if (path.startsWith("/catalog/")) {
            File image = new File(root, path.substring("/catalog/".length()));
            if (image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] list(File folder, String imageBase) {
        File[] images = folder.listFiles((dir, name) -> name.endsWith(".png"));
        Arrays.sort(images);
        StringBuilder json = new StringBuilder("{\"Sky\":[");
        for (int i = 0; i < images.length; i++) {
            String name = images[i].getName();
            json.append(i == 0 ? "" : ",").append("{\"IMG_URL\":\"").append(imageBase).append(name)
                    .append("\",\"App_Package\":\"").append(name, 0, name.length() - 4).append("\"}");
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
