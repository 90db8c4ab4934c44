// Stands in for the shop's server: its app API (the paths of URLManager.getAPIUrl), the review image
// upload and the push images. A small HTTP server on 127.0.0.1 that answers from the data it ships
// (data/shop.json and data/*.png, read from the class path) and keeps each device's state.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every answer is JSON {"resultCode":"0000","resultData":...}; a device call whose "p" can't be
 * decrypted or names no device, or an upload without a file, gets resultCode "9001". Data URLs
 * hold "{host}", replaced by this server's address as the request names it. The cart count is
 * that of the customer that the cookie "customer=<id>" names (data "carts"; 0 for none).
 */
public class ShopServer {
    /** The key that the app's AES256Util shares with the shop. */
    private static final String AES_KEY = "oshopping-global-shared-aes-key!";
    private static final String DEVICES = "/mobileapp/devices/";
    private static final Type FIELDS = new TypeToken<Map<String, String>>() { }.getType();

    /** What the server holds for a device. */
    public static class Device {
        public String token;
        public boolean pushAlert = true;
        public String cid;
        public final Set<String> readPushes = new HashSet<>();
    }

    private final HttpServer mServer;
    private final JsonObject mData;
    private final Map<String, Device> mDevices = new HashMap<>();

    public ShopServer(int port) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("data/shop.json");
        mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The state held for a device, or null when it never called. */
    public synchronized Device getDevice(String deviceid) {
        return mDevices.get(deviceid);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        JsonElement data;
        try {
            switch (path) {
                case "/appinfo/info.json":
                    data = data("appinfo", host);
                    break;
                case "/gapp/category":
                    data = data("category", host);
                    break;
                case "/gapp/search":
                    data = data("search", host);
                    break;
                case "/autocomplete.php":
                    data = suggestions(fields(ex.getRequestURI().getRawQuery()).get("q"));
                    break;
                case "/gapp/cart":
                    data = cart(ex.getRequestHeaders().getFirst("Cookie"));
                    break;
                case "/gapp/index/reviewImageUpload":
                    data = upload(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
                    break;
                case DEVICES + "updateRead":
                    // The push read is posted as plain fields; the other device calls as "p".
                    data = device(path, fields(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                    break;
                case DEVICES + "set":
                case DEVICES + "view":
                case DEVICES + "alert":
                case DEVICES + "user":
                    String p = fields(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("p");
                    data = device(path, new Gson().<Map<String, String>>fromJson(decrypt(p), FIELDS));
                    break;
                default:
                    InputStream image = path.startsWith("/media/") && path.endsWith(".png")
                            ? ShopServer.class.getResourceAsStream("data/" + path.substring(7)) : null;
                    if (image == null) {
                        send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "image/png", readAll(image));
                    }
                    return;
            }
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("resultCode", "9001");
            error.addProperty("resultMessage", "bad request: " + e.getMessage());
            send(ex, 200, "application/json; charset=UTF-8", error.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", "0000");
        answer.add("resultData", data);
        send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement data(String name, String host) {
        return JsonParser.parseString(mData.get(name).toString().replace("{host}", host));
    }

    /** The catalogue's keywords that hold the typed keyword, case-insensitive. */
    private JsonElement suggestions(String q) {
        JsonArray found = new JsonArray();
        String keyword = q == null ? "" : q.trim().toLowerCase();
        for (JsonElement item : mData.getAsJsonArray("catalogue")) {
            if (!keyword.isEmpty() && item.getAsString().toLowerCase().contains(keyword)) {
                found.add(item);
            }
        }
        return found;
    }

    private JsonElement cart(String cookies) {
        int count = 0;
        for (String cookie : (cookies == null ? "" : cookies).split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            JsonObject carts = mData.getAsJsonObject("carts");
            if (pair.length == 2 && pair[0].equals("customer") && carts.has(pair[1])) {
                count = carts.get(pair[1]).getAsInt();
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("cartCount", count);
        return result;
    }

    /** A device call: the params name the device, whose state the call sets or reads. */
    private synchronized JsonElement device(String path, Map<String, String> params) {
        String id = params.get("deviceid");
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("no deviceid");
        }
        Device device = mDevices.computeIfAbsent(id, k -> new Device());
        JsonObject result = new JsonObject();
        result.addProperty("deviceid", id);
        switch (path.substring(DEVICES.length())) {
            case "set":
                device.token = params.get("devicetoken");
                break;
            case "view":
                result.addProperty("pushalert", device.pushAlert ? "enabled" : "disabled");
                break;
            case "alert":
                device.pushAlert = "1".equals(params.get("alert"));
                result.addProperty("alert", device.pushAlert ? 1 : 0);
                break;
            case "user":
                device.cid = params.get("cid");
                break;
            case "updateRead":
                device.readPushes.add(params.get("id"));
                break;
        }
        return result;
    }

    /** The multipart/form-data body's file: its name and size. */
    private static JsonElement upload(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
        if (!file.find()) {
            throw new IllegalArgumentException("no file");
        }
        int start = text.indexOf("\r\n\r\n", file.end()) + 4;
        JsonObject result = new JsonObject();
        result.addProperty("name", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        result.addProperty("size", text.indexOf(boundary, start) - start);
        return result;
    }

    private static String decrypt(String text) throws Exception {
        byte[] key = AES_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Form fields or a query string: name=value pairs joined by '&', URL-encoded. */
    private static Map<String, String> fields(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : (text == null ? "" : text).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Starts the server on the port that the first argument gives (any free port without one). */
    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        // The server's dispatcher thread keeps the process running until it is stopped.
        System.out.println("ShopServer on http://127.0.0.1:" + server.getPort());
    }
}
