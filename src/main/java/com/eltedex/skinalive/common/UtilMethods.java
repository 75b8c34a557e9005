/*
 * Sends each call as an HTTP request through the private request method, which never throws and
 * maps transport failures, missing bodies and blank bodies to the OFFLINE text. soapConnection
 * wraps a JSON string in a SOAP envelope and returns the JSON inside the reply's Result element;
 * the sslOpen methods exchange JSON under /opencart/. Every URL is built from base(), so the
 * backend setting is read again on each call.
 */
package com.eltedex.skinalive.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Network calls (salon SOAP API, OpenCart REST, SMS API), validation and preference setters.
 * Every host is replaced by the system property "salon.backend" (default http://127.0.0.1:8089).
 */
public enum UtilMethods {
    INSTANCE;

    /**
     * GetTaxDetails opens this file by the same literal name, so both must change together.
     */
    private static final String PREFS = "EltedexConsumerAppPrefs";
    /**
     * Callers can detect failure only by comparing the reply with this text; non-2xx replies with
     * a body are returned as that body instead.
     */
    private static final String OFFLINE = "Unable to access the Internet. Please check your network connection and try again.";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    private String base() {
        String base = System.getProperty("salon.backend", "http://127.0.0.1:8089");
        // Only one trailing slash is removed, so joins with "/path" don't give "//".
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // keeps the path and query of the given URL and puts the backend base in front
    public String rebase(String url) {
        try {
            // getFile returns path and query without the fragment; a URL with path /a and query
            // x=1 becomes base + "/a?x=1".
            return base() + new URL(url).getFile();
        } catch (Exception e) {
            // Strings that are not absolute URLs land here: "img/a.png" becomes base +
            // "/img/a.png".
            return base() + (url.startsWith("/") ? url : "/" + url);
        }
    }

    private String openCart(String endpoint) {
        // One leading slash is dropped, so "/tax" and "tax" both give base + "/opencart/tax".
        return base() + "/opencart/" + (endpoint.startsWith("/") ? endpoint.substring(1) : endpoint);
    }

    private String request(String method, String url, String contentType, String soapAction, String body) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setUseCaches(false);
            con.setRequestMethod(method);
            if (contentType != null) con.setRequestProperty("Content-Type", contentType);
            if (soapAction != null) con.setRequestProperty("SOAPAction", soapAction);
            if (body != null) {
                // The length is the UTF-8 byte count, not the character count, so non-ASCII text
                // such as "é" (two bytes) is sized right.
                byte[] bytes = body.getBytes("UTF-8");
                con.setDoOutput(true);
                con.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = con.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = con.getResponseCode();
            // The error stream may be null when the reply has no body; that case is reported as
            // OFFLINE.
            InputStream in = code >= 200 && code < 300 ? con.getInputStream() : con.getErrorStream();
            if (in == null) return OFFLINE;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
            in.close();
            String text = buf.toString("UTF-8");
            return text.trim().isEmpty() ? OFFLINE : text;
        } catch (Exception e) {
            Log.e("UtilMethods", method + " " + url + " failed: " + e);
            return OFFLINE;
        } finally {
            if (con != null) con.disconnect();
        }
    }

    private String escapeXml(String s) {
        // & is replaced first so entities added by the later replacements are not escaped again:
        // "<" gives "&lt;", not "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * methodName goes into the envelope and header unescaped, so it must be a valid XML name; e.g.
     * soapAction "urn:a" and "Login" give the header value urn:a/Login in double quotes.
     */
    public String soapConnection(String namespace, String methodName, String soapAction, String url, String jsonRequest) {
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + methodName + " xmlns=\"" + escapeXml(namespace) + "\"><json>"
                + escapeXml(jsonRequest == null ? "" : jsonRequest) + "</json></" + methodName + ">"
                + "</soap:Body></soap:Envelope>";
        String reply = request("POST", rebase(url), "text/xml; charset=utf-8",
                "\"" + soapAction + "/" + methodName + "\"", envelope);
        if (reply.equals(OFFLINE)) return OFFLINE;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList result = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(reply.getBytes("UTF-8")))
                    .getElementsByTagNameNS("*", methodName + "Result");
            // the callers read the result as a JSON object with a status: anything else is no answer either
            if (result.getLength() > 0 && new JSONObject(result.item(0).getTextContent()).has("status")) {
                return result.item(0).getTextContent();
            }
            Log.e("UtilMethods", methodName + ": no " + methodName + "Result with a status in reply");
        } catch (Exception e) {
            Log.e("UtilMethods", methodName + ": bad SOAP reply: " + e);
        }
        // Reached for a missing Result element, a result without status, non-JSON text or
        // unparsable XML.
        return OFFLINE;
    }

    public String createJSONString(Object request) {
        // A new Gson per call with default settings: field names become keys and null fields are
        // left out.
        return new Gson().toJson(request);
    }

    public String sslOpenRest(Context ctx, String endpoint, String query, int storeId) {
        // query is appended verbatim after store_id, so it must start with "&" and be encoded
        // already: storeId 3 and "&id=5" give "?store_id=3&id=5".
        return request("GET", openCart(endpoint) + "?store_id=" + storeId + (query == null ? "" : query), null, null, null);
    }

    /**
     * Returns the reply unchanged; a reply with success true also stores data.customer_id as the
     * OpenCart id. OFFLINE or a reply without data throws inside the try and is only logged,
     * leaving the preference as it was.
     */
    public String sslOpenRegister(Context ctx, String endpoint, String jsonBody) {
        String reply = sslOpenPost(ctx, endpoint, jsonBody);
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optBoolean("success")) {
                setOpeCartPreference(ctx, json.getJSONObject("data").getInt("customer_id"));
            }
        } catch (Exception e) {
            Log.e("UtilMethods", "OpenCart register failed: " + reply);
        }
        return reply;
    }

    public String sslOpenPost(Context ctx, String endpoint, String jsonBody) {
        return request("POST", openCart(endpoint), "application/json; charset=utf-8", null, jsonBody);
    }

    public String sslOpenPut(Context ctx, String endpoint, String query, String jsonBody) {
        // A leading "&" is stripped so sslOpenRest-style queries work: "&id=5" gives "?id=5", and
        // null or empty adds no "?". No store_id is added here.
        String q = query == null ? "" : query.startsWith("&") ? query.substring(1) : query;
        return request("PUT", openCart(endpoint) + (q.isEmpty() ? "" : "?" + q),
                "application/json; charset=utf-8", null, jsonBody);
    }

    public String sslOpenSms(String url, String storeId, String status, String orderId) {
        try {
            String target = rebase(url);
            // Each value is URL-encoded and joined with "&" if the URL already has a query; a null
            // argument throws and the call returns OFFLINE.
            target += (target.contains("?") ? "&" : "?") + "store_id=" + URLEncoder.encode(storeId, "UTF-8")
                    + "&status=" + URLEncoder.encode(status, "UTF-8")
                    + "&order_id=" + URLEncoder.encode(orderId, "UTF-8");
            return request("GET", target, null, null, null);
        } catch (Exception e) {
            return OFFLINE;
        }
    }

    public boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only for a connected active network; it says nothing about whether the backend
        // answers.
        return info != null && info.isConnected();
    }

    public boolean isNumberValid(String number) {
        // Trimmed, then an optional single "+" and one or more digits: "+9198" passes, "98 76" and
        // "" fail; length is not checked.
        return number != null && number.trim().matches("\\+?[0-9]+");
    }

    public boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private SharedPreferences.Editor editor(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
    }

    public void setUserPreference(Context ctx, String number, int custId, String custName, String email,
                                  String password, String facebookId, String customerImg, int storeId,
                                  String storeTimings, int timeSlot) {
        // All values go in one apply, which writes asynchronously; a null string removes its key
        // rather than storing null.
        editor(ctx).putString("number", number)
                .putInt("custId", custId)
                .putString("custName", custName)
                .putString("email", email)
                .putString("password", password)
                .putString("facebookId", facebookId)
                .putString("customer_img", customerImg)
                .putInt("storeId", storeId)
                .putString("store_timings", storeTimings)
                .putInt("timeSlot", timeSlot)
                .apply();
    }

    public void setGcmPreference(Context ctx, boolean registered, String token) {
        editor(ctx).putBoolean("gcm_registered", registered).putString("gcm_token", token).apply();
    }

    public void setOpeCartPreference(Context ctx, int opencartCustomerId) {
        // The key is spelled "opecart_id" and sslOpenRegister also writes it; readers must use
        // that spelling.
        editor(ctx).putInt("opecart_id", opencartCustomerId).apply();
    }

    public void setLoginPreference(Context ctx, String loginJson) {
        editor(ctx).putString("login_response", loginJson).apply();
    }

    public void setBusinessnumber(Context ctx, String businessNumber) {
        editor(ctx).putString("businessNumber", businessNumber).apply();
    }

    public void setLocationPref(Context ctx, String locationJson) {
        editor(ctx).putString("location", locationJson).apply();
    }

    public void setCategoryPref(Context ctx, String categoryId, String categoryName) {
        editor(ctx).putString("category_id", categoryId).putString("category_name", categoryName).apply();
    }

    public void setSelectedPref(Context ctx, String appointmentsJson) {
        editor(ctx).putString("products_selected", appointmentsJson).apply();
    }

    public void setProductPref(Context ctx, String productsJson) {
        editor(ctx).putString("products_str", productsJson).apply();
    }
}
