// Stand-in for the Donut.build web service behind https://service.example: an HTTPS server on 127.0.0.1:443 that
// answers the mod's browse, search, detail, download, thumbnail and item-price requests from the data files in
// stubs/service (catalogue.json, prices.json). Its certificate for service.example is made with keytool into target/ when none is there.
package stubs.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServiceStandIn {
    static final int PAGE_SIZE = 6;
    private static final Gson GSON = new Gson();
    private static final String SCHEMATICS = "/api/public/minecraft/schematics";

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : ""));
        System.out.println("service stand-in listening on https://service.example (127.0.0.1:443)");
    }

    public static HttpsServer start(Path root) throws Exception {
        Path keystore = root.resolve("target/service-stand-in.p12");
        char[] password = "changeit".toCharArray();
        if (!Files.exists(keystore)) {
            Files.createDirectories(keystore.getParent());
            Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
            int exit = new ProcessBuilder(keytool.toString(), "-genkeypair", "-alias", "service.example", "-keyalg", "RSA",
                "-dname", "CN=service.example", "-ext", "SAN=dns:service.example", "-validity", "3650", "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", new String(password)).inheritIO().start().waitFor();
            if (exit != 0) throw new IOException("keytool failed: " + exit);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        List<JsonObject> catalogue = read(root.resolve("stubs/service/catalogue.json"));
        Map<String, JsonObject> priceTable = read(root.resolve("stubs/service/prices.json")).stream()
            .collect(Collectors.toMap(ServiceStandIn::signature, entry -> entry));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(SCHEMATICS, exchange -> answer(exchange, () -> schematics(exchange, catalogue)));
        server.createContext("/thumbnails/", exchange -> answer(exchange, () -> thumbnail(exchange, catalogue)));
        server.createContext("/api/public/minecraft/item-prices", exchange -> answer(exchange, () -> prices(exchange, priceTable)));
        server.start();
        return server;
    }

    private static List<JsonObject> read(Path file) throws IOException {
        JsonArray entries = GSON.fromJson(Files.readString(file), JsonArray.class);
        return StreamSupport.stream(entries.spliterator(), false).map(e -> e.getAsJsonObject()).toList();
    }

    private static Response schematics(HttpExchange exchange, List<JsonObject> catalogue) {
        String[] path = exchange.getRequestURI().getPath().substring(SCHEMATICS.length()).split("/");
        if (path.length <= 1) return browse(exchange, catalogue);
        JsonObject schematic = catalogue.stream().filter(s -> s.get("slug").getAsString().equals(path[1])).findFirst().orElse(null);
        if (schematic == null || path.length > 3 || path.length == 3 && !path[2].equals("download")) return Response.json(404, "{}");
        if (path.length == 2) {
            JsonObject detail = new JsonObject();
            detail.add("slug", schematic.get("slug"));
            detail.add("fullDescription", schematic.get("fullDescription"));
            return Response.json(200, detail.toString());
        }
        if (!schematic.has("file")) return Response.json(404, "{}");
        return new Response(200, "application/octet-stream", schematic.get("content").getAsString().getBytes(StandardCharsets.UTF_8),
            Map.of("Content-Disposition", "attachment; filename=\"" + schematic.get("file").getAsString() + "\""));
    }

    // Case-insensitive match on title and description, most downloads first, PAGE_SIZE a page.
    private static Response browse(HttpExchange exchange, List<JsonObject> catalogue) {
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String query = params.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        List<JsonObject> matches = catalogue.stream()
            .filter(s -> (s.get("title").getAsString() + "\n" + s.get("description").getAsString()).toLowerCase(Locale.ROOT).contains(query))
            .sorted(Comparator.comparingInt((JsonObject s) -> s.get("downloads").getAsInt()).reversed())
            .toList();
        JsonArray rows = new JsonArray();
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
        matches.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(s -> {
            JsonObject row = s.deepCopy();
            row.remove("file");
            row.remove("content");
            if (row.remove("thumbnail").getAsBoolean()) row.addProperty("thumbnailUrl", base + "/thumbnails/" + s.get("slug").getAsString() + ".png");
            rows.add(row);
        });
        JsonObject body = new JsonObject();
        body.addProperty("page", page);
        body.addProperty("totalPages", Math.max(1, (matches.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        body.add("schematics", rows);
        return Response.json(200, body.toString());
    }

    // A picture drawn for the schematic at request time, its colour taken from the slug.
    private static Response thumbnail(HttpExchange exchange, List<JsonObject> catalogue) throws IOException {
        String slug = exchange.getRequestURI().getPath().substring("/thumbnails/".length()).replace(".png", "");
        boolean known = catalogue.stream().anyMatch(s -> s.get("slug").getAsString().equals(slug) && s.get("thumbnail").getAsBoolean());
        if (!known) return Response.json(404, "{}");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        var graphics = image.createGraphics();
        graphics.setColor(new Color(slug.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Response(200, "image/png", png.toByteArray(), Map.of());
    }

    // An item is priced by the table entry with the same id, enchantments and components; else no_results.
    private static Response prices(HttpExchange exchange, Map<String, JsonObject> priceTable) throws IOException {
        JsonObject request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        JsonArray prices = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            String signature = signature(item);
            JsonObject price = priceTable.get(signature);
            JsonObject result = new JsonObject();
            result.add("itemId", item.get("itemId"));
            result.addProperty("signatureHash", Integer.toHexString(signature.hashCode()));
            result.addProperty("complex", !signature.equals(item.get("itemId").getAsString() + "{}{}"));
            result.addProperty("status", price == null ? "no_results" : "success");
            if (price != null) {
                double unitPrice = price.get("unitPrice").getAsDouble();
                result.addProperty("unitPrice", unitPrice);
                result.addProperty("totalPrice", unitPrice * item.get("count").getAsInt());
            }
            result.addProperty("sampleCount", price == null ? 0 : price.get("sampleCount").getAsInt());
            result.addProperty("source", "auction-house");
            result.addProperty("cached", false);
            prices.add(result);
        }
        JsonObject body = new JsonObject();
        body.add("prices", prices);
        return Response.json(200, body.toString());
    }

    // Item id, enchantments and components as text, the members in a fixed order, so that two signatures compare.
    private static String signature(JsonObject item) {
        return item.get("itemId").getAsString() + members(item, "enchantments") + members(item, "components");
    }

    private static String members(JsonObject object, String field) {
        JsonElement value = object.get(field);
        JsonObject sorted = new JsonObject();
        if (value != null && value.isJsonObject()) {
            value.getAsJsonObject().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> sorted.add(e.getKey(), e.getValue()));
        }
        return sorted.toString();
    }

    private interface Handler {
        Response handle() throws Exception;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        Response response;
        try {
            response = handler.handle();
        } catch (Exception error) {
            response = Response.json(400, "{}");
        }
        exchange.getResponseHeaders().add("Content-Type", response.type());
        response.headers().forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.sendResponseHeaders(response.status(), response.body().length);
        try (var out = exchange.getResponseBody()) {
            out.write(response.body());
        }
    }

    record Response(int status, String type, byte[] body, Map<String, String> headers) {
        static Response json(int status, String body) {
            return new Response(status, "application/json", body.getBytes(StandardCharsets.UTF_8), Map.of());
        }
    }
}
