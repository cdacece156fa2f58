package com.ralnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ralnoria.backend.BackendServer.fail;
import static com.ralnoria.backend.BackendServer.invalid;
import static com.ralnoria.backend.BackendServer.ok;

/**
 * Stands in for the app's backend: the profile:* queries about profiles themselves (read, update,
 * option labels, visits, summaries), the search:* queries and the photo:* queries (albums, uploads
 * and stock covers).
 */
class ProfileHandlers {

    private final Model mModel;

    ProfileHandlers(Model model) {
        mModel = model;
    }

    JsonObject handle(String type, JsonObject in, BackendServer.Call call) {
        Model.Account me = call.viewer;
        if (type.equals("profile:update_options")) {
            return ok(options(in.has("options") && in.get("options").isJsonObject() ? in.getAsJsonObject("options") : null));
        } else if (type.equals("profile:profile")) {
            return profile(in, me);
        } else if (type.equals("profile:visited")) {
            for (int id : Model.ints(in, "profileIds")) {
                Model.Account t = mModel.accounts.get(id);
                if (t != null && t != me && t.isActive()) {
                    mModel.visits.put(Model.key(me.id, id), System.currentTimeMillis());
                }
            }
            return ok(null);
        } else if (type.equals("profile:summaries")) {
            JsonArray list = new JsonArray();
            for (int id : Model.ints(in, "profileIds")) {
                Model.Account t = mModel.accounts.get(id);
                if (t != null) {
                    list.add(mModel.summaryJson(me, t));
                }
            }
            JsonObject out = new JsonObject();
            out.add("profileSummaries", list);
            return ok(out);
        } else if (type.equals("profile:update")) {
            return update(in, me);
        } else if (type.equals("search:geographic") || type.equals("search:association") || type.equals("search:public")) {
            return search(type, in, me);
        } else if (type.startsWith("photo:")) {
            return photo(type, in, me);
        }
        return null;
    }

    // ---- profiles ----

    /** Each requested option group (all when none are named) as an object of key to label. */
    private static JsonObject options(JsonObject wanted) {
        JsonObject sections = new JsonObject();
        for (Map.Entry<String, List<String>> group : Model.OPTIONS.entrySet()) {
            String[] parts = group.getKey().split("\\.");
            List<String> groups = wanted == null ? null : Model.strings(wanted, parts[0]);
            if (wanted != null && (groups == null || !groups.contains(parts[1]))) {
                continue;
            }
            JsonObject labels = new JsonObject();
            for (String key : group.getValue()) {
                labels.addProperty(key, Model.label(key));
            }
            if (Model.ASK_ME_GROUPS.contains(group.getKey())) {
                labels.addProperty("askMe", Model.label("askMe"));
            }
            if (!sections.has(parts[0])) {
                sections.add(parts[0], new JsonObject());
            }
            sections.getAsJsonObject(parts[0]).add(parts[1], labels);
        }
        JsonObject out = new JsonObject();
        out.add("options", sections);
        return out;
    }

    private JsonObject profile(JsonObject in, Model.Account me) {
        String username = Model.str(in, "username");
        Model.Account t = mModel.accounts.get(Model.integer(in, "profileId", -1));
        if (t == null && username != null && !username.isEmpty()) {
            t = mModel.byUsername(username);
        }
        if (t == null || !t.isActive() || mModel.blocks.containsKey(Model.key(t.id, me.id))) {
            return fail("NOT_FOUND", "This profile is no longer available");
        }
        boolean granted = t == me || mModel.unlockGrants.containsKey(Model.key(t.id, me.id));
        List<String> wanted = Model.strings(in, "returnAlbums");
        JsonObject albums = new JsonObject();
        for (String album : wanted == null ? Arrays.asList("public", "unlockable") : wanted) {
            if (t.albums.containsKey(album)) {
                boolean open = t == me || album.equals("public") || album.equals("cover") || (album.equals("unlockable") && granted);
                albums.add(album, Model.albumJson(t.albums.get(album), open));
            }
        }
        JsonObject out = new JsonObject();
        out.add("profile", mModel.profileJson(t));
        out.add("albums", albums);
        out.add("association", mModel.associationJson(me, t));
        out.add("conversation", mModel.conversationJson(me, t, false));
        double km = Model.distance(me.lat, me.lon, t.lat, t.lon);
        out.addProperty("distance", km < 0 ? 0 : km);
        out.addProperty("online", Model.online(t));
        if (Model.bool(in, "markAsVisited", false) && t != me) {
            mModel.visits.put(Model.key(me.id, t.id), System.currentTimeMillis());
        }
        return ok(out);
    }

    private JsonObject update(JsonObject in, Model.Account me) {
        JsonObject changes = in.has("profile") && in.get("profile").isJsonObject() ? in.getAsJsonObject("profile") : new JsonObject();
        String error = applyProfile(me, changes, false);
        if (error != null) {
            return fail("INPUT_INVALID", error);
        }
        applyProfile(me, changes, true);
        JsonObject updated = new JsonObject();
        String username = Model.str(changes, "username");
        if (username != null) {
            JsonObject result = new JsonObject();
            Model.Account holder = mModel.byUsername(username.trim());
            if (!username.trim().matches("[A-Za-z0-9_.-]{3,30}")) {
                result.addProperty("saved", false);
                result.addProperty("error", "Usernames are 3 to 30 letters, digits, dots, dashes or underscores");
            } else if (holder != null && holder != me) {
                result.addProperty("saved", false);
                result.addProperty("error", "That username is taken");
            } else {
                me.username = username.trim();
                result.addProperty("saved", true);
            }
            updated.add("username", result);
        }
        mModel.touch(me);
        JsonObject out = new JsonObject();
        out.add("profile", mModel.profileJson(me));
        out.add("updated", updated);
        return ok(out);
    }

    /** Checks (apply false) or applies a partial profile update; returns the first problem, or null. */
    private String applyProfile(Model.Account a, JsonObject changes, boolean apply) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            String field = e.getKey();
            if (field.equals("name")) {
                String name = e.getValue().isJsonPrimitive() ? e.getValue().getAsString().trim() : "";
                if (name.isEmpty()) {
                    return "Please enter a display name";
                }
                if (apply) {
                    a.name = name;
                }
            } else if (!field.equals("username")) {
                if (!Arrays.asList(Model.SECTIONS).contains(field) || !e.getValue().isJsonObject()) {
                    return "Unknown profile field " + field;
                }
                for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                    String error = applyField(a, field + "." + f.getKey(), f.getValue(), apply);
                    if (error != null) {
                        return error;
                    }
                }
            }
        }
        return null;
    }

    private static String text(JsonElement v) {
        return v == null || !v.isJsonPrimitive() ? null : v.getAsString().trim();
    }

    private String applyField(Model.Account a, String group, JsonElement v, boolean apply) {
        if (group.equals("general.introduction") || group.equals("lookingFor.introduction")) {
            String s = v.isJsonNull() ? "" : text(v);
            if (s == null) {
                return "The introduction must be text";
            }
            if (apply) {
                a.values.put(group, s);
            }
        } else if (group.equals("appearance.height")) {
            Double h;
            try {
                h = text(v) == null || text(v).isEmpty() ? null : Double.valueOf(text(v));
            } catch (NumberFormatException e) {
                return "The height must be a number of centimetres";
            }
            if (apply) {
                if (h == null || h < 120 || h > 205) {
                    a.values.remove(group);
                } else {
                    a.values.put(group, String.valueOf(h.intValue()));
                }
            }
        } else if (group.equals("lookingFor.age")) {
            if (!v.isJsonArray() || v.getAsJsonArray().size() != 2) {
                return "The age range must hold a minimum and a maximum";
            }
            String[] range = new String[2];
            for (int i = 0; i < 2; i++) {
                String s = text(v.getAsJsonArray().get(i));
                if (s != null && !s.isEmpty() && !s.equalsIgnoreCase("Any")) {
                    if (!s.matches("\\d{2}") || Integer.parseInt(s) < 18) {
                        return "Ages must be from 18 to 99";
                    }
                    range[i] = s;
                }
            }
            if (range[0] != null && range[1] != null && Integer.parseInt(range[0]) > Integer.parseInt(range[1])) {
                return "The minimum age is above the maximum";
            }
            if (apply) {
                a.ageMin = range[0];
                a.ageMax = range[1];
            }
        } else if (Model.LIST_GROUPS.contains(group)) {
            if (!v.isJsonArray()) {
                return group + " must be a list";
            }
            List<String> keys = new ArrayList<String>();
            for (JsonElement item : v.getAsJsonArray()) {
                String key = Model.optionKey(group, text(item));
                if (key == null) {
                    return "Unknown value " + item + " for " + group;
                }
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
            if (apply) {
                a.lists.put(group, keys);
            }
        } else if (Model.OPTIONS.containsKey(group)) {
            String s = v.isJsonNull() ? "" : text(v);
            boolean clear = s != null && (s.isEmpty() || s.equals("askMe"));
            String key = clear ? null : Model.optionKey(group, s);
            boolean required = group.equals("general.gender") || group.equals("general.sexuality");
            if ((!clear && key == null) || (clear && required)) {
                return "Unknown value " + v + " for " + group;
            }
            if (apply) {
                if (group.equals("general.gender")) {
                    a.gender = key;
                } else if (group.equals("general.sexuality")) {
                    a.sexuality = key;
                } else if (clear) {
                    a.values.remove(group);
                } else {
                    a.values.put(group, key);
                }
            }
        } else {
            return "Unknown profile field " + group;
        }
        return null;
    }

    // ---- searches ----

    private JsonObject search(String query, JsonObject in, Model.Account me) {
        String type = query.equals("search:public") ? "public" : Model.str(in, "type");
        int offset = Model.integer(in, "offset", 0), limit = Model.integer(in, "limit", 30);
        final Double lat = me == null ? Model.num(in, "latitude") : me.lat;
        final Double lon = me == null ? Model.num(in, "longitude") : me.lon;
        final Map<Model.Account, Long> found = new LinkedHashMap<Model.Account, Long>();
        String quota = "searchLimit";
        if (query.equals("search:association")) {
            Model.Account p = mModel.accounts.get(Model.integer(in, "profileId", -1));
            if (p == null || !p.isActive()) {
                return fail("NOT_FOUND", "This profile is no longer available");
            }
            boolean own = p == me;
            Map<String, Long> relation;
            boolean incoming = false;
            if ("friends".equals(type)) {
                relation = own || p.showFriends ? mModel.friends : Collections.<String, Long>emptyMap();
            } else if ("favorites".equals(type)) {
                relation = own || p.showFavorites ? mModel.favourites : Collections.<String, Long>emptyMap();
            } else if (("inVisited".equals(type) || "inFavorites".equals(type)) && own) {
                relation = "inVisited".equals(type) ? mModel.visits : mModel.favourites;
                incoming = true;
            } else {
                return fail("INPUT_INVALID", "This list cannot be searched");
            }
            quota = own ? "searchLimit" + (incoming ? "_" + type : "") : "searchLimit_othersAssociations";
            for (Map.Entry<String, Long> e : relation.entrySet()) {
                String[] ids = e.getKey().split(">");
                int from = Integer.parseInt(ids[0]), to = Integer.parseInt(ids[1]);
                Model.Account other = mModel.accounts.get(incoming ? from : to);
                if ((incoming ? to : from) == p.id && other.isActive() && other != p
                        && !mModel.blockedEitherWay(me.id, other.id)) {
                    found.put(other, e.getValue());
                }
            }
        } else {
            if (me == null || "local".equals(type) || "new".equals(type)) {
                for (Model.Account a : mModel.visibleTo(me)) {
                    if (me != null || a.profilePublic) {
                        found.put(a, a.registered);
                    }
                }
            } else {
                return fail("INPUT_INVALID", "Unknown search type " + type);
            }
        }
        final boolean byDistance = "local".equals(type) || ("public".equals(type) && lat != null);
        final boolean photoFirst = "public".equals(type);
        List<Model.Account> list = new ArrayList<Model.Account>(found.keySet());
        Collections.sort(list, new Comparator<Model.Account>() {
            @Override
            public int compare(Model.Account a, Model.Account b) {
                if (photoFirst && (a.main == null) != (b.main == null)) {
                    return a.main == null ? 1 : -1;
                }
                if (byDistance) {
                    double da = Model.distance(lat, lon, a.lat, a.lon), db = Model.distance(lat, lon, b.lat, b.lon);
                    if (da != db) {
                        return da < 0 ? 1 : db < 0 ? -1 : Double.compare(da, db);
                    }
                }
                return Long.compare(found.get(b), found.get(a));
            }
        });
        JsonArray results = new JsonArray();
        int index = Math.max(offset, 0);
        for (Model.Account a : Model.page(list, offset, limit)) {
            JsonObject summary = mModel.summaryJson(me, a, lat, lon);
            summary.addProperty("restricted", me != null && index++ >= Model.limit(me, quota));
            results.add(summary);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", type);
        out.addProperty("offset", offset);
        out.addProperty("limit", limit);
        out.addProperty("total", list.size());
        out.add("results", results);
        return ok(out);
    }

    // ---- photos ----

    private static JsonObject badFile(String message) {
        return invalid(message, Arrays.asList("fileData", message));
    }

    private Model.Photo owned(Model.Account me, int id, String album) {
        for (String name : Model.ALBUMS) {
            if (album == null || album.equals(name)) {
                for (Model.Photo p : me.albums.get(name)) {
                    if (p.id == id) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    private JsonObject photo(String type, JsonObject in, Model.Account me) {
        JsonObject out = new JsonObject();
        if (type.equals("photo:cover_stock_options")) {
            Map<String, JsonArray> categories = new LinkedHashMap<String, JsonArray>();
            for (Model.Stock s : mModel.stock) {
                if (!categories.containsKey(s.category)) {
                    categories.put(s.category, new JsonArray());
                }
                categories.get(s.category).add(Model.stockJson(s));
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> c : categories.entrySet()) {
                JsonObject category = new JsonObject();
                category.addProperty("name", c.getKey());
                category.add("options", c.getValue());
                list.add(category);
            }
            out.add("categories", list);
            return ok(out);
        } else if (type.equals("photo:cover_stock_set")) {
            Model.Stock s = mModel.stockByRef(Model.str(in, "ref"));
            if (s == null) {
                return fail("NOT_FOUND", "This cover is not available");
            }
            me.stockRef = s.ref;
            me.cover = null;
        } else if (type.equals("photo:set_main")) {
            String album = Model.str(in, "album");
            Model.Photo p = "public".equals(album) || "cover".equals(album)
                    ? owned(me, Model.integer(in, "photoId", -1), album) : null;
            if (p == null) {
                return fail("NOT_FOUND", "This photo is not in your " + album + " album");
            }
            if (album.equals("public")) {
                me.main = p;
            } else {
                me.cover = p;
                me.stockRef = null;
            }
        } else if (type.equals("photo:upload")) {
            JsonObject error = upload(in, me);
            if (error != null) {
                return error;
            }
        } else if (type.equals("photo:delete")) {
            int deleted = 0;
            for (int id : Model.ints(in, "photoIds")) {
                Model.Photo p = owned(me, id, null);
                if (p != null) {
                    deleted++;
                    me.albums.get(p.album).remove(p);
                    for (String variant : new String[]{"", "_t", "_s", "_l"}) {
                        mModel.images.remove(p.variant(variant));
                    }
                    if (me.main == p) {
                        me.main = me.albums.get("public").isEmpty() ? null : me.albums.get("public").get(0);
                    }
                    if (me.cover == p) {
                        me.cover = null;
                    }
                }
            }
            if (deleted == 0) {
                return fail("NOT_FOUND", "None of these photos are yours");
            }
        } else {
            return null;
        }
        mModel.touch(me);
        if (!type.equals("photo:upload") && !type.equals("photo:delete") || Model.bool(in, "returnProfile", false)) {
            out.add("profile", mModel.profileJson(me));
        }
        if (type.equals("photo:upload") || type.equals("photo:delete")) {
            out.add("albums", Model.albumsJson(me));
        }
        return ok(out);
    }

    /** Stores an uploaded image in an album; returns the error result, or null when stored. */
    private JsonObject upload(JsonObject in, Model.Account me) {
        String album = Model.str(in, "album");
        if (album == null || !me.albums.containsKey(album)) {
            return badFile("Unknown album " + album);
        }
        String data = Model.str(in, "fileData");
        byte[] bytes;
        try {
            data = data == null ? "" : data.substring(data.indexOf("base64,") < 0 ? 0 : data.indexOf("base64,") + 7);
            bytes = data.indexOf('-') >= 0 || data.indexOf('_') >= 0
                    ? Base64.getUrlDecoder().decode(data.replaceAll("\\s", "")) : Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        String contentType = Model.imageType(bytes);
        if (contentType == null) {
            return badFile("The file is not a valid image");
        }
        String quota = "photosLimit_" + album;
        if (mModel.overLimit(me, quota)) {
            return BackendServer.limitReached(quota, Model.limitMessage(me, quota));
        }
        Model.Photo p = new Model.Photo();
        p.id = mModel.nextId();
        p.owner = me.id;
        p.album = album;
        p.path = "/img/p/" + p.id;
        p.ext = "." + contentType.substring("image/".length()).replace("jpeg", "jpg");
        for (String variant : new String[]{"", "_t", "_s", "_l"}) {
            mModel.images.put(p.variant(variant), bytes);
        }
        me.albums.get(album).add(0, p);
        boolean main = Model.bool(in, "setAsMain", false);
        if (album.equals("cover") && main) {
            me.cover = p;
            me.stockRef = null;
        }
        if (album.equals("public") && (main || me.main == null)) {
            me.main = p;
        }
        return null;
    }
}
