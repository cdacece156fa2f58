/*
 * Static helpers for views and data. They cover showing text under shared emptiness rules, turning
 * epoch-second strings into relative or formatted time text, writing profile edits into
 * JSONObjects, filling spinners and FlowLayout selection chips from SortedListHashMap values, and
 * reading device, package, display and locale details. Every emptiness check goes through isEmpty,
 * which also treats blank text and the word "null" as empty. The profile views show a map's values
 * and map a chosen value back to its key with getKey, so a repeated value always resolves to its
 * first key.
 */
package com.ralnoria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.views.FlowLayout;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilityFunctions implements NetworkConstants {

    public static String getFirstName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Returns the text before the first space; for example, "Ann Lee" gives "Ann".
            return name.split(" ")[0];
        }
        return "";
    }

    /**
     * Multiplies red, green and blue by factor while keeping alpha, so a factor below 1 darkens
     * the color; for example, 0.5 turns a channel of 200 into 100.
     */
    public static int getAlphaColor(int color, float factor) {
        int alpha = Color.alpha(color);
        int r = (int) (Color.red(color) * factor);
        int g = (int) (Color.green(color) * factor);
        int b = (int) (Color.blue(color) * factor);
        return Color.argb(alpha, r, g, b);
    }

    public static String loadJSONFromAsset(Context mContext) {
        String json = null;
        try {
            // Reads config.json from the assets into one buffer sized by available(). Returns null
            // if opening or reading throws.
            InputStream is = mContext.getAssets().open("config.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;

    }

    /**
     * Returns versionCode as an int. A missing package is turned into a RuntimeException.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the versionName text.
     */
    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getAppPackage(Context context) {
        String packageName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }

    /**
     * Empty text, as judged by isEmpty, hides the view instead of showing a blank. A null view is
     * ignored.
     */
    public static void setTextOnViewElseGone(TextView tv, String text) {
        if (tv != null) {
            if (isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            }
        }
    }

    /**
     * Empty text shows the placeholder "Ask me" in gray. setSpinnerAdapter falls back to the same
     * placeholder for its selection.
     */
    public static void setTextOnView(TextView tv, String text, Context context) {
        if (tv != null) {
            if (isEmpty(text)) {
                tv.setText("Ask me");
                tv.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
            } else {
                tv.setText(text);
                tv.setTextColor(context.getResources().getColor(R.color.text_color_theme));
            }
        }
    }

    public static boolean isEmpty(String string) {
        // Treats null, "", whitespace-only text, and "null" after trimming as empty. The
        // comparison is case-sensitive, so "NULL" counts as real text.
        return TextUtils.isEmpty(string) || TextUtils.isEmpty(string.trim()) || "null".contentEquals(string.trim());
    }

    public static String getTextForView(TextView view) {
        String text = "";
        if (view != null) {
            text = view.getText().toString().trim();
        }
        // Returns the trimmed text, or "" when that text is empty or reads "null".
        return isEmpty(text) ? "" : text;
    }

    public static void setLayoutAnimation(ViewGroup view, int animId) {
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(view.getContext(),
                animId);
        view.setLayoutAnimation(layoutAnimationController);
    }

    public static void setLayoutAnimationDelayed(final ViewGroup view, int animId) {
        final LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(
                view.getContext(), animId);
        // On KitKat and later, the animation is set and started after 200 ms through a Handler on
        // the calling thread's Looper. On older versions it is only set and is not started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setLayoutAnimation(layoutAnimationController);
                    layoutAnimationController.start();
                }
            }, 200l);

        } else {
            view.setLayoutAnimation(layoutAnimationController);
        }
    }

    /**
     * Returns epoch seconds as text, or "0" for empty input, unparseable input or a year of 100 or
     * less. In the pattern, dd means day of month.
     */
    public static String getEpochSecondsFromDate(String dob) {
        if (!isEmpty(dob)) {
            // Parsing uses the default time zone, so the result is local midnight of that day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date date = format.parse(dob);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(date.getTime());

                if (cal.get(Calendar.YEAR) > 100) {
                    return String.valueOf(date.getTime() / 1000);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "0";
    }

    /**
     * Timestamps in this class are epoch seconds as text, and multiplying by 1000 gives the
     * milliseconds Date expects. All formatting uses the default time zone. Non-numeric text
     * throws NumberFormatException.
     */
    private static String getClockTime(String timestamp) {
        java.sql.Date date = new java.sql.Date(Long.parseLong(timestamp) * 1000);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(date);
    }

    public static String getDate(String timestamp) {
        java.sql.Date date = new java.sql.Date(Long.parseLong(timestamp) * 1000);
        // Pattern: day, stand-alone short month name, year, and 24-hour time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd LLL yyyy HH:mm");
        return dateFormat.format(date);
    }

    public static String getConversationDate(String timestamp) {
        java.sql.Date date = new java.sql.Date(Long.parseLong(timestamp) * 1000);
        // Pattern: day, month number and year, separated by spaces.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MM yyyy");
        return dateFormat.format(date);
    }

    public static String getWeek(String timestamp) {
        java.sql.Date date = new java.sql.Date(Long.parseLong(timestamp) * 1000);
        // Pattern: full weekday name and 24-hour time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE HH:mm");
        return dateFormat.format(date);
    }

    public static String getFormattedDate(int year, int monthOfYear, int dayOfMonth) {
        String formattedDate = "";

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
        // monthOfYear is zero-based, as Calendar expects, and is used only to look up the month
        // name. Year and day go into the text exactly as passed.
        cal.set(year, monthOfYear, dayOfMonth);
        String month_name = month_date.format(cal.getTime());
        formattedDate = dayOfMonth + getDayNumberSuffix(dayOfMonth) + " " + month_name + " " + year;

        return formattedDate;
    }

    private static String getDayNumberSuffix(int day) {
        // Days 11 to 13 are checked before the last-digit rule, so 12 gives "12th" rather than
        // "12nd", while 22 gives "22nd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static CharSequence getTime(String timestamp) {
        String s = "";
        // Both now and timestamp are epoch seconds, and their gap picks the wording. A future time
        // or a gap under a minute gives "Just now". Under an hour gives whole minutes, for example
        // 150 s gives "2 minutes ago". Under a day gives the clock time, under a week the weekday
        // and time, and anything longer the full date.
        String current_time_in_seconds = System.currentTimeMillis() / 1000 + "";
        // The text "0" returns "Just now" before any arithmetic.
        if (timestamp.contentEquals("0")) {
            s = "Just now";
        } else {
            double diff = Double.parseDouble(current_time_in_seconds) - Double.parseDouble(timestamp);
            if (diff <= 0) {
                s = "Just now";
            } else if (diff > 0 && diff < 60) {
                s = "Just now";
            } else if (diff >= 60 && diff < 3600) {
                int minutes = ((int) (diff / 60));
                s = minutes + " minutes ago";
            } else if (diff >= 3600 && diff < 24 * 3600) {
                s = getClockTime(timestamp);
            } else if (diff >= 24 * 3600 && diff < 7 * 24 * 3600) {
                s = getWeek(timestamp);
            } else {
                s = getDate(timestamp);
            }

        }
        return s;
    }

    public static JSONObject putInObject(JSONObject ob, String oldString, String newString, String key, String value) {
        try {
            // Writes only when there is no old value or the new one differs, ignoring case. The
            // placeholder "askMe", in any case, is stored as an empty string. value must be
            // non-null because equalsIgnoreCase is called on it.
            if (oldString == null || !oldString.equalsIgnoreCase(newString)) {
                ob.put(key, value.equalsIgnoreCase("askMe") ? "" : value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }

    /**
     * Stores the list's strings as a JSONArray in order, replacing any existing entry under key.
     */
    public static JSONObject putInArray(JSONObject ob, String key, ArrayList<String> list) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(list.get(i));
        }
        try {
            ob.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ob;
    }

    public static void setSpinnerAdapter(Context context, Spinner spinner,
                                         SortedListHashMap<String, String> map, String selected) {
        // The spinner lists the map's values in map order.
        String[] result = map.getValues().toArray(new String[0]);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,
                R.layout.edit_profile_spinner_item, result);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner);
        spinner.setAdapter(spinnerArrayAdapter);
        // With nothing selected, the spinner falls back to "Ask me", which is chosen only if the
        // map holds that value.
        if (selected == null || isEmpty(selected)) {
            selected = "Ask me";
        }

        // Matching ignores case, and the loop does not stop early, so the last matching position
        // ends up selected.
        for (int i = 0; i < result.length; i++) {
            if (result[i].equalsIgnoreCase(selected)) {
                spinner.setSelection(i);
            }
        }
    }

    public static void buildEditProfileRects(final Context context, final SortedListHashMap<String, String> map,
                                             final FlowLayout view, ArrayList<String> input, final ArrayList<String> output) {
        // Adds one selectable TextView to the FlowLayout for each map value. input is matched
        // against displayed values, while output collects the keys of the selected items.
        final String[] list = map.getValues().toArray(new String[0]);
        view.setVisibility(View.VISIBLE);
        int paddingXSmall = (int) context.getResources().getDimension(R.dimen.padding_xsmall);
        int paddingMicro = (int) context.getResources().getDimension(R.dimen.padding_micro);

        float size = context.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                FlowLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance is shared by every TextView.
        lp.setMargins(paddingMicro, paddingMicro, paddingMicro, paddingMicro);

        for (int i = 0; i < list.length; i++) {
            // Copied to a final local so the anonymous click listener can read it.
            final int index = i;
            final TextView tv = new TextView(context);
            tv.setText(list[i]);
            tv.setSingleLine(true);
            tv.setLayoutParams(lp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            tv.setTextColor(context.getResources().getColor(R.color.edit_text_text_color));
            tv.setBackgroundResource(R.drawable.profile_rect_selector);
            tv.setPadding(paddingXSmall, paddingMicro, paddingXSmall, paddingMicro);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click flips the selected state and text color together, and adds or
                    // removes this item's key in output.
                    if (tv.isSelected()) {
                        output.remove(map.getKey(list[index]));
                        tv.setSelected(false);
                        tv.setTextColor(context.getResources().getColor(R.color.edit_text_text_color));
                    } else {
                        output.add(map.getKey(list[index]));
                        tv.setSelected(true);
                        tv.setTextColor(context.getResources().getColor(android.R.color.white));
                    }
                }
            });

            // Preselected items add their keys to output while the views are built, so output
            // reflects the initial selection before any click.
            if (input != null && input.contains(list[i])) {
                output.add(map.getKey(list[index]));
                tv.setSelected(true);
                tv.setTextColor(context.getResources().getColor(android.R.color.white));
            }

            view.addView(tv);
        }
    }

    public static void beginDelayedTransition(ViewGroup view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(view);
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model name that already starts with the maker's name is not prefixed again. For
        // example, maker "abc" with model "abc 1" gives "Abc 1". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else if (manufacturer.equalsIgnoreCase("HTC")) {
            // make sure "HTC" is fully capitalized.
            return "HTC " + model;
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter after each run of whitespace and leaves all other characters
     * unchanged; for example, "abc de" gives "Abc De". Null or empty input is returned as is.
     */
    private static String capitalize(String str) {
        if (!TextUtils.isEmpty(str)) {
            char[] arr = str.toCharArray();
            boolean capitalizeNext = true;
            String phrase = "";
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase += Character.toUpperCase(c);
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase += c;
            }
            str = phrase;
        }
        return str;
    }

    public static String getSmallPhotoUrl(Context c, JsonModels.Photo photo) {
        // Returns an empty string unless the thumbnail path is non-empty by isEmpty. Otherwise the
        // path is appended to the stored image base URL with no separator added.
        if (photo != null && photo.thumbnail != null && photo.thumbnail.path != null && !isEmpty(photo.thumbnail.path)) {
            return RalnoRiaPreferences.getImageBaseUrl(c) + photo.thumbnail.path;
        }
        return "";
    }

    public static String getLargePhotoUrl(Context c, JsonModels.Photo photo) {
        // Same rule as getSmallPhotoUrl, applied to the full image path.
        if (photo != null && photo.image != null && photo.image.path != null && !isEmpty(photo.image.path)) {
            return RalnoRiaPreferences.getImageBaseUrl(c) + photo.image.path;
        }
        return "";
    }

    public static String getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the short standard-time display name followed by the zone ID, not a numeric
        // offset.
        String zoneName = tz.getDisplayName(false, TimeZone.SHORT);
        return zoneName + " " + tz.getID();
    }

    public static String getDisplaySize(Context context) {
        // context must be an Activity; any other Context fails the cast.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x + " * " + size.y;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getLocale(Context context) {
        // Returns the country code of the configuration locale, not its language.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static boolean isNewGooglePhotosUri(Uri uri) {
        // Compares only the URI authority; a null uri throws.
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    public static String getLocationName(ArrayList<JsonModels.LocationObject> home) {
        // An empty or null list returns "" before any indexing.
        if (home == null || home.size() < 1) {
            return "";
        }
        String value = home.get(0).name;
        // the first entry of type 16 or 17 wins over the first entry
        for (int i = 0; i < home.size(); i++) {
            if (home.get(i).type == 16
                    || home.get(i).type == 17) {
                value = home.get(i).name;
                break;
            }
        }

        return value;
    }

    /**
     * toggleSoftInput flips the current state, so calling this while the keyboard is shown can
     * hide it.
     */
    public static void openKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
