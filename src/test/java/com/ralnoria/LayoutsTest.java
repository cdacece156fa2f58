/*
 * The tests list the layout files on disk, look each one up by name as a resource and inflate it
 * into a FrameLayout under the app theme. One test runs with the default configuration and the
 * other with the sw600dp qualifier, which picks the tablet's versions of the resources.
 */
package com.ralnoria;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

/** Every layout of the app inflates, with the phone's and with the tablet's resources. */
public class LayoutsTest extends AppTest {

    /** Inflates each layout of src/main/res/layout (the tablet's own versions where the face has them). */
    private static void inflateAll() {
        // The theme wrapper gives the inflated views the app's theme attributes; without it, views
        // that refer to theme attributes can fail to inflate.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The path is relative to the working directory, so the tests must run from the module
        // directory.
        String[] names = new File("src/main/res/layout").list();
        // This guard stops the test from passing with almost nothing checked when the directory
        // listing is wrong or nearly empty.
        assertTrue(names.length > 50);
        for (String name : names) {
            // Cutting the last four characters removes the ".xml" extension, which leaves the
            // resource name.
            String layout = name.substring(0, name.length() - 4);
            // The id is resolved under the current qualifiers, so under sw600dp the tablet variant
            // of a layout is the one inflated.
            int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
            try {
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), true);
            } catch (RuntimeException e) {
                // The failure is rethrown with the layout's name, so the report shows which of the
                // many files broke.
                throw new AssertionError("layout " + layout + " does not inflate", e);
            }
        }
    }

    @Test
    public void everyLayoutInflatesOnThePhone() {
        inflateAll();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void everyLayoutInflatesOnTheTablet() {
        // Confirms that the qualifier really selects the tablet resources before the same check
        // runs on them.
        assertTrue(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.isTablet));
        inflateAll();
    }
}
