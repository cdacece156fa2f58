package com.ralnoria.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ralnoria.R;
import com.ralnoria.extras.RalnoRiaPreferences;

/**
 * Home-screen widget showing the unread message count and how many visitors, friends and
 * favorites are online. The counts are redrawn by UpdateService, which the app starts whenever
 * they change.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    /**
     * The widget's views filled with the stored counts.
     */
    static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setTextViewText(R.id.widget_unread_messages, context.getString(
                R.string.widget_unread_messages, RalnoRiaPreferences.getUnReadMessagesCount(context)));
        views.setTextViewText(R.id.widget_online_visitors, context.getString(
                R.string.widget_online_visitors, RalnoRiaPreferences.getOnlineVisitedYouCount(context)));
        views.setTextViewText(R.id.widget_online_friends, context.getString(
                R.string.widget_online_friends, RalnoRiaPreferences.getOnlineFriendsCount(context)));
        views.setTextViewText(R.id.widget_online_favorites, context.getString(
                R.string.widget_online_favorites, RalnoRiaPreferences.getOnlineFavoritesCount(context)));
        return views;
    }

    /**
     * Redraws every instance of the widget with the current counts, then stops.
     */
    public static class UpdateService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            if (manager != null) {
                manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class)),
                        buildViews(this));
            }
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
