package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the servers the app calls at *.example hosts: the api request, time and Spotify
 * token-swap servers, the content hosts (config and learning zips, thumbnails, videos, subtitles,
 * learning, colouring and game packs) and the Spotify Web API. One HTTP server on this machine
 * answers them all from the data files in stubs/server/data and from what the app sends.
 *
 * The app points every *.example host at it through its one setting, the system property
 * {@value #SETTING}: a URL http(s)://host.example/path becomes {base}/host.example/path, so the
 * first path segment tells which host was asked. Everything else the app downloads comes from URLs
 * that this server hands out, built from its own base.
 *
 * Alone: java -cp target/classes:gson.jar server.StubServer [port] [data dir]
 */
public class StubServer {

    /** The app's setting: the base URL that replaces every *.example host. */
    public static final String SETTING = "app.server.url";

    private final HttpServer mHttpServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    final Path mDataDir;
    final ApiRequests mApi;
    final Content mContent;
    final SpotifyApi mSpotify;

    private StubServer(int port, Path dataDir) throws IOException {
        mDataDir = dataDir;
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseUrl = "http://localhost:" + mHttpServer.getAddress().getPort();
        mContent = new Content(this);
        mApi = new ApiRequests(this);
        mSpotify = new SpotifyApi(this);
        mExecutor = Executors.newCachedThreadPool();
        mHttpServer.setExecutor(mExecutor);
        mHttpServer.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 for any free one) with the data in stubs/server/data. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "data"));
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer server = new StubServer(port, dataDir);
        server.mHttpServer.start();
        return server;
    }

    /** The base URL to give the app's setting, e.g. http://localhost:8080 */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** The reqIds of the requests to apirequest.php so far, in order. */
    public java.util.List<String> getAskedRequestIds() {
        return new java.util.ArrayList<>(mApi.mAsked);
    }

    public void stop() {
        mHttpServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub server at " + server.getBaseUrl()
                + "  (app setting: -D" + SETTING + "=" + server.getBaseUrl() + ")");
    }

    JsonObject readJson(String fileName) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(mDataDir.resolve(fileName)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("data file " + fileName, e);
        }
    }

    byte[] readData(String fileName) throws IOException {
        return Files.readAllBytes(mDataDir.resolve(fileName));
    }

    /** One request, with the host it was sent to (null when the path names none). */
    static final class Request {
        String method;
        String host;
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        String authorization;
    }

    /** One answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound(String path) {
            return text(404, "not found: " + path);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(readRequest(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        send(exchange, reply);
    }

    private Request readRequest(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String[] segments = path.split("/", 3);
        if (segments.length > 1 && segments[1].endsWith(".example")) {
            request.host = segments[1];
            path = "/" + (segments.length > 2 ? segments[2] : "");
        }
        request.path = path;
        addParams(request.params, exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                addParams(request.params, body.toString(StandardCharsets.UTF_8));
            }
        }
        return request;
    }

    private static void addParams(Map<String, String> params, String query) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Reply route(Request request) throws Exception {
        String path = request.path;
        switch (path) {
            case "/kidsong/apirequest.php":
                return mApi.apiRequest(request);
            case "/kidsong/date.php":
                return Reply.text(200, String.valueOf(System.currentTimeMillis()));
            case "/kidsong/SpotifyWebAPI/proapicall.php":
                return mSpotify.tokenSwap(request);
            default:
                break;
        }
        if (path.startsWith("/v1/")) {
            return mSpotify.webApi(request);
        }
        return mContent.get(path);
    }

    /** Sends the reply; a 200 with a "Range: bytes=N-" request is sent as 206 from byte N. */
    private void send(HttpExchange exchange, Reply reply) throws IOException {
        int status = reply.status;
        byte[] body = reply.body;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] part = new byte[body.length - from];
            System.arraycopy(body, from, part, 0, part.length);
            body = part;
            status = 206;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
