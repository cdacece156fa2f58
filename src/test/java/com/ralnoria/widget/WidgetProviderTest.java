/*
 * Logs a reader in, places one widget through Robolectric's widget manager and checks its starting
 * zero counts, then pushes a message from a second user to the reader. Robolectric records started
 * services without running them. The test therefore finds the UpdateService intent that the push
 * started and runs that service by hand, after which the redrawn widget must show one unread
 * message.
 */
package com.ralnoria.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.backend.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget shows the unread and online counts, and its UpdateService redraws it
 * when they change.
 */
public class WidgetProviderTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void widgetShowsTheCountsAndIsRedrawnWhenAMessageArrives() throws Exception {
        String reader = TestBackend.newUser("Reader", "widget-reader@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "widget-writer@example.com", "secret1");
        logIn(reader);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // Robolectric's createWidget calls the provider's onUpdate for the new id, so the view
        // already holds the counts when it is first read.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        assertEquals("Unread: 0", text(widgets.getViewFor(id), R.id.widget_unread_messages));
        assertEquals("Friends online: 0", text(widgets.getViewFor(id), R.id.widget_online_friends));

        push(messagePush(writer, reader, "Hello widget"));
        Intent update = null;
        // The loop keeps the last matching intent, so if several updates were started, the latest
        // one is run.
        for (Intent started : shadowOf(mApp).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(WidgetProvider.UpdateService.class.getName())) {
                update = started;
            }
        }
        // This creates the service with the found intent and delivers it with no flags and start
        // id 1, which is what triggers the redraw checked below.
        Robolectric.buildService(WidgetProvider.UpdateService.class, update).create().startCommand(0, 1);

        assertEquals("Unread: 1", text(widgets.getViewFor(id), R.id.widget_unread_messages));
        assertEquals("Visitors online: 0", text(widgets.getViewFor(id), R.id.widget_online_visitors));
        assertEquals("Favorites online: 0", text(widgets.getViewFor(id), R.id.widget_online_favorites));
    }

    private static String text(View widget, int id) {
        // getText returns a CharSequence; toString makes assertEquals compare it with a String.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
