package com.ralnoria;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host as a tap on its icon does: Robolectric creates the Application the manifest
 * names, the launcher activity is resolved from the manifest and started, the main looper runs, and every
 * activity the app starts is started in turn. Each screen reached is written as a PNG under target/screens/.
 * Not part of the test run; run it by name: mvn test -Dtest=AppLauncher [-Dlauncher.seconds=30].
 * The backend stand-in must be running (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        List<Activity> started = new ArrayList<Activity>();
        Activity current = start(launch);
        started.add(current);
        long end = System.currentTimeMillis() + Long.getLong("launcher.seconds", 20L) * 1000;
        int shot = 0;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Screens.save(current, String.format("%02d-%s", shot++, current.getClass().getSimpleName()));
                System.out.println("Launcher: starting " + next.getComponent().getClassName());
                current = start(next);
                started.add(current);
            }
        }
        Screens.save(current, String.format("%02d-%s", shot, current.getClass().getSimpleName()));
        System.out.println("Launcher: screens written under target/screens/");
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
