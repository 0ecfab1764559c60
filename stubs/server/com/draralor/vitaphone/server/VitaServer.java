/*
 * Answers the app's REST calls from memory. start loads the url templates into Routes and seeds
 * the doctors from the data file. Each exchange parses the query and body with Multipart, matches
 * the path against the Routes, resolves the vtoken header to a user row, and runs handle or social
 * under the store lock. Handlers read and change Store rows as plain maps, and exchange turns
 * their Reply into the JSON envelope through out. The send routes also pass chat messages to the
 * in-process IM client on the pool threads.
 */
package com.draralor.vitaphone.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the app's REST server (the one behind UploadRequest and the download urls), which is
 * not available. It listens on 127.0.0.1 only and keeps everything in memory (see Store).
 *
 * Routes come from the app's own url strings, src/main/res/values/urls.xml: each string is a path
 * under base_url with %n$s path values, and the reply is chosen by the string's name. Replies use
 * the app's envelope {code, msg, data} with the codes of api/ResponseMessages (0 success, 4 partial),
 * and for an error the app's own text of its code (server-data.json "messages").
 * A "vtoken" header from login, register or dynamic login is required on every path that does not
 * hold one of the words HttpManager sends without a token (login, regist, latestapk, bind).
 * Verification codes are not sent anywhere: lastCode(phone) reads them, as an SMS gateway would.
 * Doctors, teams, relation names, provinces, medicines and the latest-apk record come from
 * server-data.json beside this file.
 *
 * Chat messages are passed on to their recipients through the in-process IM stand-in (com.hyphenate).
 *
 * Start alone: java -cp target/test-classes:target/classes:gson-2.8.9.jar com.draralor.vitaphone.server.VitaServer [port]
 */
public class VitaServer {
    public static final int DEFAULT_PORT = 18080;
    private static final String PACKAGE_DIR = "stubs/server/com/draralor/vitaphone/server/";
    /** Keys whose values stay text in replies; other numeric text is sent as a JSON number. */
    private static final Set<String> TEXT_KEYS = new HashSet<>(Arrays.asList("phone", "contactinfo",
            "loginname", "username", "account", "email", "firstname", "surname", "fullname", "name",
            "filehash", "md5", "location", "url", "bptag", "dyntag", "content", "msg", "pm", "pmco",
            "label", "hword", "trace", "relation", "period", "checksum", "vername", "firmware", "ide",
            "hospitalids", "hospitalstr", "token", "macAddress", "tid", "code", "expire_seconds",
            "nloginname1", "nloginname2", "address", "filename", "mime", "tag", "did"));
    /** An account's IM user name is the app's R.string.huanxin before its aid. */
    private static final String IM_PREFIX = "vitaim";
    private static final String[] PROFILE_KEYS = {"firstname", "surname", "sex", "birthdate", "height",
            "weight", "bloodtype", "email", "contactinfo", "address", "location", "bust", "weakhand",
            "nativeplace", "nation", "job"};

    private final Store store = new Store();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    /**
     * After load these are sorted by literals, most first, and dispatch takes the first pattern
     * that matches.
     */
    private final List<Route> routes = new ArrayList<>();
    private Map<String, Object> data;
    private HttpServer http;
    private ExecutorService pool;

    /** One url string: its name, and its path as a pattern whose groups are the path values. */
    private static class Route {
        String id;
        Pattern pattern;
        /**
         * Maps each regex group, in order, to the path value index from %n$s, so "a/%2$s/b/%1$s"
         * gives {1, 0}.
         */
        int[] argOfGroup;
        /**
         * The number of template characters outside placeholders, not counting slashes.
         */
        int literals;
    }

    /** A reply: an envelope, or raw bytes for a download. */
    private static class Reply {
        /**
         * A status other than 200 is sent with an empty body; bytes, when set, are sent instead of
         * the envelope.
         */
        int status = 200;
        String code = "0";
        String msg = "";
        Object data;
        byte[] bytes;
        /**
         * When set, it is sent back as the vtoken response header.
         */
        String token;

        static Reply ok(Object data) {
            Reply r = new Reply();
            r.data = data;
            return r;
        }

        static Reply err(int code, String msg) {
            Reply r = new Reply();
            r.code = String.valueOf(code);
            r.msg = msg;
            return r;
        }

        static Reply bytes(byte[] bytes) {
            Reply r = new Reply();
            if (bytes == null) {
                r.status = 404;
            }
            r.bytes = bytes;
            return r;
        }
    }

    /** What a handler gets: the url string name, its path values, the form and the caller. */
    private static class Req {
        String id;
        String method;
        String[] args;
        Multipart form;
        Map<String, Object> user;

        /**
         * A missing path value gives null instead of throwing.
         */
        String arg(int i) {
            return i < args.length ? args[i] : null;
        }

        String field(String key) {
            return form.fields.get(key);
        }

        /**
         * Only the first file part is used; upload_mh reads all the parts itself.
         */
        byte[] file() {
            return form.files.isEmpty() ? null : form.files.get(0).data;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        VitaServer server = start(port);
        System.out.println("VitaServer listening on " + server.baseUrl() + " (" + server.routes.size() + " routes)");
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static VitaServer start(int port) throws IOException {
        VitaServer server = new VitaServer();
        // load runs before the socket is bound, so a missing urls.xml fails before anything
        // listens.
        server.load();
        // A backlog of 0 lets HttpServer use the system default.
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::exchange);
        // Daemon threads let the JVM exit without stop. push also runs its IM sends on this pool.
        server.pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable task) {
                Thread t = new Thread(task, "VitaServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    /**
     * A second call does nothing, because http is null after the first.
     */
    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            pool.shutdownNow();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last verification code issued to phone, or null. */
    public String lastCode(String phone) {
        // Locks store, as dispatch does around handle, so the code read is not one being written.
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** The rows the server holds in one table (a copy), e.g. "message" for the chat messages sent. */
    public List<Map<String, Object>> rows(String table) {
        synchronized (store) {
            return new ArrayList<>(store.table(table));
        }
    }

    // ---------------------------------------------------------------- start-up

    private void load() throws IOException {
        String urls = read(System.getProperty("vitaphone.server.urls", "src/main/res/values/urls.xml"), null);
        // The non-greedy (.*?) with DOTALL keeps each string value separate, even when a value
        // spans lines.
        Matcher m = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL).matcher(urls);
        while (m.find()) {
            String value = m.group(2).replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("\\'", "'").trim();
            // base_url is the setting itself, and a bare %1$s is a url the server handed out
            if (m.group(1).equals("base_url") || value.startsWith("%") || value.startsWith("http")) {
                continue;
            }
            routes.add(route(m.group(1), value));
        }
        // the most literal path wins where two patterns could match
        Collections.sort(routes, new Comparator<Route>() {
            public int compare(Route a, Route b) {
                return b.literals - a.literals;
            }
        });
        String json = read(System.getProperty("vitaphone.server.data", PACKAGE_DIR + "server-data.json"), "server-data.json");
        // Gson reads JSON numbers into an Object map as Double, which is why later reads go
        // through num.
        data = gson.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        for (Map<String, Object> doctor : list(data.get("doctors"))) {
            Map<String, Object> u = new LinkedHashMap<>(doctor);
            u.put("pid", num(doctor.get("pid")));
            u.put("aid", num(doctor.get("aid")));
            u.put("loginname", doctor.get("username"));
            // doctor = 1 keeps these rows out of search_user and puts them in doctor_list.
            u.put("doctor", 1);
            u.put("estatus", 1);
            store.insert("user", u);
        }
    }

    private static Route route(String id, String template) {
        Route r = new Route();
        r.id = id;
        StringBuilder regex = new StringBuilder();
        List<Integer> args = new ArrayList<>();
        // A placeholder without n$ takes the next index: in "%s/%s" the groups map to 0 and 1.
        Matcher p = Pattern.compile("%(?:(\\d+)\\$)?[sd]").matcher(template);
        int last = 0;
        while (p.find()) {
            String literal = template.substring(last, p.start());
            regex.append(Pattern.quote(literal));
            r.literals += literal.replace("/", "").length();
            // [^/]* keeps a path value within one segment, and it may be empty.
            regex.append("([^/]*)");
            args.add(p.group(1) != null ? Integer.parseInt(p.group(1)) - 1 : args.size());
            last = p.end();
        }
        String tail = template.substring(last);
        regex.append(Pattern.quote(tail));
        r.literals += tail.replace("/", "").length();
        r.pattern = Pattern.compile(regex.toString());
        r.argOfGroup = new int[args.size()];
        for (int i = 0; i < args.size(); i++) {
            r.argOfGroup[i] = args.get(i);
        }
        return r;
    }

    /** A file from the working directory, else from the class path. */
    private static String read(String path, String resource) throws IOException {
        File f = new File(path);
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        // The class-path lookup is relative to this class's package. Without a resource name, only
        // the file path is tried.
        InputStream in = resource == null ? null : VitaServer.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("not found: " + f.getAbsolutePath());
        }
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- http

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply();
            reply.status = 500;
        }
        byte[] body;
        if (reply.bytes != null) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            body = reply.bytes;
        } else if (reply.status != 200) {
            body = new byte[0];
        } else {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", reply.code);
            // the app's own text for the code (api/ResponseMessages), in the app's language
            Object text = ((Map<?, ?>) data.get("messages")).get(reply.code);
            envelope.put("msg", text != null ? text : reply.msg);
            envelope.put("data", out(reply.data, null));
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            body = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        }
        if (reply.token != null) {
            ex.getResponseHeaders().set("vtoken", reply.token);
        }
        // HttpExchange takes -1 as "no response body".
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        // The raw path keeps percent escapes for URLDecoder to undo later. All leading slashes are
        // stripped, so "//a/b" matches as "a/b".
        String path = ex.getRequestURI().getRawPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"),
                readAll(ex.getRequestBody()), ex.getRequestURI().getRawQuery());
        // urls the server handed out itself
        if (path.startsWith("casebook/file/")) {
            Map<String, Object> file = store.first("casefile", eq("filehash", path.split("/")[2]));
            return Reply.bytes(file == null ? null : store.file(num(file.get("fid"))));
        }
        if (path.startsWith("chatfile/")) {
            return Reply.bytes(store.file(num(path.split("/")[1])));
        }
        if (path.startsWith("qrcode/")) {
            Map<String, Object> qr = store.first("qrcode", eq("ticket", path.substring(7)));
            if (qr == null || num(qr.get("expires")) < System.currentTimeMillis()) {
                return Reply.err(603, "qrcode invalid");
            }
            return Reply.ok(userJson(user(String.valueOf(qr.get("pid")))));
        }
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            req.id = r.id;
            req.args = new String[r.argOfGroup.length];
            for (int g = 0; g < r.argOfGroup.length; g++) {
                // URLDecoder turns '+' into a space, so a literal plus in a path value is escaped
                // first to stay a plus.
                req.args[r.argOfGroup[g]] = URLDecoder.decode(m.group(g + 1).replace("+", "%2B"), "UTF-8");
            }
            String token = ex.getRequestHeaders().getFirst("vtoken");
            Long pid;
            synchronized (store) {
                pid = token == null ? null : store.tokens.get(token);
            }
            req.user = pid == null ? null : store.first("user", eq("pid", pid));
            // The check looks at the whole path text, so a path value holding one of these words
            // also makes the call open.
            boolean open = path.contains("login") || path.contains("regist") || path.contains("latestapk")
                    || path.contains("bind") || r.id.equals("upload_crash") || r.id.equals("anonymous_upload");
            if (!open && req.user == null) {
                return Reply.err(105, "permission denied");
            }
            // Every handler reads and changes Store rows, so handling runs one request at a time.
            synchronized (store) {
                return handle(req);
            }
        }
        // A path that matches no route gets a 404 with an empty body.
        return Reply.bytes(null);
    }

    // ---------------------------------------------------------------- handlers

    private Reply handle(Req r) {
        Map<String, Object> u;
        Map<String, Object> row;
        switch (r.id) {
            // ---- accounts
            case "login": {
                u = user(r.field("loginname"));
                // A row without a password cannot log in, like a seeded doctor whose data entry
                // gives none.
                if (u == null || u.get("password") == null) {
                    return Reply.err(111, "user not exist");
                }
                if (!u.get("password").equals(r.field("pswd"))) {
                    return Reply.err(102, "account or password error");
                }
                return session(Reply.ok(userJson(u)), u);
            }
            case "register": {
                String phone = r.field("phone");
                if (empty(phone)) {
                    return Reply.err(705, "phone empty");
                }
                if (empty(r.field("code"))) {
                    return Reply.err(711, "code empty");
                }
                if (empty(r.field("password"))) {
                    return Reply.err(703, "password empty");
                }
                if (user(phone) != null) {
                    return Reply.err(103, "account used");
                }
                if (!r.field("code").equals(store.codes.get(phone))) {
                    return Reply.err(117, "code invalid");
                }
                // Removing the code makes each code good for one registration.
                store.codes.remove(phone);
                u = Store.row("pid", store.nextId("pid", 10001), "aid", store.nextId("aid", 20001),
                        "loginname", phone, "phone", phone, "contactinfo", phone, "password", r.field("password"),
                        "estatus", 0, "ts", System.currentTimeMillis());
                store.insert("user", u);
                return session(Reply.ok(Store.row("pid", u.get("pid"), "aid", u.get("aid"), "loginname", phone)), u);
            }
            case "dynamic_login": {
                String phone = r.field("phone");
                u = user(phone);
                if (u == null || u.get("password") == null) {
                    return Reply.err(713, "phone not exist");
                }
                // This is a two-step login. Without a code, a code is issued and an empty success
                // returned; the next call with that code gets the session.
                if (empty(r.field("code"))) {
                    issueCode(phone);
                    return Reply.ok(null);
                }
                if (!r.field("code").equals(store.codes.get(phone))) {
                    return Reply.err(117, "code invalid");
                }
                store.codes.remove(phone);
                return session(Reply.ok(userJson(u)), u);
            }
            case "get_code":
            case "account_get_check_code": {
                String phone = r.arg(0);
                if (empty(phone)) {
                    return Reply.err(705, "phone empty");
                }
                // Only unregistered phones get a code here; password_reset_code needs the
                // opposite.
                if (user(phone) != null) {
                    return Reply.err(103, "account used");
                }
                issueCode(phone);
                return Reply.ok(null);
            }
            case "password_reset_code": {
                if (user(r.arg(0)) == null) {
                    return Reply.err(713, "phone not exist");
                }
                issueCode(r.arg(0));
                return Reply.ok(null);
            }
            case "password_reset": {
                u = user(r.field("phone"));
                if (u == null) {
                    return Reply.err(713, "phone not exist");
                }
                if (empty(r.field("code")) || !r.field("code").equals(store.codes.get(r.field("phone")))) {
                    return Reply.err(117, "code invalid");
                }
                if (empty(r.field("password"))) {
                    return Reply.err(703, "password empty");
                }
                store.codes.remove(r.field("phone"));
                u.put("password", r.field("password"));
                return Reply.ok(null);
            }
            case "update_password": {
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                if (empty(r.field("oldpwd"))) {
                    return Reply.err(716, "old password empty");
                }
                if (!r.field("oldpwd").equals(u.get("password"))) {
                    return Reply.err(102, "old password incorrect");
                }
                if (empty(r.field("newpwd"))) {
                    return Reply.err(718, "new password empty");
                }
                u.put("password", r.field("newpwd"));
                return Reply.ok(null);
            }
            case "easemob_active":
                r.user.put("estatus", 1);
                return Reply.ok(null);
            case "userprofile":
            case "updata_userinfo": {
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                // userprofile only reads. updata_userinfo copies just the PROFILE_KEYS present in
                // the form, so other fields such as password stay unchanged.
                if (r.id.equals("updata_userinfo")) {
                    for (String key : PROFILE_KEYS) {
                        if (r.field(key) != null) {
                            u.put(key, r.field(key));
                        }
                    }
                    u.put("ts", System.currentTimeMillis());
                }
                return Reply.ok(userJson(u));
            }
            case "upload_photo":
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                if (r.file() == null) {
                    return Reply.err(802, "upload file empty");
                }
                u.put("photo", store.putFile(r.file()));
                return Reply.ok(null);
            case "download_photo":
                u = user(r.arg(0));
                return Reply.bytes(u == null || u.get("photo") == null ? null : store.file(num(u.get("photo"))));
            case "get_qr_code": {
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                long ticket = store.nextId("ticket", 1) * 7919 + random.nextInt(7919);
                store.insert("qrcode", Store.row("ticket", String.valueOf(ticket), "pid", u.get("pid"),
                        "expires", System.currentTimeMillis() + 604800000L));
                return Reply.ok(Store.row("ticket", ticket, "expire_seconds", "604800",
                        "url", baseUrl() + "qrcode/" + ticket));
            }
            // ---- app
            case "check_update_apk":
                for (Map<String, Object> apk : list(data.get("latestapk"))) {
                    if (String.valueOf(apk.get("appname")).equalsIgnoreCase(r.arg(0))) {
                        Map<String, Object> info = new LinkedHashMap<>(apk);
                        // file is a server-side path, used only by download_apk_url.
                        info.remove("file");
                        return Reply.ok(info);
                    }
                }
                return Reply.ok(null);
            case "download_apk_url":
                for (Map<String, Object> apk : list(data.get("latestapk"))) {
                    File f = new File(String.valueOf(apk.get("file")));
                    if (String.valueOf(apk.get("appname")).equalsIgnoreCase(r.arg(0)) && f.isFile()) {
                        try {
                            return Reply.bytes(Files.readAllBytes(f.toPath()));
                        } catch (IOException e) {
                            return Reply.bytes(null);
                        }
                    }
                }
                return Reply.bytes(null);
            case "upload_crash":
                store.insert("crash", fields(r, Store.row()));
                return Reply.ok(null);
            case "get_province": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> p : list(data.get("provinces"))) {
                    out.add(Store.row("id", num(p.get("id")), "name", p.get("name")));
                }
                return Reply.ok(out);
            }
            case "get_city": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> p : list(data.get("provinces"))) {
                    long sid = num(p.get("id"));
                    if (r.field("stateid") == null || String.valueOf(sid).equals(r.field("stateid"))) {
                        List<?> cities = (List<?>) p.get("cities");
                        for (int i = 0; i < cities.size(); i++) {
                            // City ids are derived from the province id: the third city (i = 2) of
                            // province 11 gets 11 * 100 + 3 = 1103.
                            out.add(Store.row("id", sid * 100 + i + 1, "name", cities.get(i), "sid", sid));
                        }
                    }
                }
                return Reply.ok(out);
            }
            case "upload_medicine": {
                List<Map<String, Object>> medicines = store.table("medicine");
                // The medicines from the data file are copied into the table on the first call.
                if (medicines.isEmpty()) {
                    for (Map<String, Object> m : list(data.get("medicines"))) {
                        store.insert("medicine", new LinkedHashMap<>(m));
                    }
                }
                // Only a POST adds a medicine, and a name already in the table is not added again.
                if ("POST".equals(r.method) && !empty(r.field("name"))
                        && store.first("medicine", eq("name", r.field("name"))) == null) {
                    store.insert("medicine", Store.row("name", r.field("name"), "hword", r.field("hword")));
                }
                return Reply.ok(store.table("medicine"));
            }
            // ---- archive tables, one row per user
            case "general_check":
                return archive("general", r.arg(0), null);
            case "upload_general":
                return archive("general", r.arg(0), r);
            case "family_disease":
                return archive("family", r.arg(0), null);
            case "upload_family_disease":
                return archive("family", r.arg(0), r);
            case "xiangguanjbs1":
                return archive("disease1", r.arg(0), null);
            case "upload_xiangguan1":
                return archive("disease1", r.arg(0), r);
            case "xiangguanjbs2":
            case "fuzhu_check":
                return archive("fuzhu", r.arg(0), null);
            case "update_xiangguan2":
            case "upload_fuzhu_check_put": {
                Reply saved = archive("fuzhu", r.arg(0), r);
                // An error Reply has null data, so it is passed on unchanged.
                return saved.data == null ? saved : Reply.ok(Store.row("haid", ((Map<?, ?>) saved.data).get("id")));
            }
            case "add_disease_history":
                return archive("pasthistory", String.valueOf(r.user.get("pid")), r);
            case "add_health_profile":
                return archive("healthprofile", String.valueOf(r.user.get("pid")), r);
            // ---- measurements
            case "upload_result":
            case "upload_hr_result":
            case "upload_hrv_result":
            case "upload_spo2_result": {
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                row = fields(r, Store.row("pid", u.get("pid")));
                if (row.get("category") == null) {
                    // upload_hr_result gives "hr". upload_result gives "result", since "result"
                    // holds no "_result" to remove.
                    row.put("category", r.id.replace("upload_", "").replace("_result", ""));
                }
                row.put("ts", System.currentTimeMillis());
                // The measurement and its file are linked by the same pid and sts. upload does the
                // reverse link below, so either may arrive first.
                Map<String, Object> file = store.first("measurefile", and(eq("pid", u.get("pid")), eq("sts", row.get("sts"))));
                if (file != null) {
                    row.put("fid", file.get("id"));
                }
                store.insert("measure", row);
                return Reply.ok(Store.row("mid", row.get("id")));
            }
            case "upload":
            case "upload_cali":
            case "anonymous_upload": {
                // An anonymous upload names its user in the "account" field, and with no match the
                // row is stored with a null pid.
                u = r.id.equals("anonymous_upload") ? user(r.field("account")) : user(r.arg(0));
                if (u == null && !r.id.equals("anonymous_upload")) {
                    return Reply.err(111, "user not exist");
                }
                Reply bad = checkFile(r, r.field("filehash"));
                if (bad != null) {
                    return bad;
                }
                row = fields(r, Store.row("pid", u == null ? null : u.get("pid")));
                row.put("fid", store.putFile(r.file()));
                row.put("ts", System.currentTimeMillis());
                store.insert(r.id.equals("upload_cali") ? "califile" : "measurefile", row);
                if (r.id.equals("upload")) {
                    for (Map<String, Object> m : store.select("measure", and(eq("pid", row.get("pid")), eq("sts", row.get("sts"))))) {
                        m.put("fid", row.get("id"));
                    }
                }
                return Reply.ok(Store.row("fid", row.get("id")));
            }
            case "get_measure_data_file": {
                Map<String, Object> file = store.first("measurefile", eq("id", num(r.arg(1))));
                return Reply.bytes(file == null ? null : store.file(num(file.get("fid"))));
            }
            case "history_report":
                return historyReport(r);
            case "history_data_trends":
                return trends(r);
            case "history_data_abnormal": {
                u = user(r.arg(0));
                long sts = ms(r.arg(2));
                long ets = ms(r.arg(3));
                int all = 0;
                int abnormal = 0;
                for (Map<String, Object> m : measures(u, r.arg(1))) {
                    long t = ms(m.get("sts"));
                    // An end of 0 or less means no upper bound; ms scales times given in seconds.
                    if (t >= sts && (ets <= 0 || t <= ets)) {
                        all++;
                        if (num(m.get("isnormal")) != 0) {
                            abnormal++;
                        }
                    }
                }
                return Reply.ok(Store.row("all", all, "abnormal", abnormal, "normal", all - abnormal));
            }
            case "history": {
                // temperature records in a time window: user, category, sts, ets
                u = user(r.arg(0));
                List<Object> out = new ArrayList<>();
                // Path values that are absent default to start 0, no end and category "temp".
                long sts = r.args.length > 2 ? ms(r.arg(2)) : 0;
                long ets = r.args.length > 3 ? ms(r.arg(3)) : 0;
                for (Map<String, Object> m : measures(u, r.args.length > 1 ? r.arg(1) : "temp")) {
                    long t = ms(m.get("sts"));
                    if (t >= sts && (ets <= 0 || t <= ets)) {
                        out.add(measureJson(m, u));
                    }
                }
                return Reply.ok(out);
            }
            // ---- calibration
            case "upload_three_calibrate":
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                store.insert("calibration", fields(r, Store.row("pid", u.get("pid"), "ts", System.currentTimeMillis())));
                return Reply.ok(null);
            case "download_three_calibrate": {
                u = user(r.arg(0));
                List<Map<String, Object>> rows = u == null ? new ArrayList<Map<String, Object>>()
                        : store.select("calibration", eq("pid", u.get("pid")));
                // Walks the rows from the last one. A row is skipped only when both it and the
                // path give a data_source and they differ.
                for (int i = rows.size() - 1; i >= 0; i--) {
                    Map<String, Object> c = rows.get(i);
                    if (c.get("data_source") != null && r.arg(2) != null && !r.arg(2).equals(c.get("data_source"))) {
                        continue;
                    }
                    Map<String, Object> out = new LinkedHashMap<>(c);
                    out.put("status", "1".equals(c.get("isok")) ? 1 : 2);
                    out.put("cid", c.get("id"));
                    out.put("serial", c.get("sequence"));
                    out.put("pmco", c.get("pm"));
                    return Reply.ok(out);
                }
                // never calibrated: the status the app reads as "calibrate first" (0 is "still computing")
                return Reply.ok(Store.row("status", 2));
            }
            // ---- dynamic (ambulatory) records
            case "get_dynid":
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                row = store.first("dynamic", and(eq("pid", u.get("pid")), eq("dyntag", r.arg(1))));
                // The row starts with 0 for status, zipid and pdfid.
                if (row == null) { // a record the app never announced, e.g. one copied from the watch's storage
                    row = store.insert("dynamic", Store.row("pid", u.get("pid"), "dyntag", r.arg(1), "status", 0, "zipid", 0, "pdfid", 0));
                }
                return Reply.ok(Store.row("id", row.get("id"), "zipid", row.get("zipid")));
            case "uplaod_dyn_first":
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                row = store.first("dynamic", and(eq("pid", u.get("pid")), eq("dyntag", r.field("dyntag"))));
                if (row == null) {
                    row = store.insert("dynamic", fields(r, Store.row("pid", u.get("pid"), "status", 0, "zipid", 0, "pdfid", 0)));
                    row.put("startts", row.get("sts"));
                }
                return Reply.ok(row.get("id"));
            case "uplaod_dyn_second":
            case "upload_dynamic_pdf": {
                u = user(r.arg(0));
                row = u == null ? null : store.first("dynamic", and(eq("pid", u.get("pid")), eq("id", num(r.arg(1)))));
                if (row == null) {
                    return Reply.err(118, "paras illegal");
                }
                if (r.id.equals("uplaod_dyn_second")) {
                    fields(r, row);
                    return Reply.ok(null);
                }
                Reply bad = checkFile(r, r.field("md5"));
                if (bad != null) {
                    return bad;
                }
                row.put("pdfid", store.putFile(r.file()));
                row.put("md5", r.field("md5"));
                return Reply.ok(Store.row("pdfid", row.get("pdfid")));
            }
            case "upload_dynamic_report": {
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                Reply bad = checkFile(r, r.field("md5"));
                if (bad != null) {
                    return bad;
                }
                row = store.first("dynamic", and(eq("pid", u.get("pid")), eq("dyntag", r.field("dyntag"))));
                if (row == null) {
                    row = store.insert("dynamic", Store.row("pid", u.get("pid"), "status", 1, "pdfid", 0));
                    row.put("startts", r.field("sts"));
                }
                fields(r, row);
                row.put("zipid", store.putFile(r.file()));
                // the report file is the PDF the app printed: the report list downloads it by pdfid
                row.put("pdfid", row.get("zipid"));
                return Reply.ok(null);
            }
            case "download_dynamic_data": {
                u = user(r.arg(0));
                List<Map<String, Object>> rows = u == null ? new ArrayList<Map<String, Object>>()
                        : store.select("dynamic", eq("pid", u.get("pid")));
                Collections.reverse(rows);
                return Reply.ok(page(rows, 0, (int) num(r.arg(2))));
            }
            case "get_continue_report": {
                u = user(r.arg(0));
                long type = num(r.arg(1));
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> d : u == null ? new ArrayList<Map<String, Object>>()
                        : store.select("dynamic", eq("pid", u.get("pid")))) {
                    if (type == 0 || type == num(d.get("data_source"))) {
                        // Inserting at 0 reverses the order, so the newest record comes first.
                        rows.add(0, d);
                    }
                }
                // Path value 2 is a page number of ten rows: page 2 starts at offset 20.
                return Reply.ok(page(rows, (int) num(r.arg(2)) * 10, 10));
            }
            case "download_dynamic_detail":
            case "get_continue_item_report": {
                long id = num(r.arg(r.id.equals("download_dynamic_detail") ? 1 : 0));
                row = store.first("dynamic", eq("id", id));
                List<Object> points = new ArrayList<>();
                if (row != null && row.get("content") != null) {
                    try {
                        // content is the text a dynamic upload stored. Each JSON object in the
                        // array becomes a point stamped with its record's id, pid, data_source and
                        // locate_id.
                        JsonElement content = JsonParser.parseString(String.valueOf(row.get("content")));
                        if (content.isJsonArray()) {
                            for (Object p : gson.fromJson(content, List.class)) {
                                if (p instanceof Map) {
                                    Map<String, Object> point = new LinkedHashMap<>();
                                    for (Map.Entry<?, ?> e : ((Map<?, ?>) p).entrySet()) {
                                        point.put(String.valueOf(e.getKey()), e.getValue());
                                    }
                                    point.put("csid", id);
                                    point.put("pid", row.get("pid"));
                                    point.put("data_source", row.get("data_source"));
                                    point.put("locate_id", row.get("locate_id"));
                                    points.add(point);
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        // content that is no JSON array holds no points
                    }
                }
                return Reply.ok(points);
            }
            case "download_dynamic_pdf":
                row = store.first("dynamic", eq("id", num(r.arg(1))));
                // Path value 2 is served as a file id directly; the record is only checked to
                // exist.
                return Reply.bytes(row == null ? null : store.file(num(r.arg(2))));
            // ---- check images (mh)
            case "upload_mh": {
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                if (r.form.files.isEmpty()) {
                    return Reply.err(802, "upload file empty");
                }
                row = store.insert("mh", Store.row("pid", u.get("pid"), "checkts", System.currentTimeMillis(),
                        "checktype", r.field("checktype"), "status", 0));
                row.put("location", "mh/" + u.get("pid") + "/" + row.get("id"));
                List<Object> images = new ArrayList<>();
                List<Object> fids = new ArrayList<>();
                List<Object> names = new ArrayList<>();
                for (Multipart.Part part : r.form.files) {
                    long fid = store.putFile(part.data);
                    images.add(Store.row("id", fid, "filehash", md5(part.data), "filename", part.filename,
                            "projectid", row.get("id"), "status", 0));
                    fids.add(fid);
                    names.add(part.filename);
                }
                row.put("imageList", images);
                return Reply.ok(Store.row("mhid", row.get("id"), "mhfids", fids, "mhfilenames", names,
                        "location", row.get("location")));
            }
            case "get_mh": {
                u = user(r.arg(0));
                // mh/pid/offset/size/checktype, newest first
                List<Map<String, Object>> rows = u == null ? new ArrayList<Map<String, Object>>()
                        : store.select("mh", and(eq("pid", u.get("pid")), eq("checktype", r.arg(3))));
                Collections.reverse(rows);
                // A size of 0 or one that does not parse would give an empty page, so it is raised
                // to 1.
                int size = (int) Math.max(1, num(r.arg(2)));
                return Reply.ok(page(rows, (int) num(r.arg(1)), size));
            }
            case "get_imageid":
            case "download_mh": {
                long imageId = num(r.arg(r.id.equals("get_imageid") ? 1 : 2));
                for (Map<String, Object> c : store.table("mh")) {
                    for (Object image : (List<?>) c.get("imageList")) {
                        if (num(((Map<?, ?>) image).get("id")) == imageId) {
                            return r.id.equals("get_imageid") ? Reply.ok(image) : Reply.bytes(store.file(imageId));
                        }
                    }
                }
                return r.id.equals("get_imageid") ? Reply.ok(null) : Reply.bytes(null);
            }
            // ---- case book: files by hash, then records
            case "check_progress": {
                Map<String, Object> file = store.first("casefile", eq("filehash", r.field("filehash")));
                // Code 4 with offset 0 when the hash is not yet stored.
                return file != null ? Reply.ok(null) : partial(0);
            }
            case "upload_progress": {
                if (r.file() == null) {
                    return Reply.err(802, "upload file empty");
                }
                // A hash that is already stored keeps its first file, and its checksum is not
                // checked again.
                if (store.first("casefile", eq("filehash", r.field("filehash"))) == null) {
                    Reply bad = checkFile(r, r.field("filehash"));
                    if (bad != null) {
                        return bad;
                    }
                    store.insert("casefile", Store.row("filehash", r.field("filehash"), "fid", store.putFile(r.file())));
                }
                return Reply.ok(null);
            }
            case "add_mh": {
                String type = r.field("type");
                // type "1" adds a record for a stored file, "2" deletes the caller's record, and
                // any other value replaces its tag.
                if ("1".equals(type)) {
                    if (store.first("casefile", eq("filehash", r.field("filehash"))) == null) {
                        return Reply.err(106, "file empty");
                    }
                    long now = System.currentTimeMillis();
                    row = store.insert("casebook", Store.row("pid", r.user.get("pid"), "filehash", r.field("filehash"),
                            "location", baseUrl() + "casebook/file/" + r.field("filehash"), "mime", "image/jpeg",
                            "tag", r.field("tag"), "time", new SimpleDateFormat("yyyyMMdd").format(new Date(now)), "ts", now));
                    return Reply.ok(row.get("id"));
                }
                row = store.first("casebook", and(eq("id", num(r.field("id"))), eq("pid", r.user.get("pid"))));
                if (row == null) {
                    return Reply.err(118, "paras illegal");
                }
                if ("2".equals(type)) {
                    store.delete("casebook", eq("id", row.get("id")));
                } else {
                    row.put("tag", r.field("tag"));
                    row.put("ts", System.currentTimeMillis());
                }
                return Reply.ok(row.get("id"));
            }
            case "find_list_mh": {
                u = user(r.arg(0));
                if (u == null) {
                    u = r.user;
                }
                List<Map<String, Object>> rows = store.select("casebook", eq("pid", u.get("pid")));
                Collections.reverse(rows);
                return Reply.ok(page(rows, (int) num(r.arg(1)), 10));
            }
            default:
                return social(r);
        }
    }

    /** Friends, relations, invitations, doctors, visits, chat and devices. */
    private Reply social(Req r) {
        Map<String, Object> u;
        Map<String, Object> other;
        Map<String, Object> row;
        switch (r.id) {
            case "search_user":
            case "search_user_aid_all": {
                Map<String, Object> me = user(r.arg(0));
                List<Object> out = new ArrayList<>();
                String c = r.arg(1) == null ? "" : r.arg(1).trim();
                for (Map<String, Object> x : store.table("user")) {
                    // Skips the searcher, every doctor, and everything when the condition is
                    // empty.
                    if (x == me || x.get("doctor") != null || c.isEmpty()) {
                        continue;
                    }
                    String name = name(x);
                    if (c.equals(String.valueOf(x.get("pid"))) || c.equals(String.valueOf(x.get("aid")))
                            || c.equals(x.get("phone")) || c.equals(x.get("loginname")) || c.equals(x.get("email"))
                            || name.contains(c)) {
                        Map<String, Object> rel = me == null ? null
                                : store.first("relation", and(eq("pid", me.get("pid")), eq("tpid", x.get("pid"))));
                        Map<String, Object> j = rel != null ? friendJson(rel) : userJson(x);
                        j.put("id", x.get("pid"));
                        j.put("username", x.get("loginname"));
                        j.put("selfaid", me == null ? null : me.get("aid"));
                        out.add(j);
                    }
                }
                if (r.id.equals("search_user_aid_all")) {
                    // This variant gives the first match as an object, or null.
                    return Reply.ok(out.isEmpty() ? null : out.get(0));
                }
                return Reply.ok(out);
            }
            case "userlist":
            case "doctor_add_list": {
                u = user(r.arg(0));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> rel : u == null ? new ArrayList<Map<String, Object>>()
                        : store.select("relation", eq("pid", u.get("pid")))) {
                    // userlist: friends and doctors (the doctor's profile looks its doctor up there), a doctor
                    // as relation "0", the app's doctor row, so the contacts tab keeps it once, as a doctor
                    if (r.id.equals("userlist") || rel.get("doctor") != null) {
                        Map<String, Object> j = friendJson(rel);
                        if (rel.get("doctor") != null) {
                            // Relation "0" is given only to doctor rows.
                            j.put("relation", "0");
                        }
                        out.add(j);
                    }
                }
                return Reply.ok(out);
            }
            case "change_friend":
            case "change_doc": {
                // change_friend: the other's account, my aid; change_doc: the doctor, my pid
                other = user(r.arg(0));
                u = user(r.arg(1));
                if (other == null || u == null || (r.id.equals("change_doc") && other.get("doctor") == null)) {
                    return Reply.err(506, "invite person not exist");
                }
                if (other == u) {
                    return Reply.err(505, "cannot invite self");
                }
                // Any action other than "1" removes the relation rows in both directions.
                if (!"1".equals(r.field("action"))) {
                    unrelate(u, other);
                    return Reply.ok(null);
                }
                if (store.first("relation", and(eq("pid", u.get("pid")), eq("tpid", other.get("pid")))) != null) {
                    return Reply.err(503, "relationship exist");
                }
                row = relate(u, other, null, r.id.equals("change_doc"));
                if (r.field("groupid") != null) {
                    row.put("groupid", num(r.field("groupid")));
                }
                return Reply.ok(Store.row("conversation_id", row.get("conversation_id")));
            }
            case "change_authority":
            case "change_doc_authority": {
                // change_authority: me, the friend or our conversation id; change_doc_authority: the doctor, me
                boolean doc = r.id.equals("change_doc_authority");
                u = user(r.arg(doc ? 1 : 0));
                other = user(r.arg(doc ? 0 : 1));
                // For change_authority, path value 1 is first tried as a conversation id, then as
                // the friend's account.
                row = u == null ? null : doc ? null : relationOf(u, r.arg(1));
                row = row != null || u == null || other == null ? row
                        : store.first("relation", and(eq("pid", u.get("pid")), eq("tpid", other.get("pid"))));
                if (row == null || empty(r.field("authkey"))) {
                    return Reply.err(118, "paras illegal");
                }
                // authkey names any relation field, and its value is stored as a number (0 when it
                // does not parse).
                row.put(r.field("authkey"), num(r.field("authvalue")));
                row.put("updatets", System.currentTimeMillis());
                return Reply.ok(null);
            }
            case "get_authority": {
                u = user(r.arg(0));
                other = user(r.arg(1));
                row = u == null ? null : relationOf(u, r.arg(1));
                row = row != null || u == null || other == null ? row
                        : store.first("relation", and(eq("pid", u.get("pid")), eq("tpid", other.get("pid"))));
                if (row == null) {
                    return Reply.err(118, "paras illegal");
                }
                // sys and dia read as 1 when the row has never had them set.
                return Reply.ok(Store.row("activeauth", row.get("activeauth"), "passiveauth", row.get("passiveauth"),
                        "sys", row.containsKey("sys") ? row.get("sys") : 1, "dia", row.containsKey("dia") ? row.get("dia") : 1));
            }
            case "get_relation_list":
            case "get_new_friend_related_by": {
                String of = r.args.length > 0 ? r.arg(0) : r.field("relation");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> rel : list(data.get("relations"))) {
                    if (r.id.equals("get_relation_list")) {
                        out.add(rel.get("name"));
                    } else if (rel.get("name").equals(of)) {
                        out.addAll((List<?>) rel.get("reverse"));
                    }
                }
                return Reply.ok(out);
            }
            case "invate_old_users":
            case "invate_doctor": {
                // the invited one: the first form field or path value naming someone else
                other = null;
                boolean self = false;
                List<String> names = new ArrayList<>();
                for (String key : new String[]{"account", "phone", "uid", "pid", "aid", "email", "doctorid", "docid"}) {
                    names.add(r.field(key));
                }
                names.addAll(Arrays.asList(r.args));
                for (String name : names) {
                    Map<String, Object> x = user(name);
                    // Remembered so that naming only oneself gives 505 instead of 506.
                    self |= x != null && x == r.user;
                    if (other == null && x != null && x != r.user) {
                        other = x;
                    }
                }
                if (other == null) {
                    return self ? Reply.err(505, "cannot invite self") : Reply.err(506, "invite person not exist");
                }
                if (store.first("relation", and(eq("pid", r.user.get("pid")), eq("tpid", other.get("pid")))) != null) {
                    return Reply.err(503, "relationship exist");
                }
                if (store.first("invite", and(eq("from", r.user.get("pid")), and(eq("to", other.get("pid")), eq("state", 0)))) != null) {
                    return Reply.err(502, "invite already exist");
                }
                row = store.insert("invite", fields(r, Store.row("from", r.user.get("pid"), "to", other.get("pid"),
                        "token", Long.toHexString(random.nextLong()), "state", 0, "ts", System.currentTimeMillis())));
                return Reply.ok(Store.row("id", row.get("id"), "token", row.get("token")));
            }
            case "get_new_friend_invate_info_new": {
                // the invitations waiting for the user (aid)
                u = r.args.length > 0 && user(r.arg(0)) != null ? user(r.arg(0)) : r.user;
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> inv : store.select("invite", and(eq("to", u.get("pid")), eq("state", 0)))) {
                    Map<String, Object> from = user(String.valueOf(inv.get("from")));
                    Map<String, Object> j = new LinkedHashMap<>(inv);
                    j.put("account", from.get("loginname"));
                    j.put("pid", from.get("pid"));
                    j.put("name", name(from));
                    out.add(j);
                }
                return Reply.ok(out);
            }
            case "receive_old_invate_new": {
                // the user (aid) takes up the invitation with code icode; lookreport lets the
                // inviter see the user's reports, relation is what the user calls the inviter
                u = user(r.arg(0));
                row = store.first("invite", and(eq("token", r.field("icode")), eq("state", 0)));
                if (u == null || row == null || !eq("to", u.get("pid")).test(row)) {
                    return Reply.err(504, "invite code invalid");
                }
                other = user(String.valueOf(row.get("from")));
                // The invitation is marked taken before the relation check, so it is used up even
                // when 503 follows.
                row.put("state", 1);
                if (store.first("relation", and(eq("pid", u.get("pid")), eq("tpid", other.get("pid")))) != null) {
                    return Reply.err(503, "relationship exist");
                }
                Map<String, Object> rel = relate(u, other, r.field("relation"), other.get("doctor") != null);
                Map<String, Object> back = store.first("relation", and(eq("pid", other.get("pid")), eq("tpid", u.get("pid"))));
                // The inviter's row gets the relation sent with the invitation. lookreport "0"
                // turns the inviter's passive authority off.
                back.put("relation", row.get("relation"));
                back.put("passiveauth", "0".equals(r.field("lookreport")) ? 0 : 1);
                return Reply.ok(Store.row("conversation_id", rel.get("conversation_id")));
            }
            case "doctor_list": {
                String c = r.field("condition") == null ? "" : r.field("condition").trim();
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> d : store.select("user", eq("doctor", 1))) {
                    if (c.isEmpty() || c.equals(String.valueOf(d.get("pid"))) || c.equals(String.valueOf(d.get("aid")))
                            || (d.get("fullname") + " " + d.get("dept") + " " + d.get("hospitalstr") + " " + d.get("specialty")).contains(c)) {
                        out.add(userJson(d));
                    }
                }
                return Reply.ok(out);
            }
            case "get_doc_team": {
                u = user(r.arg(0));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> team : list(data.get("teams"))) {
                    List<Object> doctors = new ArrayList<>();
                    boolean member = false;
                    for (Object pid : (List<?>) team.get("doctors")) {
                        Map<String, Object> d = user(String.valueOf(num(pid)));
                        member |= d == u;
                        doctors.add(userJson(d));
                    }
                    if (member) {
                        Map<String, Object> t = new LinkedHashMap<>(team);
                        t.put("id", num(team.get("id")));
                        t.put("doctors", doctors);
                        out.add(t);
                    }
                }
                return Reply.ok(out);
            }
            case "start_visit": {
                other = user(r.arg(0));
                // A patient sending their own account and a doctor conversation gets the bare
                // visit id. Naming a doctor instead gets {visitid}.
                if (other != null && other.get("doctor") == null && other.get("pid").equals(r.user.get("pid"))) {
                    // the contacts screen sends the patient and the conversation with the doctor, and reads the bare visit id
                    row = relationOf(other, r.arg(1));
                    if (row == null || row.get("doctor") == null) {
                        return Reply.err(111, "user not exist");
                    }
                    row = store.insert("visit", Store.row("doctor", row.get("tpid"), "pid", other.get("pid"),
                            "drarea", r.arg(1), "sts", System.currentTimeMillis(), "status", 0));
                    return Reply.ok(row.get("id"));
                }
                if (other == null || other.get("doctor") == null) {
                    return Reply.err(111, "user not exist");
                }
                row = store.insert("visit", Store.row("doctor", other.get("pid"), "pid", r.user.get("pid"),
                        "drarea", r.arg(1), "sts", System.currentTimeMillis(), "status", 0));
                return Reply.ok(Store.row("visitid", row.get("id")));
            }
            case "remark_visit":
            case "update_label": {
                // update_label: the app labels one of its user's measurements (user, mid)
                row = store.first(r.id.equals("remark_visit") ? "visit" : "measure", eq("id", num(r.arg(r.id.equals("remark_visit") ? 2 : 1))));
                u = user(r.arg(0));
                if (row == null || r.id.equals("update_label")
                        && (u == null || !String.valueOf(u.get("pid")).equals(String.valueOf(row.get("pid"))))) {
                    return Reply.err(118, "paras illegal");
                }
                fields(r, row);
                if (r.id.equals("remark_visit")) {
                    row.put("status", 1);
                }
                return Reply.ok(null);
            }
            case "send_text":
            case "send_text_doc":
            case "send_file":
            case "send_file_doc": {
                row = fields(r, Store.row("from", r.user.get("pid"), "to", r.arg(0), "conversation_id", r.arg(1),
                        "ts", System.currentTimeMillis()));
                if (r.id.startsWith("send_file")) {
                    Reply bad = checkFile(r, r.field("filehash"));
                    if (bad != null) {
                        return bad;
                    }
                    row.put("fid", store.putFile(r.file()));
                }
                store.insert("message", row);
                // Pushed after insert, so the row passed on includes what insert added to it.
                push(r.user, r.arg(1), row);
                return Reply.ok(Store.row("id", row.get("id"), "ts", row.get("ts")));
            }
            // ---- devices
            case "get_device_list": {
                u = user(r.arg(0));
                return Reply.ok(u == null ? new ArrayList<Object>() : store.select("device", eq("pid", u.get("pid"))));
            }
            case "check_did":
                return store.first("device", eq("macAddress", r.arg(0))) == null ? Reply.ok(null) : Reply.err(951, "device has bound");
            case "assoc_device":
            case "dissoc_device": {
                u = user(r.arg(0));
                if (u == null) {
                    return Reply.err(111, "user not exist");
                }
                row = store.first("device", eq("macAddress", r.arg(1)));
                if (r.id.equals("dissoc_device")) {
                    if (row == null || !row.get("pid").equals(u.get("pid"))) {
                        return Reply.err(958, "device has not bound");
                    }
                    store.delete("device", eq("id", row.get("id")));
                    return Reply.ok(null);
                }
                if (row != null) {
                    return row.get("pid").equals(u.get("pid")) ? Reply.err(957, "device bound to yourself")
                            : Reply.err(951, "device has bound");
                }
                row = store.insert("device", fields(r, Store.row("pid", u.get("pid"), "macAddress", r.arg(1), "status", 1)));
                // tid is the row id as text.
                row.put("tid", String.valueOf(row.get("id")));
                return Reply.ok(row);
            }
            default:
                return Reply.err(119, "operation not supported: " + r.id);
        }
    }

    // ---------------------------------------------------------------- helpers of the handlers

    private Reply session(Reply reply, Map<String, Object> u) {
        // Two random longs in hex make a token of up to 32 characters.
        reply.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        store.tokens.put(reply.token, num(u.get("pid")));
        return reply;
    }

    private void issueCode(String phone) {
        // %06d pads with zeros: 4321 gives "004321".
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put(phone, code);
        // the stand-in for the SMS gateway: the code goes to the log
        System.out.println("VitaServer code for " + phone + ": " + code);
    }

    /** A user by pid, aid, login name or phone. */
    private Map<String, Object> user(String key) {
        if (empty(key)) {
            return null;
        }
        final String k = key.trim();
        Map<String, Object> u = null;
        // Up to 12 digits are tried as a pid, then as an aid; if neither matches, or the key is
        // not digits, the login name or phone is tried.
        if (k.matches("\\d{1,12}")) {
            u = store.first("user", eq("pid", Long.parseLong(k)));
            if (u == null) {
                u = store.first("user", eq("aid", Long.parseLong(k)));
            }
        }
        if (u == null) {
            u = store.first("user", x -> k.equals(x.get("loginname")) || k.equals(x.get("phone")));
        }
        return u;
    }

    /** surname and first name, or the login name when both are empty. */
    private static String name(Map<String, Object> u) {
        String name = (u.get("surname") == null ? "" : String.valueOf(u.get("surname")))
                + (u.get("firstname") == null ? "" : String.valueOf(u.get("firstname")));
        return name.isEmpty() ? String.valueOf(u.get("loginname")) : name;
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        if (u == null) {
            return null;
        }
        Map<String, Object> j = new LinkedHashMap<>(u);
        j.remove("password");
        j.remove("photo");
        j.remove("id");
        // unset waist and non-dominant hand read as 0, as the general-situation form parses them
        j.putIfAbsent("bust", 0);
        j.putIfAbsent("weakhand", 0);
        Map<String, Object> fuzhu = store.first("fuzhu", eq("pid", u.get("pid")));
        if (fuzhu != null) {
            j.put("haid", fuzhu.get("id"));
        }
        return j;
    }

    /**
     * Passes a chat message on to the others in its conversation through the IM service, as the real
     * server's push does: a picture as its path under the base url, a voice (type 3) as its url.
     */
    private void push(Map<String, Object> from, String conversation, Map<String, Object> message) {
        // Both relation rows of a conversation carry its id, so the other member is found by
        // excluding the sender.
        for (Map<String, Object> rel : store.select("relation", x -> String.valueOf(x.get("conversation_id")).equals(conversation))) {
            Map<String, Object> to = user(String.valueOf(rel.get("pid")));
            if (to == null || to.get("pid").equals(from.get("pid"))) {
                continue;
            }
            String im = IM_PREFIX + to.get("aid");
            String file = "chatfile/" + message.get("fid") + "/" + message.get("id");
            EMMessage m = message.get("fid") == null ? EMMessage.createTxtSendMessage(String.valueOf(message.get("msg")), im)
                    : "3".equals(message.get("type")) ? EMMessage.createVoiceSendMessage(baseUrl() + file, (int) num(message.get("duration")), im)
                    : EMMessage.createImageSendMessage(file, false, im);
            m.setFrom(IM_PREFIX + from.get("aid"));
            // The send runs on the pool, outside the store lock that handle holds, and IM
            // listeners run on that pool thread.
            pool.execute(() -> EMClient.getInstance().chatManager().sendMessage(m));
        }
    }

    /** The user's relation row in the conversation (the friend screens name a friend by it), or null. */
    private Map<String, Object> relationOf(Map<String, Object> u, String conversation) {
        return store.first("relation", and(eq("pid", u.get("pid")), x -> String.valueOf(x.get("conversation_id")).equals(conversation)));
    }

    /** The friend a relation row points to, as the friend lists read it. */
    private Map<String, Object> friendJson(Map<String, Object> rel) {
        Map<String, Object> j = userJson(user(String.valueOf(rel.get("tpid"))));
        Map<String, Object> me = user(String.valueOf(rel.get("pid")));
        // Relation fields overwrite the friend's same-named fields, then pid is set back to the
        // friend's.
        j.putAll(rel);
        j.remove("tpid");
        j.put("pid", rel.get("tpid"));
        j.put("rid", rel.get("id"));
        j.put("cid", rel.get("conversation_id"));
        j.put("username", j.get("loginname"));
        j.put("selfaid", me.get("aid"));
        return j;
    }

    /** Two relation rows, one each way, sharing a conversation. */
    private Map<String, Object> relate(Map<String, Object> a, Map<String, Object> b, String relation, boolean doctor) {
        long conversation = store.nextId("conversation", 1);
        Map<String, Object> mine = null;
        for (Map<String, Object>[] pair : pairs(a, b)) {
            Map<String, Object> row = Store.row("pid", pair[0].get("pid"), "tpid", pair[1].get("pid"),
                    "relation", pair[0] == a ? relation : null, "conversation_id", conversation, "groupid", conversation,
                    "activeauth", 1, "passiveauth", 1, "letdoc", 1, "rightid", 1, "roleid", doctor ? 2 : 1,
                    "updatets", System.currentTimeMillis());
            if (doctor) {
                row.put("doctor", 1);
            }
            store.insert("relation", row);
            if (pair[0] == a) {
                mine = row;
            }
        }
        return mine;
    }

    private void unrelate(Map<String, Object> a, Map<String, Object> b) {
        for (Map<String, Object>[] pair : pairs(a, b)) {
            store.delete("relation", and(eq("pid", pair[0].get("pid")), eq("tpid", pair[1].get("pid"))));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object>[][] pairs(Map<String, Object> a, Map<String, Object> b) {
        return new Map[][]{{a, b}, {b, a}};
    }

    /** Reads (r == null) or merges the one row of table for the user. */
    private Reply archive(String table, String key, Req r) {
        Map<String, Object> u = user(key);
        if (u == null) {
            return Reply.err(111, "user not exist");
        }
        Map<String, Object> row = store.first(table, eq("pid", u.get("pid")));
        if (r == null) {
            return Reply.ok(row);
        }
        if (row == null) {
            row = store.insert(table, Store.row("pid", u.get("pid")));
        }
        fields(r, row);
        row.put("ts", System.currentTimeMillis());
        return Reply.ok(row);
    }

    private static Map<String, Object> fields(Req r, Map<String, Object> row) {
        // Every form field is copied, and it replaces any existing value of the same key.
        row.putAll(r.form.fields);
        return row;
    }

    /** 802 without a file, 405 when a hash was sent and does not match. */
    private static Reply checkFile(Req r, String hash) {
        if (r.file() == null) {
            return Reply.err(802, "upload file empty");
        }
        // A missing hash or the text "null" skips the check; the comparison ignores case against
        // the lowercase hex MD5.
        if (!empty(hash) && !"null".equals(hash) && !hash.equalsIgnoreCase(md5(r.file()))) {
            return Reply.err(405, "checksum mismatching");
        }
        return null;
    }

    private static Reply partial(long offset) {
        Reply reply = Reply.ok(Store.row("offset", offset));
        reply.code = "4";
        return reply;
    }

    /** The user's measurements of one history category, oldest first. */
    private List<Map<String, Object>> measures(Map<String, Object> u, String category) {
        final Set<String> categories = new HashSet<>(Collections.singletonList(category));
        // nibp and enh each match all three of these categories.
        if ("nibp".equals(category) || "enh".equals(category)) {
            categories.addAll(Arrays.asList("nibp", "enh", "enhs"));
        }
        // a measurement (enh, enhs) also holds the heart rate and the ECG findings: it counts where it has them
        final List<String> values = Arrays.asList("hr".equals(category) ? new String[]{"hr"}
                : "ecg".equals(category) ? new String[]{"dxxl", "xlbq", "xdgs", "xdgh"} : new String[0]);
        if (u == null) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> rows = store.select("measure", and(eq("pid", u.get("pid")), m -> categories.contains(m.get("category"))
                || String.valueOf(m.get("category")).startsWith("enh") && values.stream().anyMatch(k -> num(m.get(k)) > 0)));
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(ms(a.get("sts")), ms(b.get("sts")));
            }
        });
        return rows;
    }

    private Map<String, Object> measureJson(Map<String, Object> m, Map<String, Object> u) {
        Map<String, Object> j = new LinkedHashMap<>(m);
        j.put("mid", m.get("id"));
        j.put("time", ms(m.get("sts")));
        j.put("username", u.get("loginname"));
        j.put("device", m.get("data_source"));
        j.put("meaPid", m.get("pid"));
        j.put("isSuccess", m.get("status"));
        j.put("pulse", m.get("hr"));
        if (m.get("fid") != null) {
            j.put("rtFile", "measure/" + m.get("pid") + "/file/" + m.get("fid"));
            j.put("resultFile", j.get("rtFile"));
            j.put("filePath", j.get("rtFile"));
        }
        return j;
    }

    /** user, offset, page size, category: newest first. */
    private Reply historyReport(Req r) {
        Map<String, Object> u = user(r.arg(0));
        List<Map<String, Object>> rows = measures(u, r.arg(3));
        Collections.reverse(rows);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : page(rows, (int) num(r.arg(1)), (int) num(r.arg(2)))) {
            out.add(measureJson(m, u));
        }
        return Reply.ok(out);
    }

    /**
     * user, period, type. One item per hour of today ("day", yyyyMMddHH), per day of the last 7 or
     * 28 days ("week", "month", yyyyMMdd) or per month of the last 12 ("year", yyyyMM).
     */
    private Reply trends(Req r) {
        Map<String, Object> u = user(r.arg(0));
        String period = r.arg(1);
        String type = r.arg(2);
        // Counting starts at midnight today. Going back 6 or 27 days gives 7 or 28 days including
        // today, and going back 11 months from the first of this month gives 12 months.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        String format = "yyyyMMdd";
        if ("day".equals(period)) {
            format = "yyyyMMddHH";
        } else if ("week".equals(period)) {
            from.add(Calendar.DAY_OF_MONTH, -6);
        } else if ("month".equals(period)) {
            from.add(Calendar.DAY_OF_MONTH, -27);
        } else {
            format = "yyyyMM";
            from.set(Calendar.DAY_OF_MONTH, 1);
            from.add(Calendar.MONTH, -11);
        }
        SimpleDateFormat keyFormat = new SimpleDateFormat(format);
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Map<String, Object> m : measures(u, type)) {
            long t = ms(m.get("sts"));
            // Blood-pressure rows count only when they have a positive systolic value.
            if (t >= from.getTimeInMillis() && ("nibp".equals(type) ? num(m.get("sys")) > 0 : true)) {
                String key = keyFormat.format(new Date(t));
                if (!groups.containsKey(key)) {
                    groups.put(key, new ArrayList<Map<String, Object>>());
                }
                groups.get(key).add(m);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
            Map<String, Object> item = Store.row("period", g.getKey());
            if ("hr".equals(type)) {
                item.put("maxhr", extreme(g.getValue(), true, "maxhr", "hr"));
                item.put("minhr", extreme(g.getValue(), false, "minhr", "hr"));
            } else if ("nibp".equals(type)) {
                item.put("maxsys", extreme(g.getValue(), true, "sys"));
                item.put("minsys", extreme(g.getValue(), false, "sys"));
                item.put("maxdia", extreme(g.getValue(), true, "dia"));
                item.put("mindia", extreme(g.getValue(), false, "dia"));
            } else {
                for (String key : "hrv".equals(type) ? new String[]{"jsyl", "kynl", "tired", "ylzs"} : new String[]{"relax"}) {
                    long sum = 0;
                    for (Map<String, Object> m : g.getValue()) {
                        sum += num(m.get(key));
                    }
                    // Integer division truncates: 3 and 4 average to 3. A group always holds at
                    // least one row, so the divisor is never zero.
                    item.put(key, sum / g.getValue().size());
                }
            }
            out.add(item);
        }
        return Reply.ok(out);
    }

    /** The largest or smallest positive value of the first key a row has. */
    private static long extreme(List<Map<String, Object>> rows, boolean max, String... keys) {
        long best = 0;
        for (Map<String, Object> m : rows) {
            for (String key : keys) {
                long v = num(m.get(key));
                if (v > 0) {
                    // Every listed key of every row counts. For max over maxhr 120 and hr 80 the
                    // result is 120, and 0 means no positive value was found.
                    best = best == 0 ? v : max ? Math.max(best, v) : Math.min(best, v);
                }
            }
        }
        return best;
    }

    private static <T> List<T> page(List<T> rows, int offset, int size) {
        // An offset past the end, a negative offset or a size of 0 or less gives an empty page.
        if (offset < 0 || offset >= rows.size() || size <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(offset, Math.min(rows.size(), offset + size)));
    }

    // ---------------------------------------------------------------- small utilities

    private static java.util.function.Predicate<Map<String, Object>> eq(final String key, final Object value) {
        return row -> {
            Object v = row.get(key);
            if (v == null || value == null) {
                return v == value;
            }
            // When either side is a number, both are compared as whole numbers: Long 5 matches
            // "5.0". Two texts must match exactly, and null matches only null.
            if (value instanceof Number || v instanceof Number) {
                return String.valueOf(num(v)).equals(String.valueOf(num(value)));
            }
            return v.equals(value);
        };
    }

    private static java.util.function.Predicate<Map<String, Object>> and(
            java.util.function.Predicate<Map<String, Object>> a, java.util.function.Predicate<Map<String, Object>> b) {
        return a.and(b);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A number from a number or its text; 0 when there is none. */
    static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o == null) {
            return 0;
        }
        try {
            // Parsing goes through double and truncates: "12.9" gives 12, and text that is not a
            // number gives 0.
            return (long) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A time in milliseconds; values in seconds are scaled. */
    static long ms(Object o) {
        long t = num(o);
        // Positive values below 10^11 are taken as seconds: 1500000000 becomes 1500000000000.
        return t > 0 && t < 100000000000L ? t * 1000 : t;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies data for the reply: numeric text becomes a number, except under TEXT_KEYS. */
    private static Object out(Object o, String key) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                String k = String.valueOf(e.getKey());
                m.put(k, out(e.getValue(), k));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object item : (List<?>) o) {
                l.add(out(item, key));
            }
            return l;
        }
        if (o instanceof String && (key == null || !TEXT_KEYS.contains(key))) {
            String s = (String) o;
            // Whole numbers are limited to 18 digits so that Long.parseLong cannot overflow.
            if (s.matches("-?\\d{1,18}")) {
                return Long.parseLong(s);
            }
            if (s.matches("-?\\d+\\.\\d+")) {
                return Double.parseDouble(s);
            }
        }
        // Gson's whole Doubles such as 3.0 go out as 3. NaN and infinities are left as they are.
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite()) {
            return ((Double) o).longValue();
        }
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
