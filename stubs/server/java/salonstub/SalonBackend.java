// Stand-in for the salon's servers: the salon API (SOAP 1.1 carrying JSON), the salon's OpenCart REST API
// and the SMS booking API, on the JDK's HTTP server, with its state seeded from stubs/server/data.json.
package salonstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public final class SalonBackend {

    /** One SMS the stand-in "sent". */
    public static final class Sms {
        public final String from, to, body;

        Sms(String from, String to, String body) {
            this.from = from;
            this.to = to;
            this.body = body;
        }

        @Override
        public String toString() {
            return "SMS from " + from + " to " + to + ": " + body;
        }
    }

    public static final String SMS_SENDER = "VM-SKINAL";
    // SmsOtpBroadcastReciver reads the code as body.substring(31, 37): this prefix is 31 characters long.
    static final String OTP_PREFIX = "Dear customer, your salon OTP: ";
    static final long OTP_VALID_MS = 10 * 60 * 1000L;
    static final String BUSINESS_ID = "30549251";

    private final HttpServer server;
    private final JsonObject db;
    private final JsonObject business;
    private final Map<String, String[]> otps = new HashMap<>(); // number -> {code, customerId, issued millis}
    private final List<Sms> outbox = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Random random = new SecureRandom();

    /**
     * Unlike the real servers, whose data outlives a run, each start reads data.json afresh. Every
     * later change (customers, OTPs, orders, coupons, tokens) stays only in this object and is
     * gone once the process ends.
     */
    private SalonBackend(int port) throws IOException {
        db = seed();
        business = db.getAsJsonObject("business");
        for (JsonElement o : arr("orders")) {
            String problem = price(o.getAsJsonObject());
            if (problem != null) throw new IOException("data.json: order " + s(o.getAsJsonObject(), "order_id") + ": " + problem);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SalonBackend start(int port) throws IOException {
        return new SalonBackend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests served so far, as the log prints them ("GET /path?query -> 200"). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Sms> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Copies of the stored OpenCart orders (Appointments keys plus customer, coupon, order_ref, store_id). */
    public synchronized List<JsonObject> orders() {
        return copies("orders");
    }

    /** Copies of the registered push tokens: {userId, businessId, deviceToken, deviceType}. */
    public synchronized List<JsonObject> deviceTokens() {
        return copies("device_tokens");
    }

    /** A copy of the salon customer with that mobile number, or null. */
    public synchronized JsonObject customerByNumber(String number) {
        JsonObject c = find("customers", "mobileNumber", number);
        return c == null ? null : c.deepCopy();
    }

    public static void main(String[] args) throws IOException {
        SalonBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Salon stand-in on " + b.baseUrl() + ":");
        System.out.println("  POST " + b.baseUrl() + "/api_salon            salon API (SOAP 1.1, JSON in <json>)");
        System.out.println("  GET/POST/PUT " + b.baseUrl() + "/opencart/...  OpenCart REST API");
        System.out.println("  GET  " + b.baseUrl() + "/sms_booking_api      SMS booking API");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        String body = read(ex.getRequestBody());
        int code = 200;
        String type = "application/json; charset=utf-8";
        String out;
        String line = method + " " + ex.getRequestURI();
        if (path.endsWith("/api_salon")) {
            type = "text/xml; charset=utf-8";
            try {
                String[] result = soap(body, ex.getRequestHeaders().getFirst("SOAPAction"));
                out = result[0];
                line += " " + result[1];
            } catch (Exception e) {
                code = 500;
                out = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(String.valueOf(e.getMessage()))
                        + "</faultstring></soap:Fault>");
                line += " -> fault: " + e.getMessage();
            }
        } else {
            JsonObject reply;
            try {
                synchronized (this) {
                    if (path.startsWith("/opencart/")) {
                        reply = openCart(method, path.substring("/opencart/".length()), query(ex.getRequestURI().getRawQuery()), body);
                    } else if (path.endsWith("/sms_booking_api") && method.equals("GET")) {
                        reply = smsBooking(query(ex.getRequestURI().getRawQuery()));
                    } else {
                        reply = null;
                    }
                }
                if (reply == null) {
                    code = 404;
                    reply = error("No such endpoint: " + method + " " + path);
                }
            } catch (Exception e) {
                code = 400;
                reply = error("Bad request: " + e.getMessage());
            }
            out = reply.toString();
            line += " -> " + code + (reply.has("error") ? " " + s(reply, "error") : "");
        }
        synchronized (this) {
            requests.add(line);
        }
        System.out.println(line);
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The reply envelope and a one-line summary for the log. */
    private String[] soap(String body, String soapAction) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        Element call = child(child(doc.getDocumentElement(), "Body"), null);
        if (call == null) throw new IllegalArgumentException("no method element in soap:Body");
        String name = call.getLocalName();
        String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
        if (soapAction != null && !soapAction.replace("\"", "").endsWith("/" + name)) {
            throw new IllegalArgumentException("SOAPAction " + soapAction + " does not name " + name);
        }
        Element json = child(call, "json");
        String text = (json == null ? call : json).getTextContent().trim();
        JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        JsonObject result;
        synchronized (this) {
            result = salon(name, req);
        }
        return new String[]{envelope("<" + name + "Response xmlns=\"" + xml(ns) + "\"><" + name + "Result>" + xml(result.toString())
                + "</" + name + "Result></" + name + "Response>"), name + " -> " + s(result, "status") + ": " + s(result, "message")};
    }

    private static Element child(Element parent, String localName) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    private static String envelope(String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + inner + "</soap:Body></soap:Envelope>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static JsonObject seed() throws IOException {
        InputStream in = SalonBackend.class.getResourceAsStream("data.json");
        if (in == null) {
            File file = new File("stubs/server/data.json");
            if (!file.isFile()) throw new IOException("data.json not on the classpath nor at " + file.getAbsolutePath());
            in = new FileInputStream(file);
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- salon API

    private JsonObject salon(String method, JsonObject req) {
        if (req.has("businessId") && !knownBusiness(s(req, "businessId"))) return fail("Unknown business.");
        switch (method) {
            case "checkCustomerLogin": return login(req);
            case "registerCustomer": return register(req);
            case "authenticateOTP": return authenticateOtp(req);
            case "updateUserProfile": return updateProfile(req);
            case "getNotifications": return notifications(req);
            case "claimIt": return claim(req);
            case "checkCoupon": return checkCoupon(req);
            case "getCustomerOffers": return customerOffers(req);
            case "registerDeviceToken": return registerToken(req);
            default: throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private JsonObject login(JsonObject req) {
        String email = s(req, "emailId"), fb = s(req, "facebookId"), mobile = s(req, "mobileNumber"), pw = s(req, "password");
        JsonObject c = null;
        if (!fb.isEmpty()) {
            c = find("customers", "facebookId", fb);
            if (c != null && !email.isEmpty() && !email.equalsIgnoreCase(s(c, "customerEmail"))) c = null;
        } else if (!email.isEmpty()) {
            c = find("customers", "customerEmail", email);
            // an account made from an email alone (Google sign-in) has no secret the app keeps
            boolean ok = c != null && (pw.isEmpty() ? s(c, "password").isEmpty() && s(c, "facebookId").isEmpty()
                    : pw.equals(s(c, "password")));
            if (!ok) c = null;
        } else if (!mobile.isEmpty()) {
            c = find("customers", "mobileNumber", mobile);
            if (c != null && (pw.isEmpty() || !pw.equals(s(c, "password")))) c = null;
        }
        return c == null ? fail("Invalid login details") : customerReply(c, "Login successfully");
    }

    private JsonObject register(JsonObject req) {
        String email = s(req, "emailId"), fb = s(req, "facebookId"), mobile = s(req, "mobileNumber");
        if (email.isEmpty() && fb.isEmpty() && mobile.isEmpty()) return fail("Please enter a valid mobile number.");
        JsonObject c = fb.isEmpty() ? null : find("customers", "facebookId", fb);
        if (c == null && !email.isEmpty()) c = find("customers", "customerEmail", email);
        if (c == null && !mobile.isEmpty()) c = find("customers", "mobileNumber", mobile);
        boolean created = c == null;
        if (created) {
            c = new JsonObject();
            c.addProperty("customerId", nextId("customers", "customerId", 1001));
            for (String k : new String[]{"customerName", "customerEmail", "mobileNumber", "facebookId", "customerPhoto",
                    "customerGender", "customerDOB", "customerLocation", "password"}) {
                c.addProperty(k, "");
            }
            c.addProperty("visits", 0);
            c.addProperty("spent", 0);
            c.add("claimedOffers", new JsonArray());
            arr("customers").add(c);
        } else if (!mobile.isEmpty() && !mobile.equals(s(c, "mobileNumber")) && find("customers", "mobileNumber", mobile) != null) {
            return fail("Mobile already exist.");
        }
        String[][] fill = {{"customerEmail", email}, {"facebookId", fb}, {"mobileNumber", mobile},
                {"customerName", s(req, "customerName")}, {"customerPhoto", s(req, "customerImage")},
                {"customerGender", s(req, "customerGender")}, {"customerDOB", s(req, "customerDOB")},
                {"customerLocation", s(req, "userCity")}};
        for (String[] kv : fill) {
            if (s(c, kv[0]).isEmpty() && !kv[1].isEmpty()) c.addProperty(kv[0], kv[1]);
        }
        if (mobile.isEmpty()) return customerReply(c, created ? "Registered successfully." : "Login successfully");
        sendOtp(mobile, c);
        return customerReply(c, "OTP sent successfully.");
    }

    private void sendOtp(String number, JsonObject c) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(number, new String[]{code, s(c, "customerId"), Long.toString(System.currentTimeMillis())});
        send(SMS_SENDER, number, OTP_PREFIX + code + " is valid for 10 minutes. Do not share it with anyone.");
    }

    private JsonObject authenticateOtp(JsonObject req) {
        String number = s(req, "mobileNumber");
        String[] otp = otps.get(number);
        if (otp == null || !otp[0].equals(s(req, "otpCode"))
                || (i(req, "customerId") != 0 && !otp[1].equals(s(req, "customerId")))) {
            return fail("Invalid OTP. Please enter the code sent to " + number + ".");
        }
        otps.remove(number);
        if (System.currentTimeMillis() - Long.parseLong(otp[2]) > OTP_VALID_MS) return fail("OTP expired. Please resend the OTP.");
        JsonObject c = find("customers", "customerId", otp[1]);
        if (c == null) return fail("Customer not found.");
        c.addProperty("mobileNumber", number);
        c.addProperty("password", otp[0]);
        return reply("success", "Login successfully");
    }

    private JsonObject updateProfile(JsonObject req) {
        JsonObject c = find("customers", "customerId", s(req, "userId"));
        if (c == null) return fail("Customer not found.");
        String number = s(req, "userNumber"), email = s(req, "userEmail");
        JsonObject other = number.isEmpty() ? null : find("customers", "mobileNumber", number);
        if (other != null && other != c) return fail("Mobile already exist.");
        other = email.isEmpty() ? null : find("customers", "customerEmail", email);
        if (other != null && other != c) return fail("Email already exist.");
        String[][] set = {{"customerName", s(req, "userName")}, {"customerEmail", email}, {"mobileNumber", number},
                {"facebookId", s(req, "userFbId")}, {"customerDOB", s(req, "userDob")}, {"customerGender", s(req, "userGender")}};
        for (String[] kv : set) {
            if (!kv[1].isEmpty()) c.addProperty(kv[0], kv[1]);
        }
        if (i(req, "generateOTP") == 1 && !number.isEmpty()) sendOtp(number, c);
        return reply("success", "Updated successfully.");
    }

    private JsonObject notifications(JsonObject req) {
        JsonObject c = find("customers", "customerId", s(req, "userId"));
        if (c == null) return fail("Customer not found.");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : arr("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (s(n, "customerId").equals(s(c, "customerId"))) mine.add(n);
        }
        mine.sort((a, b) -> s(b, "notificationDate").compareTo(s(a, "notificationDate")));
        JsonArray list = new JsonArray();
        for (JsonObject n : mine) {
            n.addProperty("read", true);
            list.add(obj("notificationText", s(n, "notificationText"), "notificationDate", s(n, "notificationDate")));
        }
        JsonObject r = reply("success", list.size() + " notification(s)");
        r.add("notifications", list);
        return r;
    }

    private JsonObject claim(JsonObject req) {
        JsonObject c = find("customers", "customerId", s(req, "userId"));
        if (c == null) c = find("customers", "mobileNumber", s(req, "userNumber"));
        if (c == null) return fail("Customer not found.");
        JsonObject offer = find("offers", "offerId", s(req, "offerId"));
        if (offer == null) return fail("This offer is no longer available.");
        if (claimed(c, s(offer, "offerId"))) return fail("You have already claimed this offer.");
        c.getAsJsonArray("claimedOffers").add(i(offer, "offerId"));
        return reply("success", "Offer claimed successfully.");
    }

    private JsonObject checkCoupon(JsonObject req) {
        String code = s(req, "couponCode");
        String problem = couponProblem(find("coupons", "code", code), s(req, "customerNumber"));
        return problem != null ? fail(problem) : reply("success", "Coupon " + code + " applied.");
    }

    private JsonObject customerOffers(JsonObject req) {
        JsonObject c = find("customers", "customerId", s(req, "customerId"));
        if (c == null) c = find("customers", "mobileNumber", s(req, "customer_number"));
        if (c == null) return fail("Customer not found.");
        Set<String> usedOffers = new HashSet<>(), usedServices = new HashSet<>();
        for (JsonObject o : ordersOf(c)) {
            JsonObject offer = o.has("excl_offer") && o.get("excl_offer").isJsonObject() ? o.getAsJsonObject("excl_offer") : null;
            if (offer == null || i(o, "order_status_id") == 7) continue;
            if (i(offer, "offer_id") != 0) usedOffers.add(s(offer, "offer_id"));
            for (String entry : s(offer, "mem_ser").split(",")) {
                String[] p = entry.split("@"); // mem_id@service_id@mxc_id@oc_product_id@amount
                if (p.length >= 3) usedServices.add(p[2] + "@" + p[1]);
            }
        }
        JsonArray offers = new JsonArray();
        for (JsonElement e : offersFor(c)) {
            if (!usedOffers.contains(s(e.getAsJsonObject(), "offerId"))) offers.add(e);
        }
        JsonArray memberships = new JsonArray();
        for (JsonElement e : arr("customer_memberships")) {
            JsonObject cm = e.getAsJsonObject();
            JsonObject mem = find("memberships", "mem_id", s(cm, "mem_id"));
            if (mem == null || !s(cm, "customerId").equals(s(c, "customerId"))) continue;
            JsonObject m = mem.deepCopy();
            m.addProperty("mxc_id", i(cm, "mxc_id"));
            JsonArray services = new JsonArray();
            for (JsonElement se : mem.getAsJsonArray("services")) {
                JsonObject sv = se.getAsJsonObject().deepCopy();
                sv.addProperty("isSelected", false);
                if (!usedServices.contains(s(cm, "mxc_id") + "@" + s(sv, "service_id"))) services.add(sv);
            }
            m.add("services", services);
            if (services.size() > 0) memberships.add(m);
        }
        JsonObject r = reply("success", "");
        r.add("loyalty", loyaltyFor(c));
        r.add("offers", offers);
        r.add("membership", memberships);
        return r;
    }

    private JsonObject registerToken(JsonObject req) {
        if (find("customers", "customerId", s(req, "userId")) == null) return fail("Customer not found.");
        String token = s(req, "deviceToken");
        if (token.isEmpty()) return fail("Device token missing.");
        JsonArray tokens = arr("device_tokens");
        for (int k = tokens.size() - 1; k >= 0; k--) {
            if (s(tokens.get(k).getAsJsonObject(), "deviceToken").equals(token)) tokens.remove(k);
        }
        tokens.add(obj("userId", i(req, "userId"), "businessId", i(req, "businessId"), "deviceToken", token,
                "deviceType", s(req, "deviceType")));
        return reply("success", "Device registered successfully.");
    }

    /** The checkCustomerLogin / registerCustomer reply: RegisterCustomerResponse and LoginResponse keys. */
    private JsonObject customerReply(JsonObject c, String message) {
        JsonObject r = reply("success", message);
        r.addProperty("customerId", i(c, "customerId"));
        r.addProperty("storeId", i(business, "storeId"));
        r.addProperty("userNumber", s(c, "mobileNumber"));
        r.addProperty("customerName", s(c, "customerName"));
        r.addProperty("customerEmail", s(c, "customerEmail"));
        r.addProperty("customerFbId", s(c, "facebookId"));
        for (String k : new String[]{"customerPhoto", "customerGender", "customerLocation", "customerDOB"}) {
            r.addProperty(k, s(c, k));
        }
        for (String k : new String[]{"days", "timeSlot", "businessNumber", "timlineImage", "categoryId", "categoryName",
                "categoryImage", "logo_file", "location"}) {
            r.add(k, business.get(k).deepCopy());
        }
        r.add("loyalty", loyaltyFor(c));
        int unread = 0;
        for (JsonElement e : arr("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (s(n, "customerId").equals(s(c, "customerId")) && !s(n, "read").equals("true")) unread++;
        }
        r.addProperty("notificationCount", unread);
        r.add("offers", offersFor(c));
        return r;
    }

    /** The loyalty programme with the customer's progress: visits, amount and points (one per Rs.100) from completed orders. */
    private JsonObject loyaltyFor(JsonObject c) {
        JsonObject l = business.getAsJsonObject("loyalty").deepCopy();
        int visits = i(c, "visits");
        double spent = d(c, "spent");
        Set<String> redeemed = new HashSet<>();
        for (JsonObject o : ordersOf(c)) {
            if (i(o, "order_status_id") == 5) {
                visits++;
                spent += d(total(o, "Total"), "value");
            }
            JsonElement offer = o.get("excl_offer");
            if (offer != null && offer.isJsonObject() && s(offer.getAsJsonObject(), "type").equals("loyalty") && i(o, "order_status_id") != 7) {
                redeemed.add(s(offer.getAsJsonObject(), "stage_id"));
            }
        }
        int points = (int) (spent / 100);
        String type = s(l, "loyalty_type").toUpperCase(Locale.US);
        for (JsonElement e : l.getAsJsonArray("stages")) {
            JsonObject st = e.getAsJsonObject();
            st.addProperty("customer_visit", Integer.toString(visits));
            st.addProperty("customer_amount", money(spent));
            st.addProperty("customer_points", Integer.toString(points));
            double have = type.equals("VISIT") ? visits : type.equals("POINT") ? points : spent;
            double need = d(st, type.equals("VISIT") ? "stage_visit" : type.equals("POINT") ? "stage_points" : "stage_amount");
            st.addProperty("stage_status", have < need ? "COUNTING" : redeemed.contains(s(st, "stage_id")) ? "REDEEMED" : "RECIEVED");
        }
        return l;
    }

    private JsonArray offersFor(JsonObject c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("offers")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("isClaimed", claimed(c, s(o, "offerId")) ? "yes" : "no");
            list.add(o);
        }
        return list;
    }

    private static boolean claimed(JsonObject c, String offerId) {
        for (JsonElement e : c.getAsJsonArray("claimedOffers")) {
            if (e.getAsString().equals(offerId)) return true;
        }
        return false;
    }

    private List<JsonObject> ordersOf(JsonObject c) {
        Set<String> ocIds = new HashSet<>();
        for (JsonElement e : arr("oc_customers")) {
            if (s(e.getAsJsonObject(), "excl_customer_id").equals(s(c, "customerId"))) ocIds.add(s(e.getAsJsonObject(), "customer_id"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("orders")) {
            if (ocIds.contains(s(e.getAsJsonObject(), "customer_id"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Null when the coupon can be used by the customer with that telephone, else the reason. */
    private String couponProblem(JsonObject cp, String telephone) {
        if (cp == null) return "Invalid coupon code.";
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (i(cp, "status") != 1) return "This coupon is no longer active.";
        if (today.compareTo(s(cp, "date_start")) < 0 || (!s(cp, "date_end").isEmpty() && today.compareTo(s(cp, "date_end")) > 0)) {
            return "This coupon has expired.";
        }
        int total = 0, mine = 0;
        for (JsonElement e : arr("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "coupon").equalsIgnoreCase(s(cp, "code")) || i(o, "order_status_id") == 7) continue;
            total++;
            if (!telephone.isEmpty() && o.has("customer") && telephone.equals(s(o.getAsJsonObject("customer"), "telephone"))) mine++;
        }
        if (i(cp, "uses_total") > 0 && total >= i(cp, "uses_total")) return "This coupon has reached its usage limit.";
        if (i(cp, "uses_customer") > 0 && mine >= i(cp, "uses_customer")) return "You have already used this coupon.";
        return null;
    }

    private boolean knownBusiness(String id) {
        if (id.equals(BUSINESS_ID)) return true;
        for (JsonElement e : business.getAsJsonArray("location")) {
            if (s(e.getAsJsonObject(), "businessId").equals(id)) return true;
        }
        return false;
    }

    /**
     * A real SMS service would deliver the text to the phone. This one only adds it to the outbox
     * and prints it, so a test reads the OTP code or the booking notice from outbox() instead of
     * from a device.
     */
    private void send(String from, String to, String body) {
        Sms sms = new Sms(from, to, body);
        outbox.add(sms);
        System.out.println(sms);
    }

    // ---------------------------------------------------------------- OpenCart REST

    private JsonObject openCart(String method, String endpoint, Map<String, String> q, String body) {
        JsonObject req = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (method + " " + endpoint.replaceAll("^/+|/+$", "")) {
            case "GET customer_admin/customers": {
                JsonObject oc = find("oc_customers", "excl_customer_id", q.get("excl_customer_id"));
                return oc == null ? error("Customer not found") : ok(oc.deepCopy());
            }
            case "POST customer_admin/customers": {
                String ex = s(req, "excl_customer_id");
                if (ex.isEmpty() || ex.equals("0")) return error("excl_customer_id is required");
                JsonObject oc = find("oc_customers", "excl_customer_id", ex);
                if (oc == null) {
                    oc = req.deepCopy();
                    oc.addProperty("customer_id", nextId("oc_customers", "customer_id", 501));
                    JsonObject c = find("customers", "customerId", ex);
                    if (c != null && s(oc, "firstname").isEmpty()) oc.addProperty("firstname", s(c, "customerName"));
                    if (c != null && s(oc, "telephone").isEmpty()) oc.addProperty("telephone", s(c, "mobileNumber"));
                    if (c != null && s(oc, "email").isEmpty()) oc.addProperty("email", s(c, "customerEmail"));
                    oc.addProperty("date_added", now());
                    arr("oc_customers").add(oc);
                }
                return ok(obj("customer_id", i(oc, "customer_id")));
            }
            case "GET product_admin/products": {
                JsonArray data = new JsonArray();
                for (JsonElement e : arr("products")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject category = new JsonObject();
                    JsonArray cats = new JsonArray();
                    JsonObject cat = find("categories", "category_id", s(p, "category_id"));
                    if (cat != null) cats.add(cat.deepCopy());
                    category.add(s(p, "category_id"), cats);
                    JsonObject description = new JsonObject();
                    description.add("1", obj("name", s(p, "name"), "description", s(p, "description")));
                    JsonObject out = obj("id", s(p, "id"), "price", s(p, "price"), "price_formated", "Rs." + s(p, "price"),
                            "tax_class_id", i(p, "tax_class_id"));
                    out.add("product_description", description);
                    out.add("category", category);
                    data.add(out);
                }
                return ok(data);
            }
            case "GET tax_admin/taxclasses":
                return ok(arr("tax_classes").deepCopy());
            case "GET order_admin/listorderswithdetails": {
                String customer = q.get("customer_id"), bizId = q.get("business_id"), statuses = q.get("filter_order_status_id");
                Set<String> wanted = statuses == null ? null : new HashSet<>(java.util.Arrays.asList(statuses.split(",")));
                JsonArray data = new JsonArray();
                for (JsonElement e : arr("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if ((customer == null || customer.equals(s(o, "customer_id"))) && (bizId == null || bizId.equals(s(o, "business_id")))
                            && (wanted == null || wanted.contains(s(o, "order_status_id")))) {
                        data.add(o.deepCopy());
                    }
                }
                return ok(data);
            }
            case "PUT order_admin/orders": {
                JsonObject o = find("orders", "order_id", String.valueOf(q.get("id")));
                if (o == null) return error("Order not found");
                if (i(req, "status") <= 0) return error("status is required");
                o.addProperty("order_status_id", i(req, "status"));
                return ok(null);
            }
            case "POST order_admin/orderv2":
                return book(req);
            case "POST coupon_admin/coupon": {
                String code = s(req, "code");
                if (code.isEmpty()) return error("Coupon code is required");
                if (find("coupons", "code", code) != null) return error("Coupon code is already in use!");
                JsonObject cp = req.deepCopy();
                cp.addProperty("coupon_id", nextId("coupons", "coupon_id", 1));
                arr("coupons").add(cp);
                return ok(obj("id", s(cp, "coupon_id")));
            }
            default:
                return null;
        }
    }

    private JsonObject book(JsonObject req) {
        JsonObject o = new JsonObject();
        o.addProperty("order_id", nextId("orders", "order_id", 101));
        JsonObject customer = req.has("customer") && req.get("customer").isJsonObject() ? req.getAsJsonObject("customer") : new JsonObject();
        o.addProperty("customer_id", i(customer, "customer_id"));
        o.addProperty("store_id", s(req, "store_id"));
        o.addProperty("business_id", i(req, "business_id"));
        o.addProperty("order_status_id", 1);
        JsonObject slot = req.has("booking_data") && req.get("booking_data").isJsonObject() ? req.getAsJsonObject("booking_data") : new JsonObject();
        try {
            SimpleDateFormat in = new SimpleDateFormat("d-MMM-yyyy HH:mm", Locale.ENGLISH);
            in.setLenient(false);
            Date when = in.parse(s(slot, "date") + " " + s(slot, "time"));
            o.addProperty("booking_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(when));
            o.addProperty("booking_time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(when));
        } catch (ParseException e) {
            return error("Invalid booking date or time: " + s(slot, "date") + " " + s(slot, "time"));
        }
        o.addProperty("date_added", now());
        o.addProperty("comment", s(req, "comment"));
        o.addProperty("payment_address_1", "");
        JsonObject pay = req.has("payment_method") && req.get("payment_method").isJsonObject() ? req.getAsJsonObject("payment_method") : new JsonObject();
        o.addProperty("paytype", s(pay, "code").equals("cod") ? "CASH" : "");
        o.addProperty("coupon", s(req, "coupon"));
        String ref = s(req, "order_ref");
        if (!ref.isEmpty() && find("orders", "order_id", ref) == null) return error("Referenced order " + ref + " not found");
        o.addProperty("order_ref", ref);
        o.add("customer", customer.deepCopy());
        if (req.has("excl_offer") && req.get("excl_offer").isJsonObject()) o.add("excl_offer", req.get("excl_offer").deepCopy());
        o.add("products", req.has("products") && req.get("products").isJsonArray() ? req.get("products").deepCopy() : new JsonArray());
        String problem = price(o);
        if (problem != null) return error(problem);
        arr("orders").add(o);
        System.out.println("  order " + s(o, "order_id") + " for " + s(o, "booking_date") + " " + s(o, "booking_time")
                + ", Total " + s(total(o, "Total"), "value"));
        return ok(obj("id", s(o, "order_id")));
    }

    /** Sets catalogue name, price and tax class on each product line and computes the totals; null, or what is wrong. */
    private String price(JsonObject o) {
        JsonArray products = o.getAsJsonArray("products");
        if (products == null || products.size() == 0) return "No products in the order";
        double sub = 0;
        double[] amounts = new double[products.size()];
        for (int k = 0; k < products.size(); k++) {
            JsonObject line = products.get(k).getAsJsonObject();
            JsonObject p = find("products", "id", s(line, "product_id"));
            if (p == null) return "Unknown product " + s(line, "product_id");
            if (i(line, "quantity") < 1) return "Invalid quantity for product " + s(line, "product_id");
            line.addProperty("servicename", s(p, "name"));
            line.addProperty("servicedescription", s(p, "description"));
            line.addProperty("price", s(p, "price"));
            line.addProperty("price_formated", "Rs." + s(p, "price"));
            line.addProperty("tax_class_id", i(p, "tax_class_id"));
            amounts[k] = i(line, "quantity") * d(p, "price");
            sub += amounts[k];
        }
        String code = s(o, "coupon");
        JsonObject cp = code.isEmpty() ? null : find("coupons", "code", code);
        String phone = o.has("customer") ? s(o.getAsJsonObject("customer"), "telephone") : "";
        double discount = 0;
        if (cp != null && couponProblem(cp, phone) == null) {
            discount = round(s(cp, "type").equalsIgnoreCase("P") ? sub * d(cp, "discount") / 100 : Math.min(d(cp, "discount"), sub));
        }
        Map<String, Double> taxes = new LinkedHashMap<>();
        for (int k = 0; k < products.size(); k++) {
            JsonObject line = products.get(k).getAsJsonObject();
            double base = amounts[k] - (sub > 0 ? discount * amounts[k] / sub : 0);
            JsonObject tc = find("tax_classes", "tax_class_id", s(line, "tax_class_id"));
            for (JsonElement e : tc == null ? new JsonArray() : tc.getAsJsonArray("rates")) {
                JsonObject rate = e.getAsJsonObject();
                String title = s(rate, "name") + " (" + new BigDecimal(s(rate, "rate")).stripTrailingZeros().toPlainString() + "%)";
                taxes.merge(title, base * d(rate, "rate") / 100, Double::sum);
            }
        }
        JsonArray totals = new JsonArray();
        totals.add(obj("code", "sub_total", "title", "Sub-Total", "value", money(sub)));
        double total = sub - discount;
        for (Map.Entry<String, Double> t : taxes.entrySet()) {
            totals.add(obj("code", "tax", "title", t.getKey(), "value", money(t.getValue())));
            total += round(t.getValue());
        }
        if (discount > 0) totals.add(obj("code", "coupon", "title", "Coupon (" + s(cp, "code") + ")", "value", money(-discount)));
        totals.add(obj("code", "total", "title", "Total", "value", money(total)));
        o.add("totals", totals);
        return null;
    }

    // ---------------------------------------------------------------- SMS booking API

    private JsonObject smsBooking(Map<String, String> q) {
        if (!"smsBookingTobusiness".equals(q.get("method"))) return reply("failure", "Unknown method " + q.get("method"));
        JsonObject o = find("orders", "order_id", String.valueOf(q.get("order_id")));
        if (o == null) return reply("failure", "Order not found");
        String status = String.valueOf(q.get("status"));
        String what = status.equals("1") ? "New appointment" : status.equals("7") ? "Appointment cancelled"
                : status.equals("8") ? "Appointment rescheduled" : "Appointment status " + status;
        String to = s(business, "businessNumber");
        for (JsonElement e : business.getAsJsonArray("location")) {
            if (s(e.getAsJsonObject(), "businessId").equals(s(o, "business_id"))) to = s(e.getAsJsonObject(), "store_number");
        }
        JsonObject c = o.has("customer") ? o.getAsJsonObject("customer") : new JsonObject();
        send(SMS_SENDER, to, what + ": order #" + s(o, "order_id") + " on " + s(o, "booking_date") + " at " + s(o, "booking_time")
                + " for " + s(c, "firstname") + " (" + s(c, "telephone") + "), store " + q.get("store_id") + ", total Rs."
                + s(total(o, "Total"), "value") + ".");
        return reply("success", "SMS sent");
    }

    // ---------------------------------------------------------------- JSON helpers

    private JsonArray arr(String table) {
        return db.getAsJsonArray(table);
    }

    private List<JsonObject> copies(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(table)) list.add(e.getAsJsonObject().deepCopy());
        return Collections.unmodifiableList(list);
    }

    private JsonObject find(String table, String key, String value) {
        if (value == null || value.trim().isEmpty()) return null;
        for (JsonElement e : arr(table)) {
            if (s(e.getAsJsonObject(), key).equalsIgnoreCase(value.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private int nextId(String table, String key, int first) {
        int max = first - 1;
        for (JsonElement e : arr(table)) max = Math.max(max, i(e.getAsJsonObject(), key));
        return max + 1;
    }

    private static JsonObject total(JsonObject order, String title) {
        for (JsonElement e : order.getAsJsonArray("totals")) {
            if (s(e.getAsJsonObject(), "title").equals(title)) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static double d(JsonObject o, String key) {
        try {
            return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String key) {
        return (int) d(o, key);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", round(v));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < keyValues.length; k += 2) {
            Object v = keyValues[k + 1];
            if (v instanceof JsonElement) o.add((String) keyValues[k], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) keyValues[k], (Number) v);
            else o.addProperty((String) keyValues[k], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonObject reply(String status, String message) {
        return obj("status", status, "message", message);
    }

    private static JsonObject fail(String message) {
        return reply("failure", message);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (data != null) o.add("data", data);
        return o;
    }
}
