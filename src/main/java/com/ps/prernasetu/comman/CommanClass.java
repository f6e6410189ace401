/*
 * Wraps app-wide helpers around one Context: a connectivity check, toast and snackbar messages,
 * and typed save and load methods over eight private SharedPreferences files. It also holds two
 * static utilities, one for tinting icons and one for formatting times. Every save opens an editor
 * on its own file and commits synchronously, so the value is on disk when the call returns. Loads
 * return a fixed default for an absent key: an empty string, false or 0. Saves and loads must be
 * paired on the same file, for example savePrefString_2 with loadPrefString_2. Each clear wipes
 * only its own file.
 */
package com.ps.prernasetu.comman;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.ps.prernasetu.R;

public class CommanClass {
    private Context _context;
    /**
     * Each field is a separate file. The suffix of a save method decides which loader can read the
     * value back, because the same key in another file is a different entry.
     */
    SharedPreferences pref,pref2,preferencesHomeads,prefCountNot,prefAnnouncement,prefAnnouncement11,prefFirebaseConfig,prefIsInstall;
    public static String TAG_OFFLINE = "OfflinePlay";
    public static String TAG_ONLINE = "OnlinePlay";
    public static String folderName = "SavitriMission";
    public CommanClass(Context conn) {
        this._context = conn;
        // The file names are fixed. Renaming one strands any data already stored under the old
        // name.
        pref = _context.getSharedPreferences("P11", Context.MODE_PRIVATE);
        pref2 = _context.getSharedPreferences("p22", Context.MODE_PRIVATE);
        preferencesHomeads = _context.getSharedPreferences("p33", Context.MODE_PRIVATE);
        prefCountNot = _context.getSharedPreferences("p44", Context.MODE_PRIVATE);
        prefAnnouncement = _context.getSharedPreferences("p55", Context.MODE_PRIVATE);
        prefAnnouncement11 = _context.getSharedPreferences("p66", Context.MODE_PRIVATE);
        prefFirebaseConfig = _context.getSharedPreferences("pfirebase1", Context.MODE_PRIVATE);
        prefIsInstall = _context.getSharedPreferences("pinstall", Context.MODE_PRIVATE);
    }

    /**
     * Returns true as soon as any network reports CONNECTED, whether or not it reaches the
     * internet. Returns false when the service or the network list is unavailable.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }
        }
        return false;
    }

    public void showToast(String toast) {
        Toast t = Toast.makeText(_context, toast, Toast.LENGTH_SHORT);
        t.show();
    }

    public void showSnackbar(View view, String toast) {
        Snackbar s = Snackbar.make(view, toast, Snackbar.LENGTH_LONG);
        s.show();
    }

    /**
     * commit writes synchronously on the calling thread, so on the main thread it blocks until the
     * disk write is done.
     */
    public void savePrefString(String KEY, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY, value);
        editor.commit();
    }


    public void savePrefIntHomeScreen(String KEY, int value) {
        SharedPreferences.Editor editor = preferencesHomeads.edit();
        editor.putInt(KEY, value);
        editor.commit();
    }

    /**
     * An unsaved key reads as 0, the same as a saved 0.
     */
    public int loadPrefIntHomeScreen(String KEY) {
        return preferencesHomeads.getInt(KEY, 0);
    }

    public void savePrefString_2(String KEY, String value) {
        SharedPreferences.Editor editor = pref2.edit();
        editor.putString(KEY, value);
        editor.commit();

    }

    /**
     * Removes the key from the main store only; the other files keep any key of the same name.
     */
    public void removePref(String KEY) {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY);
        editor.commit();
    }

    public void savePrefBoolean(String KEY, Boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }

    public void savePrefBoolean_2(String KEY, Boolean value) {
        SharedPreferences.Editor editor = pref2.edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }

    public void savePrefBooleanIsInstall(String KEY, Boolean value) {
        SharedPreferences.Editor editor = prefIsInstall.edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }


    /**
     * An absent key returns an empty string, never null, and callers compare against that.
     */
    public String loadPrefString(String KEY) {
        return pref.getString(KEY, "");
    }

    public String loadPrefString_2(String KEY) {
        return pref2.getString(KEY, "");
    }

    public Boolean loadPrefBoolean(String KEY) {
        return pref.getBoolean(KEY, false);
    }

    public Boolean loadPrefBooleanIsInstall(String KEY) {
        return prefIsInstall.getBoolean(KEY, false);
    }

    public Boolean loadPrefBoolean_2(String KEY) {
        return pref2.getBoolean(KEY, false);
    }

    public void savePrefInt(String KEY, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY, value);
        editor.commit();
    }

    public int loadPrefInt(String KEY) {
        return pref.getInt(KEY, 0);
    }

    /**
     * Clears every key in the main store only, including the user_id and token read by the ad
     * click report. The other files, such as the install flag, survive.
     */
    public void logoutapp() {
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public void savePrefStringCount(String KEY, String value) {
        SharedPreferences.Editor editor = prefCountNot.edit();
        editor.putString(KEY, value);
        editor.commit();
    }

    /**
     * PSetuWSUrl reads its base URL from this file under the key Base_Url when that class is first
     * used.
     */
    public void savePrefStringFirebaseConfig(String KEY, String value) {
        SharedPreferences.Editor editor = prefFirebaseConfig.edit();
        editor.putString(KEY, value);
        editor.commit();
    }

    public String loadPrefString10(String KEY) {
        return prefAnnouncement.getString(KEY, "");
    }

    public String loadPrefStringFirebaseConfig(String KEY) {
        return prefFirebaseConfig.getString(KEY, "");
    }

    /**
     * Reads the same file with the same default as loadPrefBoolean12, so the two always return the
     * same result for a key.
     */
    public Boolean loadPrefBoolean11(String KEY) {
        return prefAnnouncement11.getBoolean(KEY, false);
    }

    public Boolean loadPrefBoolean12(String KEY) {
        return prefAnnouncement11.getBoolean(KEY, false);
    }

    /**
     * Clears only the file read by loadPrefString10 and written by savePrefString10.
     */
    public void logoutapp10() {
        SharedPreferences.Editor editor = prefAnnouncement.edit();
        editor.clear();
        editor.commit();
    }

    public void savePrefString10(String KEY, String value) {
        SharedPreferences.Editor editor = prefAnnouncement.edit();
        editor.putString(KEY, value);
        editor.commit();
    }

    public void savePrefBoolean11(String KEY, Boolean value) {
        SharedPreferences.Editor editor = prefAnnouncement11.edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }

    /**
     * Unselected icons get a white tint. Selected icons get the theme's colorAccent and full
     * opacity. Any exception is printed and swallowed, leaving the icon as it was.
     */
    public static void changeColorSet(Context mContext, ImageView imageView, boolean isSelected) {
        try {
        // Returns early without touching alpha, so opacity is only ever set on the selected path.
        if (!isSelected) {
            imageView.setColorFilter(Color.WHITE);
            return;
        }
        TypedValue typedValue = new TypedValue();
            mContext.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            imageView.setColorFilter(typedValue.data);
            // setImageAlpha exists from the API level after ICE_CREAM_SANDWICH_MR1; older devices
            // fall back to setAlpha.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                imageView.setImageAlpha(255);
            } else {
                imageView.setAlpha(255);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a duration as m:ss, or as h:mm:ss once it reaches an hour; minutes are unpadded when
     * there are no hours. For example, 3,725,000 ms is 1 hour, 2 minutes and 5 seconds, giving
     * "1:02:05", and 65,000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long milliSec = milliseconds;
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliSec / (1000 * 60 * 60));
        int minutes = (int) (milliSec % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliSec % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            // The leading zero for minutes is added only here, so it appears only when hours are
            // shown.
            finalTimerString = hours + ":" + (minutes < 10 ? "0" : "");
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

}
