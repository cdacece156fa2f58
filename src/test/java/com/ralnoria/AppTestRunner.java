package com.ralnoria;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Robolectric runner that leaves the backend stand-in out of the sandbox, so that one server instance
 * serves every test class of the run, and Gson too, so that tests share its types with TestBackend.
 * Tests share one sandbox, so the singletons the app keeps for its process's life are dropped before
 * each test: each test starts the app as a fresh process does.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /** Classes holding the app's singletons (static fields of object type). */
    private static final String[] SINGLETON_HOLDERS = {
            "com.ralnoria.RalnoRiaApplication", "com.ralnoria.activities.MenuActivity",
            "com.ralnoria.database.AssociationApi", "com.ralnoria.database.ChatApi",
            "com.ralnoria.database.ConversationsApi", "com.ralnoria.database.NotificationApi",
            "com.ralnoria.database.ProfileSummariesApi", "com.ralnoria.database.ProfilesApi",
            "com.ralnoria.datahelpers.AssociationHelper", "com.ralnoria.datahelpers.ChatMessagesHelper",
            "com.ralnoria.datahelpers.ConversationsHelper", "com.ralnoria.datahelpers.EditProfileHelper",
            "com.ralnoria.datahelpers.MyProfileHelper", "com.ralnoria.datahelpers.NotificationHelper",
            "com.ralnoria.datahelpers.ProfileHelper", "com.ralnoria.datahelpers.ProfileSummariesHelper",
            "com.ralnoria.extras.RalnoRiaPreferences", "com.ralnoria.network.RequestManager",
            "com.ralnoria.networkrequests.ConversationsRequest", "com.ralnoria.networkrequests.UserRequestApi",
            "com.ralnoria.utils.LocationHelper", "com.facebook.login.LoginManager",
            "com.google.android.gms.analytics.GoogleAnalytics", "com.google.android.gms.gcm.GoogleCloudMessaging",
            "com.nostra13.universalimageloader.core.ImageLoader",
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.ralnoria.backend")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String name : SINGLETON_HOLDERS) {
            for (Field field : Class.forName(name, false, sandbox.getRobolectricClassLoader()).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()
                        && !field.getType().isArray()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
