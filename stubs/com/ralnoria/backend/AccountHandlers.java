package com.ralnoria.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.ralnoria.backend.BackendServer.fail;
import static com.ralnoria.backend.BackendServer.invalid;
import static com.ralnoria.backend.BackendServer.ok;

/**
 * Stands in for the app's backend: the auth:*, account:*, notifications:*, geo:*, service:* and
 * membership:* queries (sign-up, verification, log-in and sessions, third-party sign-in, account
 * settings, push endpoints, location, legal texts, quotas and payments).
 */
class AccountHandlers {

    private static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /** Contracts on sale: id, title, currency, monthly cost, months. */
    private static final Object[][] CONTRACTS = {
            {1, "1 month premium", "GBP", 9.99, 1},
            {2, "3 months premium", "GBP", 24.99, 3},
    };

    private final Model mModel;

    AccountHandlers(Model model) {
        mModel = model;
    }

    JsonObject handle(String type, JsonObject in, BackendServer.Call call) {
        Model.Account me = call.viewer;
        if (type.equals("auth:log_in_password") || type.equals("auth:undelete")) {
            return logIn(in, type.equals("auth:undelete"));
        } else if (type.equals("auth:register")) {
            return register(in);
        } else if (type.equals("auth:register_verify_request")) {
            Model.Account a = byId(Model.str(in, "profileId"));
            if (a == null) {
                return fail("NOT_FOUND", "No account has this id");
            }
            if (!Model.PENDING.equals(a.state)) {
                return fail("INVALID_STATE", "This account is already verified");
            }
            sendCode(a, false);
            return ok(null);
        } else if (type.equals("auth:register_verify") || type.equals("auth:third_party_verify")) {
            return verify(in, type.equals("auth:third_party_verify"));
        } else if (type.equals("auth:reset_password_request")) {
            Model.Account a = mModel.byEmail(Model.str(in, "email"));
            if (a == null) {
                return fail("NOT_FOUND", "No account uses this email address");
            }
            sendCode(a, true);
            return ok(null);
        } else if (type.equals("auth:reset_password")) {
            return resetPassword(in);
        } else if (type.equals("auth:third_party") || type.equals("auth:third_party_undelete")) {
            return thirdParty(in, type.equals("auth:third_party_undelete"));
        } else if (type.equals("auth:session_start")) {
            setLocation(me, Model.num(in, "latitude"), Model.num(in, "longitude"));
            Double since = Model.num(in, "searchCountsFilterSince");
            long sinceMs = since == null ? me.lastSessionMs : since.longValue();
            me.lastSessionMs = System.currentTimeMillis();
            JsonObject out = sessionOutput(me, sinceMs, "Welcome back, " + me.name);
            if (!me.endpoints.isEmpty()) {
                out.add("notificationEndpoint", endpointJson(me.endpoints.get(me.endpoints.size() - 1)));
            }
            return ok(out);
        } else if (type.equals("auth:log_out")) {
            mModel.tokens.remove(call.token);
            return ok(null);
        } else if (type.equals("account:email_address_update")) {
            String email = Model.str(in, "email");
            if (email == null || !email.trim().matches(EMAIL_PATTERN)) {
                return fail("INPUT_INVALID", "Please enter a valid email address");
            }
            Model.Account other = mModel.byEmail(email);
            if (other != null && other != me) {
                return fail("INPUT_INVALID", "This email address is already registered");
            }
            me.email = email.trim();
            return ok(null);
        } else if (type.equals("account:password")) {
            String password = Model.str(in, "password");
            if (password == null || password.length() < 3) {
                return fail("INPUT_INVALID", "Your password must be at least 3 characters long");
            }
            me.password = password;
            return ok(null);
        } else if (type.equals("account:privacy")) {
            me.profilePublic = Model.bool(in, "profilePublic", me.profilePublic);
            me.showFriends = Model.bool(in, "profileShowFriends", me.showFriends);
            me.showFavorites = Model.bool(in, "profileShowFavorites", me.showFavorites);
            JsonObject out = new JsonObject();
            out.addProperty("profilePublic", me.profilePublic);
            out.addProperty("profileShowFriends", me.showFriends);
            out.addProperty("profileShowFavorites", me.showFavorites);
            return ok(out);
        } else if (type.equals("account:correspondence")) {
            List<String> wanted = Model.strings(in, "email");
            if (wanted != null) {
                for (String w : wanted) {
                    if (!Arrays.asList(Model.EMAIL_PREFS).contains(w)) {
                        return fail("INPUT_INVALID", "Unknown email preference " + w);
                    }
                }
                me.emailPrefs = new ArrayList<String>(wanted);
            }
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            for (String p : me.emailPrefs) {
                list.add(p);
            }
            out.add("email", list);
            return ok(out);
        } else if (type.equals("account:remove")) {
            me.state = Model.DELETED;
            me.removal = in;
            mModel.revokeTokens(me);
            return ok(null);
        } else if (type.equals("account:third_party_auth_list")) {
            JsonArray list = new JsonArray();
            int offset = Model.integer(in, "offset", 0), limit = Model.integer(in, "limit", 10);
            for (Model.Link link : Model.page(me.links, offset, limit)) {
                list.add(linkJson(link));
            }
            JsonObject out = new JsonObject();
            out.add("accounts", list);
            out.addProperty("offset", offset);
            out.addProperty("limit", limit);
            out.addProperty("total", me.links.size());
            return ok(out);
        } else if (type.equals("account:third_party_auth_add")) {
            String provider = Model.str(in, "thirdParty"), ref = given(Model.str(in, "thirdPartyUserRef"));
            if (!isProvider(provider) || ref == null) {
                return fail("INPUT_INVALID", "Unknown sign-in provider");
            }
            Model.Link link = findLink(provider, ref);
            if (link != null && link.owner != me.id) {
                return fail("INPUT_INVALID", "This " + provider + " account is linked to another profile");
            }
            if (link == null) {
                link = addLink(me, provider, ref, given(Model.str(in, "thirdPartyUserName")));
            }
            JsonObject out = new JsonObject();
            out.add("account", linkJson(link));
            return ok(out);
        } else if (type.equals("account:third_party_auth_remove")) {
            int id = Model.integer(in, "thirdPartyAccountId", -1);
            for (Model.Link link : me.links) {
                if (link.id == id) {
                    me.links.remove(link);
                    return ok(null);
                }
            }
            return fail("NOT_FOUND", "This linked account was not found");
        } else if (type.equals("notifications:endpoint_add")) {
            String token = Model.str(in, "token");
            if (token == null || token.isEmpty()) {
                return fail("INPUT_INVALID", "The endpoint token is empty");
            }
            removeEndpoint(me, token);
            Model.Endpoint e = new Model.Endpoint();
            e.id = mModel.nextId();
            e.token = token;
            e.platform = Model.str(in, "platform");
            e.created = System.currentTimeMillis();
            me.endpoints.add(e);
            return ok(null);
        } else if (type.equals("notifications:endpoint_remove")) {
            removeEndpoint(me, Model.str(in, "token"));
            return ok(null);
        } else if (type.equals("geo:location_update")) {
            Double lat = Model.num(in, "latitude"), lon = Model.num(in, "longitude");
            if (lat == null || lon == null) {
                return fail("INPUT_INVALID", "Latitude and longitude are required");
            }
            setLocation(me, lat, lon);
            return ok(null);
        } else if (type.equals("service:legalities")) {
            return legalities(Model.str(in, "type"));
        } else if (type.startsWith("membership:")) {
            return membership(type, in, me);
        }
        return null;
    }

    // ---- sign-up, verification, log-in ----

    private Model.Account byId(String id) {
        try {
            return id == null ? null : mModel.accounts.get(Double.valueOf(id).intValue());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void sendCode(Model.Account a, boolean reset) {
        String code = mModel.newCode(a);
        if (reset) {
            a.resetCode = code;
        } else {
            a.code = code;
        }
        System.out.println("[backend] " + (reset ? "password reset" : "verification") + " code for " + a.email + ": " + code);
    }

    /** Moves the account and bumps its profile when the place it is in changes. */
    private void setLocation(Model.Account a, Double lat, Double lon) {
        if (lat == null || lon == null) {
            return;
        }
        String before = Model.locationJson(a).toString();
        a.lat = lat;
        a.lon = lon;
        if (!before.equals(Model.locationJson(a).toString())) {
            mModel.touch(a);
        }
    }

    private JsonObject sessionOutput(Model.Account a, long sinceMs, String greeting) {
        JsonObject out = new JsonObject();
        out.add("profile", mModel.profileJson(a));
        out.add("albums", Model.albumsJson(a));
        out.add("account", Model.accountJson(a));
        out.add("inboxCounts", mModel.messageCount(a, false));
        out.add("archiveCounts", mModel.messageCount(a, true));
        out.add("searchCounts", mModel.searchCounts(a, sinceMs));
        out.addProperty("greeting", greeting);
        return out;
    }

    /** Opens a session for an active account: a new token and the log-in output. */
    private JsonObject session(Model.Account a, JsonObject in) {
        setLocation(a, Model.num(in, "latitude"), Model.num(in, "longitude"));
        String token = mModel.randomToken();
        mModel.tokens.put(token, a.id);
        long since = a.lastSessionMs;
        a.lastSessionMs = System.currentTimeMillis();
        a.lastActive = a.lastSessionMs;
        JsonObject out = sessionOutput(a, since, (since == 0 ? "Welcome, " : "Welcome back, ") + a.name);
        out.addProperty("token", token);
        return ok(out);
    }

    private static JsonObject withProfileId(JsonObject result, Model.Account a) {
        result.getAsJsonObject("data").addProperty("profileId", String.valueOf(a.id));
        return result;
    }

    /** The answer for an account that is not active, or null when it is. */
    private static JsonObject stateError(Model.Account a) {
        if (Model.DELETED.equals(a.state)) {
            return withProfileId(fail("DELETED", "This account has been deleted. Would you like to recover it?"), a);
        }
        if (Model.PENDING.equals(a.state)) {
            return withProfileId(fail("AUTH_UNVERIFIED", "Please enter the verification code we sent to " + a.email), a);
        }
        return null;
    }

    private JsonObject logIn(JsonObject in, boolean undelete) {
        Model.Account a = mModel.byEmail(Model.str(in, "email"));
        if (a == null || a.password == null || !a.password.equals(Model.str(in, "password"))) {
            return fail("AUTH_FAILED", "Incorrect email or password");
        }
        if (undelete) {
            if (!String.valueOf(a.id).equals(Model.str(in, "profileId"))) {
                return fail("NOT_FOUND", "This account cannot be recovered");
            }
            if (Model.DELETED.equals(a.state)) {
                a.state = Model.ACTIVE;
            }
        }
        JsonObject error = stateError(a);
        return error != null ? error : session(a, in);
    }

    /** Checks the details of a new account, adding field and message pairs to errors. */
    private void checkDetails(String name, String email, String dob, String sexuality, List<String> errors) {
        if (name == null || name.trim().isEmpty()) {
            errors.addAll(Arrays.asList("nameDisplay", "Please enter a display name"));
        }
        if (email == null || !email.trim().matches(EMAIL_PATTERN)) {
            errors.addAll(Arrays.asList("email", "Please enter a valid email address"));
        } else if (mModel.byEmail(email) != null) {
            errors.addAll(Arrays.asList("email", "This email address is already registered"));
        }
        try {
            int age = Model.age(LocalDate.parse(dob == null ? "" : dob).toString());
            if (age > 120) {
                errors.addAll(Arrays.asList("dob", "Please enter your date of birth"));
            } else if (age < 18) {
                errors.addAll(Arrays.asList("dob", "You must be 18 or over to join"));
            }
        } catch (DateTimeParseException e) {
            errors.addAll(Arrays.asList("dob", "Please enter your date of birth"));
        }
        if (Model.optionKey("general.sexuality", sexuality) == null) {
            errors.addAll(Arrays.asList("sexuality", "Please choose your sexuality"));
        }
    }

    private Model.Account create(String name, String email, String password, String dob, String gender,
                                 String sexuality, JsonObject in) {
        Model.Account a = new Model.Account();
        a.id = mModel.nextId();
        a.name = name.trim();
        a.email = email.trim();
        a.password = password;
        a.dob = dob;
        a.gender = gender;
        a.sexuality = Model.optionKey("general.sexuality", sexuality);
        a.registered = System.currentTimeMillis();
        String base = a.name.toLowerCase().replaceAll("[^a-z0-9]", "");
        a.username = (base.isEmpty() ? "member" : base) + a.id;
        setLocation(a, Model.num(in, "latitude"), Model.num(in, "longitude"));
        mModel.touch(a);
        mModel.accounts.put(a.id, a);
        sendCode(a, false);
        return a;
    }

    private JsonObject register(JsonObject in) {
        String name = Model.str(in, "nameDisplay"), email = Model.str(in, "email");
        String password = Model.str(in, "password"), dob = Model.str(in, "dob");
        String gender = Model.optionKey("general.gender", Model.str(in, "gender"));
        List<String> errors = new ArrayList<String>();
        checkDetails(name, email, dob, Model.str(in, "sexuality"), errors);
        if (password == null || password.length() < 3) {
            errors.addAll(Arrays.asList("password", "Your password must be at least 3 characters long"));
        }
        if (gender == null) {
            errors.addAll(Arrays.asList("gender", "Please choose your gender"));
        }
        if (!errors.isEmpty()) {
            return invalid("Please correct the highlighted fields", errors);
        }
        Model.Account a = create(name, email, password, dob, gender, Model.str(in, "sexuality"), in);
        JsonObject out = new JsonObject();
        out.addProperty("profileId", String.valueOf(a.id));
        return ok(out);
    }

    private JsonObject verify(JsonObject in, boolean thirdParty) {
        Model.Account a = byId(Model.str(in, "profileId"));
        if (a == null) {
            return fail("NOT_FOUND", "No account has this id");
        }
        String code = Model.str(in, "code");
        if (a.code == null || code == null || !a.code.equals(code.trim())) {
            return withProfileId(invalid("The verification code is not valid",
                    Arrays.asList("code", "Invalid code")), a);
        }
        a.code = null;
        if (Model.PENDING.equals(a.state)) {
            a.state = Model.ACTIVE;
        }
        String provider = Model.str(in, "thirdParty"), ref = given(Model.str(in, "thirdPartyUserRef"));
        if (thirdParty && isProvider(provider) && ref != null && findLink(provider, ref) == null) {
            addLink(a, provider, ref, null);
        }
        JsonObject error = stateError(a);
        return error != null ? error : session(a, in);
    }

    private JsonObject resetPassword(JsonObject in) {
        Model.Account a = mModel.byEmail(Model.str(in, "email"));
        String code = Model.str(in, "code"), password = Model.str(in, "password");
        if (a == null || a.resetCode == null || code == null || !a.resetCode.equals(code.trim())) {
            return fail("INPUT_INVALID", "Invalid or expired code");
        }
        if (password == null || password.length() < 3) {
            return fail("INPUT_INVALID", "Your password must be at least 3 characters long");
        }
        a.resetCode = null;
        a.password = password;
        if (Model.PENDING.equals(a.state)) {
            a.state = Model.ACTIVE;
            a.code = null;
        }
        JsonObject error = stateError(a);
        return error != null ? error : session(a, in);
    }

    // ---- third-party sign-in ----

    /** Third-party input holds the text "null" for a missing value. */
    private static String given(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    private static boolean isProvider(String p) {
        return "facebook".equals(p) || "google".equals(p);
    }

    private Model.Link findLink(String provider, String ref) {
        for (Model.Account a : mModel.accounts.values()) {
            for (Model.Link link : a.links) {
                if (link.thirdParty.equals(provider) && link.ref.equals(ref)) {
                    return link;
                }
            }
        }
        return null;
    }

    private Model.Link addLink(Model.Account a, String provider, String ref, String name) {
        Model.Link link = new Model.Link();
        link.id = mModel.nextId();
        link.owner = a.id;
        link.thirdParty = provider;
        link.ref = ref;
        link.name = name == null ? a.name : name;
        link.connected = System.currentTimeMillis() / 1000;
        a.links.add(link);
        return link;
    }

    private JsonObject thirdParty(JsonObject in, boolean undelete) {
        String provider = Model.str(in, "thirdParty"), ref = given(Model.str(in, "thirdPartyUserRef"));
        if (!isProvider(provider) || ref == null) {
            return invalid("Unknown sign-in provider", new ArrayList<String>());
        }
        String email = given(Model.str(in, "email"));
        Model.Link link = findLink(provider, ref);
        Model.Account a = link == null ? null : mModel.accounts.get(link.owner);
        if (a == null && email != null) {
            a = mModel.byEmail(email);
            if (a != null) {
                link = addLink(a, provider, ref, given(Model.str(in, "thirdPartyUserName")));
            }
        }
        if (a != null) {
            if (undelete) {
                if (!String.valueOf(a.id).equals(Model.str(in, "profileId"))) {
                    return fail("NOT_FOUND", "This account cannot be recovered");
                }
                if (Model.DELETED.equals(a.state)) {
                    a.state = Model.ACTIVE;
                }
            }
            JsonObject error = stateError(a);
            if (error != null) {
                return error;
            }
            link.lastLogIn = System.currentTimeMillis() / 1000;
            link.count++;
            return session(a, in);
        }
        if (undelete) {
            return fail("NOT_FOUND", "This account cannot be recovered");
        }
        String name = given(Model.str(in, "nameDisplay"));
        if (name == null) {
            name = given(Model.str(in, "thirdPartyUserName"));
        }
        String dob = given(Model.str(in, "dob")), sexuality = given(Model.str(in, "sexuality"));
        String gender = Model.optionKey("general.gender", given(Model.str(in, "gender")));
        List<String> errors = new ArrayList<String>();
        checkDetails(name, email, dob, sexuality, errors);
        if (!errors.isEmpty()) {
            return invalid("Please complete your details", errors);
        }
        a = create(name, email, null, dob, gender == null ? "male" : gender, sexuality, in);
        addLink(a, provider, ref, given(Model.str(in, "thirdPartyUserName")));
        return stateError(a);
    }

    private static JsonObject linkJson(Model.Link link) {
        JsonObject o = new JsonObject();
        o.addProperty("id", link.id);
        o.addProperty("thirdParty", link.thirdParty);
        o.addProperty("name", link.name);
        o.addProperty("ref", link.ref);
        o.addProperty("connected", link.connected);
        o.addProperty("lastLogIn", link.lastLogIn);
        o.addProperty("count", link.count);
        return o;
    }

    private static void removeEndpoint(Model.Account a, String token) {
        for (int i = a.endpoints.size() - 1; i >= 0; i--) {
            if (a.endpoints.get(i).token.equals(token)) {
                a.endpoints.remove(i);
            }
        }
    }

    private static JsonObject endpointJson(Model.Endpoint e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("token", e.token);
        o.addProperty("created", String.valueOf(e.created / 1000));
        o.addProperty("platform", e.platform);
        return o;
    }

    private static JsonObject legalities(String type) {
        String title;
        String body;
        if ("termsOfService".equals(type)) {
            title = "Terms of Service";
            body = "<p>By creating an account you confirm that you are 18 or over and that the details you give are true.</p>"
                    + "<p>Treat other members with respect. Do not post photos or messages that are unlawful, abusive or "
                    + "that belong to someone else. We may suspend accounts that break these terms.</p>"
                    + "<p>Premium memberships renew until you cancel them in your store account.</p>";
        } else if ("privacyPolicy".equals(type)) {
            title = "Privacy Policy";
            body = "<p>We keep the details you give us (email address, date of birth, profile, photos and messages) "
                    + "to run the service, and your approximate location to show you members nearby.</p>"
                    + "<p>Your profile is shown to other members; you can hide it from logged-out visitors and hide your "
                    + "friends and favourites in the privacy settings. Deleting your account hides it from everyone.</p>";
        } else {
            return fail("INPUT_INVALID", "Unknown document " + type);
        }
        JsonObject out = new JsonObject();
        out.addProperty("title", title);
        out.addProperty("type", type);
        out.addProperty("format", "html");
        out.addProperty("document", "<html><body><h1>" + title + "</h1>" + body + "</body></html>");
        return ok(out);
    }

    // ---- membership ----

    private static Object[] contract(int id) {
        for (Object[] c : CONTRACTS) {
            if ((Integer) c[0] == id) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject contractJson(Object[] c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (Integer) c[0]);
        o.addProperty("title", (String) c[1]);
        o.addProperty("description", c[1] + ": unlimited searches, messages and photos");
        o.addProperty("currency", (String) c[2]);
        o.addProperty("limitedPromotion", false);
        o.add("oneOff", JsonNull.INSTANCE);
        JsonObject term = new JsonObject();
        term.addProperty("cost", (Double) c[3]);
        term.addProperty("costNormal", (Double) c[3]);
        term.addProperty("membershipMonths", (Integer) c[4]);
        term.addProperty("membershipDays", 0);
        o.add("reoccurring", term);
        return o;
    }

    private static JsonElement membershipJson(Model.Membership m) {
        if (m == null) {
            return JsonNull.INSTANCE;
        }
        boolean live = m.termEnd > System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("start", String.valueOf(m.start / 1000));
        o.addProperty("status", live);
        o.addProperty("statusString", live ? "Active" : "Expired");
        o.addProperty("autoRenew", true);
        o.addProperty("cancelled", false);
        o.addProperty("failing", false);
        o.addProperty("processor", m.processor);
        o.addProperty("termEnd", String.valueOf(m.termEnd / 1000));
        o.add("contract", contractJson(contract(m.contractId)));
        return o;
    }

    private JsonObject membership(String type, JsonObject in, Model.Account me) {
        if (type.equals("membership:quota")) {
            JsonObject quota = new JsonObject();
            quota.addProperty("premium", me.premium);
            long midnight = LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
            quota.addProperty("dailyCountdown", (int) ((midnight - System.currentTimeMillis()) / 1000));
            for (Object[] q : Model.QUOTAS) {
                JsonObject limit = new JsonObject();
                limit.addProperty("type", (String) q[0]);
                limit.addProperty("free", (Integer) q[1]);
                limit.addProperty("premium", (Integer) q[2]);
                limit.addProperty("count", mModel.used(me, (String) q[0]));
                quota.add((String) q[0], limit);
            }
            JsonObject out = new JsonObject();
            out.add("quota", quota);
            return ok(out);
        } else if (type.equals("membership:limit_error")) {
            String key = Model.str(in, "quotaLimit");
            if (key == null || Model.limit(me, key) == Integer.MAX_VALUE) {
                return fail("INPUT_INVALID", "Unknown quota " + key);
            }
            JsonObject result = ok(null);
            JsonObject data = new JsonObject();
            data.addProperty("quota", key);
            data.addProperty("message", Model.limitMessage(me, key));
            result.add("data", data);
            return result;
        } else if (type.equals("membership:contracts")) {
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            for (Object[] c : CONTRACTS) {
                list.add(contractJson(c));
            }
            out.add("contracts", list);
            out.add("account", Model.accountJson(me));
            out.add("membership", membershipJson(me.membership));
            return ok(out);
        } else if (type.equals("membership:payment")) {
            return payment(in, me);
        } else if (type.equals("membership:payments")) {
            List<Model.Payment> payments = new ArrayList<Model.Payment>(me.payments);
            Collections.sort(payments, new Comparator<Model.Payment>() {
                @Override
                public int compare(Model.Payment a, Model.Payment b) {
                    return Long.compare(b.created, a.created) != 0 ? Long.compare(b.created, a.created) : b.id - a.id;
                }
            });
            int offset = Model.integer(in, "offset", 0), limit = Model.integer(in, "limit", 30);
            JsonArray list = new JsonArray();
            for (Model.Payment p : Model.page(payments, offset, limit)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("description", p.description);
                o.addProperty("created", String.valueOf(p.created / 1000));
                o.addProperty("value", p.value);
                o.addProperty("status", p.status);
                o.addProperty("statusString", p.status ? "Paid" : "Failed");
                o.addProperty("membershipId", p.membershipId);
                o.addProperty("processor", p.processor);
                o.addProperty("currency", p.currency);
                list.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("payments", list);
            out.addProperty("offset", offset);
            out.addProperty("limit", limit);
            out.addProperty("total", payments.size());
            return ok(out);
        }
        return null;
    }

    /** Records a store purchase once per transaction and makes the account premium for the contract's term. */
    private JsonObject payment(JsonObject in, Model.Account me) {
        Object[] c = contract(Model.integer(in, "billingContractId", -1));
        String transaction = Model.str(in, "processorTransactionReference");
        if (c == null) {
            return fail("NOT_FOUND", "Unknown contract");
        }
        if (transaction == null || transaction.isEmpty()) {
            return fail("INPUT_INVALID", "The purchase has no transaction reference");
        }
        for (Model.Account a : mModel.accounts.values()) {
            for (Model.Payment p : a.payments) {
                if (p.transactionRef.equals(transaction) && a != me) {
                    return fail("INPUT_INVALID", "This purchase belongs to another account");
                }
            }
        }
        boolean known = false;
        for (Model.Payment p : me.payments) {
            known |= p.transactionRef.equals(transaction);
        }
        if (!known) {
            Model.Payment p = new Model.Payment();
            p.id = mModel.nextId();
            p.contractId = (Integer) c[0];
            p.description = (String) c[1];
            p.created = System.currentTimeMillis();
            Double value = Model.num(in, "value");
            p.value = String.valueOf(value == null ? c[3] : value);
            p.currency = Model.str(in, "currency") == null ? (String) c[2] : Model.str(in, "currency");
            p.processor = Model.str(in, "processor");
            p.subscriptionRef = Model.str(in, "processorSubscriptionReference");
            p.transactionRef = transaction;
            p.data = Model.str(in, "data");
            p.status = Model.bool(in, "status", false);
            if (p.status) {
                Model.Membership m = new Model.Membership();
                m.id = mModel.nextId();
                m.contractId = p.contractId;
                m.processor = p.processor;
                m.start = p.created;
                m.termEnd = LocalDate.now(ZoneOffset.UTC).plusMonths((Integer) c[4]).atStartOfDay()
                        .toInstant(ZoneOffset.UTC).toEpochMilli();
                me.membership = m;
                me.premium = true;
                p.membershipId = m.id;
            }
            me.payments.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("account", Model.accountJson(me));
        out.add("membership", membershipJson(me.membership));
        return ok(out);
    }
}
