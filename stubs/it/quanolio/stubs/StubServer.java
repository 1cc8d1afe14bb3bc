// Stand-in for the shopping-centre backend (HTTP) and the Azure AD B2C sign-in service (HTTPS), neither of which
// can be had here. The backend stores what is posted and serves what it holds, seeded from stubs/backend.json;
// the sign-in stand-in serves a discovery document and exchanges authorization codes for tokens.
// Run alone: java -cp <gson.jar> stubs/it/quanolio/stubs/StubServer.java [backendPort] [signInPort]
package it.quanolio.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    /** What the backend holds, by path: JSON values, or strings served as HTML. */
    public static final Map<String, JsonElement> store = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();
    private static HttpServer backend;
    private static HttpsServer signIn;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("backend on http://localhost:" + backend.getAddress().getPort()
                + ", sign-in on https://localhost:" + signIn.getAddress().getPort());
    }

    /** Starts both servers once and (re)loads the seed data. */
    public static synchronized void start(int backendPort, int signInPort) throws Exception {
        reset();
        if (backend != null) return;
        backend = HttpServer.create(new InetSocketAddress("localhost", backendPort), 0);
        backend.createContext("/", StubServer::backend);
        backend.start();
        signIn = HttpsServer.create(new InetSocketAddress("localhost", signInPort), 0);
        signIn.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        signIn.createContext("/", StubServer::signIn);
        signIn.start();
    }

    public static void reset() throws IOException {
        Path seed = Path.of("stubs/backend.json");
        if (!Files.exists(seed)) seed = Path.of("../stubs/backend.json");
        // Seeded keys are replaced one by one, so a request during a reset never misses them.
        JsonObject data = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        store.keySet().retainAll(data.keySet());
        data.entrySet().forEach(e -> store.put(e.getKey(), e.getValue()));
    }

    private static void backend(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement held = store.get(path);
        if (method.equals("GET")) {
            if (held == null) error(ex, 404, "Not found: " + path, null);
            else if (held.isJsonPrimitive()) send(ex, 200, "text/html", held.getAsString());
            else send(ex, 200, "application/json", held.toString());
        } else if (method.equals("DELETE")) {
            if (held == null) {
                error(ex, 404, "Not found: " + path, null);
                return;
            }
            store.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "/"));
            send(ex, 204, "application/json", "");
        } else if (path.equals("/sessions")) {
            JsonObject tokens = JsonParser.parseString(body).getAsJsonObject();
            if (!tokens.has("accessToken") || !store.containsKey("/session-guest")) {
                error(ex, 401, "No guest is registered for this sign-in", null);
                return;
            }
            JsonObject session = new JsonObject();
            session.addProperty("token", UUID.randomUUID().toString());
            session.add("guestId", store.get("/session-guest"));
            send(ex, 201, "application/json", session.toString());
        } else if (path.equals("/endpoints")) {
            JsonObject endpoint = JsonParser.parseString(body).getAsJsonObject();
            String key = "/guests/" + endpoint.get("guest_id").getAsString() + "/endpoints";
            JsonArray endpoints = store.containsKey(key) ? store.get(key).getAsJsonArray() : new JsonArray();
            endpoints.add(endpoint);
            store.put(key, endpoints);
            send(ex, 201, "application/json", body);
        } else if (path.endsWith("/demographics") && held != null) {
            JsonObject answers = JsonParser.parseString(body).getAsJsonObject();
            JsonArray fields = held.deepCopy().getAsJsonArray();
            for (JsonElement element : fields) {
                JsonObject field = element.getAsJsonObject();
                String key = field.get("key").getAsString();
                if (!answers.has(key)) continue;
                String answer = answers.get(key).getAsString();
                if (field.has("pattern") && !answer.matches(field.get("pattern").getAsString())) {
                    JsonArray named = new JsonArray();
                    named.add(key);
                    error(ex, 422, field.get("label").getAsString() + " is not valid", named);
                    return;
                }
                field.addProperty("value", answer);
            }
            store.put(path, fields);
            send(ex, 200, "application/json", fields.toString());
        } else {
            store.put(path, JsonParser.parseString(body));
            send(ex, 200, "application/json", body);
        }
    }

    private static void signIn(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int version = path.indexOf("/v2.0/");
        if (version < 0) {
            send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
        } else if (path.endsWith("/.well-known/openid-configuration")) {
            String tenant = "https://localhost:" + signIn.getAddress().getPort() + path.substring(0, version + 6);
            JsonObject discovery = new JsonObject();
            discovery.addProperty("issuer", tenant);
            discovery.addProperty("authorization_endpoint", tenant + "authorize");
            discovery.addProperty("token_endpoint", tenant + "token");
            // The jwks_uri named here is not served: any path other than the discovery path and
            // .../token gets a 404. Azure AD B2C, by contrast, serves its signing keys at that
            // address.
            discovery.addProperty("jwks_uri", tenant + "keys");
            discovery.add("response_types_supported", gson.toJsonTree(new String[]{"code"}));
            discovery.add("subject_types_supported", gson.toJsonTree(new String[]{"public"}));
            discovery.add("id_token_signing_alg_values_supported", gson.toJsonTree(new String[]{"RS256"}));
            send(ex, 200, "application/json", discovery.toString());
        } else if (path.endsWith("/token")) {
            Map<String, String> form = new ConcurrentHashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String code = form.getOrDefault("code", "");
            // Any non-blank code sent with grant type authorization_code is redeemed. No client
            // id, redirect URI or code verifier is checked, and no record of issued codes is kept.
            // Azure AD B2C, by contrast, redeems only a code it issued, and only once.
            if (!"authorization_code".equals(form.get("grant_type")) || code.isBlank()) {
                send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            JsonObject tokens = new JsonObject();
            // The tokens are the code with a prefix rather than signed JWTs, and no id_token is
            // returned. Azure AD B2C returns signed JWTs, with an id_token when the openid scope
            // is requested.
            tokens.addProperty("access_token", "access-" + code);
            tokens.addProperty("token_type", "Bearer");
            tokens.addProperty("expires_in", 3600);
            tokens.addProperty("refresh_token", "refresh-" + code);
            send(ex, 200, "application/json", tokens.toString());
        } else {
            send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
        }
    }

    private static void error(HttpExchange ex, int status, String message, JsonArray fields) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        if (fields != null) error.add("fields", fields);
        send(ex, status, "application/json", error.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** A fresh self-signed certificate for localhost, which this run (HttpsURLConnection's default) trusts. */
    private static SSLContext sslContext() throws Exception {
        Path keyStore = Files.createTempDirectory("stub-sign-in").resolve("localhost.p12");
        char[] password = "stubpass".toCharArray();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", "stubpass").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }
}
