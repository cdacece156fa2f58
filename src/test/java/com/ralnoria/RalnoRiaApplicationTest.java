/*
 * The test reads the bundled config.json asset itself and compares its values with what the
 * running application stored in RalnoRiaPreferences. It then checks that the image loader was
 * initialised and that MyProfileHelper exists. The application's start has already run when the
 * test begins, so it only observes the results.
 */
package com.ralnoria;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start reads config.json and starts the image loader and the helpers.
 */
public class RalnoRiaApplicationTest extends AppTest {

    @Test
    public void startLoadsTheConfigAndStartsTheHelpers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InputStream in = app.getAssets().open("config.json");
        // A Scanner with the delimiter \A returns the whole stream as a single token, which is the
        // full JSON text.
        JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        JSONObject domains = config.getJSONObject("domains");
        // The first entry of each domain list is expected to be the base URL the app chose for the
        // API and for images.
        assertEquals(domains.getJSONArray("discreetApi").getJSONObject(0).getString("name"), RalnoRiaPreferences.getApiBaseUrl(app));
        assertEquals(domains.getJSONArray("discreetCdn").getJSONObject(0).getString("name"), RalnoRiaPreferences.getImageBaseUrl(app));
        JSONObject api = config.getJSONObject("app-android").getJSONObject("api");
        // The API client key and secret must be copied from the app-android section of the config.
        assertEquals(api.getString("key"), RalnoRiaPreferences.getApiClientKey(app));
        assertEquals(api.getString("secret"), RalnoRiaPreferences.getApiClientSecret(app));
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(MyProfileHelper.getInstance());
    }
}
