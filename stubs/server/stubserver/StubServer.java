// Stand-in for the app's server, which cannot be had: a small working replacement written from the
// app's requests and replies (specified in ../shared/protocol.md). JDK only, state in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

import stubserver.State.ChatMessage;
import stubserver.State.User;

/**
 * HTTP front of the stand-in: SOAP at {@code ws/index.php}, plain endpoints {@code phone.php},
 * {@code w.php}, {@code getconversation.php} and images at {@code img/<id>}, dispatched on the path
 * suffix so any mount prefix works. Every reply is computed from {@link State}.
 */
public final class StubServer {

    private static final String PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String GENERIC = fail("Invalid request");
    private static final String EMPTY_PROFILE = "<nick_name></nick_name><email></email><dob></dob><location></location>"
            + "<ethnicity></ethnicity><sex></sex><lookingfor></lookingfor><ageLower></ageLower><ageUpper></ageUpper>"
            + "<statusText></statusText>";
    private static final String CONV_SEP = "&^%$", TEXT_SEP = "`~^#", TIME_SEP = "^~^";

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state = new State();

    private StubServer(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException { return new StubServer("127.0.0.1", port); }

    /** Base URL, e.g. {@code http://127.0.0.1:8099/}. */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The live state (for assertions; its public readers synchronize). */
    public State state() { return state; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        StubServer s = new StubServer(args.length > 1 ? args[1] : "127.0.0.1", port);
        System.out.println("Stub server running at http://" + (args.length > 1 ? args[1] : "127.0.0.1") + ":"
                + s.http.getAddress().getPort() + "/");
        Thread.currentThread().join();
    }

    // ================================================================ HTTP

    /** Per request: the base of image URLs, {@code http://<Host><prefix>img/}. */
    private record Ctx(String imgBase) {
        String url(int imageId) { return imageId > 0 ? imgBase + imageId : "none"; }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            String[] seg = path.split("/", -1);
            String last = seg[seg.length - 1], prev = seg.length > 1 ? seg[seg.length - 2] : "";
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String reply;
            if (last.equals("index.php") && prev.equals("ws")) {
                reply = soap(body, ctx(ex, path, "ws/index.php"));
            } else if (last.equals("phone.php")) {
                reply = phone(q, body, ex.getRequestHeaders().getFirst("Content-Type"), ctx(ex, path, last));
            } else if (last.equals("w.php")) {
                reply = chatPost(q);
            } else if (last.equals("getconversation.php")) {
                reply = conversation(q);
            } else if (prev.equals("img")) {
                State.Image img;
                try { img = state.image(Integer.parseInt(last)); } catch (NumberFormatException e) { img = null; }
                if (img == null) send(ex, 404, null, new byte[0]);
                else send(ex, 200, "application/octet-stream", img.bytes);
                return;
            } else {
                send(ex, 404, null, new byte[0]);
                return;
            }
            send(ex, 200, reply.startsWith("<?xml") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8",
                    reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Ctx ctx(HttpExchange ex, String path, String endpoint) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("[A-Za-z0-9.\\-:\\[\\]_]+")) host = "127.0.0.1:" + http.getAddress().getPort();
        String prefix = path.substring(0, path.length() - endpoint.length()).replace("&", "").replace("?", "");
        if (!prefix.startsWith("/")) prefix = "/" + prefix;
        return new Ctx("http://" + host + prefix + "img/");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    /** Query parameters, form-decoded (UTF-8, + is a space); the first occurrence of a name wins. */
    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            m.putIfAbsent(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** Values of tag-shaped plain replies are read raw by the client: no escaping, no angle brackets. */
    private static String raw(String s) { return s == null ? "" : s.replace("<", "").replace(">", ""); }

    private static int intOr(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    // ================================================================ SOAP

    private static String fail(String error) {
        return "<action>false</action><totalRecord>0</totalRecord><errorlist><error>" + esc(error) + "</error></errorlist>";
    }

    private static String envelope(String op, String payload) {
        return PROLOG + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><"
                + op + "Response>" + payload + "</" + op + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static String local(Node n) {
        String name = n.getNodeName();
        return name.substring(name.lastIndexOf(':') + 1);
    }

    /** The first element child of the (first) Body element, or null. */
    private static Element operation(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new ErrorHandler() {   // quiet: no "[Fatal Error]" on stderr
            public void warning(SAXParseException e) {}
            public void error(SAXParseException e) throws SAXParseException { throw e; }
            public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
        });
        Document d = b.parse(new ByteArrayInputStream(body));
        NodeList all = d.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (!local(all.item(i)).equals("Body")) continue;
            for (Node c = all.item(i).getFirstChild(); c != null; c = c.getNextSibling())
                if (c.getNodeType() == Node.ELEMENT_NODE) return (Element) c;
            return null;
        }
        return null;
    }

    /** Text of the first descendant with that local name ("" when absent). */
    private static String v(Element op, String name) {
        NodeList all = op.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (local(all.item(i)).equals(name)) return all.item(i).getTextContent();
        return "";
    }

    /** As {@link #v}, with the text {@code null} (a Java null on the client) read as empty. */
    private static String o(Element op, String name) {
        String s = v(op, name);
        return s.equals("null") ? "" : s;
    }

    private String soap(byte[] body, Ctx c) {
        Element op;
        try { op = operation(body); } catch (Exception e) { op = null; }
        if (op == null) return envelope("", GENERIC);
        String name = local(op);
        String payload;
        try {
            synchronized (state) { payload = soapOp(name, op, c); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            payload = GENERIC + extras(name);
        }
        return envelope(name, payload);
    }

    private static String extras(String op) {
        return switch (op) {
            case "LoadUserAccountInfo" -> EMPTY_PROFILE;
            case "updateUserStatusText" -> "<statusText></statusText>";
            default -> "";
        };
    }

    private String soapOp(String name, Element op, Ctx c) {
        switch (name) {
            case "userLogin": {
                User u = state.findByEmail(v(op, "email"));
                if (u == null || u.password.isEmpty() || !u.password.equals(v(op, "password")))
                    return fail("Invalid email or password");
                return loggedIn(u, op);
            }
            case "faceBookUser": return facebook(op);
            case "SubmitNewAccount": return register(op);
            case "ForgotPassword":
                return state.findByEmail(v(op, "email")) != null ? "<action>true</action>" : fail("Email not registered");
            case "updateUserStatusText": {
                User u = state.user(o(op, "userID"));
                if (u == null) return GENERIC + extras(name);
                u.statusText = v(op, "statusText");
                return "<action>true</action><statusText>" + esc(u.statusText) + "</statusText>";
            }
            default: break;
        }
        User me = state.user(o(op, "sessionID"));
        if (me == null) return GENERIC + extras(name);
        switch (name) {
            case "LoadUserAccountInfo":
                return "<action>true</action><nick_name>" + esc(me.nickName) + "</nick_name><email>" + esc(me.email)
                        + "</email><dob>" + esc(me.dob) + "</dob><location>" + esc(me.location) + "</location><ethnicity>"
                        + esc(me.ethnicity) + "</ethnicity><sex>" + esc(me.sex) + "</sex><lookingfor>" + esc(me.lookingFor)
                        + "</lookingfor><ageLower>" + esc(me.ageLower) + "</ageLower><ageUpper>" + esc(me.ageUpper)
                        + "</ageUpper><statusText>" + esc(me.statusText) + "</statusText>";
            case "SaveUserAccountInfo": {
                String loc = o(op, "location").trim();
                if (!validLocation(loc)) return fail("Location must be city,state,country or city,country");
                me.sex = o(op, "sex");
                me.lookingFor = o(op, "lookingfor");
                me.location = loc;
                me.ethnicity = o(op, "ethnicity");
                return "<action>true</action>";
            }
            case "ChangePassword": {
                String pw = v(op, "password");
                if (!me.password.equals(v(op, "oldPassword"))) return fail("Old password is wrong");
                if (pw.isEmpty()) return fail("New password must not be empty");
                if (!pw.equals(v(op, "confirmPassword"))) return fail("Passwords do not match");
                me.password = pw;
                return "<action>true</action>";
            }
            case "userSearch": return list(search(me, op), me, c);
            case "userHotlist": {
                User other = state.user(o(op, "hotid"));
                if (other == null) return fail("User not found");
                if (other == me) return fail("You cannot add yourself to your hotlist");
                if (!state.hot.removeIf(h -> h.owner() == me.uid && h.target() == other.uid))
                    state.hot.add(new State.Hot(me.uid, other.uid, state.nextSeq()));
                return "<action>true</action>";
            }
            case "showHotlist": return list(hotlist(me.uid, true), me, c);
            case "hotMe": return list(hotlist(me.uid, false), me, c);
            case "userWink": {
                User other = state.user(o(op, "winkid"));
                if (other == null) return fail("User not found");
                if (other == me) return fail("You cannot wink at yourself");
                state.winks.add(new State.Wink(me.uid, other.uid, System.currentTimeMillis(), state.nextSeq()));
                return "<action>true</action>";
            }
            case "showwinklist": return list(winks(me.uid, true), me, c);
            case "winkMe": return list(winks(me.uid, false), me, c);
            case "reportUser": {
                User other = state.user(o(op, "toUserID"));
                String text = v(op, "reportText");
                if (other == null) return fail("User not found");
                if (text.trim().isEmpty()) return fail("Please enter a reason for the report");
                state.userReports.add(new State.UserReport(me.uid, other.uid, text, System.currentTimeMillis()));
                return "<action>true</action>";
            }
            default: return GENERIC;
        }
    }

    private String loggedIn(User u, Element op) {
        u.online = true;
        State.setPosition(u, State.position(o(op, "latitude"), o(op, "longitude")));
        return "<action>true</action><userID>" + u.uid + "</userID><location>" + esc(u.location) + "</location>";
    }

    private String facebook(Element op) {
        String fb = o(op, "facebookID").trim();
        if (fb.isEmpty()) return fail("Facebook login failed");
        User u = null;
        for (User x : state.users.values()) if (x.facebookID.equals(fb)) { u = x; break; }
        if (u == null) u = state.findByEmail(o(op, "email"));
        if (u == null) {
            u = state.newUser();
            u.nickName = o(op, "name");
            u.email = o(op, "email").trim();
            u.dob = facebookDate(o(op, "birthdate").trim());
            u.sex = o(op, "sex");
            u.location = o(op, "location").trim();
        }
        if (u.facebookID.isEmpty()) u.facebookID = fb;
        return loggedIn(u, op);
    }

    private static String facebookDate(String s) {
        for (String p : new String[] {"MM/dd/uuuu", "uuuu-MM-dd"}) {
            try {
                return LocalDate.parse(s, DateTimeFormatter.ofPattern(p).withResolverStyle(ResolverStyle.STRICT)).toString();
            } catch (RuntimeException e) { /* next */ }
        }
        return "";
    }

    private static boolean validLocation(String loc) {
        String[] p = State.locationParts(loc);
        return (p.length == 2 || p.length == 3) && !p[0].isEmpty() && !p[p.length - 1].isEmpty();
    }

    private String register(Element op) {
        String nick = v(op, "nickName"), email = v(op, "email").trim(), pw = v(op, "password");
        String dob = o(op, "dob").trim(), loc = o(op, "location").trim();
        if (nick.trim().isEmpty() || email.isEmpty() || pw.isEmpty() || dob.isEmpty() || loc.isEmpty())
            return fail("Please fill in all required fields");
        if (!Character.isLetterOrDigit(nick.codePointAt(0))) return fail("Nick name must start with a letter or digit");
        if (state.findByEmail(email) != null) return fail("Email already registered");
        if (!pw.equals(v(op, "confirmPassword"))) return fail("Passwords do not match");
        try {
            if (!LocalDate.parse(dob).isBefore(LocalDate.now())) return fail("Invalid date of birth");
        } catch (RuntimeException e) {
            return fail("Invalid date of birth");
        }
        if (!validLocation(loc)) return fail("Location must be city,state,country or city,country");
        if (!o(op, "tos").trim().equalsIgnoreCase("yes")) return fail("You have to agree with the terms and conditions");
        User u = state.newUser();
        u.nickName = nick;
        u.email = email;
        u.password = pw;
        u.dob = dob;
        u.sex = o(op, "sex");
        u.lookingFor = o(op, "lookingFor");
        u.ageLower = o(op, "ageLower");
        u.ageUpper = o(op, "ageUpper");
        u.location = loc;
        u.newsletter = o(op, "newsletter");
        return "<action>true</action>";
    }

    private List<User> search(User me, Element op) {
        String sex = State.normSex(o(op, "sex").trim());
        Integer lower = intOrNull(o(op, "ageLower")), upper = intOrNull(o(op, "ageUpper"));
        String type = o(op, "type").trim().toLowerCase(Locale.ROOT), value = o(op, "value").trim();
        boolean near = type.equals("latlong");
        if (near) {
            String[] p = value.split(",", -1);
            if (p.length == 2) State.setPosition(me, State.position(p[0], p[1]));
        }
        List<User> out = new ArrayList<>();
        for (User u : state.users.values()) {
            if (u == me || state.blocked(me.uid, u.uid)) continue;
            if ((sex.equals("male") || sex.equals("female")) && !State.normSex(u.sex).equalsIgnoreCase(sex)) continue;
            Integer age = State.age(u.dob);
            if (lower != null && (age == null || age < lower)) continue;
            if (upper != null && (age == null || age > upper)) continue;
            String part = switch (type) {
                case "city" -> State.city(u.location);
                case "state" -> State.state(u.location);
                case "country" -> State.country(u.location);
                default -> null;
            };
            if (part != null && !part.equalsIgnoreCase(value)) continue;
            if (near && me.hasPosition()) {
                Double d = State.miles(me, u);
                if (d == null || d > 100) continue;
            }
            out.add(u);
        }
        out.sort(Comparator.comparing((User u) -> State.miles(me, u), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparingInt(u -> u.uid));
        return out;
    }

    private static Integer intOrNull(String s) {
        try { return Integer.valueOf(s.trim()); } catch (RuntimeException e) { return null; }
    }

    /** mine: the caller's hotlist; else users who have the caller on theirs. Newest first. */
    private List<User> hotlist(int uid, boolean mine) {
        List<State.Hot> hs = new ArrayList<>(state.hot);
        hs.sort(Comparator.comparingLong(State.Hot::seq).reversed());
        List<User> out = new ArrayList<>();
        for (State.Hot h : hs)
            if ((mine ? h.owner() : h.target()) == uid) out.add(state.users.get(mine ? h.target() : h.owner()));
        return out;
    }

    /** mine: distinct users the caller winked at; else distinct users who winked at the caller. Most recent first. */
    private List<User> winks(int uid, boolean mine) {
        LinkedHashSet<User> out = new LinkedHashSet<>();
        for (int i = state.winks.size() - 1; i >= 0; i--) {
            State.Wink w = state.winks.get(i);
            if ((mine ? w.from() : w.to()) == uid) out.add(state.users.get(mine ? w.to() : w.from()));
        }
        return new ArrayList<>(out);
    }

    private static String list(List<User> users, User viewer, Ctx c) {
        StringBuilder sb = new StringBuilder("<action>true</action><totalRecord>").append(users.size())
                .append("</totalRecord><users>");
        for (User u : users) {
            sb.append("<user><uid>").append(u.uid).append("</uid><nickName>").append(esc(u.nickName))
              .append("</nickName><email>").append(esc(u.email)).append("</email><dob>").append(esc(u.dob))
              .append("</dob><sex>").append(esc(State.normSex(u.sex))).append("</sex><location>").append(esc(u.location))
              .append("</location><image>").append(esc(c.url(u.profileImage))).append("</image><statusText>")
              .append(esc(u.statusText)).append("</statusText><isLogin>").append(u.online).append("</isLogin><distance>")
              .append(State.distanceText(viewer, u)).append("</distance></user>");
        }
        return sb.append("</users>").toString();
    }

    // ================================================================ phone.php

    private String phone(Map<String, String> q, byte[] body, String contentType, Ctx c) {
        String req = q.getOrDefault("req", "");
        byte[] file = req.equals("imageUpload") || req.equals("alimageUpload") ? filePart(body, contentType) : null;
        synchronized (state) {
            switch (req) {
                case "logout": {
                    User u = state.user(q.get("uid"));
                    if (u == null) return "false";
                    u.online = false;
                    return "true";
                }
                case "imageShow": {
                    User u = state.user(q.get("uid"));
                    if (u == null || u.profileImage == 0) return "";
                    return PROLOG + "<imageShow><userImage>" + b64(u.profileImage) + "</userImage></imageShow>";
                }
                case "alimageShow": {
                    User u = state.user(q.get("uid"));
                    if (u == null || u.album.isEmpty()) return PROLOG + "<album><totalRecord>0</totalRecord></album>";
                    StringBuilder sb = new StringBuilder(PROLOG).append("<album><totalRecord>").append(u.album.size())
                            .append("</totalRecord><imgList>");
                    for (int id : u.album)
                        sb.append("<img><imageId>").append(id).append("</imageId><image>").append(b64(id)).append("</image></img>");
                    return sb.append("</imgList></album>").toString();
                }
                case "imageUpload": case "alimageUpload": {
                    User u = state.user(q.get("uid"));
                    if (u == null || file == null || file.length == 0) return "false";
                    boolean profile = req.equals("imageUpload");
                    int id = state.addImage(u.uid, profile ? "profile" : "album", file);
                    if (profile) u.profileImage = id; else u.album.add(id);
                    return "true";
                }
                case "deletealbumimage": {
                    User u = state.findByEmail(q.get("email"));
                    int id = intOr(q.getOrDefault("imageid", ""), 0);
                    if (u == null || u.password.isEmpty() || !u.password.equals(q.get("pass")) || !u.album.contains(id))
                        return "false";
                    u.album.remove(Integer.valueOf(id));
                    state.images.remove(id);
                    state.comments.removeIf(cm -> cm.imageId() == id);
                    return "true";
                }
                case "hotlist": {
                    User u = state.user(q.get("uid"));
                    List<User> hs = u == null ? List.of() : hotlist(u.uid, true);
                    if (hs.isEmpty()) return PROLOG + "<gethotlist><totalRecord>0</totalRecord></gethotlist>";
                    StringBuilder sb = new StringBuilder(PROLOG).append("<gethotlist><totalRecord>").append(hs.size())
                            .append("</totalRecord><hotlist>");
                    for (User h : hs) sb.append("<hot_id>").append(h.uid).append("</hot_id>");
                    return sb.append("</hotlist></gethotlist>").toString();
                }
                case "reportpic": {
                    User u = state.user(q.get("uid"));
                    State.Image img = albumImage(q.get("picid"));
                    if (u == null || img == null) return "false";
                    state.picReports.add(new State.PicReport(u.uid, img.id, System.currentTimeMillis()));
                    return "true";
                }
                case "commentpost": {
                    User u = state.user(q.get("uid"));
                    State.Image img = albumImage(q.get("imgid"));
                    String text = q.getOrDefault("comments", "");
                    if (u == null || img == null || text.trim().isEmpty()) return "false";
                    state.comments.add(new State.Comment(u.uid, img.id, img.owner, text, System.currentTimeMillis(), state.nextSeq()));
                    return "true";
                }
                case "messagepost": {
                    User u = state.user(q.get("uid"));
                    String text = q.getOrDefault("message", "");
                    if (u == null || text.trim().isEmpty()) return "false";
                    state.posts.add(new State.Post(u.uid, text, System.currentTimeMillis(), state.nextSeq()));
                    return "true";
                }
                case "flirtbuzz": return flirtbuzz(q, c);
                case "blockUser": {
                    User a = state.user(q.get("blockerID")), b = state.user(q.get("blockedID"));
                    if (a == null || b == null || a == b) return "false";
                    if (!state.hasBlocked(a.uid, b.uid)) state.blocks.add(new State.Block(a.uid, b.uid));
                    return "true";
                }
                case "chatbuddylist": return buddies(state.user(q.get("uid")), c);
                case "deletechatlist": {
                    User u = state.user(q.get("uid")), f = state.user(q.get("friend_id"));
                    if (u == null || f == null || u == f || state.chat(u.uid, f.uid).isEmpty()) return "Chat friend not found";
                    state.hidden.put(((long) u.uid << 32) | f.uid, state.nextSeq());
                    return "Chat friend deleted successfully";
                }
                case "giftlist": {
                    StringBuilder sb = new StringBuilder();
                    int n = 0;
                    if (!q.containsKey("giftid")) {
                        for (State.Category cat : state.categories) {
                            sb.append("<items><itemid>").append(cat.id()).append("</itemid><itemname>").append(raw(cat.name()))
                              .append("</itemname></items>");
                            n++;
                        }
                    } else {
                        int cat = intOr(q.get("giftid"), -1);
                        for (State.Gift g : state.gifts) {
                            if (g.category() != cat) continue;
                            sb.append("<items><itemid>").append(g.id()).append("</itemid><itemname>").append(raw(g.name()))
                              .append("</itemname><item_image>").append(c.url(g.imageId())).append("</item_image></items>");
                            n++;
                        }
                    }
                    return "<no_item_cat>" + n + "</no_item_cat>" + sb;
                }
                case "sendgift": {
                    User a = state.user(q.get("uid")), b = state.user(q.get("receiverid"));
                    int gid = intOr(q.getOrDefault("giftid", ""), -1);
                    boolean known = state.gifts.stream().anyMatch(g -> g.id() == gid);
                    if (a == null || b == null || a == b || !known) return "false";
                    state.sentGifts.add(new State.SentGift(a.uid, b.uid, gid, System.currentTimeMillis()));
                    return "send";
                }
                default: return "Invalid Request";
            }
        }
    }

    private String b64(int imageId) {
        State.Image img = state.images.get(imageId);
        return img == null ? "" : Base64.getEncoder().encodeToString(img.bytes);
    }

    private State.Image albumImage(String id) {
        State.Image img = state.images.get(intOr(id == null ? "" : id, 0));
        return img != null && img.kind.equals("album") ? img : null;
    }

    private String flirtbuzz(Map<String, String> q, Ctx c) {
        User me = state.user(q.get("uid"));
        if (me == null) return "Invalid Request";
        record Item(long seq, String xml) {}
        List<Item> items = new ArrayList<>();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (State.Post p : state.posts) {
            User a = state.users.get(p.author());
            if (state.blocked(me.uid, a.uid)) continue;
            items.add(new Item(p.seq(), "<user><messages><messageby>" + raw(a.nickName) + "</messageby><messageby_sex>"
                    + raw(State.normSex(a.sex)) + "</messageby_sex><messageby_dob>" + ageText(a) + "</messageby_dob><message>"
                    + raw(p.text()) + "</message><postedtime>" + fmt.format(new Date(p.time()))
                    + "</postedtime></messages><comments>NULL</comments></user>"));
        }
        for (State.Comment cm : state.comments) {
            User by = state.users.get(cm.commenter()), on = state.users.get(cm.owner());
            if (state.blocked(me.uid, by.uid)) continue;
            items.add(new Item(cm.seq(), "<user><messages>NULL</messages><comments><commentby>" + raw(by.nickName)
                    + "</commentby><commenters_dob>" + ageText(by) + "</commenters_dob><commenters_sex>" + raw(State.normSex(by.sex))
                    + "</commenters_sex><commenters_image>" + c.url(by.profileImage) + "</commenters_image><commenton>"
                    + raw(on.nickName) + "</commenton><commenton_id>" + on.uid + "</commenton_id><commenton_dob>" + ageText(on)
                    + "</commenton_dob><commenton_sex>" + raw(State.normSex(on.sex)) + "</commenton_sex><comment>" + raw(cm.text())
                    + "</comment><postedtime>" + fmt.format(new Date(cm.time())) + "</postedtime><image>" + c.url(cm.imageId())
                    + "</image><image_id>" + cm.imageId() + "</image_id></comments></user>"));
        }
        items.sort(Comparator.comparingLong(Item::seq).reversed());
        int start = Math.max(0, intOr(q.getOrDefault("start", ""), 0));
        int finish = Math.min(items.size(), intOr(q.getOrDefault("finish", ""), 10));
        if (start >= finish) return "Invalid Request";
        StringBuilder sb = new StringBuilder("<no_user>").append(finish - start).append("</no_user>");
        for (Item it : items.subList(start, finish)) sb.append(it.xml());
        return sb.toString();
    }

    private static String ageText(User u) {
        Integer a = State.age(u.dob);
        return a == null ? "" : a.toString();
    }

    private String buddies(User me, Ctx c) {
        if (me == null) return "No buddy is there";
        Map<User, Long> last = new HashMap<>();
        for (List<ChatMessage> conv : state.chats.values()) {
            if (conv.isEmpty()) continue;
            ChatMessage m = conv.get(conv.size() - 1);
            if (m.from != me.uid && m.to != me.uid) continue;
            User f = state.users.get(m.from == me.uid ? m.to : m.from);
            if (f == me || state.blocked(me.uid, f.uid)) continue;
            Long hiddenAt = state.hidden.get(((long) me.uid << 32) | f.uid);
            if (hiddenAt != null && m.seq < hiddenAt) continue;
            last.put(f, m.seq);
        }
        if (last.isEmpty()) return "No buddy is there";
        List<User> fs = new ArrayList<>(last.keySet());
        fs.sort(Comparator.comparing((User f) -> last.get(f)).reversed());
        StringBuilder sb = new StringBuilder("<no_user>").append(fs.size()).append("</no_user>");
        for (User f : fs)
            sb.append("<user><user_id>").append(f.uid).append("</user_id><user_name>").append(raw(f.nickName))
              .append("</user_name><user_image>").append(c.url(f.profileImage)).append("</user_image><sex>")
              .append(raw(State.normSex(f.sex))).append("</sex><distance>").append(State.distanceText(me, f))
              .append("</distance></user>");
        return sb.toString();
    }

    // ================================================================ multipart

    /** Bytes of the first part that has a filename, or null. */
    static byte[] filePart(byte[] body, String contentType) {
        String boundary = null;
        if (contentType != null) {
            int i = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
            if (i >= 0) {
                boundary = contentType.substring(i + 9);
                int semi = boundary.indexOf(';');
                if (semi >= 0) boundary = boundary.substring(0, semi);
                boundary = boundary.trim();
                if (boundary.length() > 1 && boundary.startsWith("\"") && boundary.endsWith("\""))
                    boundary = boundary.substring(1, boundary.length() - 1);
            }
        }
        if (boundary == null || boundary.isEmpty()) {   // no header: take the first "--" line of the body
            int s = 0;
            while (s < body.length && (body[s] == '\r' || body[s] == '\n')) s++;
            int e = indexOf(body, bytes("\r\n"), s);
            if (e < 0 || e - s < 3 || body[s] != '-' || body[s + 1] != '-') return null;
            boundary = new String(body, s + 2, e - s - 2, StandardCharsets.ISO_8859_1);
        }
        byte[] delim = bytes("--" + boundary), next = bytes("\r\n--" + boundary);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int after = pos + delim.length;
            if (after + 1 < body.length && body[after] == '-' && body[after + 1] == '-') return null;   // closing delimiter
            int hs = indexOf(body, bytes("\r\n"), after);
            if (hs < 0) return null;
            hs += 2;
            boolean noHeaders = hs + 1 < body.length && body[hs] == '\r' && body[hs + 1] == '\n';
            int he = noHeaders ? hs : indexOf(body, bytes("\r\n\r\n"), hs);
            if (he < 0) return null;
            String headers = new String(body, hs, he - hs, StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT);
            int ds = he + (noHeaders ? 2 : 4), de = indexOf(body, next, ds);
            if (headers.contains("filename=")) return java.util.Arrays.copyOfRange(body, ds, de < 0 ? body.length : de);
            if (de < 0) return null;
            pos = de + 2;
        }
        return null;
    }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ================================================================ chat

    /** w.php: append a chat line. */
    private String chatPost(Map<String, String> q) {
        String text = q.getOrDefault("m", "");
        synchronized (state) {
            User from = state.user(q.get("from")), to = state.user(q.get("to"));
            if (from == null || to == null || from == to || text.trim().isEmpty() || sanitize(text).trim().isEmpty()
                    || state.hasBlocked(to.uid, from.uid))
                return "false";
            state.addChat(from.uid, to.uid, text);
            return "true";
        }
    }

    /** Chat text as it may appear in a conversation line (see protocol 3.4). */
    static String sanitize(String t) {
        String s = t.replace('\r', ' ').replace('\n', ' '), prev;
        do {
            prev = s;
            s = s.replace(TIME_SEP, "").replace(TEXT_SEP, "").replace(CONV_SEP, "");
        } while (!s.equals(prev));
        return s.replace(": ", ":\u00A0");
    }

    /** getconversation.php: poll (chat=true/false) and history (chat=history). */
    private String conversation(Map<String, String> q) {
        String chat = q.getOrDefault("chat", "");
        String lastParam = q.getOrDefault("last_conversation_id", "").trim();
        synchronized (state) {
            User me = state.user(q.get("from")), other = state.user(q.get("to"));
            if (chat.equals("history")) {
                int n = intOr(lastParam, 0);
                if (me == null || other == null || n <= 0) return "";
                List<ChatMessage> sel = new ArrayList<>();
                for (ChatMessage m : state.chat(me.uid, other.uid)) if (m.id < n) sel.add(m);
                return sel.isEmpty() ? "" : lines(sel, me.uid);
            }
            if (chat.equals("true")) {
                if (me == null || other == null) return "0" + CONV_SEP + "0" + TEXT_SEP;
                List<ChatMessage> all = state.chat(me.uid, other.uid);
                Integer n = intOrNull(lastParam);
                List<ChatMessage> sel = new ArrayList<>();
                if (n == null) sel.addAll(all.subList(Math.max(0, all.size() - 10), all.size()));
                else for (ChatMessage m : all) if (m.id > n) sel.add(m);
                return sel.isEmpty() ? "0" + CONV_SEP + all.size() + TEXT_SEP : lines(sel, me.uid);
            }
            int unread = 0;
            if (me != null)
                for (List<ChatMessage> conv : state.chats.values())
                    for (ChatMessage m : conv) if (m.to == me.uid && !m.readByReceiver) unread++;
            return unread + CONV_SEP + "0" + TEXT_SEP;
        }
    }

    /** count&^%$lastId`~^#line\nline..., marking lines addressed to {@code me} as read. */
    private static String lines(List<ChatMessage> sel, int me) {
        SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.US);
        StringBuilder sb = new StringBuilder().append(sel.size()).append(CONV_SEP).append(sel.get(sel.size() - 1).id).append(TEXT_SEP);
        for (int i = 0; i < sel.size(); i++) {
            ChatMessage m = sel.get(i);
            if (m.to == me) m.readByReceiver = true;
            if (i > 0) sb.append('\n');
            sb.append(m.from == me ? "me" : String.valueOf(m.from)).append(": ").append(sanitize(m.text))
              .append(TIME_SEP).append(fmt.format(new Date(m.time)));
        }
        return sb.toString();
    }
}
