/*
 * Stand-in for the app's REST backend, which cannot be had here: a small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver and Gson) that answers every call of the app's
 * webservice.RequetsInterface. It keeps everything in memory, seeded at start from the JSON files
 * in the classpath folder backend/data/ (marketing people with their passwords, countries, states,
 * cities, the category tree, the upload folders, some customers and stores). Sign-ups, store
 * registration steps, profile changes and uploads are kept for as long as it runs; uploaded files
 * are saved in a temporary folder and served back under /uploads/<folder>/<file>.
 * Every answer is HTTP 200 with a JSON body whose "status" is 200 on success, else the error.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {

    private static final Gson GSON = new Gson();
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path uploadRoot;

    private final JsonObject uploadFolders;
    private final JsonArray countries;
    private final JsonArray states;
    private final JsonArray cities;
    private final JsonArray categories;
    private final Map<String, JsonObject> people = new LinkedHashMap<>();
    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, JsonObject> stores = new LinkedHashMap<>();
    private int lastCustomerId;
    private int lastStoreId;
    private int lastUpload;

    private BackendServer(int port) throws IOException {
        uploadFolders = readData("system_config.json").getAsJsonObject().getAsJsonObject("upload");
        countries = readData("countries.json").getAsJsonArray();
        states = readData("states.json").getAsJsonArray();
        cities = readData("cities.json").getAsJsonArray();
        categories = readData("categories.json").getAsJsonArray();
        lastCustomerId = index(readData("customers.json").getAsJsonArray(), customers);
        lastStoreId = index(readData("stores.json").getAsJsonArray(), stores);
        index(readData("people.json").getAsJsonArray(), people);

        uploadRoot = Files.createTempDirectory("backend-uploads");
        // The seeded photos have no files of their own: each gets a generated picture
        for (JsonObject person : people.values()) {
            seedImage("marketperson_image", str(person, "photo"));
        }
        for (JsonObject store : stores.values()) {
            seedImage("shopbanner", str(store, "shop_board"));
            seedImage("shopvisitingcard", str(store, "visiting_card"));
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] folders = uploadRoot.toFile().listFiles();
        for (File folder : folders == null ? new File[0] : folders) {
            File[] files = folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                file.delete();
            }
            folder.delete();
        }
        uploadRoot.toFile().delete();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                serveUpload(exchange, path.substring("/uploads/".length()));
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, Multipart.Part> files = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (Multipart.isMultipart(contentType)) {
                for (Multipart.Part part : Multipart.parse(body, contentType)) {
                    if (part.fileName != null) {
                        files.put(part.name, part);
                    } else {
                        params.put(part.name, part.text());
                    }
                }
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject answer;
            synchronized (this) {
                answer = route(path, params, files);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("No such call: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject route(String path, Map<String, String> p, Map<String, Multipart.Part> files) throws IOException {
        switch (path) {
            case "/api/system_config": return systemConfig();
            case "/api/login": return login(p);
            case "/api/forgot_password": return forgotPassword(p);
            case "/api/countries": return regions(countries, null, null, "countries");
            case "/api/states": return regions(states, "country_id", p.get("country"), "states");
            case "/api/cities": return regions(cities, "state_id", p.get("state"), "cities");
            case "/api/upload": return upload(p, files);
            case "/api/customer_signup": return customerSignup(p);
            case "/api/store_registration": return storeRegistration(p);
            case "/api/store_business_details": return storeBusinessDetails(p);
            case "/api/store_bank_details": return storeBankDetails(p);
            case "/api/store_list": return storeList(p);
            case "/api/store_details": return storeDetails(p);
            case "/api/find_user": return findUser(p);
            case "/api/marketing_person_list": return marketingPersonList(p);
            case "/api/categories": return categoriesAll();
            case "/api/profile_update": return profileUpdate(p);
            default: return null;
        }
    }

    private void serveUpload(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/");
        File file = parts.length == 2 && SAFE_NAME.matcher(parts[0]).matches() && SAFE_NAME.matcher(parts[1]).matches()
                ? uploadRoot.resolve(parts[0]).resolve(parts[1]).toFile() : null;
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- calls ----

    private JsonObject systemConfig() {
        JsonObject data = new JsonObject();
        data.add("upload", uploadFolders.deepCopy());
        data.addProperty("base_url", baseUrl());
        data.add("categories", categories.deepCopy());
        return ok("System configuration loaded", 0, data);
    }

    private JsonObject login(Map<String, String> p) {
        String email = param(p, "email_address");
        String password = p.containsKey("password") ? p.get("password") : "";
        if (email.isEmpty()) {
            return fail(400, "Enter your email address");
        }
        if (password.isEmpty()) {
            return fail(400, "Enter your password");
        }
        JsonObject person = personByEmail(email);
        if (person == null) {
            return fail(404, "No account is registered with " + email);
        }
        if (!password.equals(str(person, "password"))) {
            return fail(401, "Wrong password");
        }
        return loginAnswer(person, "Welcome, " + str(person, "name"));
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        String email = param(p, "email_address");
        if (email.isEmpty()) {
            return fail(400, "Enter your email address");
        }
        JsonObject person = personByEmail(email);
        if (person == null) {
            return fail(404, "No account is registered with " + email);
        }
        JsonObject answer = ok("Password reset instructions have been sent to " + str(person, "email_address"), 1, new JsonArray());
        answer.addProperty("icon_url", "");
        return answer;
    }

    private JsonObject regions(JsonArray all, String parentKey, String parentId, String what) {
        JsonArray list = new JsonArray();
        if (parentKey != null) {
            JsonArray parents = parentKey.equals("country_id") ? countries : states;
            if (parentId == null || byId(parents, parentId.trim()) == null) {
                return fail(400, parentKey.equals("country_id") ? "Select a valid country" : "Select a valid state");
            }
        }
        for (JsonElement e : all) {
            if (parentKey == null || str(e.getAsJsonObject(), parentKey).equals(parentId.trim())) {
                list.add(e.deepCopy());
            }
        }
        JsonObject answer = ok(list.size() == 0 ? "No " + what + " found" : list.size() + " " + what + " found", 0, list);
        answer.addProperty("icon_url", baseUrl() + "uploads/flags/");
        return answer;
    }

    private JsonObject upload(Map<String, String> p, Map<String, Multipart.Part> files) throws IOException {
        String folder = param(p, "targeted");
        boolean known = false;
        for (Map.Entry<String, JsonElement> e : uploadFolders.entrySet()) {
            known |= e.getValue().getAsString().equals(folder);
        }
        if (!known) {
            return fail(400, "Unknown upload folder: " + folder);
        }
        Multipart.Part file = files.get("uploads");
        if (file == null || file.data.length == 0) {
            return fail(400, "No file was uploaded");
        }
        String original = file.fileName.isEmpty() ? param(p, "file_name") : file.fileName;
        String stored = (++lastUpload) + "_" + original.replaceAll("[^A-Za-z0-9._-]", "_");
        Path dir = Files.createDirectories(uploadRoot.resolve(folder));
        Files.write(dir.resolve(stored), file.data);

        JsonObject filesData = new JsonObject();
        JsonArray names = new JsonArray();
        names.add(stored);
        filesData.add("files", names);
        filesData.add("error", new JsonArray());
        JsonObject photo = new JsonObject();
        photo.addProperty("path", baseUrl() + "uploads/" + folder + "/");
        photo.add("files", filesData);
        JsonObject data = new JsonObject();
        data.add("profile_photo", photo);
        return ok("File uploaded successfully", 1, data);
    }

    private JsonObject customerSignup(Map<String, String> p) {
        String[][] required = {{"full_name", "Enter the first name"}, {"email", "Enter the email address"},
                {"mobile", "Enter the mobile number"}, {"adhar_no", "Enter the Aadhaar number"},
                {"password", "Enter a password"}};
        for (String[] r : required) {
            if (param(p, r[0]).isEmpty()) {
                return fail(400, r[1]);
            }
        }
        String aadhaar = param(p, "adhar_no");
        if (!aadhaar.matches("\\d{12}")) {
            return fail(400, "The Aadhaar number must have 12 digits");
        }
        for (JsonObject c : customers.values()) {
            if (str(c, "adhar_no").equals(aadhaar)) {
                return fail(400, "A customer with this Aadhaar number is already registered");
            }
            if (str(c, "customer_email").equalsIgnoreCase(param(p, "email"))) {
                return fail(400, "A customer with this email address is already registered");
            }
        }
        String id = String.valueOf(++lastCustomerId);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("customer_first_name", param(p, "full_name"));
        c.addProperty("customer_mid_name", param(p, "mid_name"));
        c.addProperty("customer_last_name", param(p, "last_name"));
        c.addProperty("customer_mobile", param(p, "mobile"));
        c.addProperty("customer_email", param(p, "email"));
        c.addProperty("adhar_no", aadhaar);
        c.addProperty("customer_photo", param(p, "profile_photo"));
        c.addProperty("adhar_photo", param(p, "adhar_photo"));
        c.addProperty("country_id", param(p, "country_id"));
        c.addProperty("state_id", param(p, "state_id"));
        c.addProperty("city_id", param(p, "city_id"));
        c.addProperty("password", p.get("password"));
        c.addProperty("device_id", param(p, "device_id"));
        c.addProperty("device_type", param(p, "device_type"));
        c.addProperty("token", param(p, "token"));
        c.addProperty("reference_code", String.format("CUST%04d", lastCustomerId));
        c.addProperty("create_date", now());
        customers.put(id, c);

        String[] fields = {"id", "customer_first_name", "customer_mid_name", "customer_last_name", "customer_mobile",
                "customer_mobile_verify", "customer_email", "customer_email_verify", "adhar_no", "adhar_photo",
                "customer_terms", "country_id", "state_id", "city_id", "customer_pin", "customer_address",
                "customer_photo", "customer_gender", "customer_birth_date", "activation_code", "is_block",
                "is_active", "device_id", "device_type", "token", "create_date", "update_date", "active_flag"};
        JsonObject data = new JsonObject();
        for (String f : fields) {
            data.addProperty(f, str(c, f));
        }
        // The app verifies the mobile number by OTP before it signs the customer up
        data.addProperty("customer_mobile_verify", "1");
        data.addProperty("customer_email_verify", "0");
        data.addProperty("customer_terms", "1");
        data.addProperty("is_block", "0");
        data.addProperty("is_active", "1");
        data.addProperty("update_date", str(c, "create_date"));
        data.addProperty("active_flag", "1");
        return ok("Customer signed up successfully", 1, data);
    }

    private JsonObject storeRegistration(Map<String, String> p) {
        String personId = param(p, "marketing_person_id");
        if (!people.containsKey(personId)) {
            return fail(401, "Unknown marketing person");
        }
        if (!customers.containsKey(param(p, "customer_id"))) {
            return fail(400, "Unknown customer: sign the owner up first");
        }
        if (param(p, "name").isEmpty()) {
            return fail(400, "Enter the store name");
        }
        JsonObject category = byId(categories, param(p, "category_id"));
        if (category == null) {
            return fail(400, "Select a category");
        }
        JsonObject store = storeOfCustomer(param(p, "customer_id"));
        if (store != null && !str(store, "marketing_person_id").equals(personId)) {
            return fail(400, "This customer already owns a store");
        }
        if (store == null) {
            store = new JsonObject();
            store.addProperty("id", String.valueOf(++lastStoreId));
            store.addProperty("step_done", "1");
            store.addProperty("create_date", now());
            store.addProperty("active_flag", "1");
            stores.put(str(store, "id"), store);
        }
        for (String f : new String[]{"name", "shop_board", "visiting_card", "lat", "lng", "address", "pincode",
                "city_id", "state_id", "country_id", "business_email_address", "contact_no", "marketing_person_id",
                "customer_id", "category_id", "commission"}) {
            store.addProperty(f, param(p, f));
        }
        // Only an editable category lets the commission differ from the category's own
        if (!str(category, "is_editable").equals("1")) {
            store.addProperty("commission", str(category, "commission"));
        }
        return storeAnswer(store, "Store details saved");
    }

    private JsonObject storeBusinessDetails(Map<String, String> p) {
        JsonObject store = stores.get(param(p, "store_id"));
        if (store == null) {
            return fail(404, "Unknown store");
        }
        JsonObject business = new JsonObject();
        for (String f : new String[]{"gst_no", "tan_no", "signature", "address", "business_pancard", "pancard_no",
                "store_description"}) {
            business.addProperty(f, param(p, f));
        }
        store.add("business", business);
        advance(store, 2);
        return storeAnswer(store, "Business details saved");
    }

    private JsonObject storeBankDetails(Map<String, String> p) {
        JsonObject store = stores.get(param(p, "store_id"));
        if (store == null) {
            return fail(404, "Unknown store");
        }
        if (Integer.parseInt(str(store, "step_done")) < 2) {
            return fail(400, "Save the business details first");
        }
        if (param(p, "account_no").isEmpty()) {
            return fail(400, "Enter the account number");
        }
        if (param(p, "ifsc_code").isEmpty()) {
            return fail(400, "Enter the IFSC code");
        }
        JsonObject bank = new JsonObject();
        for (String f : new String[]{"holder_name", "account_no", "ifsc_code", "bank_name", "branch_name", "city_id",
                "state_id", "country_id", "cancel_cheque"}) {
            bank.addProperty(f, param(p, f));
        }
        store.add("bank", bank);
        advance(store, 3);
        return storeAnswer(store, "Bank details saved: the store is registered");
    }

    private JsonObject storeList(Map<String, String> p) {
        String personId = param(p, "marketing_person_id");
        if (!people.containsKey(personId)) {
            return fail(401, "Unknown marketing person");
        }
        JsonArray list = new JsonArray();
        List<JsonObject> all = new ArrayList<>(stores.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject store = all.get(i);
            if (!str(store, "marketing_person_id").equals(personId)) {
                continue;
            }
            JsonObject customer = customers.get(str(store, "customer_id"));
            JsonObject row = new JsonObject();
            row.addProperty("name", str(store, "name"));
            row.addProperty("address", str(store, "address"));
            row.addProperty("shop_board", str(store, "shop_board"));
            row.addProperty("customer_first_name", str(customer, "customer_first_name"));
            row.addProperty("customer_mid_name", str(customer, "customer_mid_name"));
            row.addProperty("customer_last_name", str(customer, "customer_last_name"));
            row.addProperty("step_done", str(store, "step_done"));
            row.addProperty("store_id", str(store, "id"));
            row.addProperty("customer_id", str(store, "customer_id"));
            list.add(row);
        }
        // The app toasts the message only when message_display is 1: the empty list tells why
        JsonObject answer = ok(list.size() == 0 ? "No store registered yet" : list.size() + " stores",
                list.size() == 0 ? 1 : 0, list);
        answer.addProperty("path", folderUrl("shopbanner"));
        return answer;
    }

    private JsonObject storeDetails(Map<String, String> p) {
        JsonObject store = stores.get(param(p, "store_id"));
        if (store == null) {
            return fail(404, "Unknown store");
        }
        JsonObject data = new JsonObject();
        for (String f : new String[]{"id", "name", "lat", "lng", "address", "pincode", "city_id", "state_id",
                "country_id", "business_email_address", "contact_no", "create_date", "active_flag"}) {
            data.addProperty(f, str(store, f));
        }
        data.addProperty("country_name", str(byId(countries, str(store, "country_id")), "name"));
        data.addProperty("state_name", str(byId(states, str(store, "state_id")), "name"));
        data.addProperty("city_name", str(byId(cities, str(store, "city_id")), "name"));
        JsonObject banner = new JsonObject();
        banner.addProperty("shop_board", str(store, "shop_board"));
        banner.addProperty("path", folderUrl("shopbanner"));
        data.add("shopbanner_data", banner);
        JsonObject card = new JsonObject();
        card.addProperty("visiting_card", str(store, "visiting_card"));
        card.addProperty("path", folderUrl("shopvisitingcard"));
        data.add("visitingcard_data", card);
        return ok("Store details loaded", 0, data);
    }

    private JsonObject findUser(Map<String, String> p) {
        String aadhaar = param(p, "adhar_no").replace(" ", "");
        if (aadhaar.isEmpty()) {
            return fail(400, "Enter the Aadhaar number");
        }
        for (JsonObject c : customers.values()) {
            if (str(c, "adhar_no").equals(aadhaar)) {
                boolean owner = storeOfCustomer(str(c, "id")) != null;
                JsonObject data = new JsonObject();
                data.addProperty("customer_id", str(c, "id"));
                data.addProperty("reference_code", str(c, "reference_code"));
                data.addProperty("is_store_owner", owner ? "1" : "0");
                return ok(owner ? "This customer already owns a store" : "Customer found", 1, data);
            }
        }
        return ok("No customer is registered with this Aadhaar number", 1, null);
    }

    private JsonObject marketingPersonList(Map<String, String> p) {
        String callerId = param(p, "marketing_person_id");
        if (!people.containsKey(callerId)) {
            return fail(401, "Unknown marketing person");
        }
        final Map<String, Integer> counts = new HashMap<>();
        for (String id : people.keySet()) {
            counts.put(id, 0);
        }
        for (JsonObject store : stores.values()) {
            counts.computeIfPresent(str(store, "marketing_person_id"), (k, n) -> n + 1);
        }
        List<JsonObject> ranked = new ArrayList<>(people.values());
        ranked.sort(Comparator.comparing((JsonObject o) -> -counts.get(str(o, "id"))).thenComparing(o -> str(o, "name")));
        JsonArray list = new JsonArray();
        String callerRank = "0";
        int rank = 0;
        for (int i = 0; i < ranked.size(); i++) {
            JsonObject person = ranked.get(i);
            int count = counts.get(str(person, "id"));
            // Equal counts share a rank: 1, 2, 2, 4
            if (i == 0 || count != counts.get(str(ranked.get(i - 1), "id"))) {
                rank = i + 1;
            }
            JsonObject row = new JsonObject();
            row.addProperty("person_id", str(person, "id"));
            row.addProperty("name", str(person, "name"));
            row.addProperty("photo", str(person, "photo"));
            row.addProperty("rank", String.valueOf(rank));
            row.addProperty("total_store", String.valueOf(count));
            list.add(row);
            if (str(person, "id").equals(callerId)) {
                callerRank = String.valueOf(rank);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("rank", callerRank);
        data.add("list", list);
        JsonObject answer = ok("Ranking loaded", 0, data);
        answer.addProperty("limit", list.size());
        answer.addProperty("path", folderUrl("marketperson_image"));
        return answer;
    }

    private JsonObject categoriesAll() {
        JsonObject answer = ok("Categories loaded", 0, categories.deepCopy());
        answer.addProperty("path", "");
        return answer;
    }

    private JsonObject profileUpdate(Map<String, String> p) {
        JsonObject person = people.get(param(p, "marketing_person_id"));
        if (person == null) {
            return fail(401, "Unknown marketing person");
        }
        if (param(p, "mobile").isEmpty()) {
            return fail(400, "Enter your contact number");
        }
        String photo = param(p, "profilePhoto");
        if (!photo.isEmpty() && !photo.equals(str(person, "photo")) && !(SAFE_NAME.matcher(photo).matches()
                && uploadRoot.resolve(str(uploadFolders, "marketperson_image")).resolve(photo).toFile().isFile())) {
            return fail(400, "The profile photo was not uploaded");
        }
        if (!photo.isEmpty()) {
            person.addProperty("photo", photo);
        }
        person.addProperty("contact_no", param(p, "mobile"));
        person.addProperty("address", param(p, "address"));
        return loginAnswer(person, "Profile updated successfully");
    }

    // ---- helpers ----

    private static JsonObject answer(int status, String message, int display, int limit) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("message_display", display);
        o.addProperty("limit", limit);
        o.addProperty("page", 1);
        return o;
    }

    private static JsonObject ok(String message, int display, JsonElement data) {
        JsonObject o = answer(200, message, display, data != null && data.isJsonArray() ? data.getAsJsonArray().size() : 1);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject fail(int status, String message) {
        return answer(status, message, 1, 0);
    }

    private JsonObject loginAnswer(JsonObject person, String message) {
        JsonObject data = person.deepCopy();
        data.remove("password");
        JsonObject answer = ok(message, 1, data);
        answer.addProperty("path", folderUrl("marketperson_image"));
        return answer;
    }

    private JsonObject storeAnswer(JsonObject store, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("store_id", str(store, "id"));
        return ok(message, 1, data);
    }

    private static void advance(JsonObject store, int step) {
        if (Integer.parseInt(str(store, "step_done")) < step) {
            store.addProperty("step_done", String.valueOf(step));
        }
    }

    private JsonObject personByEmail(String email) {
        for (JsonObject person : people.values()) {
            if (str(person, "email_address").equalsIgnoreCase(email)) {
                return person;
            }
        }
        return null;
    }

    private JsonObject storeOfCustomer(String customerId) {
        for (JsonObject store : stores.values()) {
            if (str(store, "customer_id").equals(customerId)) {
                return store;
            }
        }
        return null;
    }

    private String folderUrl(String uploadKey) {
        return baseUrl() + "uploads/" + str(uploadFolders, uploadKey) + "/";
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String param(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key).trim() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Puts the records by id and returns the highest numeric id. */
    private static int index(JsonArray records, Map<String, JsonObject> into) {
        int max = 0;
        for (JsonElement e : records) {
            JsonObject o = e.getAsJsonObject();
            into.put(str(o, "id"), o);
            max = Math.max(max, Integer.parseInt(str(o, "id")));
        }
        return max;
    }

    private static JsonElement readData(String name) throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/data/" + name);
        if (in == null) {
            throw new IOException("backend/data/" + name + " is not on the classpath");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonElement.class);
        }
    }

    /** Draws a plain picture (a disc on a colour taken from the name) for a seeded file name. */
    private void seedImage(String uploadKey, String fileName) throws IOException {
        if (fileName.isEmpty()) {
            return;
        }
        Path dir = Files.createDirectories(uploadRoot.resolve(str(uploadFolders, uploadKey)));
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((fileName.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.getHSBColor((fileName.hashCode() & 0xff) / 255f, 0.3f, 0.95f));
        g.fillOval(60, 60, 120, 120);
        g.dispose();
        ImageIO.write(image, "png", dir.resolve(fileName).toFile());
    }
}
