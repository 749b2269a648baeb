/*
 * Runs a small HTTP and HTTPS server on the loopback address through MockWebServer, and its
 * dispatcher sends each request to a handler chosen by method and path. Token issue and the
 * identity-provider login pages need no token. Every other route needs a live token in the
 * SimplifierToken header, and its answer carries the token's remaining seconds in a header. Tokens
 * are kept in the shared sessions map: newToken adds them, while session() and the operator's
 * expire command remove them. The operator's command() also pushes messages to the open web
 * sockets and sets the token lifetime and download throttle that later requests use.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the Simplifier server, which cannot be had here: a small working server on this
 * machine's loopback that the app signs in to. It serves its users, identity providers and apps
 * from a data folder (users.json, providers.json, server.json, and catalog.json with the apps'
 * folders, see {@link AppCatalog}), issues tokens whose age
 * gives the remainingtokenlifetime header, refuses bad or expired tokens with 401, and pushes
 * system messages over a web socket. It listens on up to three ports: HTTPS with a certificate
 * that the device trusts (and a client certificate when the user must show one), HTTPS with a
 * certificate that nothing trusts, and plain HTTP.
 * <p>
 * As a program: {@code StandInServer <data folder> <tls folder> <https port> [<untrusted https
 * port> <http port>]}. It then reads operator commands on standard input, one a line:
 * {@code message <html>} pushes a system message, {@code expire <user>} ends the user's tokens,
 * {@code lifetime <seconds>} sets the lifetime of new tokens, {@code throttle <bytes per second>}
 * slows downloads down as a slow network would (0: full speed).
 */
public class StandInServer {

    private static final String TOKEN_HEADER = "SimplifierToken";
    private static final String LIFETIME_HEADER = "remainingtokenlifetime";
    private static final String PASSWORD = "changeit";

    private final File dataDir;
    private final File tlsDir;
    private final AppCatalog catalog;
    private final Gson gson = new Gson();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final List<MockWebServer> servers = new ArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private volatile int tokenLifetimeSeconds;
    private volatile long downloadBytesPerSecond;

    private static class Session {
        final String user;
        final long issuedMillis;
        final int lifetimeSeconds;

        Session(String user, int lifetimeSeconds) {
            this.user = user;
            this.issuedMillis = System.currentTimeMillis();
            this.lifetimeSeconds = lifetimeSeconds;
        }

        int remainingSeconds() {
            return lifetimeSeconds - (int) ((System.currentTimeMillis() - issuedMillis) / 1000);
        }
    }

    public StandInServer(File dataDir, File tlsDir) throws IOException {
        this.dataDir = dataDir;
        this.tlsDir = tlsDir;
        this.catalog = new AppCatalog(dataDir);
        this.tokenLifetimeSeconds = readJson(dataDir, "server.json").getAsJsonObject().get("tokenLifetimeSeconds").getAsInt();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args[0]), new File(args[1]));
        server.startHttps(Integer.parseInt(args[2]));
        if (args.length > 4) {
            server.startUntrustedHttps(Integer.parseInt(args[3]));
            server.startHttp(Integer.parseInt(args[4]));
        }
        System.out.println("stand-in server listening on " + server.servers.size() + " ports");
        BufferedReader operator = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = operator.readLine()) != null; ) {
            System.out.println(server.command(line));
        }
    }

    /*
     * Listening
     */

    /**
     * HTTPS with the certificate that the device's trust store accepts; a client certificate is
     * asked for and checked where a user needs one.
     */
    public int startHttps(int port) throws Exception {
        MockWebServer server = newServer();
        server.useHttps(sslContext("server.p12").getSocketFactory(), false);
        server.requestClientAuth();
        return listen(server, port);
    }

    /**
     * HTTPS with a self-signed certificate that nothing trusts.
     */
    public int startUntrustedHttps(int port) throws Exception {
        MockWebServer server = newServer();
        server.useHttps(sslContext("untrusted.p12").getSocketFactory(), false);
        return listen(server, port);
    }

    public int startHttp(int port) throws IOException {
        return listen(newServer(), port);
    }

    public void shutdown() throws IOException {
        for (WebSocket socket : sockets) socket.close(1001, "server shutdown");
        for (MockWebServer server : servers) {
            try {
                server.shutdown();
            } catch (IOException stillReading) {
                // Under Robolectric a read in the device's TLS socket can outlast closing that
                // socket: the connections are closed underneath it, and the server waits again.
                for (Socket connection : connections) connection.close();
                server.shutdown();
            }
        }
    }

    private MockWebServer newServer() {
        MockWebServer server = new MockWebServer();
        server.setServerSocketFactory(new ServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket connection = super.accept();
                        connections.removeIf(Socket::isClosed);
                        connections.add(connection);
                        return connection;
                    }
                };
            }

            // MockWebServer binds the socket itself.
            @Override
            public ServerSocket createServerSocket(int port) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog) {
                throw new UnsupportedOperationException();
            }

            @Override
            public ServerSocket createServerSocket(int port, int backlog, InetAddress address) {
                throw new UnsupportedOperationException();
            }
        });
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (Exception e) {
                    return json(500, error(e.toString()));
                }
            }
        });
        return server;
    }

    private int listen(MockWebServer server, int port) throws IOException {
        server.start(InetAddress.getLoopbackAddress(), port);
        servers.add(server);
        return server.getPort();
    }

    private SSLContext sslContext(String keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(tlsDir, keyStoreFile))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(tlsDir, "device-truststore.p12"))) {
            trusted.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /*
     * Operator input
     */

    /**
     * Carries out one operator command and answers what it did.
     */
    public synchronized String command(String line) {
        String[] parts = line.trim().split(" ", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "message":
                for (WebSocket socket : sockets) socket.send(argument);
                return "sent to " + sockets.size() + " clients";
            case "expire":
                int ended = 0;
                for (Map.Entry<String, Session> entry : sessions.entrySet()) {
                    if (entry.getValue().user.equals(argument)) {
                        sessions.remove(entry.getKey());
                        ended++;
                    }
                }
                return "ended " + ended + " sessions of " + argument;
            case "lifetime":
                tokenLifetimeSeconds = Integer.parseInt(argument);
                return "new tokens live " + tokenLifetimeSeconds + " s";
            case "throttle":
                downloadBytesPerSecond = Long.parseLong(argument);
                return downloadBytesPerSecond > 0 ? "downloads at " + downloadBytesPerSecond + " bytes/s" : "downloads at full speed";
            default:
                return "unknown command: " + parts[0];
        }
    }

    /*
     * Requests
     */

    private MockResponse handle(RecordedRequest request) throws IOException {
        String path = request.getRequestUrl().encodedPath();
        String method = request.getMethod();
        if (method.equals("POST") && path.equals("/genToken/")) {
            return genToken(request);
        }
        if (method.equals("GET") && path.equals("/client/2.0/AuthIdentityProviders")) {
            return json(200, Collections.singletonMap("identityProviders", readJson(dataDir, "providers.json")));
        }
        JsonObject provider = providerAt(path);
        if (provider != null) {
            return providerPage(request, provider);
        }
        // Everything below belongs to a session.
        Session session = session(request);
        if (session == null) {
            return json(401, error("invalid or expired token"));
        }
        MockResponse response = sessionRequest(request, method, path, session);
        return response.setHeader(LIFETIME_HEADER, Math.max(0, session.remainingSeconds()));
    }

    private MockResponse sessionRequest(RecordedRequest request, String method, String path, Session session) throws IOException {
        if (method.equals("GET") && path.equals("/websocket")) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    sockets.add(webSocket);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    sockets.remove(webSocket);
                    webSocket.close(code, null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    sockets.remove(webSocket);
                }
            });
        }
        if (method.equals("GET") && path.equals("/client/1.0/configInfo")) {
            JsonObject server = readJson(dataDir, "server.json").getAsJsonObject();
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ip", InetAddress.getLoopbackAddress().getHostAddress());
            result.put("hostname", request.getRequestUrl().host());
            result.put("versionMajor", server.get("versionMajor").getAsString());
            result.put("versionMinor", server.get("versionMinor").getAsString());
            result.put("port", request.getRequestUrl().port());
            result.put("portSSL", request.getRequestUrl().isHttps());
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("result", result);
            body.put("success", true);
            return json(200, body);
        }
        if (method.equals("GET") && path.equals("/client/2.0/version")) {
            JsonObject server = readJson(dataDir, "server.json").getAsJsonObject();
            return json(200, Collections.singletonMap("version",
                    server.get("versionMajor").getAsString() + "." + server.get("versionMinor").getAsString()));
        }
        if (method.equals("POST") && path.equals("/client/1.0/auth")) {
            Map<String, Object> payload = Collections.singletonMap("APPS", catalog.apps());
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("result", Collections.singletonMap("payload", payload));
            body.put("success", true);
            return json(200, body);
        }
        if (method.equals("GET") && path.startsWith("/client/2.0/appDeps/")) {
            Map<String, Object> dependencies = catalog.dependencies(lastSegment(request));
            return dependencies != null ? json(200, dependencies) : json(404, error("no such app"));
        }
        if (method.equals("POST") && path.startsWith("/client/2.0/log/")) {
            return keepLog(lastSegment(request), session, request.getBody().readUtf8());
        }
        for (String kind : new String[]{"apps", "libs", "systemLibs"}) {
            if (method.equals("GET") && path.startsWith("/client/2.0/" + kind + "/")) {
                byte[] zip = catalog.zip(kind, lastSegment(request));
                if (zip == null) return json(404, error("nothing to download"));
                MockResponse download = new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(zip));
                long bytesPerSecond = downloadBytesPerSecond;
                return bytesPerSecond > 0 ? download.throttleBody(Math.max(1, bytesPerSecond / 10), 100, TimeUnit.MILLISECONDS) : download;
            }
        }
        return json(404, error("no such resource: " + method + " " + path));
    }

    /**
     * POST client/2.0/log/{kind}: the log as it arrived goes into logs/{kind}/ of the data folder,
     * one file per sending, named by the user and a unique number.
     */
    private MockResponse keepLog(String kind, Session session, String body) throws IOException {
        File folder = new File(dataDir, "logs/" + kind);
        Files.createDirectories(folder.toPath());
        File file = new File(folder, session.user + "-" + System.nanoTime() + ".json");
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("msg", "log stored");
        result.put("success", true);
        return json(200, result);
    }

    private static String lastSegment(RecordedRequest request) {
        List<String> segments = request.getRequestUrl().pathSegments();
        return segments.get(segments.size() - 1);
    }

    /**
     * POST genToken/ with {"username", "password"}: a new token for a known user whose password
     * matches and who shows the client certificate the user must have, if any.
     */
    private MockResponse genToken(RecordedRequest request) throws IOException {
        JsonObject credentials = gson.fromJson(request.getBody().readUtf8(), JsonObject.class);
        String name = credentials != null && credentials.has("username") ? credentials.get("username").getAsString() : "";
        String password = credentials != null && credentials.has("password") ? credentials.get("password").getAsString() : "";
        JsonObject user = user(name);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return json(401, error("wrong user name or password"));
        }
        if (user.has("clientCertificate") && !user.get("clientCertificate").getAsString().equals(clientCertificate(request))) {
            return json(403, error("client certificate required"));
        }
        String token = newToken(name);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", token);
        body.put("success", true);
        return json(200, body).setHeader(LIFETIME_HEADER, tokenLifetimeSeconds);
    }

    /**
     * The identity provider's login page: GET shows the form, POST checks the user and sends the
     * browser back to the app's redirect link with the token, or with the error.
     */
    private MockResponse providerPage(RecordedRequest request, JsonObject provider) {
        String redirect = request.getRequestUrl().queryParameter("redirect");
        if (redirect == null) {
            return json(400, error("redirect missing"));
        }
        if (request.getMethod().equals("GET")) {
            String html = "<html><body><h1>" + provider.get("description").getAsString() + "</h1>"
                    + "<form method=\"post\"><input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                    + "<input type=\"submit\"/></form></body></html>";
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
        }
        Map<String, String> form = formFields(request.getBody().readUtf8());
        String name = form.getOrDefault("username", "");
        JsonObject user = user(name);
        String target;
        if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
            target = redirect + "?error=" + encode("wrong user name or password");
        } else {
            target = redirect + "?token=" + encode(newToken(name)) + "&username=" + encode(name)
                    + "&expiresIn=" + tokenLifetimeSeconds;
        }
        return new MockResponse().setResponseCode(302).setHeader("Location", target);
    }

    private String newToken(String user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(user, tokenLifetimeSeconds));
        return token;
    }

    /**
     * The session of the request's token; a token that has outlived its lifetime is dropped.
     */
    private Session session(RecordedRequest request) {
        for (String token : request.getHeaders().values(TOKEN_HEADER)) {
            Session session = sessions.get(token);
            if (session != null && session.remainingSeconds() <= 0) {
                sessions.remove(token);
            } else if (session != null) {
                return session;
            }
        }
        return null;
    }

    private static String clientCertificate(RecordedRequest request) {
        Principal principal = request.getHandshake() != null ? request.getHandshake().peerPrincipal() : null;
        return principal != null ? principal.getName() : "";
    }

    /*
     * Data folder
     */

    /**
     * The JSON file name in folder; AppCatalog reads its catalog with it as well.
     */
    static JsonElement readJson(File folder, String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(folder, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private JsonObject user(String name) {
        try {
            for (JsonElement user : readJson(dataDir, "users.json").getAsJsonArray()) {
                if (user.getAsJsonObject().get("name").getAsString().equals(name)) return user.getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private JsonObject providerAt(String path) throws IOException {
        for (JsonElement provider : readJson(dataDir, "providers.json").getAsJsonArray()) {
            if (provider.getAsJsonObject().get("redirectEndpoint").getAsString().equals(path)) return provider.getAsJsonObject();
        }
        return null;
    }

    /*
     * Responses
     */

    MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> body = new HashMap<>();
        body.put("success", false);
        body.put("msg", message);
        return body;
    }

    private static Map<String, String> formFields(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
