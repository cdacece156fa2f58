package com.ralnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The one backend stand-in of a test run (started on the port config.json names), and a small client
 * that tests use to set up the other side of a job (a second user, a message from them) over the API.
 */
public final class TestBackend {

    private static BackendServer sServer;

    private TestBackend() {
    }

    public static synchronized BackendServer get() {
        if (sServer == null) {
            try {
                sServer = new BackendServer();
                sServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /** Stops the stand-in, so that the next use starts an empty one, as a fresh backend is. */
    public static synchronized void empty() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /** Sends one query as the app would and returns its result object. */
    public static JsonObject query(String token, String type, JsonObject input) throws Exception {
        get();
        JsonObject query = new JsonObject();
        query.addProperty("type", type);
        query.add("input", input == null ? new JsonObject() : input);
        JsonArray queries = new JsonArray();
        queries.add(query);
        JsonObject body = new JsonObject();
        body.add("queries", queries);
        String json = body.toString();
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + sServer.getPort() + "/api").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Ralnoria-Client", "android-client/1.0");
        connection.setRequestProperty("Ralnoria-Signature", md5(json + ":dev-secret"));
        if (token != null) {
            connection.setRequestProperty("Ralnoria-Token", token);
        }
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject()
                .getAsJsonArray("results").get(0).getAsJsonObject();
    }

    /** As query, with the input and the result as JSON text. */
    public static String queryText(String token, String type, String inputJson) throws Exception {
        return query(token, type, inputJson == null ? null : JsonParser.parseString(inputJson).getAsJsonObject()).toString();
    }

    /** Registers and verifies a user (verifying logs in); returns the session token. */
    public static String newUser(String name, String email, String password) throws Exception {
        JsonObject register = new JsonObject();
        register.addProperty("nameDisplay", name);
        register.addProperty("email", email);
        register.addProperty("password", password);
        register.addProperty("sexuality", "gay");
        register.addProperty("dob", "1990-01-01");
        register.addProperty("gender", "male");
        register.addProperty("latitude", 51.5);
        register.addProperty("longitude", -0.12);
        JsonObject verify = new JsonObject();
        verify.addProperty("profileId", query(null, "auth:register", register).getAsJsonObject("output").get("profileId").getAsString());
        verify.addProperty("code", get().lastCodeFor(email));
        return query(null, "auth:register_verify", verify).getAsJsonObject("output").get("token").getAsString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
