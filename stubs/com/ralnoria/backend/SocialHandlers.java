package com.ralnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.ralnoria.backend.BackendServer.fail;
import static com.ralnoria.backend.BackendServer.ok;

/**
 * Stands in for the app's backend: what passes between two profiles, that is associations
 * (favourites, friend requests, unlockable photo access), reports and blocks, and the messaging:*
 * queries (conversations, messages, icebreakers, archive, delete).
 */
class SocialHandlers {

    /** Queries that act on one other profile, named by input.profileId. */
    private static final List<String> PAIR_TYPES = Arrays.asList("messaging:block_add", "profile:report",
            "profile:association_add", "profile:association_remove", "messaging:send_message", "messaging:send_icebreaker");

    private final Model mModel;

    SocialHandlers(Model model) {
        mModel = model;
    }

    JsonObject handle(String type, JsonObject in, BackendServer.Call call) {
        Model.Account me = call.viewer;
        if (type.equals("messaging:conversations")) {
            return conversations(in, me);
        } else if (type.equals("messaging:messages")) {
            return messages(in, me);
        } else if (type.equals("messaging:archive_add") || type.equals("messaging:archive_remove")) {
            for (int id : Model.ints(in, "profileIds")) {
                if (type.endsWith("_add")) {
                    mModel.archived.add(Model.key(me.id, id));
                } else {
                    mModel.archived.remove(Model.key(me.id, id));
                }
            }
            return ok(null);
        } else if (type.equals("messaging:delete")) {
            int partner = Model.integer(in, "profileId", -1);
            List<Integer> ids = Model.ints(in, "messageIds");
            for (Model.Message m : mModel.messages) {
                if (ids.contains(m.id) && Model.between(m, me.id, partner)) {
                    m.deletedFor.add(me.id);
                }
            }
            if (Model.str(in, "report") != null) {
                report(me, partner, Model.str(in, "report"), "Reported from messages");
            }
            return ok(null);
        } else if (type.equals("messaging:block_list")) {
            List<Map.Entry<String, Model.Block>> mine = new ArrayList<Map.Entry<String, Model.Block>>();
            for (Map.Entry<String, Model.Block> e : mModel.blocks.entrySet()) {
                if (e.getKey().startsWith(me.id + ">")) {
                    mine.add(e);
                }
            }
            Collections.sort(mine, new Comparator<Map.Entry<String, Model.Block>>() {
                @Override
                public int compare(Map.Entry<String, Model.Block> a, Map.Entry<String, Model.Block> b) {
                    return Long.compare(b.getValue().added, a.getValue().added);
                }
            });
            int offset = Model.integer(in, "offset", 0), limit = Model.integer(in, "limit", 30);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Model.Block> e : Model.page(mine, offset, limit)) {
                list.add(mModel.blockJson(me.id, Integer.parseInt(e.getKey().split(">")[1])));
            }
            JsonObject out = new JsonObject();
            out.add("blocks", list);
            out.addProperty("total", mine.size());
            out.addProperty("limit", limit);
            out.addProperty("offset", offset);
            return ok(out);
        } else if (type.equals("messaging:block_remove")) {
            for (int id : Model.ints(in, "profileIds")) {
                mModel.blocks.remove(Model.key(me.id, id));
            }
            return ok(null);
        }
        if (!PAIR_TYPES.contains(type)) {
            return null;
        }
        Model.Account them = mModel.accounts.get(Model.integer(in, "profileId", -1));
        if (them == null || them == me) {
            return fail("NOT_FOUND", "This profile is not available");
        }
        if (type.equals("messaging:block_add")) {
            block(me, them, Model.str(in, "reason"));
            return ok(null);
        } else if (type.equals("profile:report")) {
            report(me, them.id, Model.str(in, "category"), Model.str(in, "reason"));
            if (Model.bool(in, "block", false)) {
                block(me, them, Model.str(in, "category"));
            }
            return ok(null);
        }
        if (!them.isActive()) {
            return fail("NOT_FOUND", "This profile is no longer available");
        }
        if (mModel.blockedEitherWay(me.id, them.id) && !type.equals("profile:association_remove")) {
            return fail("BLOCKED", mModel.blocks.containsKey(Model.key(me.id, them.id))
                    ? "You have blocked this profile" : "This profile is not accepting messages from you");
        }
        if (type.equals("profile:association_add") || type.equals("profile:association_remove")) {
            return associate(type.endsWith("_add"), Model.str(in, "type"), me, them);
        } else if (type.equals("messaging:send_message")) {
            return sendMessage(in, me, them);
        } else if (type.equals("messaging:send_icebreaker")) {
            return icebreaker(in, me, them);
        }
        return null;
    }

    private void block(Model.Account me, Model.Account them, String reason) {
        Model.Block b = new Model.Block();
        b.added = System.currentTimeMillis();
        b.reason = reason == null ? "" : reason;
        mModel.blocks.put(Model.key(me.id, them.id), b);
    }

    private void report(Model.Account me, int them, String category, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("by", me.id);
        r.addProperty("profileId", them);
        r.addProperty("category", category);
        r.addProperty("reason", reason);
        r.addProperty("created", System.currentTimeMillis() / 1000);
        mModel.reports.add(r);
    }

    // ---- associations ----

    private JsonObject associate(boolean add, String kind, Model.Account me, Model.Account them) {
        String mine = Model.key(me.id, them.id), theirs = Model.key(them.id, me.id);
        long now = System.currentTimeMillis();
        Model.Message message = null;
        String quota = null;
        if ("favorite".equals(kind)) {
            if (!add) {
                mModel.favourites.remove(mine);
            } else if (!mModel.favourites.containsKey(mine)) {
                quota = "associationsFavorites";
            }
        } else if ("friend".equals(kind)) {
            if (!add) {
                mModel.friends.remove(mine);
                mModel.friends.remove(theirs);
                mModel.friendRequests.remove(mine);
                mModel.friendRequests.remove(theirs);
            } else if (mModel.friendRequests.containsKey(theirs)) {
                mModel.friendRequests.remove(theirs);
                mModel.friends.put(mine, now);
                mModel.friends.put(theirs, now);
                message = mModel.addMessage(me, them, "notification:friend:accepted", "You are now friends", null);
            } else if (!mModel.friends.containsKey(mine) && !mModel.friendRequests.containsKey(mine)) {
                quota = "associationsFriends";
            }
        } else if ("theirUnlockable".equals(kind)) {
            if (!add) {
                mModel.unlockRequests.remove(mine);
            } else if (!mModel.unlockGrants.containsKey(theirs) && !mModel.unlockRequests.containsKey(mine)) {
                quota = "photosUnlockableRequest";
            }
        } else if ("unlockable".equals(kind)) {
            mModel.unlockRequests.remove(theirs);
            if (!add) {
                mModel.unlockGrants.remove(mine);
            } else if (mModel.unlockGrants.containsKey(mine)) {
                for (Model.Message m : mModel.messages) {
                    if (m.from == me.id && m.to == them.id && m.type.equals("notification:unlockable:granted")) {
                        message = m;
                    }
                }
            } else {
                quota = "photosUnlockableGrant";
            }
        } else {
            return fail("INPUT_INVALID", "Unknown association " + kind);
        }
        if (quota != null) {
            if (mModel.overLimit(me, quota)) {
                return BackendServer.limitReached(quota, Model.limitMessage(me, quota));
            }
            if (kind.equals("favorite")) {
                mModel.favourites.put(mine, now);
            } else if (kind.equals("friend")) {
                mModel.friendRequests.put(mine, now);
                message = mModel.addMessage(me, them, "request:friend", me.name + " wants to be your friend", null);
            } else if (kind.equals("theirUnlockable")) {
                mModel.unlockRequests.put(mine, now);
                message = mModel.addMessage(me, them, "request:unlockable",
                        me.name + " would like to see your unlockable photos", null);
            } else {
                mModel.unlockGrants.put(mine, now);
                message = mModel.addMessage(me, them, "notification:unlockable:granted",
                        me.name + " shared unlockable photos with you", me.albums.get("unlockable"));
            }
        }
        JsonObject out = new JsonObject();
        out.add("association", mModel.associationJson(me, them));
        out.add("conversation", mModel.conversationJson(me, them, false));
        out.addProperty("profileId", them.id);
        JsonArray messages = new JsonArray();
        if (message != null) {
            messages.add(Model.messageJson(message));
        }
        out.add("messages", messages);
        return ok(out);
    }

    // ---- messages ----

    private JsonObject sendMessage(JsonObject in, Model.Account me, Model.Account them) {
        String body = Model.str(in, "body");
        body = body == null ? "" : body;
        List<Model.Photo> photos = new ArrayList<Model.Photo>();
        for (int id : Model.ints(in, "photoIds")) {
            Model.Photo found = null;
            for (Model.Photo p : me.albums.get("messaging")) {
                if (p.id == id) {
                    found = p;
                }
            }
            if (found == null) {
                return fail("INPUT_INVALID", "Photos must come from your messaging album");
            }
            photos.add(found);
        }
        if (body.trim().isEmpty() && photos.isEmpty()) {
            return fail("INPUT_INVALID", "The message is empty");
        }
        if (mModel.overLimit(me, "messagingSendPersonal")) {
            return BackendServer.limitReached("messagingSendPersonal", Model.limitMessage(me, "messagingSendPersonal"));
        }
        Model.Message m = mModel.addMessage(me, them, body.isEmpty() ? "notification:photos" : "message:personal", body, photos);
        JsonObject out = new JsonObject();
        out.addProperty("profileId", them.id);
        JsonArray list = new JsonArray();
        list.add(Model.messageJson(m));
        out.add("messages", list);
        if (Model.bool(in, "returnConversation", false)) {
            out.add("conversation", mModel.conversationJson(me, them, false));
        }
        return ok(out);
    }

    private JsonObject icebreaker(JsonObject in, Model.Account me, Model.Account them) {
        String kind = Model.str(in, "type");
        if (!"wink".equals(kind) && !"smile".equals(kind) && !"wave".equals(kind) && !"poke".equals(kind)) {
            return fail("INPUT_INVALID", "Unknown icebreaker " + kind);
        }
        if (mModel.overLimit(me, "messagingSendIcebreaker")) {
            return BackendServer.limitReached("messagingSendIcebreaker", Model.limitMessage(me, "messagingSendIcebreaker"));
        }
        String verb = kind.endsWith("e") ? kind + "d" : kind + "ed";
        mModel.addMessage(me, them, "notification:icebreaker:" + (kind.equals("wave") ? "nudge" : kind),
                me.name + " " + verb + " at you", null);
        if (Model.bool(in, "markAsRead", false)) {
            markRead(mModel.thread(me.id, them.id), me);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", kind);
        out.add("conversation", mModel.conversationJson(me, them, false));
        return ok(out);
    }

    private static void markRead(List<Model.Message> list, Model.Account me) {
        for (Model.Message m : list) {
            if (m.to == me.id) {
                m.read = true;
            }
        }
    }

    /** Up to limit items after (since) or before a cursor, or the newest when there is none; asc when since. */
    private static <T> List<T> window(List<T> ascending, List<Integer> times, Double since, Double before, int limit) {
        List<T> out = new ArrayList<T>();
        if (since != null) {
            for (int i = 0; i < ascending.size() && out.size() < limit; i++) {
                if (times.get(i) > since) {
                    out.add(ascending.get(i));
                }
            }
        } else {
            for (int i = ascending.size() - 1; i >= 0 && out.size() < limit; i--) {
                if (before == null || before == 0 || times.get(i) < before) {
                    out.add(ascending.get(i));
                }
            }
        }
        return out;
    }

    private JsonObject messages(JsonObject in, Model.Account me) {
        int partner = Model.integer(in, "profileId", -1);
        List<Model.Message> thread = mModel.thread(me.id, partner);
        List<Integer> times = new ArrayList<Integer>();
        for (Model.Message m : thread) {
            times.add(m.created);
        }
        List<Model.Message> page = window(thread, times, Model.num(in, "filterSince"), Model.num(in, "filterBefore"),
                Model.integer(in, "limit", 30));
        if (Model.bool(in, "markAsRead", false)) {
            markRead(page, me);
        }
        JsonArray list = new JsonArray();
        for (Model.Message m : page) {
            list.add(Model.messageJson(m));
        }
        JsonObject out = new JsonObject();
        out.addProperty("profileId", partner);
        out.add("messages", list);
        out.add("inboxCounts", mModel.messageCount(me, false));
        out.add("archiveCounts", mModel.messageCount(me, true));
        return ok(out);
    }

    private JsonObject conversations(JsonObject in, Model.Account me) {
        String folder = Model.str(in, "folder");
        if (!"inbox".equals(folder) && !"archive".equals(folder)) {
            return fail("INPUT_INVALID", "Unknown folder " + folder);
        }
        boolean unreadOnly = Model.bool(in, "filterUnread", false);
        final List<JsonObject> all = new ArrayList<JsonObject>();
        for (int id : mModel.partners(me.id)) {
            JsonObject c = mModel.conversationJson(me, mModel.accounts.get(id), true);
            if (c.get("archived").getAsString().equals(String.valueOf(folder.equals("archive")))
                    && (!unreadOnly || c.get("unread").getAsInt() > 0)) {
                all.add(c);
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("updated").getAsInt() - b.get("updated").getAsInt();
            }
        });
        List<Integer> times = new ArrayList<Integer>();
        for (JsonObject c : all) {
            times.add(c.get("updated").getAsInt());
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : window(all, times, Model.num(in, "filterSince"), Model.num(in, "filterBefore"),
                Model.integer(in, "limit", 30))) {
            list.add(c);
        }
        JsonObject out = new JsonObject();
        out.add("conversations", list);
        out.addProperty("folder", folder);
        out.addProperty("total", all.size());
        out.addProperty("limit", Model.integer(in, "limit", 30));
        return ok(out);
    }
}
