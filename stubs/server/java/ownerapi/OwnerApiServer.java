// Stand-in for the owner API server, which can't be had here. It serves the endpoints the
// owner app calls (Constants.BASE_URL + "owner/..." and "lookupmaster/getConfigurableparams") from
// in-memory state loaded from a plain-text seed (stubs/server/seed.txt), and every reply is computed
// from that state: logins issue tokens, payments mark trips paid, registrations add drivers, etc.
// Written only from the app's own callers (the StringRequests in src/main/java). JDK only.
package ownerapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class OwnerApiServer {
    static final String API = "/ambulance/api/", IMAGES = "/ambulance/images/";
    static final String S = "Success", F = "Failure", AUTH_FAILED = "Authorization failed";
    static final int PAGE_SIZE = 10, EXPIRY_WARNING_DAYS = 30;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Set<String> ENDPOINTS = Set.of("lookupmaster/getConfigurableparams", "owner/login",
            "owner/savegcmid", "owner/driverlist", "owner/triphistory", "owner/makepayment", "owner/insurance",
            "owner/driverregistration_screenone", "owner/driverregistration_screentwo",
            "owner/driverregistration_screenthree");

    // ---- state (all guarded by this) ----
    static final class Owner { String id, name, mobile, password, platform = "", gcmId = "", appVersion = ""; }
    static final class Driver {
        String id, ownerId, fullName, countryCode, mobile, email, phoneType, status, typeId, vehicleType,
                ambulanceNo, licenceNo, country, state, city, suburb, ac, doctor, lat, lng, prevLat, prevLng,
                profilePic = "", licenceCopy = "", policeCopy = "";
    }
    static final class Trip {
        String crn, ownerId, journeyType, status, rideStart, rideStop, source, dest, customer, paymentMethod,
                rating, driverName, driverMobile, ambulanceNo, type, transactionId = "";
        LocalDateTime added; int amount, commission; boolean commissionPaid;
    }
    static final class Policy {
        int id; String ownerId, driverId, ambulanceNo, typeId, vehicleType, policyNo, company, image = "", amountPaid;
        LocalDate start, end;
    }

    private int ownerAppVersion; private String ownerAppVersionText;
    private final List<String> companies = new ArrayList<>(), vehicleTypes = new ArrayList<>();
    private final Map<String, String> ambulanceTypes = new LinkedHashMap<>(), countries = new LinkedHashMap<>();
    private final Map<String, String[]> states = new LinkedHashMap<>(), cities = new LinkedHashMap<>(); // id -> {parent id, name}
    private final Map<String, List<String>> suburbs = new LinkedHashMap<>();
    private final Map<String, Owner> owners = new LinkedHashMap<>();
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    private final Map<Integer, Policy> policies = new TreeMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> owner id
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> transactions = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private int nextDriverId, nextPolicyId, nextImageId;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path seed;
    private final SecureRandom random = new SecureRandom();

    private OwnerApiServer(int port, Path seed) throws IOException {
        this.seed = seed;
        loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---- public API ----

    /** Binds 127.0.0.1:port (0 = any free port) and loads the seed from -Downer.api.seed or stubs/server/seed.txt. */
    public static synchronized OwnerApiServer start(int port) {
        try {
            return new OwnerApiServer(port, Path.of(System.getProperty("owner.api.seed", "stubs/server/seed.txt")));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start owner API stand-in: " + e.getMessage(), e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Reloads the seed, dropping every change, issued token, stored image and the request log. */
    public synchronized void reset() {
        try { loadSeed(); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    public synchronized void setOwnerAppVersion(int version) { ownerAppVersion = version; }

    /** Paths received (e.g. "/ambulance/api/owner/login"), in order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Form fields of the last POST to a path; "owner/login" and "/ambulance/api/owner/login" both work. */
    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> p = lastParams.get(path.startsWith("/") ? path : API + path);
        return p == null ? Map.of() : new LinkedHashMap<>(p);
    }

    public static void main(String[] args) throws InterruptedException {
        OwnerApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18424);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Owner API stand-in on http://127.0.0.1:" + s.port() + API);
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (this) { requests.add(path); }
            if (path.startsWith(IMAGES) && ex.getRequestMethod().equals("GET")) {
                byte[] img;
                synchronized (this) { img = images.get(path.substring(IMAGES.length())); }
                if (img == null) send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", img);
                return;
            }
            String endpoint = path.startsWith(API) ? path.substring(API.length()) : "";
            if (!ENDPOINTS.contains(endpoint)) { sendJson(ex, 404, reply(F, "Unknown endpoint " + path, null)); return; }
            if (!ex.getRequestMethod().equals("POST")) { sendJson(ex, 405, reply(F, "Use POST", null)); return; }
            Map<String, String> params = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String body;
            synchronized (this) {
                lastParams.put(path, params);
                body = dispatch(endpoint, params, ex.getRequestHeaders().getFirst("authtoken"));
            }
            sendJson(ex, 200, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, reply(F, "Server error: " + e.getMessage(), null));
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private String dispatch(String endpoint, Map<String, String> p, String authHeader) {
        if (endpoint.equals("lookupmaster/getConfigurableparams")) return config();
        if (endpoint.equals("owner/login")) return login(p);
        Owner o = authorize(authHeader);
        if (o == null) // the driver-details screen reads data.mobile_no / data.email_id on every failure
            return reply(F, AUTH_FAILED, endpoint.endsWith("screenone") ? fieldErrors("", "") : null);
        switch (endpoint) {
            case "owner/savegcmid": return saveGcmId(o, p);
            case "owner/driverlist": return driverList(o, p);
            case "owner/triphistory": return tripHistory(o, p);
            case "owner/makepayment": return makePayment(o, p);
            case "owner/insurance": return insurance(o, p);
            case "owner/driverregistration_screenone": return driverDetails(o, p);
            case "owner/driverregistration_screentwo": return vehicleDetails(o, p);
            default: return documents(o, p);
        }
    }

    private Owner authorize(String header) {
        if (header == null) return null;
        int i = header.lastIndexOf(':');
        if (i <= 0) return null;
        String ownerId = tokens.get(header.substring(0, i).trim());
        return ownerId != null && ownerId.equals(header.substring(i + 1).trim()) ? owners.get(ownerId) : null;
    }

    // ---- endpoints ----

    private String config() {
        return reply(S, "Data found", List.of(
                obj("name", "appversion_owner", "value", ownerAppVersion, "description", ownerAppVersionText),
                obj("name", "insurance_companies", "value", companies, "description", "Insurance companies")));
    }

    private String login(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile_no", "").trim(), password = p.getOrDefault("password", "");
        String me = mobile.isEmpty() ? "Mobile number is required"
                : !mobile.matches("\\d{10}") ? "Mobile number must be 10 digits" : "";
        String pe = password.isEmpty() ? "Password is required"
                : password.length() < 8 ? "Password must be at least 8 characters" : "";
        if (!me.isEmpty() || !pe.isEmpty()) return reply(F, "Validation error", obj("mobile_no", me, "password", pe));
        Owner o = owners.values().stream().filter(x -> x.mobile.equals(mobile) && x.password.equals(password))
                .findFirst().orElse(null);
        if (o == null) return reply(F, "Invalid mobile number or password", null);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, o.id);
        return reply(S, "Login successful", obj("authtoken", token, "id", o.id, "full_name", o.name));
    }

    private String saveGcmId(Owner o, Map<String, String> p) {
        String gcm = p.getOrDefault("gcm_id", "").trim();
        if (gcm.isEmpty()) return reply(F, "gcm_id is required", null);
        o.gcmId = gcm;
        o.platform = p.getOrDefault("platform", "");
        o.appVersion = p.getOrDefault("app_version", "");
        return reply(S, "Device registered", obj("platform", o.platform, "gcm_id", o.gcmId, "app_version", o.appVersion));
    }

    private String driverList(Owner o, Map<String, String> p) {
        if (!mobileMatches(o, p)) return reply(F, "Mobile number does not match the logged-in owner", null);
        List<Object> rows = ownedDrivers(o).stream().map(this::driverJson).collect(Collectors.toList());
        return rows.isEmpty() ? reply(F, "No ambulance found", null) : reply(S, "Ambulance found", rows);
    }

    private Map<String, Object> driverJson(Driver d) {
        return obj("id", d.id, "full_name", d.fullName, "mobile_no", d.mobile, "email_id", d.email,
                "type", ambulanceTypes.getOrDefault(d.typeId, ""), "ambulance_type", d.typeId,
                "ambulance_number", d.ambulanceNo, "vehicle_type", d.vehicleType, "phone_type", d.phoneType,
                "onlineofflinestatus", d.status,
                "recentlocation", obj("lat", d.lat, "long", d.lng, "prev_lat", d.prevLat, "prev_long", d.prevLng));
    }

    private String tripHistory(Owner o, Map<String, String> p) {
        if (!mobileMatches(o, p)) return reply(F, "Mobile number does not match the logged-in owner", null);
        int page;
        try { page = Integer.parseInt(p.getOrDefault("page_number", "").trim()); }
        catch (NumberFormatException e) { page = -1; }
        if (page < 0) return reply(F, "Invalid page number", null);
        List<Trip> mine = trips.values().stream().filter(t -> t.ownerId.equals(o.id))
                .sorted(Comparator.comparing((Trip t) -> t.added).reversed()).collect(Collectors.toList());
        int from = page * PAGE_SIZE; // page_number is 0-based
        if (page > 0 && from >= mine.size()) return reply(F, "No more records found", null);
        List<Object> history = mine.subList(from, Math.min(from + PAGE_SIZE, mine.size())).stream()
                .map(this::tripJson).collect(Collectors.toList());
        return reply(S, history.isEmpty() ? "No trips found" : "Trip history found",
                obj("outstanding", obj("totaloutstanding", String.valueOf(outstanding(o))), "history", history));
    }

    private static boolean payable(Trip t) { return !t.status.equals("4") && !t.commissionPaid && t.commission > 0; }

    private int outstanding(Owner o) {
        return trips.values().stream().filter(t -> t.ownerId.equals(o.id) && payable(t)).mapToInt(t -> t.commission).sum();
    }

    private Map<String, Object> tripJson(Trip t) {
        return obj("crn", t.crn, "type", t.type, "journeytype", t.journeyType, "status", t.status,
                "date_added", t.added.format(DATE_TIME), "ride_start", t.rideStart, "ride_stop", t.rideStop,
                "source_address", t.source, "dest_address", t.dest, "dest_address2", t.dest,
                "useracc", String.valueOf(t.amount), "dial4242acc", String.valueOf(t.commission),
                "amounttopay", payable(t) ? String.valueOf(t.commission) : "0",
                "payment_method", t.paymentMethod, "payment_status", t.status.equals("4") ? "Cancelled" : "Paid",
                "df_rating", t.rating, "full_name", t.customer, "driver_full_name", t.driverName,
                "driver_mobile_no", t.driverMobile, "ambulance_number", t.ambulanceNo);
    }

    private static final Pattern CRN = Pattern.compile("\"crn\"\\s*:\\s*\"([^\"]*)\"");

    /** tripdata is GlobalVariables.jsonDataList.toString(): [{"crn":..,"amount":..,"journeytype":..}, ...]. */
    private String makePayment(Owner o, Map<String, String> p) {
        Set<String> crns = new LinkedHashSet<>();
        Matcher m = CRN.matcher(p.getOrDefault("tripdata", ""));
        while (m.find()) crns.add(m.group(1));
        if (crns.isEmpty()) return reply(F, "No trips selected", null);
        int sum = 0;
        for (String crn : crns) {
            Trip t = trips.get(crn);
            if (t == null || !t.ownerId.equals(o.id)) return reply(F, "Trip " + crn + " not found", null);
            if (!payable(t)) return reply(F, "Trip " + crn + " has nothing to pay", null);
            sum += t.commission;
        }
        BigDecimal total;
        try { total = new BigDecimal(p.getOrDefault("totalamount", "").trim()); }
        catch (NumberFormatException e) { return reply(F, "totalamount is not a number", null); }
        if (total.compareTo(BigDecimal.valueOf(sum)) != 0)
            return reply(F, "Total amount " + total.toPlainString() + " does not match the selected trips (" + sum + ")", null);
        String txn = p.getOrDefault("transactionId", "").trim();
        if (txn.isEmpty()) return reply(F, "transactionId is required", null);
        if (!transactions.add(txn)) return reply(F, "Transaction " + txn + " already recorded", null);
        for (String crn : crns) { trips.get(crn).commissionPaid = true; trips.get(crn).transactionId = txn; }
        return reply(S, "Payment successful", obj("transactionId", txn, "amount", String.valueOf(sum),
                "trips", new ArrayList<>(crns), "totaloutstanding", String.valueOf(outstanding(o))));
    }

    private String insurance(Owner o, Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (action.equals("list")) {
            List<Policy> mine = policies.values().stream().filter(x -> x.ownerId.equals(o.id)).collect(Collectors.toList());
            if (mine.isEmpty()) return reply(S, "No data found", obj("policies", List.of(), "policyexpiremsg", ""));
            return reply(S, "Data found", obj("policies", mine.stream().map(this::policyJson).collect(Collectors.toList()),
                    "policyexpiremsg", expiryMessage(mine)));
        }
        if (!action.equals("insert") && !action.equals("update") && !action.equals("delete"))
            return reply(F, "Invalid action", null);
        Policy x = null;
        if (!action.equals("insert")) {
            try { x = policies.get(Integer.parseInt(p.getOrDefault("insurance_ambulance_id", "").trim())); }
            catch (NumberFormatException ignored) { }
            if (x == null || !x.ownerId.equals(o.id)) return reply(F, "Policy not found", null);
        }
        if (action.equals("delete")) {
            policies.remove(x.id);
            return reply(S, "Policy deleted successfully", obj("insurance_ambulance_id", x.id));
        }
        Driver d = ownedDriver(o, p.get("driver_id"));
        String policyNo = p.getOrDefault("policy_no", "").trim(), company = p.getOrDefault("policycompanyname", "").trim();
        String amount = p.getOrDefault("amount_paid", "").trim(), image = p.getOrDefault("policy_image", "").trim();
        final Policy self = x;
        if (d == null) return reply(F, "Please select a driver", null);
        if (policyNo.isEmpty()) return reply(F, "Policy number is required", null);
        if (policies.values().stream().anyMatch(y -> y != self && y.ownerId.equals(o.id) && y.policyNo.equalsIgnoreCase(policyNo)))
            return reply(F, "Policy number already exists", null);
        if (!companies.contains(company)) return reply(F, "Please select a valid insurance company", null);
        LocalDate start, end;
        try {
            start = LocalDate.parse(p.getOrDefault("start_date", "").trim());
            end = LocalDate.parse(p.getOrDefault("end_date", "").trim());
        } catch (DateTimeParseException e) { return reply(F, "Dates must be in yyyy-MM-dd format", null); }
        if (!end.isAfter(start)) return reply(F, "End date must be after start date", null);
        try { if (new BigDecimal(amount).signum() < 0) throw new NumberFormatException(); }
        catch (NumberFormatException e) { return reply(F, "Amount paid must be a positive number", null); }
        byte[] img = null;
        if (!image.isEmpty() && (img = decodeImage(image)) == null) return reply(F, "Policy image is not valid base64", null);
        if (x == null) { x = new Policy(); x.id = nextPolicyId++; x.ownerId = o.id; policies.put(x.id, x); }
        x.driverId = d.id;
        x.ambulanceNo = p.getOrDefault("ambulance_number", "").isBlank() ? d.ambulanceNo : p.get("ambulance_number").trim();
        x.typeId = p.getOrDefault("ambulance_type", "").isBlank() ? d.typeId : p.get("ambulance_type").trim();
        x.vehicleType = p.getOrDefault("vehicle_type", "").isBlank() ? d.vehicleType : p.get("vehicle_type").trim();
        x.policyNo = policyNo; x.company = company; x.start = start; x.end = end; x.amountPaid = amount;
        if (img != null) x.image = storeImage("policy" + x.id, img);
        return reply(S, action.equals("insert") ? "Policy added successfully" : "Policy updated successfully",
                obj("insurance_ambulance_id", x.id, "policy_image", x.image));
    }

    private Map<String, Object> policyJson(Policy x) {
        Driver d = drivers.get(x.driverId);
        LocalDate today = LocalDate.now();
        String status = x.end.isBefore(today) ? "Expired"
                : x.end.isBefore(today.plusDays(EXPIRY_WARNING_DAYS + 1)) ? "Expiring soon" : "Active";
        return obj("insurance_ambulance_id", x.id, "owner_id", Integer.parseInt(x.ownerId), "driver_id", x.driverId,
                "driver_name", d == null ? "" : d.fullName, "ambulance_number", x.ambulanceNo, "ambulance_type", x.typeId,
                "vehicle_type", x.vehicleType, "policy_no", x.policyNo, "start_date", x.start.toString(),
                "end_date", x.end.toString(), "policycompanyname", x.company, "policy_image", x.image,
                "status", status, "amount_paid", x.amountPaid);
    }

    /** Names every policy already expired or expiring within EXPIRY_WARNING_DAYS; "" when none. */
    private static String expiryMessage(List<Policy> mine) {
        LocalDate today = LocalDate.now();
        List<String> lines = new ArrayList<>();
        for (Policy x : mine) {
            long days = ChronoUnit.DAYS.between(today, x.end);
            String what = "Policy " + x.policyNo + " (" + x.company + ", " + x.ambulanceNo + ")";
            if (days < 0) lines.add(what + " expired on " + x.end + ".");
            else if (days <= EXPIRY_WARNING_DAYS)
                lines.add(what + " expires on " + x.end + (days == 0 ? " (today)." : " (in " + days + (days == 1 ? " day)." : " days).")));
        }
        return String.join("\n", lines);
    }

    /** driverregistration_screenone: get / insert / update of name, country code, mobile, email. */
    private String driverDetails(Owner o, Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        Driver d = null;
        if (action.equals("get") || action.equals("update")) {
            d = ownedDriver(o, p.get("driver_id"));
            if (d == null) return reply(F, "Driver not found", fieldErrors("", ""));
        } else if (!action.equals("insert")) return reply(F, "Invalid action", fieldErrors("", ""));
        if (action.equals("get"))
            return reply(S, "Record found", obj("driver_id", d.id, "full_name", d.fullName, "country_code", d.countryCode,
                    "mobile_no", d.mobile, "email_id", d.email));
        String name = p.getOrDefault("full_name", "").trim(), cc = p.getOrDefault("country_code", "").trim();
        String mobile = p.getOrDefault("mobile_no", "").trim(), email = p.getOrDefault("email_id", "").trim();
        if (name.isEmpty()) return reply(F, "Full name is required", fieldErrors("", ""));
        if (!cc.matches("\\+?\\d{1,4}")) return reply(F, "Country code is not valid", fieldErrors("", ""));
        final Driver self = d;
        String me = mobile.isEmpty() ? "Mobile number is required"
                : !mobile.matches("\\d{10}") ? "Mobile number must be 10 digits"
                : drivers.values().stream().anyMatch(x -> x != self && x.mobile.equals(mobile)) ? "Mobile number is already registered" : "";
        String ee = email.isEmpty() ? "Email address is required"
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+") ? "Email address is not valid"
                : drivers.values().stream().anyMatch(x -> x != self && x.email.equalsIgnoreCase(email)) ? "Email address is already registered" : "";
        if (!me.isEmpty() || !ee.isEmpty()) return reply(F, "Validation error", fieldErrors(me, ee));
        if (d == null) {
            d = new Driver();
            d.id = String.valueOf(nextDriverId++); d.ownerId = o.id; d.status = "Offline";
            d.typeId = d.vehicleType = d.ambulanceNo = d.licenceNo = d.country = d.state = d.city = d.suburb = "";
            d.ac = d.doctor = "0";
            d.lat = d.lng = d.prevLat = d.prevLng = "";
            drivers.put(d.id, d);
        }
        d.fullName = name; d.countryCode = cc; d.mobile = mobile; d.email = email;
        d.phoneType = p.getOrDefault("phone_type", "").isBlank() ? "android" : p.get("phone_type").trim();
        return reply(S, action.equals("insert") ? "Record inserted" : "Record updated", obj("driver_id", d.id));
    }

    private static Map<String, Object> fieldErrors(String mobile, String email) { return obj("mobile_no", mobile, "email_id", email); }

    /** driverregistration_screentwo: get / update of the vehicle, plus getstates / getcity / getsuburb. */
    private String vehicleDetails(Owner o, Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        switch (action) {
            case "getstates": {
                String country = p.getOrDefault("country", "").trim();
                List<Object> l = states.entrySet().stream().filter(e -> e.getValue()[0].equals(country))
                        .map(e -> obj("id", e.getKey(), "state", e.getValue()[1])).collect(Collectors.toList());
                return l.isEmpty() ? reply(F, "No state found", null) : reply(S, "Data found", obj("statelist", l));
            }
            case "getcity": {
                String state = p.getOrDefault("state", "").trim();
                List<Object> l = cities.entrySet().stream().filter(e -> e.getValue()[0].equals(state))
                        .map(e -> obj("id", e.getKey(), "city", e.getValue()[1])).collect(Collectors.toList());
                return l.isEmpty() ? reply(F, "No city found", null) : reply(S, "Data found", obj("citylist", l));
            }
            case "getsuburb": {
                List<String> l = suburbs.getOrDefault(p.getOrDefault("city", "").trim(), List.of());
                return l.isEmpty() ? reply(F, "No suburb found", null) : reply(S, "Data found", obj("suburblist", l));
            }
            case "get": case "update": break;
            default: return reply(F, "Invalid action", null);
        }
        Driver d = ownedDriver(o, p.get("driver_id"));
        if (d == null) return reply(F, "Driver not found", null);
        if (action.equals("get")) {
            List<Object> types = ambulanceTypes.entrySet().stream().map(e -> obj("id", e.getKey(), "type", e.getValue()))
                    .collect(Collectors.toList());
            return reply(S, "Record found", obj("driver_id", d.id, "ambulance_number", d.ambulanceNo,
                    "licence_number", d.licenceNo, "doctors_availability", d.doctor, "ac_availability", d.ac,
                    "vehicle_type", d.vehicleType, "vehicle_type_list", vehicleTypes,
                    "ambulance_type", d.typeId, "ambulance_type_name", ambulanceTypes.getOrDefault(d.typeId, ""),
                    "ambulancetype", types, "country", d.country,
                    "state", d.state, "state_name", states.containsKey(d.state) ? states.get(d.state)[1] : "",
                    "city", d.city, "city_name", cities.containsKey(d.city) ? cities.get(d.city)[1] : "",
                    "suburb", d.suburb));
        }
        String number = p.getOrDefault("ambulance_number", "").trim().toUpperCase(Locale.ROOT);
        String licence = p.getOrDefault("licence_number", "").trim(), type = p.getOrDefault("ambulance_type", "").trim();
        String vehicle = p.getOrDefault("vehicle_type", "").trim(), country = p.getOrDefault("country", "").trim();
        String state = p.getOrDefault("state", "").trim(), city = p.getOrDefault("city", "").trim();
        String suburb = p.getOrDefault("suburb", "").trim();
        final Driver self = d;
        String error = number.isEmpty() ? "Please enter Ambulance Number"
                : drivers.values().stream().anyMatch(x -> x != self && x.ambulanceNo.equalsIgnoreCase(number)) ? "Ambulance number is already registered"
                : licence.isEmpty() ? "Please enter Licence Number"
                : !ambulanceTypes.containsKey(type) ? "Please select Ambulance type"
                : !vehicleTypes.contains(vehicle) ? "Please select Vehicle type"
                : !countries.containsKey(country) ? "Please select Country"
                : !states.containsKey(state) || !states.get(state)[0].equals(country) ? "Please select State"
                : !cities.containsKey(city) || !cities.get(city)[0].equals(state) ? "Please select City"
                : !suburbs.getOrDefault(city, List.of()).contains(suburb) ? "Please select Suburb" : "";
        if (!error.isEmpty()) return reply(F, error, null);
        d.ambulanceNo = number; d.licenceNo = licence; d.typeId = type; d.vehicleType = vehicle;
        d.country = country; d.state = state; d.city = city; d.suburb = suburb;
        d.ac = "1".equals(p.get("ac_availability")) ? "1" : "0";
        d.doctor = "1".equals(p.get("doctors_availability")) ? "1" : "0";
        return reply(S, "Vehicle details updated", obj("driver_id", d.id));
    }

    /** driverregistration_screenthree: get / update of the three document images. */
    private String documents(Owner o, Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (!action.equals("get") && !action.equals("update")) return reply(F, "Invalid action", null);
        Driver d = ownedDriver(o, p.get("driver_id"));
        if (d == null) return reply(F, "Driver not found", null);
        if (action.equals("update")) {
            String[] keys = {"profile_pic", "driver_licenced_copy", "police_verification_copy"};
            byte[][] decoded = new byte[3][];
            for (int i = 0; i < 3; i++) {
                String v = p.getOrDefault(keys[i], "").trim();
                if (!v.isEmpty() && (decoded[i] = decodeImage(v)) == null) return reply(F, keys[i] + " is not valid base64", null);
            }
            if (decoded[0] == null && decoded[1] == null && decoded[2] == null) return reply(F, "No document selected", null);
            if (decoded[0] != null) d.profilePic = storeImage("driver" + d.id + "_profile", decoded[0]);
            if (decoded[1] != null) d.licenceCopy = storeImage("driver" + d.id + "_licence", decoded[1]);
            if (decoded[2] != null) d.policeCopy = storeImage("driver" + d.id + "_police", decoded[2]);
        }
        return reply(S, action.equals("get") ? "Record found" : "Documents uploaded successfully",
                obj("driver_id", d.id, "profile_pic", d.profilePic, "driver_licenced_copy", d.licenceCopy,
                        "police_verification_copy", d.policeCopy));
    }

    // ---- helpers ----

    private List<Driver> ownedDrivers(Owner o) {
        return drivers.values().stream().filter(d -> d.ownerId.equals(o.id)).collect(Collectors.toList());
    }

    private Driver ownedDriver(Owner o, String id) {
        Driver d = id == null ? null : drivers.get(id.trim());
        return d != null && d.ownerId.equals(o.id) ? d : null;
    }

    /** mobile_no, when sent, must be the logged-in owner's. */
    private static boolean mobileMatches(Owner o, Map<String, String> p) {
        String m = p.getOrDefault("mobile_no", "").trim();
        return m.isEmpty() || m.equals(o.mobile);
    }

    /** The app sends Base64.DEFAULT text (with line breaks); returns null when it is not base64. */
    private static byte[] decodeImage(String b64) {
        if (b64.startsWith("data:") && b64.contains(",")) b64 = b64.substring(b64.indexOf(',') + 1);
        try {
            byte[] b = Base64.getDecoder().decode(b64.replaceAll("\\s", ""));
            return b.length == 0 ? null : b;
        } catch (IllegalArgumentException e) { return null; }
    }

    private String storeImage(String prefix, byte[] bytes) {
        boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String name = prefix + "_" + (nextImageId++) + (png ? ".png" : ".jpg");
        images.put(name, bytes);
        return "http://127.0.0.1:" + port() + IMAGES + name;
    }

    // ---- JSON text (no library) ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String reply(String status, String message, Object data) {
        Map<String, Object> m = obj("status", status, "message", message);
        if (data != null) m.put("data", data);
        return json(m);
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof String) return quote((String) v);
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map) return ((Map<?, ?>) v).entrySet().stream()
                .map(e -> quote(String.valueOf(e.getKey())) + ":" + json(e.getValue())).collect(Collectors.joining(",", "{", "}"));
        if (v instanceof Collection) return ((Collection<?>) v).stream().map(OwnerApiServer::json).collect(Collectors.joining(",", "[", "]"));
        throw new IllegalArgumentException("Cannot write " + v.getClass() + " as JSON");
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default: if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        List<String> lines = Files.readAllLines(seed, StandardCharsets.UTF_8);
        companies.clear(); vehicleTypes.clear(); ambulanceTypes.clear(); countries.clear(); states.clear();
        cities.clear(); suburbs.clear(); owners.clear(); drivers.clear(); trips.clear(); policies.clear();
        tokens.clear(); images.clear(); transactions.clear(); requests.clear(); lastParams.clear();
        ownerAppVersion = 0; ownerAppVersionText = ""; nextImageId = 1;
        LocalDate today = LocalDate.now();
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            String where = seed + ":" + (n + 1) + ": ";
            switch (f[0]) {
                case "config":
                    need(f, 4, where);
                    if (f[1].equals("appversion_owner")) { ownerAppVersion = Integer.parseInt(f[2]); ownerAppVersionText = f[3]; }
                    break;
                case "company": need(f, 2, where); companies.add(f[1]); break;
                case "owner": {
                    need(f, 5, where);
                    Owner o = new Owner();
                    o.id = f[1]; o.name = f[2]; o.mobile = f[3]; o.password = f[4];
                    owners.put(o.id, o);
                    break;
                }
                case "ambulance_type": need(f, 3, where); ambulanceTypes.put(f[1], f[2]); break;
                case "vehicle_type": need(f, 2, where); vehicleTypes.add(f[1]); break;
                case "country": need(f, 3, where); countries.put(f[1], f[2]); break;
                case "state": need(f, 4, where); states.put(f[1], new String[]{f[2], f[3]}); break;
                case "city": need(f, 4, where); cities.put(f[1], new String[]{f[2], f[3]}); break;
                case "suburb": need(f, 3, where); suburbs.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f[2]); break;
                case "driver": {
                    need(f, 23, where);
                    Driver d = new Driver();
                    d.id = f[1]; d.ownerId = f[2]; d.fullName = f[3]; d.countryCode = f[4]; d.mobile = f[5]; d.email = f[6];
                    d.phoneType = f[7]; d.status = f[8]; d.typeId = f[9]; d.vehicleType = f[10]; d.ambulanceNo = f[11];
                    d.licenceNo = f[12]; d.country = f[13]; d.state = f[14]; d.city = f[15]; d.suburb = f[16];
                    d.ac = f[17]; d.doctor = f[18]; d.lat = f[19]; d.lng = f[20]; d.prevLat = f[21]; d.prevLng = f[22];
                    if (!owners.containsKey(d.ownerId)) throw new IllegalStateException(where + "unknown owner " + d.ownerId);
                    drivers.put(d.id, d);
                    break;
                }
                case "trip": {
                    need(f, 16, where);
                    Driver d = drivers.get(f[2]);
                    if (d == null) throw new IllegalStateException(where + "unknown driver " + f[2]);
                    Trip t = new Trip();
                    t.crn = f[1]; t.ownerId = d.ownerId; t.journeyType = f[3]; t.status = f[4];
                    t.added = LocalDateTime.of(today.minusDays(Integer.parseInt(f[5])), LocalTime.parse(f[6]));
                    t.rideStart = f[6]; t.rideStop = f[7]; t.source = f[8]; t.dest = f[9];
                    t.amount = Integer.parseInt(f[10]); t.commission = Integer.parseInt(f[11]);
                    t.commissionPaid = f[12].equals("1"); t.rating = f[13]; t.customer = f[14]; t.paymentMethod = f[15];
                    t.driverName = d.fullName; t.driverMobile = d.mobile; t.ambulanceNo = d.ambulanceNo;
                    t.type = ambulanceTypes.getOrDefault(d.typeId, "");
                    trips.put(t.crn, t);
                    break;
                }
                case "policy": {
                    need(f, 8, where);
                    Driver d = drivers.get(f[2]);
                    if (d == null) throw new IllegalStateException(where + "unknown driver " + f[2]);
                    Policy x = new Policy();
                    x.id = Integer.parseInt(f[1]); x.ownerId = d.ownerId; x.driverId = d.id; x.ambulanceNo = d.ambulanceNo;
                    x.typeId = d.typeId; x.vehicleType = d.vehicleType; x.policyNo = f[3]; x.company = f[4];
                    x.start = today.plusDays(Integer.parseInt(f[5].replace("+", "")));
                    x.end = today.plusDays(Integer.parseInt(f[6].replace("+", "")));
                    x.amountPaid = f[7];
                    policies.put(x.id, x);
                    break;
                }
                default: throw new IllegalStateException(where + "unknown record kind " + f[0]);
            }
        }
        nextDriverId = drivers.keySet().stream().mapToInt(Integer::parseInt).max().orElse(100) + 1;
        nextPolicyId = policies.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
    }

    private static void need(String[] f, int count, String where) {
        if (f.length != count) throw new IllegalStateException(where + f[0] + " needs " + count + " fields, has " + f.length);
    }
}
