/*
 * Stand-in for the app-list and sticker-download server that the app's home
 * screen (more apps list) and sticker download screen call. It serves from the
 * data in stubs/server/: apps.json, icons/ and stickers/<category>/.
 * Plain JDK, local use only (binds 127.0.0.1).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    // apps.json entries are flat objects: no nested braces inside one entry
    private static final Pattern ENTRY = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern PACKAGE = Pattern.compile("\"app_package\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern SAFE_NAME = Pattern.compile("[\\w-]+(\\.[\\w-]+)*");

    private final File dataFolder;
    private final HttpServer server;
    private final ExecutorService executor;

    public StandInServer(File dataFolder, int port) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File icon = null;
        File stickers = null;
        if (path.startsWith("/icons/") && isSafe(path.substring(7))) {
            icon = new File(new File(dataFolder, "icons"), path.substring(7));
        } else if (path.startsWith("/stickers/") && path.endsWith(".zip") && isSafe(path.substring(10, path.length() - 4))) {
            stickers = new File(new File(dataFolder, "stickers"), path.substring(10, path.length() - 4));
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            notFound(exchange);
        } else if (path.equals("/NewApps.php")) {
            sendApps(exchange);
        } else if (icon != null && icon.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
        } else if (stickers != null && stickers.isDirectory()) {
            send(exchange, 200, "application/zip", zip(stickers.getName(), stickers));
        } else {
            notFound(exchange);
        }
    }

    private void sendApps(HttpExchange exchange) throws IOException {
        String pn = queryParam(exchange.getRequestURI().getRawQuery(), "pn");
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + getPort();
        }
        String json = new String(Files.readAllBytes(new File(dataFolder, "apps.json").toPath()), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder("{\"detail\":[");
        Matcher entries = ENTRY.matcher(json.substring(json.indexOf('[')));
        boolean first = true;
        while (entries.find()) {
            String entry = entries.group();
            Matcher pkg = PACKAGE.matcher(entry);
            if (pn != null && pkg.find() && pkg.group(1).equals(pn)) {
                continue;
            }
            // app_icon names a file under icons/; the client fetches it from this server.
            out.append(first ? "" : ",").append(entry.replace("\"icons/", "\"http://" + host + "/icons/"));
            first = false;
        }
        out.append("]}");
        send(exchange, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(String category, File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(category + "/"));
        zip.closeEntry();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(category + "/" + file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static boolean isSafe(String name) {
        return SAFE_NAME.matcher(name).matches();
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server");
        StandInServer standIn = new StandInServer(folder, port);
        standIn.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + standIn.getPort());
    }
}
