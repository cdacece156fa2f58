package com.ralnoria;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralnoria.extras.RalnoRiaPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app inflates, with the phone's and with the tablet's resources, and the app takes its
 * backend addresses from config.json.
 */
public class LayoutsTest extends AppTest {

    /** Inflates each layout of src/main/res/layout (the tablet's own versions where the face has them). */
    private static void inflateAll() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        String[] names = new File("src/main/res/layout").list();
        assertTrue(names.length > 50);
        for (String name : names) {
            String layout = name.substring(0, name.length() - 4);
            int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
            try {
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), true);
            } catch (RuntimeException e) {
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
        assertTrue(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.isTablet));
        inflateAll();
    }

    @Test
    public void backendAddressesComeFromConfigJson() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config.json");
        JSONObject domains = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("domains");
        in.close();
        assertEquals(domains.getJSONArray("discreetApi").getJSONObject(0).getString("name"),
                RalnoRiaPreferences.getApiBaseUrl(RuntimeEnvironment.getApplication()));
        assertEquals(domains.getJSONArray("discreetCdn").getJSONObject(0).getString("name"),
                RalnoRiaPreferences.getImageBaseUrl(RuntimeEnvironment.getApplication()));
    }
}
