// Replacement for the company's HR web server, written for this app's tests: core, session, generic handlers, Account/Api/Home.
package hrserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * A small in-memory HR server. Data comes from a seed file (default: classpath hr-server/seed.json);
 * every call is a POST routed by path. Usage:
 * {@code HrServer s = new HrServer().start(0); ... s.getPort(); ... s.stop();}
 */
public class HrServer {
    public static final String JSON = "application/json; charset=utf-8";
    public static final String COOKIE = "SessionId";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One endpoint: gets the call, returns a JsonElement, a {@link Blob} or an Integer HTTP status. */
    public interface Handler { Object handle(Call c) throws Exception; }

    /** Non-JSON reply bytes. */
    public static class Blob {
        final String type; final byte[] bytes;
        Blob(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    /** Who a list call may see. */
    public enum Scope { ME, SUB, ANY, ALL }

    private static class Route { final boolean secure; final Handler h; Route(boolean s, Handler h) { secure = s; this.h = h; } }

    final Map<String, Route> routes = new HashMap<>();
    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final JsonObject seed;
    private HttpServer http;
    private java.util.concurrent.ExecutorService pool;
    private int nextId = 10000;

    public HrServer() throws IOException {
        this(HrServer.class.getResourceAsStream("/hr-server/seed.json"));
    }

    public HrServer(InputStream seedStream) throws IOException {
        if (seedStream == null) throw new IOException("seed not found");
        try (InputStreamReader r = new InputStreamReader(seedStream, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> t : seed.getAsJsonObject("tables").entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : t.getValue().getAsJsonArray()) rows.add(resolveDates(e.getAsJsonObject()));
            tables.put(t.getKey(), rows);
        }
        if (seed.has("profile")) resolveDates(seed.getAsJsonObject("profile"));
        mode = seed.has("mode") ? seed.get("mode").getAsString() : "OLMS";
        registerCore();
        Eip.register(this);
        Olms.register(this);
        Ta.register(this);
        Olms.seedPunches(this);
    }

    public synchronized HrServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        // several calls may be in flight (the app syncs in parallel); handlers still run one at a time
        pool = java.util.concurrent.Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "hr-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
        return this;
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** Ends every session, as a server restart would: the next secure call gets 401 (the app then logs in again). */
    public void dropSessions() { sessions.clear(); }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null; pool = null;
    }

    public static void main(String[] args) throws IOException {
        int port = 8089; String seedFile = null, mode = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--seed")) seedFile = args[++i];
            else if (args[i].equals("--mode")) mode = args[++i];
            else port = Integer.parseInt(args[i]);
        }
        HrServer s = seedFile == null ? new HrServer() : new HrServer(new FileInputStream(seedFile));
        if (mode != null) s.setMode(mode);
        s.start(port);
        System.out.println("HR server on http://127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- transport

    public void route(String path, boolean secure, Handler h) { routes.put(path.toLowerCase(Locale.US), new Route(secure, h)); }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the app may send "base//Home/..."; URI would read "//Home" as an authority, so the raw text is split here
            String raw = ex.getRequestURI().toString().replaceAll("[?#].*", "");
            String path = raw.replaceAll("/+", "/").replaceAll("^/|/$", "");
            Route r = null; String rest = "";
            // the base URL may carry a sub-path (dropped from the front); "X/*" routes take one trailing parameter
            while (true) {
                String key = path.toLowerCase(Locale.US);
                r = routes.get(key);
                if (r != null) break;
                int slash = key.lastIndexOf('/');
                if (slash > 0 && routes.containsKey(key.substring(0, slash) + "/*")) { r = routes.get(key.substring(0, slash) + "/*"); rest = path.substring(slash + 1); break; }
                int first = path.indexOf('/');
                if (first < 0) break;
                path = path.substring(first + 1);
            }
            if (r == null) { reply(ex, 404, null, null); return; }
            Call c = new Call(ex, path, rest);
            if (r.secure && c.user == null) { reply(ex, 401, null, null); return; }
            Object out;
            synchronized (this) { out = r.h.handle(c); }
            if (out instanceof Integer) reply(ex, (Integer) out, null, null);
            else if (out instanceof Blob) reply(ex, 200, ((Blob) out).type, ((Blob) out).bytes);
            else reply(ex, 200, JSON, GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 200, JSON, GSON.toJson(err("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** One request: parsed body, query, the session user, and the reply headers. */
    public class Call {
        public final JsonObject body;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final String path, rest;
        public JsonObject user;
        final HttpExchange ex;

        Call(HttpExchange ex, String path, String rest) throws IOException {
            this.ex = ex; this.path = path; this.rest = rest;
            String uri = ex.getRequestURI().toString();
            String q = uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null;
            if (q != null) for (String p : q.split("&")) {
                String[] kv = p.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] in = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JsonObject b = new JsonObject();
            if (ct.startsWith("multipart/")) b = multipart(ct, in, files);
            else if (in.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) b = e.getAsJsonObject();
                    else if (e.isJsonPrimitive()) b.add("value", e);
                } catch (RuntimeException ignored) { b.addProperty("value", new String(in, StandardCharsets.UTF_8)); }
            }
            body = b;
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) for (String ck : cookies.split(";")) {
                String[] kv = ck.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) user = person(sessions.get(kv[1]));
            }
        }

        public int uid() { return user == null ? 0 : user.get("AssociateId").getAsInt(); }
        public boolean has(String k) { JsonElement e = body.get(k); return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty()); }
        public String s(String k) { return has(k) ? (body.get(k).isJsonPrimitive() ? body.get(k).getAsString() : body.get(k).toString()) : null; }
        public String s(String k, String def) { String v = s(k); return v == null ? def : v; }
        public int i(String k) { try { return has(k) ? (int) Double.parseDouble(s(k)) : 0; } catch (NumberFormatException e) { return 0; } }
        public boolean b(String k) { return has(k) && Boolean.parseBoolean(s(k)); }
        /** A date sent as d, d2, dd/MM/yyyy, yyyy-MM-dd or Date.toString(), as a d string; null if absent. */
        public String d(String k) { return has(k) ? iso(parseDate(s(k))) : null; }

        /** Opens a session for a person and sends its cookie. */
        public void login(int associateId) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, associateId);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/; HttpOnly");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream(); byte[] buf = new byte[8192]; int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    /** Text parts become body members; file parts go to files under their original file name. */
    static JsonObject multipart(String ct, byte[] in, Map<String, byte[]> files) {
        JsonObject b = new JsonObject();
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                files.put(fn, data.getBytes(StandardCharsets.ISO_8859_1));
                b.addProperty("_file_" + name, fn);
            } else b.addProperty(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return b;
    }

    // ---------------------------------------------------------------- dates

    static final String D = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    static String iso(Date d) { return d == null ? null : new SimpleDateFormat(D, Locale.US).format(d); }

    /** The rows of each of the caller's subordinates, or of the one that idKey names. */
    JsonArray subRows(Call c, String idKey, java.util.function.IntFunction<JsonArray> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject p : table("people")) {
            int id = p.get("AssociateId").getAsInt();
            if (isSub(c.uid(), id) && (c.i(idKey) <= 0 || c.i(idKey) == id)) a.addAll(rows.apply(id));
        }
        return a;
    }

    /** One page (Start, Count) of the kept people whose name or code holds Filter, with HasMore. */
    JsonObject page(Call c, java.util.function.Predicate<JsonObject> keep, java.util.function.Function<JsonObject, JsonObject> row) {
        String f = c.s("Filter", "").toLowerCase(Locale.US);
        int start = c.i("Start"), count = c.has("Count") ? c.i("Count") : 20, n = 0;
        JsonArray a = new JsonArray();
        for (JsonObject p : table("people")) {
            if (!keep.test(p)) continue;
            if (!f.isEmpty() && !(p.get("AssociateName").getAsString() + " " + p.get("AssociateCode").getAsString()).toLowerCase(Locale.US).contains(f)) continue;
            if (n++ >= start && a.size() < count) a.add(row.apply(p));
        }
        JsonObject r = sr(a);
        r.addProperty("HasMore", n > start + a.size());
        return r;
    }

    static Date parseDate(String s) {
        if (s == null) return null;
        s = s.trim().replaceAll("Z$", "");
        String[] pats = {D, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd", "dd/MM/yyyy hh:mm a", "dd/MM/yyyy", "EEE MMM dd HH:mm:ss zzz yyyy"};
        for (String p : pats) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US); f.setLenient(false);
                if (p.equals(D) && s.length() > 23) s = s.substring(0, 23);
                return f.parse(s);
            } catch (ParseException ignored) { }
        }
        return null;
    }

    static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static Date addDays(Date d, int n) { Calendar c = Calendar.getInstance(); c.setTime(d); c.add(Calendar.DATE, n); return c.getTime(); }

    /** Seed dates "@N" or "@NTHH:mm" are N days from today (so the seed stays inside the app's sync windows). */
    static String relDate(String v) {
        String[] p = v.substring(1).split("T");
        Date d = addDays(today(), Integer.parseInt(p[0]));
        if (p.length > 1) { String[] hm = p[1].split(":"); d = new Date(d.getTime() + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60000L); }
        return iso(d);
    }

    static JsonObject resolveDates(JsonObject o) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("@-?\\d+(T\\d\\d:\\d\\d)?")) e.setValue(new JsonPrimitive(relDate(v.getAsString())));
            else if (v.isJsonObject()) resolveDates(v.getAsJsonObject());
            else if (v.isJsonArray()) for (JsonElement x : v.getAsJsonArray()) if (x.isJsonObject()) resolveDates(x.getAsJsonObject());
        }
        return o;
    }

    /** The day part (yyyy-MM-dd) of a stored or sent date, for window comparisons. */
    static String day(String iso) { return iso == null || iso.length() < 10 ? iso : iso.substring(0, 10); }

    // ---------------------------------------------------------------- envelopes and records

    /** Members stored as JSON but carried by the app in String fields. */
    static final java.util.Set<String> AS_STRING = new java.util.HashSet<>(java.util.Arrays.asList(
            "Settings", "Splits", "Attachments", "InOutDatas", "BreakDatas", "OverTimes", "MergedInOutData", "EventDays",
            "Blocks", "RequestDataModel", "RegularizationMethodSelect2Data", "EventTypeSelect2Data", "ShiftSelect2Data"));

    /** A copy of rec that starts with __type; members starting with "_" stay private, nested JSON-in-String fields become strings. */
    public static JsonObject typed(String type, JsonObject rec) {
        JsonObject o = new JsonObject();
        o.addProperty("__type", type);
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) {
            if (e.getKey().startsWith("_") || e.getValue().isJsonNull()) continue;
            boolean str = AS_STRING.contains(e.getKey()) || e.getKey().startsWith("Tab");
            o.add(e.getKey(), str && !e.getValue().isJsonPrimitive() ? new JsonPrimitive(e.getValue().toString()) : e.getValue());
        }
        return o;
    }

    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    public static JsonObject sm(String msg) { return obj("__type", "SuccessJsonModel", "Message", msg); }
    public static JsonObject sdm(String msg, JsonElement data) { return obj("__type", "SuccessJsonDataModel", "Message", msg, "Data", data); }
    public static JsonObject err(String msg) { return obj("__type", "ErrorJsonModel", "Message", msg); }
    public static JsonObject failed(String msg) { return obj("__type", "FailedLoginModel", "Error", msg); }
    public static JsonObject sr(JsonArray data) { return obj("__type", "SyncResponse", "SyncDate", iso(new Date()), "HasMore", false, "Data", data); }

    public List<JsonObject> table(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    public synchronized int newId() { return ++nextId; }

    public JsonObject person(int id) {
        for (JsonObject p : table("people")) if (p.get("AssociateId").getAsInt() == id) return p;
        return null;
    }

    /** Owner of a record: EmployeeId (OLMS) or AssociateId (TA); both equal the person's AssociateId. */
    static int owner(JsonObject r) {
        JsonElement e = r.has("EmployeeId") ? r.get("EmployeeId") : r.get("AssociateId");
        try { return e == null ? 0 : e.getAsInt(); } catch (RuntimeException x) { return 0; }
    }

    public boolean isSub(int managerId, int id) {
        JsonObject p = person(id);
        return p != null && p.has("ManagerId") && p.get("ManagerId").getAsInt() == managerId;
    }

    /** A manager sees his subordinates' requests, except while one is forwarded on (OLMS F, TA 100), and the requests forwarded to him. */
    public boolean seesAsManager(int managerId, JsonObject r) {
        boolean fwd = r.has("ForwardedTo");
        if (fwd && r.get("ForwardedTo").getAsInt() == managerId) return true;
        return isSub(managerId, owner(r)) && !(fwd && r.get("Status").getAsString().matches("F|100"));
    }

    /** False while a leave or TA event entry of a two-level type (ApprovalLevels 2) waits for the requester's manager and that manager has a manager to forward it to. */
    boolean lastManager(JsonObject r) {
        JsonObject t = r.has("ForwardedTo") ? null : r.has("LeaveDefinitionId") ? find("leaveTypes", "LeaveDefinitionId", r.get("LeaveDefinitionId").getAsString())
                : r.has("IsEventHourly") ? find("eventTypes", "EventTypeId", r.get("EventTypeId").getAsString()) : null;
        JsonObject m = person(owner(r));
        m = m != null && m.has("ManagerId") ? person(m.get("ManagerId").getAsInt()) : null;
        return t == null || !t.has("ApprovalLevels") || t.get("ApprovalLevels").getAsInt() < 2 || m == null || !m.has("ManagerId");
    }

    public boolean isHr(JsonObject user) { return user.has("IsHR") && user.get("IsHR").getAsBoolean(); }

    public JsonObject find(String table, String key, String value) {
        if (value == null) return null;
        for (JsonObject r : table(table)) if (r.has(key) && r.get(key).getAsString().equalsIgnoreCase(value)) return r;
        return null;
    }

    /** Adds the owner's code/name and the approver flags that team and HR views carry. */
    public JsonObject withPerson(JsonObject rec, boolean team) {
        JsonObject r = rec.deepCopy();
        JsonObject p = person(owner(rec));
        if (p != null) {
            for (String k : new String[]{"EmployeeCode", "AssociateCode"}) if (!r.has(k)) r.addProperty(k, p.get("AssociateCode").getAsString());
            for (String k : new String[]{"EmployeeName", "AssociateName", "Associate"}) if (!r.has(k)) r.addProperty(k, p.get("AssociateName").getAsString());
        }
        if (team) {
            String st = r.has("Status") ? r.get("Status").getAsString() : "";
            boolean open = st.equals("P") || st.equals("F") || st.equals("0") || st.equals("100") || st.equals("1100") || st.equals("1200") || st.equals("AC");
            boolean last = lastManager(rec);
            r.addProperty("IsManager", true); r.addProperty("IsLastManager", last);
            r.addProperty("CanApprove", open); r.addProperty("CanForward", open && !last);
        }
        return r;
    }

    /**
     * Generic list/sync: rows of a table the caller may see, in the window
     * FromDate..ToDate (or Date) against the row's from/to date members, as SR of the given type.
     */
    public Handler list(String table, String type, Scope scope, String idKey, String fromKey, String toKey) {
        return list(table, type, scope, idKey, fromKey, toKey, null);
    }

    public Handler list(String table, String type, Scope scope, String idKey, String fromKey, String toKey, Predicate<JsonObject> extra) {
        return c -> sr(select(c, table, type, scope, idKey, fromKey, toKey, extra));
    }

    public JsonArray select(Call c, String table, String type, Scope scope, String idKey, String fromKey, String toKey, Predicate<JsonObject> extra) {
        int me = c.uid(), who = idKey == null ? 0 : c.i(idKey);
        String from = day(c.d("FromDate")), to = day(c.d("ToDate"));
        if (from == null && to == null && c.has("Date")) from = to = day(c.d("Date"));
        JsonArray out = new JsonArray();
        for (JsonObject r : table(table)) {
            int o = owner(r);
            boolean ok;
            switch (scope) {
                case ME: ok = o == me; break;
                case SUB: ok = (who <= 0 || o == who) && seesAsManager(me, r); break;
                case ANY: ok = (who <= 0 || o == who) && (isHr(c.user) || o == me || isSub(me, o)); break;
                default: ok = true;
            }
            if (!ok || (extra != null && !extra.test(r))) continue;
            if (fromKey != null) {
                String rf = r.has(fromKey) ? day(r.get(fromKey).getAsString()) : null;
                String rt = toKey != null && r.has(toKey) ? day(r.get(toKey).getAsString()) : rf;
                if (rf != null && ((from != null && rt.compareTo(from) < 0) || (to != null && rf.compareTo(to) > 0))) continue;
            }
            out.add(typed(type, scope == Scope.ME || scope == Scope.ALL ? withPerson(r, false) : withPerson(r, true)));
        }
        return out;
    }

    /** Generic status change (§10 C): finds a row by one of the keys and lets the change apply; SM reply. */
    public Handler status(String table, String bodyKey, String rowKey, Consumer2 change) {
        return c -> {
            JsonObject r = find(table, rowKey, c.s(bodyKey));
            if (r == null) return err("Record not found");
            if (!seesAsManager(c.uid(), r) && owner(r) != c.uid() && !isHr(c.user)) return err("Not allowed");
            change.apply(c, r);
            return sm("Saved successfully");
        };
    }

    public interface Consumer2 { void apply(Call c, JsonObject row) throws Exception; }

    /** Records a deletion for the SyncDelete feeds. */
    public void deleted(String feed, String tableName, int intId, String uniqueId, int associateId) {
        table("_deleted").add(obj("_feed", feed, "_at", iso(new Date()), "IntId", intId, "UniqueId", uniqueId,
                "TableName", tableName, "CompanyId", companyId(), "AssociateId", associateId));
    }

    public int companyId() { return seed.getAsJsonObject("company").get("CompanyId").getAsInt(); }

    // ---------------------------------------------------------------- files (made at request time)

    /** A one-page PDF with the given lines of text. */
    public static Blob pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[()\\\\]", " ")).append(") '");
        text.append(" ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offs = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) { offs.add(sb.length()); sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new Blob("application/pdf", sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A small 64x64 PNG (a two-colour check) whose colour comes from the text (a person's code, a file name). */
    public static Blob png(String seedText) {
        int rgb = seedText.hashCode() & 0xFFFFFF, n = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < n; y++) {
            raw.write(0);
            for (int x = 0; x < n; x++) {
                int c = (x / 16 + y / 16) % 2 == 0 ? rgb : 0xFFFFFF;
                raw.write(c >> 16); raw.write(c >> 8 & 0xFF); raw.write(c & 0xFF);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { raw.writeTo(d); } catch (IOException e) { throw new RuntimeException(e); }
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89); out.write('P'); out.write('N'); out.write('G'); out.write('\r'); out.write('\n'); out.write(0x1A); out.write('\n');
        chunk(out, "IHDR", ihdr.array()); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", new byte[0]);
        return new Blob("image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(t); crc.update(data);
        out.write(data.length >>> 24); out.write(data.length >>> 16 & 0xFF); out.write(data.length >>> 8 & 0xFF); out.write(data.length & 0xFF);
        out.write(t, 0, 4); out.write(data, 0, data.length);
        long c = crc.getValue();
        out.write((int) (c >>> 24) & 0xFF); out.write((int) (c >>> 16) & 0xFF); out.write((int) (c >>> 8) & 0xFF); out.write((int) c & 0xFF);
    }

    // ---------------------------------------------------------------- Account, Api, Home

    /** "TA" or "OLMS": rows marked "_mode":"TA" (the TA module, AttendanceBeginDate) are sent only in TA mode, rows marked "OLMS" only in OLMS mode. */
    public String mode;

    public HrServer setMode(String mode) { this.mode = mode; return this; }

    private JsonArray rows(String table, String type) {
        JsonArray a = new JsonArray();
        for (JsonObject r : table(table)) if (!r.has("_mode") || r.get("_mode").getAsString().equals(mode)) a.add(typed(type, r));
        return a;
    }

    private void registerCore() {
        route("Account/Version", false, c -> sm(seed.get("version").getAsString()));
        route("Account/GetCompanies", false, c -> {
            JsonArray a = new JsonArray();
            a.add(typed("CompanyItemModel", seed.getAsJsonObject("company")));
            return a;
        });
        route("Account/Login", false, c -> {
            JsonObject p = null;
            for (JsonObject x : table("people"))
                if (x.get("UserName").getAsString().equalsIgnoreCase(c.s("Username", "")) && c.i("CompanyId") == companyId()) p = x;
            if (p == null || !p.get("Password").getAsString().equals(c.s("Password", ""))) return failed("Invalid username or password");
            c.login(p.get("AssociateId").getAsInt());
            if (c.has("IMEI")) p.addProperty("_LastIMEI", c.s("IMEI"));
            return sdm("", obj("__type", "UserDetails", "CompanyId", companyId(), "UserId", p.get("AssociateId").getAsInt(),
                    "DisplayName", p.get("AssociateName").getAsString(), "UserName", p.get("UserName").getAsString(),
                    "IMEI", c.s("IMEI", ""), "PasswordExpired", p.has("PasswordExpired") && p.get("PasswordExpired").getAsBoolean(),
                    "Photo", "/Home/EmployeePhoto?AssociateCode=" + p.get("AssociateCode").getAsString()));
        });
        route("Account/ChangePassword", true, c -> {
            JsonObject p = c.user;
            if (!p.get("Password").getAsString().equals(c.s("OldPassword", ""))) return failed("The current password is wrong");
            String np = c.s("NewPassword", "");
            if (np.length() < 4) return err("The new password must have at least 4 characters");
            if (!np.equals(c.s("ConfirmPassword", ""))) return err("The new password and its confirmation differ");
            p.addProperty("Password", np);
            p.addProperty("PasswordExpired", false);
            c.login(c.uid());
            return sm("Password changed");
        });
        route("Api/SyncModules", true, c -> {
            JsonArray a = new JsonArray();
            // a module may be granted to some people only ("_users": their associate ids)
            for (JsonObject m : table("modules"))
                if ((!m.has("_mode") || m.get("_mode").getAsString().equals(mode)) && (!m.has("_users") || m.getAsJsonArray("_users").contains(new JsonPrimitive(c.uid()))))
                    a.add(typed("ApiModuleModel", m));
            return sr(a);
        });
        route("Api/SyncModuleSettings", true, c -> sr(rows("moduleSettings", "ApiModuleSettingModel")));
        route("Api/SyncCardSettings", true, c -> sr(rows("cardSettings", "ApiCardSettings")));
        route("Api/SyncTerminology", true, c -> sr(rows("terminology", "ApiTerminologyModel")));
        route("Api/SyncMenus", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject m : table("menus")) {
                // a menu may be limited to managers ("_role":"manager") or HR ("_role":"hr")
                String role = m.has("_role") ? m.get("_role").getAsString() : "";
                if (role.equals("manager") && !hasSubs(c.uid())) continue;
                if (role.equals("hr") && !isHr(c.user)) continue;
                a.add(typed("ApiMenuModel", m));
            }
            return sr(a);
        });
        route("Api/SyncMyInfo", true, c -> {
            JsonArray a = new JsonArray();
            JsonObject info = info(c.user);
            JsonObject m = c.user.has("ManagerId") ? person(c.user.get("ManagerId").getAsInt()) : null;
            if (m != null) { info.addProperty("ManagerName", m.get("AssociateName").getAsString()); info.add("ManagerCode", number(m.get("AssociateCode").getAsString())); }
            info.add("AssociateCode", number(c.user.get("AssociateCode").getAsString()));
            a.add(typed("ApiMyInfo", info));
            return sr(a);
        });
        route("Api/SyncMySubordinate", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : table("people")) if (isSub(c.uid(), p.get("AssociateId").getAsInt())) a.add(typed("ApiMySubordinate", info(p)));
            return sr(a);
        });
        route("Api/SyncEmployee", true, c -> page(c, p -> isHr(c.user) || isSub(c.uid(), p.get("AssociateId").getAsInt()),
                p -> typed("ApiEmployeeInfo", info(p))));
        route("Api/StoreUserGcmRegistrationId", true, c -> {
            table("gcm").removeIf(r -> r.get("AssociateId").getAsInt() == c.uid() && r.get("IMEI").getAsString().equals(c.s("IMEI", "")));
            table("gcm").add(obj("AssociateId", c.uid(), "IMEI", c.s("IMEI", ""), "RegistrationId", c.s("RegistrationId", ""),
                    "ProviderType", c.s("ProviderType", ""), "AppKey", c.s("AppKey", "")));
            return sm("Registered");
        });
        route("Api/GetGeoLocationAddress", true, c -> {
            double lat = Double.parseDouble(c.s("Latitude", "0")), lng = Double.parseDouble(c.s("Longitude", "0"));
            return sdm("", obj("__type", "AddressModel", "CompanyId", companyId(),
                    "Address", String.format(Locale.US, "Near %.4f, %.4f", lat, lng), "Locality", "Test City", "AdminArea", "Test State",
                    "PostalCode", "600001", "NorthEastLatitude", lat + 0.001, "NorthEastLongitude", lng + 0.001,
                    "SouthWestLatitude", lat - 0.001, "SouthWestLongitude", lng - 0.001));
        });
        Handler syncDelete = c -> {
            String feed = c.path.toLowerCase(Locale.US).contains("timeoffice") ? "TimeOffice" : "Wallet";
            String since = null;
            for (Map.Entry<String, JsonElement> e : c.body.entrySet())
                if (e.getKey().toLowerCase(Locale.US).contains("date") && e.getValue().isJsonPrimitive()) since = c.d(e.getKey());
            JsonArray a = new JsonArray();
            for (JsonObject r : table("_deleted"))
                if (r.get("_feed").getAsString().equals(feed) && (since == null || r.get("_at").getAsString().compareTo(since) >= 0))
                    a.add(typed(feed.equals("Wallet") ? "ApiWalletSyncDelete" : "ApiTOSyncDelete", r));
            return sr(a);
        };
        route("Api/WalletSyncDelete", true, syncDelete);
        route("Api/TimeOfficeSyncDelete", true, syncDelete);
        route("Home/EmployeePhoto", false, c -> {
            String code = c.query.getOrDefault("AssociateCode", c.s("AssociateCode", ""));
            return find("people", "AssociateCode", code) == null ? (Object) 404 : png(code);
        });
    }

    /** ApiMyInfo keeps codes in int fields, which take only JSON numbers; the app's String fields take numbers too. */
    static JsonElement number(String code) { return code.matches("\\d{1,9}") ? new JsonPrimitive(Integer.parseInt(code)) : new JsonPrimitive(code); }

    boolean hasSubs(int id) {
        for (JsonObject p : table("people")) if (isSub(id, p.get("AssociateId").getAsInt())) return true;
        return false;
    }

    /** A person's public fields (no password, no private members), with EmployeeId = AssociateId. */
    JsonObject info(JsonObject p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet())
            if (!e.getKey().equals("Password") && !e.getKey().equals("UserName") && !e.getKey().equals("IsHR") && !e.getKey().equals("PasswordExpired") && !e.getKey().startsWith("_"))
                o.add(e.getKey(), e.getValue());
        o.addProperty("EmployeeId", p.get("AssociateId").getAsInt());
        o.addProperty("CompanyId", companyId());
        return o;
    }
}
