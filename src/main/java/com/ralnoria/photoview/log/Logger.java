/*
 * Each of the five levels has a message-only form and a form that also takes a Throwable, and
 * every method returns an int.
 */
package com.ralnoria.photoview.log;

/**
 * Logging interface with the same methods as
 * android.util.Log.
 */
public interface Logger {

	int d(String tag, String msg);

	int d(String tag, String msg, Throwable tr);

	int e(String tag, String msg);

	int e(String tag, String msg, Throwable tr);

	int i(String tag, String msg);

	int i(String tag, String msg, Throwable tr);

	int v(String tag, String msg);

	int v(String tag, String msg, Throwable tr);

	int w(String tag, String msg);

	int w(String tag, String msg, Throwable tr);
}
