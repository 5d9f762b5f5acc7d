/*
 * Static helpers used across the app: network checks through ConnectivityManager, Brazilian money
 * and date formatting, an MD5 cache key, recursive cache deletion, package lookup, ListView
 * sizing, email validation and storage permissions. The methods share no state; each call builds
 * its own formatter, so no formatter instance is shared between threads.
 */
package br.com.privemex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Utils {

    /**
     * pt-BR locale for all formatting here; its symbols give the decimal comma used by
     * doubleToReal.
     */
    private static final Locale BRAZIL = new Locale("pt", "BR");

    // Date format of the dates the server sends as text.
    private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return info != null && info.isConnected();
    }

    public static boolean isWiFiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for a connected active network of Wi-Fi type; mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String doubleToReal(String value) {
        // Double.parseDouble rejects a comma decimal such as "12,5" with NumberFormatException, so
        // the text must use a dot.
        return doubleToReal(Double.parseDouble(value));
    }

    // "R$ 1500,00": a decimal comma and no thousands separator, as addPost and editPost parse it back.
    public static String doubleToReal(double value) {
        // Two decimals always: 12.5 gives "R$ 12,50", -3 gives "R$ -3,00" and 1234567.891 gives
        // "R$ 1234567,89".
        return "R$ " + new DecimalFormat("0.00", new DecimalFormatSymbols(BRAZIL)).format(value);
    }

    // Server date text to "dd/MM/yyyy HH:mm"; text in another format is returned unchanged.
    public static String getPortugueDate(String date) {
        try {
            // Parsing with the server pattern and then formatting drops the seconds; only
            // ParseException is caught, so a null date throws.
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", BRAZIL).format(new SimpleDateFormat(SERVER_DATE, BRAZIL).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Same result as getPortugueDate, to which it only delegates.
     */
    public static String getBrazilian(String date) {
        return getPortugueDate(date);
    }

    public static String getDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", BRAZIL).format(date);
    }

    public static String getTimeDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", BRAZIL).format(date);
    }

    public static String getOnlyDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", BRAZIL).format(date);
    }

    // The date used when no update was ever made.
    public static Date getDefaultdate() {
        // Midnight in the device's default time zone, so the exact instant depends on that zone.
        return new GregorianCalendar(2000, Calendar.JANUARY, 1).getTime();
    }

    // MD5 of the text in hexadecimal, usable as a disk cache key.
    public static String getKey(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // BigInteger(1, …) reads the digest as positive, and %032x pads with leading zeros to
            // the full 32 hex digits of a 16-byte digest.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Used if MD5 or UTF-8 is unavailable: the decimal String.hashCode of the text.
            return String.valueOf(text.hashCode());
        }
    }

    public static void deleteCache(Context context) {
        deleteDir(context.getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
            }
        }
        // Returns only whether this entry was removed; the children's results are ignored, and
        // deleteCache removes the cache directory itself too.
        return dir != null && dir.delete();
    }

    public static boolean appInstalled(Context context, String packageName) {
        try {
            // Only whether the lookup succeeds matters; GET_ACTIVITIES adds activity info to a
            // result that is not used.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Makes a ListView inside a ScrollView as tall as all its rows.
    public static void setListViewSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Width passed with the list's current size in UNSPECIFIED mode, and height left
        // unspecified, so each row reports its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view per position, with no recycling.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 =
        // 124.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static boolean validateEmail(String email) {
        // Matches Android's EMAIL_ADDRESS pattern against the whole string; a null email throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Only the write permission is checked, but both read and write are requested; request
        // code 1 comes back in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalCacheDir(Context context) {
        // Returns null when shared storage is not available.
        return context.getExternalCacheDir();
    }
}
