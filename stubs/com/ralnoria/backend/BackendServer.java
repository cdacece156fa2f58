package com.ralnoria.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app's backend: a small HTTP server that answers the app's API (one POST of a
 * batch of queries, checked against the client key and signature of the app's config.json) and
 * serves the images it holds. Accounts and everything else live in memory for the server's life.
 * Codes that a real service would email are printed on the console and kept for
 * {@link #lastCodeFor(String)}.
 */
public class BackendServer {

    /** Query types that run without a session token. */
    private static final Set<String> PUBLIC_TYPES = new HashSet<String>(Arrays.asList("auth:log_in_password",
            "auth:undelete", "auth:register", "auth:register_verify", "auth:register_verify_request",
            "auth:reset_password_request", "auth:reset_password", "auth:third_party", "auth:third_party_undelete",
            "auth:third_party_verify", "search:public", "service:legalities"));

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What one HTTP request runs with: the caller's account (null when logged out) and token. */
    static class Call {
        Model.Account viewer;
        String token;
    }

    private final Model mModel = new Model();
    private final AccountHandlers mAccountHandlers = new AccountHandlers(mModel);
    private final ProfileHandlers mProfileHandlers = new ProfileHandlers(mModel);
    private final SocialHandlers mSocialHandlers = new SocialHandlers(mModel);
    private final String mApiPath;
    private final String mImagePath;
    private final int mConfigPort;
    private final String mClientKey;
    private final String mClientSecret;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    /** Reads config.json from the class path (assets/config.json or config.json) or the project's assets. */
    public BackendServer() throws IOException {
        this(null);
    }

    /** Reads the given config.json; null looks it up as the no-argument constructor does. */
    public BackendServer(String configPath) throws IOException {
        JsonObject config = JsonParser.parseString(readConfig(configPath)).getAsJsonObject();
        JsonObject domains = config.getAsJsonObject("domains");
        URI api = URI.create(domains.getAsJsonArray("discreetApi").get(0).getAsJsonObject().get("name").getAsString());
        URI cdn = URI.create(domains.getAsJsonArray("discreetCdn").get(0).getAsJsonObject().get("name").getAsString());
        mApiPath = api.getPath() == null || api.getPath().isEmpty() ? "/" : api.getPath();
        String imagePath = cdn.getPath() == null ? "" : cdn.getPath();
        mImagePath = imagePath.endsWith("/") ? imagePath.substring(0, imagePath.length() - 1) : imagePath;
        mConfigPort = api.getPort() == -1 ? 8080 : api.getPort();
        JsonObject keys = config.getAsJsonObject("app-android").getAsJsonObject("api");
        mClientKey = keys.get("key").getAsString();
        mClientSecret = keys.get("secret").getAsString();
    }

    private static String readConfig(String path) throws IOException {
        if (path != null) {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        }
        for (String name : new String[]{"/assets/config.json", "/config.json"}) {
            InputStream in = BackendServer.class.getResourceAsStream(name);
            if (in != null) {
                try {
                    return new String(readAll(in), "UTF-8");
                } finally {
                    in.close();
                }
            }
        }
        return new String(Files.readAllBytes(new File("src/main/assets/config.json").toPath()), "UTF-8");
    }

    /** The port config.json names in its API address (8080 when it names none). */
    public int getConfigPort() {
        return mConfigPort;
    }

    /** The port the server listens on, once started. */
    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The last verification or reset code generated for an email address, or null. */
    public String lastCodeFor(String email) {
        return mModel.lastCodes.get(email.trim().toLowerCase());
    }

    public void start() throws IOException {
        start(mConfigPort);
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext(mApiPath, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        mServer.createContext(mImagePath + "/img/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleImage(exchange);
            }
        });
        mServer.start();
        System.out.println("[backend] listening on port " + getPort() + ", API at " + mApiPath);
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    /** Starts the server on the port config.json names and keeps running; args[0] may name the config file. */
    public static void main(String[] args) throws IOException {
        new BackendServer(args.length > 0 ? args[0] : null).start();
    }

    // ---- HTTP ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(mImagePath.length());
        byte[] bytes = mModel.images.get(path);
        if (bytes == null || !"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
            return;
        }
        String type = Model.imageType(bytes);
        send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes("UTF-8"));
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject reply = null;
        String client = exchange.getRequestHeaders().getFirst("Ralnoria-Client");
        if (client == null || !client.split("/")[0].equals(mClientKey)) {
            reply = rejected("Unknown client");
        } else if (!signature(body).equalsIgnoreCase(String.valueOf(exchange.getRequestHeaders().getFirst("Ralnoria-Signature")))) {
            reply = rejected("Invalid request signature");
        }
        JsonArray queries = null;
        if (reply == null) {
            try {
                queries = JsonParser.parseString(new String(body, "UTF-8")).getAsJsonObject().getAsJsonArray("queries");
            } catch (RuntimeException e) {
                queries = null;
            }
            if (queries == null) {
                reply = rejected("The request holds no queries");
            }
        }
        if (reply == null) {
            synchronized (mModel) {
                reply = run(queries, exchange.getRequestHeaders().getFirst("Ralnoria-Token"));
            }
        }
        if (reply == null) {
            send(exchange, 401, "application/json", "{\"processed\":false,\"debug\":\"Session expired\"}".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes("UTF-8"));
    }

    /** Lowercase hex MD5 of the body bytes followed by ":" and the client secret. */
    private String signature(byte[] body) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(body);
            md5.update((":" + mClientSecret).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject rejected(String debug) {
        JsonObject o = new JsonObject();
        o.addProperty("processed", false);
        o.addProperty("debug", debug);
        o.add("results", new JsonArray());
        return o;
    }

    /** Runs a batch in order; null when a query needs a session and the token gives none. */
    private JsonObject run(JsonArray queries, String token) {
        Call call = new Call();
        call.token = token;
        Integer id = token == null ? null : mModel.tokens.get(token);
        call.viewer = id == null ? null : mModel.accounts.get(id);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement q : queries) {
            JsonObject query = q.isJsonObject() ? q.getAsJsonObject() : new JsonObject();
            list.add(query);
            if (call.viewer == null && !PUBLIC_TYPES.contains(Model.str(query, "type"))) {
                return null;
            }
        }
        if (call.viewer != null) {
            call.viewer.lastActive = System.currentTimeMillis();
        }
        JsonArray results = new JsonArray();
        for (JsonObject query : list) {
            String type = Model.str(query, "type");
            JsonObject input = query.has("input") && query.get("input").isJsonObject()
                    ? query.getAsJsonObject("input") : new JsonObject();
            Call queryCall = call;
            if (PUBLIC_TYPES.contains(type)) {
                queryCall = new Call();
            }
            JsonObject result;
            try {
                result = dispatch(type == null ? "" : type, input, queryCall);
            } catch (RuntimeException e) {
                result = fail("INPUT_INVALID", "The query could not be read: " + e.getMessage());
            }
            if (result == null) {
                result = fail("UNKNOWN_TYPE", "Unknown query type " + type);
            }
            JsonObject echoed = new JsonObject();
            echoed.addProperty("type", type);
            if (query.has("return")) {
                echoed.add("return", query.get("return"));
            }
            for (java.util.Map.Entry<String, JsonElement> e : result.entrySet()) {
                echoed.add(e.getKey(), e.getValue());
            }
            results.add(echoed);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("processed", true);
        reply.add("results", results);
        return reply;
    }

    private JsonObject dispatch(String type, JsonObject input, Call call) {
        if (type.startsWith("auth:") || type.startsWith("account:") || type.startsWith("notifications:")
                || type.startsWith("geo:") || type.startsWith("service:") || type.startsWith("membership:")) {
            return mAccountHandlers.handle(type, input, call);
        }
        if (type.startsWith("profile:association_") || type.equals("profile:report") || type.startsWith("messaging:")) {
            return mSocialHandlers.handle(type, input, call);
        }
        if (type.startsWith("profile:") || type.startsWith("search:") || type.startsWith("photo:")) {
            return mProfileHandlers.handle(type, input, call);
        }
        return null;
    }

    // ---- results ----

    static JsonObject ok(JsonObject output) {
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.add("output", output == null ? new JsonObject() : output);
        return r;
    }

    /** A failed result: error code, debug text, and data carrying the same text as its message. */
    static JsonObject fail(String error, String debug) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("error", error);
        r.addProperty("debug", debug);
        JsonObject data = new JsonObject();
        data.addProperty("message", debug);
        r.add("data", data);
        return r;
    }

    /** An INPUT_INVALID result whose data.validationErrors holds one message per field (field, message, ...). */
    static JsonObject invalid(String debug, List<String> fieldsAndMessages) {
        JsonObject r = fail("INPUT_INVALID", debug);
        JsonObject errors = new JsonObject();
        for (int i = 0; i < fieldsAndMessages.size(); i += 2) {
            JsonArray list = new JsonArray();
            list.add(fieldsAndMessages.get(i + 1));
            errors.add(fieldsAndMessages.get(i), list);
        }
        r.getAsJsonObject("data").add("validationErrors", errors);
        return r;
    }

    static JsonObject limitReached(String quota, String message) {
        JsonObject r = fail("MEMBERSHIP_LIMIT", message);
        r.getAsJsonObject("data").addProperty("quota", quota);
        return r;
    }
}
