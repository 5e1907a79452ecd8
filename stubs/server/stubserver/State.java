package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * In-memory state of the server stand-in (section 2 of protocol.md). Not thread-safe by itself:
 * StubServer synchronizes on the instance around every request; the public readers below
 * synchronize too, so tests may call them while the server runs.
 */
public final class State {

    public static final class User {
        public final int uid;
        public String nickName = "", email = "", password = "", dob = "", sex = "", lookingFor = "";
        public String ageLower = "", ageUpper = "", location = "", statusText = "";
        public String ethnicity = "Other";   // sign-up asks none; the profile editor needs an item of its list
        public String newsletter = "", facebookID = "";
        public boolean online;
        public Double latitude, longitude;   // null until a valid fix arrives
        public int profileImage;             // 0 = none
        public final List<Integer> album = new ArrayList<>();

        User(int uid) { this.uid = uid; }

        public boolean hasPosition() { return latitude != null && longitude != null; }
    }

    public static final class Image {
        public final int id, owner;
        public final String kind;            // profile, album, gift
        public final byte[] bytes;
        Image(int id, int owner, String kind, byte[] bytes) { this.id = id; this.owner = owner; this.kind = kind; this.bytes = bytes; }
    }

    public static final class ChatMessage {
        public final int id, from, to;
        public final String text;            // stored raw
        public final long time, seq;
        public boolean readByReceiver;
        ChatMessage(int id, int from, int to, String text, long time, long seq) {
            this.id = id; this.from = from; this.to = to; this.text = text; this.time = time; this.seq = seq;
        }
    }

    public record Hot(int owner, int target, long seq) {}
    public record Wink(int from, int to, long time, long seq) {}
    public record Block(int blocker, int blocked) {}
    public record UserReport(int reporter, int reported, String text, long time) {}
    public record PicReport(int reporter, int imageId, long time) {}
    public record Post(int author, String text, long time, long seq) {}
    public record Comment(int commenter, int imageId, int owner, String text, long time, long seq) {}
    public record Category(int id, String name) {}
    public record Gift(int id, int category, String name, int imageId) {}
    public record SentGift(int sender, int receiver, int giftId, long time) {}

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Image> images = new HashMap<>();
    final List<Hot> hot = new ArrayList<>();
    final List<Wink> winks = new ArrayList<>();
    final List<Block> blocks = new ArrayList<>();
    final List<UserReport> userReports = new ArrayList<>();
    final List<PicReport> picReports = new ArrayList<>();
    final Map<Long, Long> hidden = new HashMap<>();          // (user<<32 | friend) -> seq of hiding
    final List<Post> posts = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Long, List<ChatMessage>> chats = new HashMap<>(); // key pair(min,max)
    final List<Category> categories = new ArrayList<>();
    final List<Gift> gifts = new ArrayList<>();
    final List<SentGift> sentGifts = new ArrayList<>();
    private int nextUid = 1, nextImage = 1;
    private long seq = 0;

    State() { seedGifts(); }

    // ---------------------------------------------------------------- public readers (tests)

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }
    public synchronized User user(int uid) { return users.get(uid); }
    public synchronized User userByEmail(String email) { return findByEmail(email); }
    public synchronized Image image(int id) { return images.get(id); }
    public synchronized List<ChatMessage> conversation(int a, int b) { return new ArrayList<>(chat(a, b)); }
    public synchronized List<Category> categories() { return new ArrayList<>(categories); }
    public synchronized List<Gift> gifts() { return new ArrayList<>(gifts); }
    public synchronized List<SentGift> sentGifts() { return new ArrayList<>(sentGifts); }
    public synchronized List<Block> blocks() { return new ArrayList<>(blocks); }
    public synchronized List<UserReport> userReports() { return new ArrayList<>(userReports); }
    public synchronized List<PicReport> picReports() { return new ArrayList<>(picReports); }
    public synchronized List<Post> posts() { return new ArrayList<>(posts); }
    public synchronized List<Comment> comments() { return new ArrayList<>(comments); }

    // ---------------------------------------------------------------- mutation helpers

    long nextSeq() { return ++seq; }

    User newUser() {
        User u = new User(nextUid++);
        users.put(u.uid, u);
        return u;
    }

    int addImage(int owner, String kind, byte[] bytes) {
        int id = nextImage++;
        images.put(id, new Image(id, owner, kind, bytes));
        return id;
    }

    User findByEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        String e = email.trim().toLowerCase(Locale.ROOT);
        for (User u : users.values())
            if (u.email.trim().toLowerCase(Locale.ROOT).equals(e)) return u;
        return null;
    }

    /** Parses a uid parameter; null for missing, "null", non-numeric or unknown ids. */
    User user(String id) {
        if (id == null) return null;
        try { return users.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { return null; }
    }

    static long pairKey(int a, int b) { return ((long) Math.min(a, b) << 32) | Math.max(a, b); }

    /** Messages of the pair {a,b}, oldest first (empty when none); ids are 1, 2, 3, ... */
    List<ChatMessage> chat(int a, int b) { return chats.getOrDefault(pairKey(a, b), List.of()); }

    ChatMessage addChat(int from, int to, String text) {
        List<ChatMessage> c = chats.computeIfAbsent(pairKey(from, to), k -> new ArrayList<>());
        ChatMessage m = new ChatMessage(c.size() + 1, from, to, text, System.currentTimeMillis(), nextSeq());
        c.add(m);
        return m;
    }

    boolean blocked(int a, int b) {   // either direction
        for (Block bl : blocks)
            if ((bl.blocker() == a && bl.blocked() == b) || (bl.blocker() == b && bl.blocked() == a)) return true;
        return false;
    }

    boolean hasBlocked(int blocker, int blocked) {
        for (Block bl : blocks) if (bl.blocker() == blocker && bl.blocked() == blocked) return true;
        return false;
    }

    // ---------------------------------------------------------------- derived values

    /** Age in whole years, or null when dob is empty or not a date. */
    static Integer age(String dob) {
        if (dob == null || dob.isEmpty()) return null;
        try { return Period.between(LocalDate.parse(dob), LocalDate.now()).getYears(); }
        catch (DateTimeParseException e) { return null; }
    }

    static String normSex(String s) {
        if (s == null) return "";
        String l = s.trim().toLowerCase(Locale.ROOT);
        if (l.equals("male") || l.equals("man") || l.equals("men")) return "male";
        if (l.equals("female") || l.equals("woman") || l.equals("women")) return "female";
        return s;
    }

    /** Trimmed parts of a location; 2 or 3 parts expected. */
    static String[] locationParts(String loc) {
        String[] p = (loc == null ? "" : loc).split(",", -1);
        for (int i = 0; i < p.length; i++) p[i] = p[i].trim();
        return p;
    }

    static String city(String loc) { String[] p = locationParts(loc); return p.length >= 2 ? p[0] : ""; }
    static String state(String loc) { String[] p = locationParts(loc); return p.length == 3 ? p[1] : ""; }
    static String country(String loc) { String[] p = locationParts(loc); return p.length >= 2 ? p[p.length - 1] : ""; }

    /** {lat, lon} when both parse and make a real fix (not 0.0,0.0), else null. */
    static double[] position(String lat, String lon) {
        try {
            double a = Double.parseDouble(lat.trim()), o = Double.parseDouble(lon.trim());
            if (!Double.isFinite(a) || !Double.isFinite(o) || Math.abs(a) > 90 || Math.abs(o) > 180) return null;
            if (a == 0.0 && o == 0.0) return null;
            return new double[] {a, o};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void setPosition(User u, double[] p) {
        if (p != null) { u.latitude = p[0]; u.longitude = p[1]; }
    }

    /** Great-circle miles, or null when either position is unknown. */
    static Double miles(User a, User b) {
        if (!a.hasPosition() || !b.hasPosition()) return null;
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double dp = p2 - p1, dl = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String distanceText(User a, User b) {
        Double d = miles(a, b);
        return String.format(Locale.US, "%.1f", d == null ? 0.0 : d);
    }

    // ---------------------------------------------------------------- gift catalogue

    private void seedGifts() {
        String[][] seed = {
            {"Flowers", "Red rose", "Sunflower"},
            {"Drinks", "Champagne", "Coffee"},
            {"Sweets", "Chocolate", "Cupcake"},
        };
        Color[] colors = {Color.RED, Color.YELLOW, Color.ORANGE, new Color(0x6F4E37), new Color(0x7B3F00), Color.PINK};
        int giftId = 1, c = 0;
        for (int i = 0; i < seed.length; i++) {
            categories.add(new Category(i + 1, seed[i][0]));
            for (int j = 1; j < seed[i].length; j++) {
                int img = addImage(0, "gift", png(colors[c++ % colors.length]));
                gifts.add(new Gift(giftId++, i + 1, seed[i][j], img));
            }
        }
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color);
        g.fillOval(4, 4, 40, 40);
        g.setColor(Color.DARK_GRAY);
        g.drawOval(4, 4, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }
}
