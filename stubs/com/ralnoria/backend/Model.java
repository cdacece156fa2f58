package com.ralnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the app's backend: the in-memory model the replacement server keeps (accounts,
 * profiles, albums, relations between profiles, messages, payments, stock covers, images) and the
 * JSON shapes the app parses from it (profiles, summaries, photos, conversations, counts).
 */
class Model {

    static final String PENDING = "pending_verification";
    static final String ACTIVE = "active";
    static final String DELETED = "deleted";

    static final String[] ALBUMS = {"public", "unlockable", "messaging", "cover"};
    static final String[] EMAIL_PREFS = {"newsletter", "messageNotification", "messagePersonal",
            "messageRequest", "messagesWaiting", "accountReminder"};

    /** Option groups as "section.group[*] key key ...", a star marking groups that also offer askMe. */
    private static final String[] OPTION_TABLE = {
            "general.relationship* datingFewPeople datingSomeoneSpecial married marriedAndPlayTogether monogamousRelationship openRelationship partOfAGroup single",
            "general.ethnic* africanAfroCaribbeanBlack asian mediterraneanLatin middleEasternNorthAfrican mixedMulti nativeAboriginal white",
            "general.characteristics artistic compulsive conservative earthy flamboyant flexible flirtatious highEnergy highMaintenance intellectual loving lowMaintenance openMinded outgoing practical quiet romantic selfConfident sensitive serious shy sophisticated spiritual spontaneous stubborn talkative unconventional",
            "general.sexuality bisexual gay lesbian straight",
            "general.gender female male",
            "general.romantic* average high low none",
            "appearance.body* athletic average bodyBuilder extraLarge large muscular slim",
            "appearance.eyeColor* black blue brown green grey hazel",
            "appearance.hairColor* black blonde brown grey red shaved white",
            "appearance.tattoos* aFew lots noTattoos oneOrTwo",
            "appearance.piercings* aFew lots noPiercings oneOrTwo",
            "lookingFor.activities chat friendship groupAction oneOnOneAction otherActivities relationship travelPartner workoutPartner",
            "lookingFor.gender men women",
            "lifestyle.lives* alone withFamily withFriends withPartner",
            "lifestyle.faith* agnostic atheism bahai buddhism candomble christianity hinduism islam jainism jehovahsWitnesses jewish judaism mormon other paganism rastafari santerial shinto sikhism spiritual taoism unitarianism zoroastrianism",
            "lifestyle.hasChildren* noChildren yesLivingAtHome yesLivingAwayFromHome",
            "lifestyle.wantsChildren* noChildren notSure yesChildren",
            "lifestyle.education* college doctorate postgraduate school university",
            "lifestyle.occupation* accountancy adminAndSecretarial arts bankingAndFinancialServices consultancy customerService emergencyServices engineering healthAndMedicine hospitalityCatering hrTrainingRecruitment insurance itComputing legal managementExecutive manufacturing marketingPr media military publicSector retail retired sales scientific socialCare stillStudying teachingEducation temporaryWork transportLogistics travelLeisure unemployed",
            "lifestyle.income* executive millionaire minimumWage professional student",
            "lifestyle.political* conservative liberal middleOfTheRoad nonConformist other",
            "lifestyle.drinks* never obsessively reformed socially",
            "lifestyle.diet* carefulDiet eatEverything halal kosher macrobiotic vegan vegetarian",
            "lifestyle.smokes* always electronic never quitting socially",
            "lifestyle.drugs* never obsessively reformed socially",
            "interests.music african ambient ballroom blues classical country dance disco drumAndBase electronic folk garage gospel grunge hipHop house indie jazz metal pop rAndB rap reggae religious rock ska soul techno trance",
            "interests.sports aerobics americanFootball baseball basketBall bodybuilding bowling cycling extremeSports footballSoccer golf gym hiking hockey horseRiding iceSkating inlineSkating jogging martialArts netBall pilates racquetballSquash rockClimbing rugby running sailing scubaDiving skateboarding skiing snookerPool snowboarding surfing swimming tennis triathlon volleyball walking waterSports weightTraining windsurfing wrestling yoga",
            "interests.leisure antiques artsCrafts boardGames camping cars clubbing comics computers cooking diningOut diy dramatics drawing entertaining fishing gambling gardening hiking investing motorbikes movies music painting photography reading shopping strategyGames surfingTheWeb television travelling videoGames walking wineTasting writing",
    };
    static final String[] SECTIONS = {"general", "appearance", "lookingFor", "lifestyle", "interests"};
    static final Set<String> LIST_GROUPS = new HashSet<String>(Arrays.asList("general.characteristics",
            "lookingFor.activities", "lookingFor.gender", "interests.music", "interests.sports", "interests.leisure"));
    /** "section.group" to its option keys, in table order. */
    static final Map<String, List<String>> OPTIONS = new LinkedHashMap<String, List<String>>();
    static final Set<String> ASK_ME_GROUPS = new HashSet<String>();
    private static final Map<String, String> LABELS = new HashMap<String, String>();

    static {
        for (String row : OPTION_TABLE) {
            String[] parts = row.split(" ");
            String group = parts[0];
            if (group.endsWith("*")) {
                group = group.substring(0, group.length() - 1);
                ASK_ME_GROUPS.add(group);
            }
            OPTIONS.put(group, Arrays.asList(parts).subList(1, parts.length));
        }
        String[] labels = {"rAndB", "R&B", "drumAndBase", "Drum and bass", "hipHop", "Hip hop", "diy", "DIY",
                "itComputing", "IT / Computing", "hrTrainingRecruitment", "HR / Training / Recruitment",
                "marketingPr", "Marketing / PR", "artsCrafts", "Arts and crafts", "basketBall", "Basketball",
                "netBall", "Netball", "footballSoccer", "Football / Soccer", "racquetballSquash", "Racquetball / Squash",
                "snookerPool", "Snooker / Pool", "jehovahsWitnesses", "Jehovah's Witnesses",
                "africanAfroCaribbeanBlack", "African / Afro-Caribbean / Black", "mediterraneanLatin", "Mediterranean / Latin",
                "middleEasternNorthAfrican", "Middle Eastern / North African", "mixedMulti", "Mixed / Multi",
                "oneOnOneAction", "One-on-one action", "askMe", "Ask me"};
        for (int i = 0; i < labels.length; i += 2) {
            LABELS.put(labels[i], labels[i + 1]);
        }
    }

    /** Display label of an option key: a few set by hand, the rest the camel-case words spelled out. */
    static String label(String key) {
        if (key == null || key.length() == 0) {
            return "";
        }
        if (LABELS.containsKey(key)) {
            return LABELS.get(key);
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (i == 0) {
                b.append(Character.toUpperCase(c));
            } else if (Character.isUpperCase(c)) {
                b.append(' ').append(Character.toLowerCase(c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** The option key of a group matching a key or a label, ignoring case; null when none does. */
    static String optionKey(String group, String keyOrLabel) {
        if (keyOrLabel == null) {
            return null;
        }
        for (String key : OPTIONS.get(group)) {
            if (key.equalsIgnoreCase(keyOrLabel) || label(key).equalsIgnoreCase(keyOrLabel)) {
                return key;
            }
        }
        return null;
    }

    /** Cities used to name a position: name, short, code, latitude, longitude. */
    private static final Object[][] CITIES = {
            {"London", "LDN", "GB-LND", 51.5074, -0.1278}, {"Manchester", "MAN", "GB-MAN", 53.4808, -2.2426},
            {"Birmingham", "BHM", "GB-BIR", 52.4862, -1.8904}, {"Glasgow", "GLA", "GB-GLG", 55.8642, -4.2518},
            {"Edinburgh", "EDI", "GB-EDH", 55.9533, -3.1883}, {"Brighton", "BTN", "GB-BNH", 50.8225, -0.1372},
            {"Dublin", "DUB", "IE-D", 53.3498, -6.2603}, {"Paris", "PAR", "FR-75", 48.8566, 2.3522},
            {"Amsterdam", "AMS", "NL-NH", 52.3676, 4.9041}, {"Berlin", "BER", "DE-BE", 52.5200, 13.4050},
            {"Madrid", "MAD", "ES-MD", 40.4168, -3.7038}, {"New York", "NYC", "US-NY", 40.7128, -74.0060},
            {"San Francisco", "SFO", "US-CA", 37.7749, -122.4194}, {"Los Angeles", "LAX", "US-CA", 34.0522, -118.2437},
            {"Toronto", "YYZ", "CA-ON", 43.6532, -79.3832}, {"Sydney", "SYD", "AU-NSW", -33.8688, 151.2093},
    };

    /** Stock cover categories: category name, then ref, caption and colour for each cover. */
    private static final Object[][] STOCK = {
            {"Nature", "nature-lake", "Lake", 0x2E6F95, "nature-forest", "Forest", 0x2F6B2F, "nature-meadow", "Meadow", 0x8DB255},
            {"City", "city-skyline", "Skyline", 0x5A5A78, "city-night", "Night", 0x1B1B3A, "city-sunset", "Sunset", 0xE07A3F},
    };

    static class Photo {
        int id;
        int owner;
        String album;
        /** Path of the image without its extension; variants add _t, _s or _l before it. */
        String path;
        String ext;

        String variant(String suffix) {
            return path + suffix + ext;
        }
    }

    static class Link {
        int id;
        int owner;
        String thirdParty, ref, name;
        long connected, lastLogIn;
        int count;
    }

    static class Endpoint {
        int id;
        String token, platform;
        long created;
    }

    static class Payment {
        int id, contractId, membershipId;
        String description, value, currency, processor, subscriptionRef, transactionRef, data;
        boolean status;
        long created;
    }

    static class Membership {
        int id, contractId;
        long start, termEnd;
        String processor;
    }

    static class Block {
        long added;
        String reason;
    }

    static class Message {
        int id, from, to, created;
        String body, type;
        List<Photo> attachments = new ArrayList<Photo>();
        boolean read;
        Set<Integer> deletedFor = new HashSet<Integer>();
    }

    static class Stock {
        int id;
        String ref, name, category;
    }

    static class Account {
        int id;
        String email, password, dob, gender, sexuality;
        String state = PENDING;
        String code, resetCode;
        Double lat, lon;
        long registered, lastActive, lastSessionMs;
        String username, name;
        boolean premium;
        Membership membership;
        boolean profilePublic = true, showFriends = true, showFavorites = true;
        List<String> emailPrefs = new ArrayList<String>(Arrays.asList(EMAIL_PREFS));
        List<Link> links = new ArrayList<Link>();
        List<Endpoint> endpoints = new ArrayList<Endpoint>();
        List<Payment> payments = new ArrayList<Payment>();
        JsonObject removal;
        /** "section.group" to an option key, or to the text of introduction and height. */
        Map<String, String> values = new HashMap<String, String>();
        /** "section.group" to the chosen option keys of a list group. */
        Map<String, List<String>> lists = new HashMap<String, List<String>>();
        String ageMin, ageMax;
        /** Album name to its photos, newest first. */
        Map<String, List<Photo>> albums = new LinkedHashMap<String, List<Photo>>();
        Photo main, cover;
        String stockRef;
        long updated;

        Account() {
            for (String album : ALBUMS) {
                albums.put(album, new ArrayList<Photo>());
            }
        }

        boolean isActive() {
            return ACTIVE.equals(state);
        }
    }

    final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final List<Message> messages = new ArrayList<Message>();
    final List<Stock> stock = new ArrayList<Stock>();
    final List<JsonObject> reports = new ArrayList<JsonObject>();
    /** Directed relations keyed "a>b", valued with the time (ms) they were made. */
    final Map<String, Long> favourites = new HashMap<String, Long>();
    final Map<String, Long> friends = new HashMap<String, Long>();
    final Map<String, Long> friendRequests = new HashMap<String, Long>();
    final Map<String, Long> unlockRequests = new HashMap<String, Long>();
    /** "a>b": a let b see a's unlockable album. */
    final Map<String, Long> unlockGrants = new HashMap<String, Long>();
    final Map<String, Long> visits = new HashMap<String, Long>();
    final Map<String, Block> blocks = new HashMap<String, Block>();
    /** "a>b": a archived the conversation with b. */
    final Set<String> archived = new HashSet<String>();
    /** Image path to bytes; read by the image handler outside the model lock. */
    final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    /** Email (lower case) to the last verification or reset code sent to it. */
    final Map<String, String> lastCodes = new ConcurrentHashMap<String, String>();

    private final SecureRandom mRandom = new SecureRandom();
    private int mNextId = 1;
    private long mLastStamp;

    Model() {
        for (Object[] category : STOCK) {
            for (int i = 1; i < category.length; i += 3) {
                Stock s = new Stock();
                s.id = nextId();
                s.category = (String) category[0];
                s.ref = (String) category[i];
                s.name = (String) category[i + 1];
                int colour = (Integer) category[i + 2];
                images.put("/img/stock/" + s.ref + "_s.png", solidPng(160, 90, colour));
                images.put("/img/stock/" + s.ref + "_l.png", solidPng(640, 360, colour));
                stock.add(s);
            }
        }
    }

    int nextId() {
        return mNextId++;
    }

    /** Epoch seconds, strictly increasing, so times order events and paging cursors never tie. */
    int stamp() {
        long now = System.currentTimeMillis() / 1000;
        mLastStamp = Math.max(now, mLastStamp + 1);
        return (int) mLastStamp;
    }

    String randomToken() {
        return String.format("%016x%016x", mRandom.nextLong(), mRandom.nextLong());
    }

    String newCode(Account a) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        lastCodes.put(a.email.toLowerCase(), code);
        return code;
    }

    static String key(int a, int b) {
        return a + ">" + b;
    }

    Account byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    Account byUsername(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    void touch(Account a) {
        a.updated = stamp();
    }

    void revokeTokens(Account a) {
        tokens.values().removeAll(java.util.Collections.singleton(a.id));
    }

    boolean blockedEitherWay(int a, int b) {
        return blocks.containsKey(key(a, b)) || blocks.containsKey(key(b, a));
    }

    /** Active profiles other than the viewer with no block between them. */
    List<Account> visibleTo(Account viewer) {
        List<Account> out = new ArrayList<Account>();
        for (Account a : accounts.values()) {
            if (a.isActive() && (viewer == null || (a.id != viewer.id && !blockedEitherWay(viewer.id, a.id)))) {
                out.add(a);
            }
        }
        return out;
    }

    String friendState(int viewer, int other) {
        if (friends.containsKey(key(viewer, other))) {
            return "yes";
        }
        if (friendRequests.containsKey(key(viewer, other))) {
            return "requestSent";
        }
        if (friendRequests.containsKey(key(other, viewer))) {
            return "requestReceived";
        }
        return "no";
    }

    // ---- reading query input ----

    /** A member as text (numbers and booleans too); null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A member as a number (numeric text too); null when absent or not a number. */
    static Double num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int integer(JsonObject o, String key, int fallback) {
        Double d = num(o, key);
        return d == null ? fallback : d.intValue();
    }

    static boolean bool(JsonObject o, String key, boolean fallback) {
        String s = str(o, key);
        return s == null ? fallback : Boolean.parseBoolean(s);
    }

    /** An array member as text items; null when absent or not an array. */
    static List<String> strings(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        List<String> out = new ArrayList<String>();
        for (JsonElement item : e.getAsJsonArray()) {
            out.add(item.isJsonPrimitive() ? item.getAsString() : null);
        }
        return out;
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<Integer>();
        List<String> items = strings(o, key);
        if (items != null) {
            for (String s : items) {
                out.add(Double.valueOf(s).intValue());
            }
        }
        return out;
    }

    /** A page of a list: items [offset, offset + limit). */
    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, Math.min(all.size(), from + Math.max(limit, 0)));
    }

    // ---- derived values ----

    static int age(String dob) {
        try {
            return Period.between(LocalDate.parse(dob), LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int online(Account a) {
        long idle = System.currentTimeMillis() - a.lastActive;
        return idle < 10 * 60 * 1000L ? 1 : idle < 24 * 3600 * 1000L ? 2 : 0;
    }

    static double distance(Double lat1, Double lon1, Double lat2, Double lon2) {
        if (lat1 == null || lon1 == null || lat2 == null || lon2 == null) {
            return -1;
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static JsonObject locationJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 16);
        Object[] best = null;
        double bestKm = Double.MAX_VALUE;
        for (Object[] city : CITIES) {
            double km = distance(a.lat, a.lon, (Double) city[3], (Double) city[4]);
            if (km >= 0 && km < bestKm) {
                bestKm = km;
                best = city;
            }
        }
        o.addProperty("short", best == null ? "" : (String) best[1]);
        o.addProperty("name", best == null ? "Unknown" : (String) best[0]);
        o.addProperty("code", best == null ? "" : (String) best[2]);
        return o;
    }

    // ---- JSON shapes ----

    static JsonObject image(String path) {
        JsonObject o = new JsonObject();
        o.addProperty("path", path);
        return o;
    }

    static JsonElement photoJson(Photo p) {
        if (p == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.add("thumbnail", image(p.variant("_t")));
        o.add("small", image(p.variant("_s")));
        o.add("large", image(p.variant("_l")));
        o.add("image", image(p.variant("")));
        return o;
    }

    Stock stockByRef(String ref) {
        for (Stock s : stock) {
            if (s.ref.equals(ref)) {
                return s;
            }
        }
        return null;
    }

    static JsonObject stockJson(Stock s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("ref", s.ref);
        o.addProperty("name", s.name);
        o.add("small", image("/img/stock/" + s.ref + "_s.png"));
        o.add("large", image("/img/stock/" + s.ref + "_l.png"));
        return o;
    }

    JsonElement coverJson(Account a) {
        JsonObject o = new JsonObject();
        if (a.cover != null) {
            o.addProperty("id", a.cover.id);
            o.addProperty("ref", "");
            o.add("small", image(a.cover.variant("_s")));
            o.add("large", image(a.cover.variant("_l")));
            return o;
        }
        Stock s = a.stockRef == null ? null : stockByRef(a.stockRef);
        if (s == null) {
            return JsonNull.INSTANCE;
        }
        o.addProperty("id", 0);
        o.addProperty("ref", s.ref);
        o.add("small", image("/img/stock/" + s.ref + "_s.png"));
        o.add("large", image("/img/stock/" + s.ref + "_l.png"));
        return o;
    }

    static JsonObject albumJson(List<Photo> photos, boolean withPhotos) {
        JsonObject o = new JsonObject();
        o.addProperty("total", photos.size());
        JsonArray list = new JsonArray();
        if (withPhotos) {
            for (Photo p : photos) {
                list.add(photoJson(p));
            }
        }
        o.add("photos", list);
        return o;
    }

    static JsonObject albumsJson(Account a) {
        JsonObject o = new JsonObject();
        for (String album : ALBUMS) {
            o.add(album, albumJson(a.albums.get(album), true));
        }
        return o;
    }

    static JsonArray labels(List<String> keys) {
        JsonArray out = new JsonArray();
        if (keys != null) {
            for (String k : keys) {
                out.add(label(k));
            }
        }
        return out;
    }

    JsonObject profileJson(Account a) {
        JsonObject p = new JsonObject();
        p.addProperty("id", a.id);
        p.addProperty("name", a.name);
        p.addProperty("username", a.username);
        p.addProperty("updated", String.valueOf(a.updated));
        JsonArray location = new JsonArray();
        location.add(locationJson(a));
        p.add("location", location);
        p.add("home", location.deepCopy());
        p.add("photo", photoJson(a.main));
        p.add("cover", coverJson(a));
        for (String section : SECTIONS) {
            JsonObject s = new JsonObject();
            for (String group : OPTIONS.keySet()) {
                if (group.startsWith(section + ".")) {
                    String field = group.substring(section.length() + 1);
                    if (LIST_GROUPS.contains(group)) {
                        s.add(field, labels(a.lists.get(group)));
                    } else {
                        s.addProperty(field, label(a.values.get(group)));
                    }
                }
            }
            p.add(section, s);
        }
        JsonObject general = p.getAsJsonObject("general");
        general.addProperty("gender", label(a.gender));
        general.addProperty("sexuality", label(a.sexuality));
        general.addProperty("age", String.valueOf(age(a.dob)));
        general.addProperty("introduction", text(a, "general.introduction"));
        p.getAsJsonObject("appearance").addProperty("height", text(a, "appearance.height"));
        JsonObject lookingFor = p.getAsJsonObject("lookingFor");
        JsonArray ages = new JsonArray();
        ages.add(a.ageMin);
        ages.add(a.ageMax);
        lookingFor.add("age", ages);
        lookingFor.addProperty("introduction", text(a, "lookingFor.introduction"));
        return p;
    }

    private static String text(Account a, String field) {
        String v = a.values.get(field);
        return v == null ? "" : v;
    }

    /** The summary of a as seen from viewer (null when logged out), distances taken from the point. */
    JsonObject summaryJson(Account viewer, Account a, Double lat, Double lon) {
        JsonObject s = new JsonObject();
        s.addProperty("id", a.id);
        s.addProperty("name", a.name);
        s.addProperty("username", a.username);
        s.addProperty("age", String.valueOf(age(a.dob)));
        s.addProperty("gender", label(a.gender));
        s.addProperty("sexuality", label(a.sexuality));
        s.addProperty("online", a.isActive() ? online(a) : 0);
        double km = distance(lat, lon, a.lat, a.lon);
        s.addProperty("distance", km < 0 ? 0 : km);
        s.add("location", locationJson(a));
        s.add("photo", photoJson(a.main));
        s.add("cover", coverJson(a));
        s.addProperty("active", a.isActive());
        s.addProperty("restricted", false);
        s.addProperty("friend", viewer == null ? "no" : friendState(viewer.id, a.id));
        s.addProperty("favorite", viewer != null && favourites.containsKey(key(viewer.id, a.id)));
        s.add("activities", labels(a.lists.get("lookingFor.activities")));
        JsonObject counts = new JsonObject();
        counts.addProperty("public", a.albums.get("public").size());
        counts.addProperty("unlockable", a.albums.get("unlockable").size());
        s.add("albumCounts", counts);
        s.addProperty("updated", String.valueOf(a.updated));
        s.addProperty("introduction", text(a, "general.introduction"));
        s.addProperty("premium", String.valueOf(a.premium));
        return s;
    }

    JsonObject summaryJson(Account viewer, Account a) {
        return summaryJson(viewer, a, viewer == null ? null : viewer.lat, viewer == null ? null : viewer.lon);
    }

    static JsonObject accountJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("premium", a.premium);
        o.addProperty("profileId", a.id);
        o.addProperty("locationLatitude", a.lat == null ? "" : String.valueOf(a.lat));
        o.addProperty("locationLongitude", a.lon == null ? "" : String.valueOf(a.lon));
        o.addProperty("emailAddress", a.email);
        o.addProperty("dob", a.dob);
        o.addProperty("homeLatitude", a.lat == null ? "" : String.valueOf(a.lat));
        o.addProperty("homeLongitude", a.lon == null ? "" : String.valueOf(a.lon));
        o.addProperty("adverts", !a.premium);
        o.addProperty("membershipId", a.membership == null ? 0 : a.membership.id);
        return o;
    }

    /** What viewer v has with target t, from v's side. */
    JsonObject associationJson(Account v, Account t) {
        JsonObject o = new JsonObject();
        o.addProperty("friends", friendState(v.id, t.id));
        o.addProperty("favorite", favourites.containsKey(key(v.id, t.id)));
        o.addProperty("theirFavorite", favourites.containsKey(key(t.id, v.id)));
        String in = unlockGrants.containsKey(key(t.id, v.id)) ? "yes"
                : unlockRequests.containsKey(key(v.id, t.id)) ? "requestSent" : "no";
        o.addProperty("inUnlockable", in);
        o.addProperty("theirUnlockable", in);
        o.addProperty("unlockable", unlockGrants.containsKey(key(v.id, t.id)) ? "yes"
                : unlockRequests.containsKey(key(t.id, v.id)) ? "requestReceived" : "no");
        return o;
    }

    // ---- messages and conversations ----

    Message addMessage(Account from, Account to, String type, String body, List<Photo> attachments) {
        Message m = new Message();
        m.id = nextId();
        m.from = from.id;
        m.to = to.id;
        m.created = stamp();
        m.type = type;
        m.body = body;
        if (attachments != null) {
            m.attachments.addAll(attachments);
        }
        messages.add(m);
        archived.remove(key(to.id, from.id));
        return m;
    }

    static boolean between(Message m, int a, int b) {
        return (m.from == a && m.to == b) || (m.from == b && m.to == a);
    }

    /** Messages between viewer and partner that the viewer has not deleted, oldest first. */
    List<Message> thread(int viewer, int partner) {
        List<Message> out = new ArrayList<Message>();
        for (Message m : messages) {
            if (between(m, viewer, partner) && !m.deletedFor.contains(viewer)) {
                out.add(m);
            }
        }
        return out;
    }

    /** Profiles the viewer has a visible conversation with. */
    Set<Integer> partners(int viewer) {
        Set<Integer> out = new java.util.LinkedHashSet<Integer>();
        for (Message m : messages) {
            if ((m.from == viewer || m.to == viewer) && !m.deletedFor.contains(viewer)) {
                out.add(m.from == viewer ? m.to : m.from);
            }
        }
        return out;
    }

    static JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("profileId", m.from);
        o.addProperty("created", m.created);
        o.addProperty("body", m.body);
        o.addProperty("type", m.type);
        o.addProperty("read", m.read);
        JsonArray photos = new JsonArray();
        for (Photo p : m.attachments) {
            photos.add(photoJson(p));
        }
        o.add("attachments", photos);
        return o;
    }

    JsonElement blockJson(int viewer, int partner) {
        Block b = blocks.get(key(viewer, partner));
        if (b == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject o = new JsonObject();
        o.addProperty("profileId", partner);
        o.addProperty("added", String.valueOf(b.added / 1000));
        o.addProperty("reason", b.reason);
        return o;
    }

    /** The viewer's conversation with partner; zeroed when they have no messages. */
    JsonObject conversationJson(Account viewer, Account partner, boolean withSummary) {
        List<Message> list = thread(viewer.id, partner.id);
        int unread = 0, attachments = 0, sent = 0;
        for (Message m : list) {
            if (m.to == viewer.id && !m.read) {
                unread++;
            }
            if (!m.attachments.isEmpty()) {
                attachments++;
            }
            if (m.from == viewer.id) {
                sent++;
            }
        }
        Message last = list.isEmpty() ? null : list.get(list.size() - 1);
        JsonObject o = new JsonObject();
        o.addProperty("profileId", partner.id);
        o.addProperty("updated", last == null ? 0 : last.created);
        o.addProperty("first", list.isEmpty() ? 0 : list.get(0).created);
        o.addProperty("last", last == null ? 0 : last.created);
        o.addProperty("total", list.size());
        o.addProperty("unread", unread);
        o.addProperty("attachments", attachments);
        o.addProperty("sent", sent);
        o.addProperty("createdManually", 0);
        o.addProperty("hidden", false);
        o.addProperty("archived", String.valueOf(archived.contains(key(viewer.id, partner.id))));
        o.add("block", blockJson(viewer.id, partner.id));
        if (last != null) {
            JsonObject lm = messageJson(last);
            lm.addProperty("read", String.valueOf(last.read));
            o.add("lastMessage", lm);
        }
        if (withSummary) {
            o.add("profileSummary", summaryJson(viewer, partner));
        }
        return o;
    }

    /** Message counts of the viewer's inbox, or archive when archive is true. */
    JsonObject messageCount(Account viewer, boolean archive) {
        int conversations = 0, conversationsUnread = 0, total = 0, unread = 0;
        for (int partner : partners(viewer.id)) {
            if (archived.contains(key(viewer.id, partner)) != archive) {
                continue;
            }
            conversations++;
            int u = 0;
            for (Message m : thread(viewer.id, partner)) {
                total++;
                if (m.to == viewer.id && !m.read) {
                    u++;
                }
            }
            unread += u;
            if (u > 0) {
                conversationsUnread++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("conversations", conversations);
        o.addProperty("conversationsUnread", conversationsUnread);
        o.addProperty("messages", total);
        o.addProperty("messagesUnread", unread);
        return o;
    }

    private static JsonObject count(String type, int n) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("count", n);
        return o;
    }

    /** Online friends and favourites, and visits and likes received since sinceMs. */
    JsonObject searchCounts(Account viewer, long sinceMs) {
        int friendsOnline = 0, favouritesOnline = 0, visitors = 0, likers = 0;
        for (Account a : visibleTo(viewer)) {
            boolean on = online(a) == 1;
            if (on && friends.containsKey(key(viewer.id, a.id))) {
                friendsOnline++;
            }
            if (on && favourites.containsKey(key(viewer.id, a.id))) {
                favouritesOnline++;
            }
            Long visit = visits.get(key(a.id, viewer.id));
            if (visit != null && visit >= sinceMs) {
                visitors++;
            }
            Long liked = favourites.get(key(a.id, viewer.id));
            if (liked != null && liked >= sinceMs) {
                likers++;
            }
        }
        JsonObject o = new JsonObject();
        o.add("friends", count("friends", friendsOnline));
        o.add("favorites", count("favorites", favouritesOnline));
        o.add("inVisited", count("inVisited", visitors));
        o.add("inFavorites", count("inFavorites", likers));
        return o;
    }

    // ---- quotas ----

    /** Quota key, free limit, premium limit. */
    static final Object[][] QUOTAS = {
            {"searchLimit", 300, 5000}, {"searchLimit_inVisited", 5, 1000}, {"searchLimit_inFavorites", 5, 1000},
            {"searchLimit_custom", 50, 1000}, {"searchLimit_othersAssociations", 30, 1000}, {"searchCount_custom", 10, 100},
            {"messagingSendPersonal", 100, 5000}, {"messagingSendIcebreaker", 20, 500},
            {"photosLimit_cover", 5, 20}, {"photosLimit_public", 15, 30}, {"photosLimit_messaging", 20, 100},
            {"photosLimit_unlockable", 10, 30}, {"profilesView", 200, 5000}, {"associationsFriends", 100, 1000},
            {"associationsFavorites", 100, 1000}, {"photosUnlockableRequest", 20, 500}, {"photosUnlockableGrant", 20, 500},
    };

    static int limit(Account a, String quota) {
        for (Object[] q : QUOTAS) {
            if (q[0].equals(quota)) {
                return (Integer) q[a.premium ? 2 : 1];
            }
        }
        return Integer.MAX_VALUE;
    }

    private static long startOfDayMs() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private int relationsFrom(Map<String, Long> relation, Account a, long sinceMs) {
        int n = 0;
        for (Map.Entry<String, Long> e : relation.entrySet()) {
            if (e.getKey().startsWith(a.id + ">") && e.getValue() >= sinceMs) {
                n++;
            }
        }
        return n;
    }

    /** What the account has used of a quota: album sizes, today's sends and views, relations held. */
    int used(Account a, String quota) {
        if (quota.startsWith("photosLimit_")) {
            List<Photo> album = a.albums.get(quota.substring("photosLimit_".length()));
            return album == null ? 0 : album.size();
        }
        long today = startOfDayMs();
        if (quota.startsWith("messagingSend")) {
            boolean icebreaker = quota.endsWith("Icebreaker");
            int n = 0;
            for (Message m : messages) {
                if (m.from == a.id && m.created * 1000L >= today
                        && m.type.startsWith("notification:icebreaker:") == icebreaker
                        && (icebreaker || m.type.equals("message:personal") || m.type.equals("notification:photos"))) {
                    n++;
                }
            }
            return n;
        }
        if (quota.equals("profilesView")) {
            return relationsFrom(visits, a, today);
        }
        if (quota.equals("associationsFriends")) {
            return relationsFrom(friends, a, 0) + relationsFrom(friendRequests, a, 0);
        }
        if (quota.equals("associationsFavorites")) {
            return relationsFrom(favourites, a, 0);
        }
        if (quota.equals("photosUnlockableRequest")) {
            return relationsFrom(unlockRequests, a, 0);
        }
        if (quota.equals("photosUnlockableGrant")) {
            return relationsFrom(unlockGrants, a, 0);
        }
        return 0;
    }

    boolean overLimit(Account a, String quota) {
        return used(a, quota) >= limit(a, quota);
    }

    /** What reaching a quota stops, as the limit screen words it. */
    static String limitMessage(Account a, String quota) {
        String what;
        if (quota.startsWith("photosLimit_")) {
            what = "add more " + quota.substring("photosLimit_".length()) + " photos";
        } else if (quota.equals("searchLimit_inVisited")) {
            what = "see everyone who visited you";
        } else if (quota.equals("searchLimit_inFavorites")) {
            what = "see everyone who likes you";
        } else if (quota.startsWith("searchLimit")) {
            what = "see more profiles";
        } else if (quota.equals("messagingSendPersonal")) {
            what = "send more messages today";
        } else if (quota.equals("messagingSendIcebreaker")) {
            what = "send more icebreakers today";
        } else if (quota.equals("associationsFriends")) {
            what = "add more friends";
        } else if (quota.equals("associationsFavorites")) {
            what = "add more favourites";
        } else if (quota.equals("photosUnlockableRequest")) {
            what = "ask to see more unlockable photos";
        } else if (quota.equals("photosUnlockableGrant")) {
            what = "share your unlockable photos with more people";
        } else {
            what = "view more profiles today";
        }
        return a != null && a.premium ? "You have reached the premium limit of " + limit(a, quota) + " and cannot " + what + "."
                : "Upgrade to premium to " + what + ".";
    }

    // ---- images ----

    /** A PNG of one colour, written by hand (IHDR, one IDAT, IEND). */
    static byte[] solidPng(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) {
                idat.write(buf, 0, deflater.deflate(buf));
            }
            deflater.end();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** Content type of image bytes from their first bytes, or null when they are no known image. */
    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return "image/gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            return "image/webp";
        }
        return null;
    }
}
