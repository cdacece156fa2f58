package com.ralnoria;

import android.app.Application;
import android.os.Bundle;
import com.google.gson.JsonArray;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.ralnoria.activities.notloggedin.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.IInAppBillingService;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.BackendServer;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.After;
import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs in Robolectric against the backend stand-in, started in-process on
 * the port config.json names. Replies arrive on Volley's threads and are handed to the main looper,
 * which the helpers here run while they wait.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    /**
     * Each test gets a new Application while the app's classes, and so their statics, live on for the
     * class's other tests. A real start comes with a new process: forget the app's static state after
     * each test, so that the next Application creates its own singletons (MyProfileHelper then loads
     * config.json into its preferences again), and stop the request queue's threads.
     */
    @After
    public void forgetSingletons() throws Exception {
        ShadowChoreographer.setPaused(false);
        clearStatics(new File("target/classes/com/ralnoria"), "com.ralnoria");
    }

    private static void clearStatics(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory() && !name.equals("backend")) {
                clearStatics(files[i], pkg + "." + name);
            } else if (name.endsWith(".class")) {
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppTest.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic() && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        if (field.get(null) instanceof com.android.volley.RequestQueue) {
                            ((com.android.volley.RequestQueue) field.get(null)).stop();
                        }
                        field.set(null, null);
                    }
                }
            }
        }
    }

    protected static BackendServer backend() {
        return TestBackend.get();
    }

    /** Runs the main looper until the condition holds; fails after 60 seconds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        backend();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while (a quiet period, e.g. to let animations end). */
    protected static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        backend();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the app to start an activity of the given type and starts it as Android would. */
    protected static <T extends Activity> T follow(final Class<T> type) throws Exception {
        return start(type, started(type));
    }

    /** Waits for the app to start an activity of the given type and returns its intent. */
    protected static Intent started(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits until a fragment of the given type is resumed in the activity and returns it. */
    protected static <T extends Fragment> T waitForFragment(final FragmentActivity activity, final Class<T> type)
            throws Exception {
        final List<T> found = new ArrayList<T>();
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(fragment) && fragment.isResumed()) {
                        found.add(type.cast(fragment));
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** Hands the result that a finished activity set to the activity that started it for one. */
    protected static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The device's location services report a fix. */
    protected static void giveLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for an alert dialog with the given message and returns it. */
    protected static AlertDialog waitForDialog(final String message) throws Exception {
        waitUntil("dialog " + message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Stores the session token as LoginRequest does, starts the app and follows the splash
     * (auth:session_start) into MenuActivity.
     */
    protected static MenuActivity logIn(String token) throws Exception {
        RalnoRiaPreferences.setToken(RuntimeEnvironment.getApplication(), token);
        start(SplashActivity.class);
        return follow(MenuActivity.class);
    }

    /** Registers a user, stores the email and password as log-in does, and logs in as {@link #logIn(String)}. */
    protected static MenuActivity logIn(String name, String email, String password) throws Exception {
        String token = TestBackend.newUser(name, email, password);
        RalnoRiaPreferences.setEmail(RuntimeEnvironment.getApplication(), email);
        RalnoRiaPreferences.setPassword(RuntimeEnvironment.getApplication(), password);
        return logIn(token);
    }

    /** Logs in through the app's log-in screen, as a user who tapped "log in" on the tour. */
    protected static void logIn(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** A small PNG of one colour, as a camera or gallery app would hand over. */
    protected static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The image data as the app uploads it (Base64). */
    protected static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Answers the open photo picker as the gallery app would: picks "gallery" in the picker
     * dialog and returns a file Uri of the given data.
     */
    protected static void pickFromGallery(Activity activity, byte[] data) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("picked", ".png", activity.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
    /** Uploads a small PNG to one of the user's albums over the API (the other side of a job). */
    protected static void uploadAs(String token, String album, boolean setAsMain) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("fileData", base64(png(32, 18, Color.GRAY)));
        input.addProperty("album", album);
        input.addProperty("setAsMain", setAsMain);
        Assert.assertTrue(TestBackend.query(token, "photo:upload", input).get("status").getAsBoolean());
    }

    /** Sends profile:update with the given profile JSON over the API. */
    protected static void updateAs(String token, String profileJson) throws Exception {
        JsonObject input = new JsonObject();
        input.add("profile", JsonParser.parseString(profileJson));
        Assert.assertTrue(TestBackend.query(token, "profile:update", input).get("status").getAsBoolean());
    }
    /** Opens the phone side menu as a swipe would and taps its row (0 is the header: edit profile). */
    protected static void tapSideMenu(final Activity menu, int position) throws Exception {
        final View drawer = menu.findViewById(R.id.drawer_view);
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(drawer, false);
        waitUntil("the side menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer)
                        && ((ListView) menu.findViewById(R.id.left_drawer)).getChildCount() > 0;
            }
        });
        ListView list = (ListView) menu.findViewById(R.id.left_drawer);
        list.performItemClick(list.getChildAt(position), position, position);
        // The drawer slides shut as frames are drawn (Robolectric draws none by itself).
        View decor = menu.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        Assert.assertFalse(((DrawerLayout) menu.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
    }

    /**
     * Registers a user whose profile the set-up wizard finds complete (a public photo, a cover and
     * a value in each section), so that logging in leads straight to the main screen.
     */
    protected static String newCompleteUser(String name, String email, String password) throws Exception {
        String token = TestBackend.newUser(name, email, password);
        uploadAs(token, "public", false);
        uploadAs(token, "cover", true);
        updateAs(token, "{\"general\":{\"introduction\":\"Hello\"},\"lifestyle\":{\"lives\":\"alone\"},"
                + "\"lookingFor\":{\"introduction\":\"Anyone\"}}");
        return token;
    }

    /**
     * Stores the session token as the log-in does and starts the app, which resumes the session and
     * opens the menu screen; returns it once its dashboard is up. Frames then wait for the
     * clock, so the screen's endlessly repeating hint animations cannot keep the looper busy.
     */
    protected static MenuActivity openMenu(String token) throws Exception {
        ShadowChoreographer.setPaused(true);
        RalnoRiaPreferences.setToken(RuntimeEnvironment.getApplication(), token);
        start(SplashActivity.class);
        final MenuActivity menu = follow(MenuActivity.class);
        waitUntil("dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame);
                return f != null && f.isResumed();
            }
        });
        return menu;
    }

    /** Shows search tab {@code tab} of the dashboard, as a swipe does, and waits until its grid lists {@code name}. */
    protected static android.widget.AbsListView searchGrid(final MenuActivity menu, final int tab, final String name) throws Exception {
        ((android.support.v4.view.ViewPager) menu.findViewById(R.id.search_pager)).setCurrentItem(tab);
        final android.widget.AbsListView[] grid = new android.widget.AbsListView[1];
        waitUntil(name + " on search tab " + tab, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment dash = menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame);
                for (android.support.v4.app.Fragment f : dash.getChildFragmentManager().getFragments()) {
                    if (f instanceof com.ralnoria.fragments.search.SearchPagerFragment && f.getView() != null
                            && f.getArguments().getInt("num") == tab) {
                        grid[0] = (android.widget.AbsListView) f.getView().findViewById(R.id.list);
                        return cardOf(grid[0], name) >= 0;
                    }
                }
                return false;
            }
        });
        return grid[0];
    }

    /** Position of the card of {@code name} in a search grid, or -1. */
    protected static int cardOf(android.widget.AbsListView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((com.ralnoria.dataobjects.JsonModels.ProfileSummaries) grid.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the card of {@code name} on search tab {@code tab}, then its photo in the preview, and waits for the full profile. */
    protected static void openProfile(final MenuActivity menu, int tab, String name) throws Exception {
        android.widget.AbsListView grid = searchGrid(menu, tab, name);
        final int position = cardOf(grid, name);
        grid.performItemClick(null, position, 0);
        final android.view.View[] photo = new android.view.View[1];
        waitUntil("preview of " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment dash = menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame);
                for (android.support.v4.app.Fragment f : dash.getChildFragmentManager().getFragments()) {
                    if (f instanceof com.ralnoria.fragments.PreviewFragment && f.isResumed()
                            && f.getArguments().getInt("num") == position) {
                        photo[0] = f.getView().findViewById(R.id.profile_picture);
                    }
                }
                return photo[0] != null && ((com.ralnoria.views.SlidingUpPanelLayout) menu.findViewById(R.id.main_sliding_layout)).isPanelExpanded();
            }
        });
        photo[0].performClick();
        waitUntil("profile of " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.general_profile).getVisibility() == android.view.View.VISIBLE;
            }
        });
    }

    /** Delivers a GCM message as the host does: broadcast to the app's receiver, then the service it starts, run to its end. */
    protected static void push(Bundle extras) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final int started = shadowOf(app).getAllStartedServices().size();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtras(extras));
        final Intent[] service = new Intent[1];
        waitUntil("start of GcmIntentService", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : shadowOf(app).getAllStartedServices().subList(started,
                        shadowOf(app).getAllStartedServices().size())) {
                    if (intent.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                        service[0] = intent;
                    }
                }
                return service[0] != null;
            }
        });
        final ServiceController<GcmIntentService> controller = Robolectric.buildService(GcmIntentService.class,
                service[0]).create().startCommand(0, 1);
        waitUntil("end of GcmIntentService", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        });
        controller.destroy();
    }

    /** The profile id of the account a session token belongs to. */
    protected static int profileId(String token) throws Exception {
        return TestBackend.query(token, "auth:session_start", (JsonObject) null).getAsJsonObject("output")
                .getAsJsonObject("profile").get("id").getAsInt();
    }

    /** Push extras of a type, with the summary of a profile as the receiver sees it. */
    protected static Bundle summaryPush(String type, String receiverToken, int id) throws Exception {
        JsonArray ids = new JsonArray();
        ids.add(id);
        JsonObject input = new JsonObject();
        input.add("profileIds", ids);
        Bundle extras = new Bundle();
        extras.putString("DN_notificationType", type);
        extras.putString("DN_profileSummary", TestBackend.query(receiverToken, "profile:summaries", input)
                .getAsJsonObject("output").getAsJsonArray("profileSummaries").get(0).toString());
        return extras;
    }

    /** Sends a message over the API and returns the extras of the push that tells its receiver. */
    protected static Bundle messagePush(String senderToken, String receiverToken, String body) throws Exception {
        JsonObject send = new JsonObject();
        send.addProperty("profileId", profileId(receiverToken));
        send.addProperty("body", body);
        Bundle extras = summaryPush("messages", receiverToken, profileId(senderToken));
        extras.putString("DN_messages", TestBackend.query(senderToken, "messaging:send_message", send)
                .getAsJsonObject("output").getAsJsonArray("messages").toString());
        extras.putString("DN_inboxCounts", TestBackend.query(receiverToken, "auth:session_start", (JsonObject) null)
                .getAsJsonObject("output").getAsJsonObject("inboxCounts").toString());
        return extras;
    }

    /**
     * Makes the billing stand-in pay: a key pair of the test's own, its public key stored as the
     * app's licence key, and each purchase signed as the store signs it, with its private key, or
     * with another key when signedByStore is false.
     */
    protected static void pay(Context context, boolean signedByStore) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        KeyPair store = generator.generateKeyPair();
        final PrivateKey key = signedByStore ? store.getPrivate() : generator.generateKeyPair().getPrivate();
        RalnoRiaPreferences.setBase64Key(context, Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
        IInAppBillingService.setPaid(data -> {
            try {
                Signature signer = Signature.getInstance("SHA1withRSA");
                signer.initSign(key);
                signer.update(data.getBytes());
                return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Whether the analytics tracker has been given a hit holding the text. */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
