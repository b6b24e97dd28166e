/*
 * Stand-in for JPush's Android client JPushInterface, which no registry serves. There is no push
 * service here: the registration id is made once per install (a random UUID) and kept in the
 * app's SharedPreferences, so the login request carries the same id each time; init, onResume and
 * onPause only report (in debug mode) what a push client would do.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (debug) {
            Log.d(TAG, "init, registration id " + id);
        }
    }

    public static void onResume(Context context) {
        if (debug) {
            Log.d(TAG, "resumed: " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (debug) {
            Log.d(TAG, "paused: " + context.getClass().getName());
        }
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = sp.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
