/*
 * Stores settings and two id lists in the private Users preferences file. getPreferences caches
 * one SharedPreferences instance in a static field, and accessors reach the file through it. The
 * chat and discover lists are each a single string with every id followed by '&', such as "a&b&".
 * The add methods append only ids not yet present, and the delete methods rebuild the string
 * without the given id. Every write uses commit, which writes synchronously.
 */
package cn.calberia.CalbeRiaSeller.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesFile {


    private static final String SP_NAME = "Users";
    private static SharedPreferences sp;

    /**
     * The context is used only on the first call; later calls return the cached instance whatever
     * context they pass.
     */
    private static synchronized SharedPreferences getPreferences(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    /**
     * A key that was never written reads as true, not false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, true);
    }

    public static void setBoolean(Context context, String key,
                                  boolean value) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setString(Context context, String key,
                                 String value) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setChatString(Context context, String value) {
        System.out.println(" 文件保存聊天用的id" + value);
        String chatString = getChatString(context);
        if (!TextUtils.isEmpty(chatString)) {
            // split drops the trailing empty piece, so "a&b&" gives ["a", "b"]. An id that itself
            // contains '&' is stored as separate pieces.
            String[] splitvalue = chatString.split("&");
            boolean canAdd = true;
            for (int i = 0; i < splitvalue.length; i++) {
                if (splitvalue[i].equals(value)) {
                    canAdd = true;
                    // A duplicate leaves without writing. For example, with "a&b&" stored, adding
                    // "b" changes nothing, while adding "c" stores "a&b&c&".
                    return;
                }
            }
            if (canAdd) {
                chatString += value + "&";
            }

        } else {
            chatString = value + "&";
        }

        // The static sp is non-null here only because getChatString above has already called
        // getPreferences; that call must stay first.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("chatkey", chatString);
        editor.commit();
    }

    public static String getChatString(Context context) {
        SharedPreferences sp = getPreferences(context);
        return sp.getString("chatkey", "");
    }

    /**
     * 删除 对话的ID
     */
    public static void deleteChatId(Context context, String id) {
        SharedPreferences sp = getPreferences(context);
        // For example, deleting "b" from "a&b&c&" stores "a&c&". Every matching entry is dropped;
        // an absent id rewrites the same string, and an empty list stays "".
        String chatString = getChatString(context);
        String result = "";
        if (!TextUtils.isEmpty(chatString)) {
            String[] splitvalue = chatString.split("&");
            for (int i = 0; i < splitvalue.length; i++) {
                if (!splitvalue[i].equals(id)) {
                    //加上
                    result += splitvalue[i] + "&";
                }
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("chatkey", result);
        editor.commit();
    }

    /**
     * 保存发现的ID
     *
     * @param context
     * @param value
     * @return
     */
    public static boolean saveDiscover(Context context, String value) {
        // Returns false without writing when the id is already stored; otherwise it returns
        // commit's result.
        boolean result = false;
        String discover = getDiscover(context);
        if (!TextUtils.isEmpty(discover)) {
            String[] splitvalue = discover.split("&");
            boolean canAdd = true;
            for (int i = 0; i < splitvalue.length; i++) {
                if (splitvalue[i].equals(value)) {
                    canAdd = true;
                    return result;
                }
            }
            if (canAdd) {
                discover += value + "&";
            }

        } else {
            discover = value + "&";
        }

        // As in setChatString, sp was set by the getDiscover call above.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("discover", discover);
        result = editor.commit();
        return result;
    }

    /**
     * 获取发现
     *
     * @param context
     * @return
     */
    public static String getDiscover(Context context) {
        SharedPreferences sp = getPreferences(context);
        return sp.getString("discover", "");

    }

    /**
     * 删除 发现的ID
     */
    public static void deleteDiscover(Context context, String value) {
        SharedPreferences sp = getPreferences(context);
        String chatString = getDiscover(context);
        String result = "";
        if (!TextUtils.isEmpty(chatString)) {
            String[] splitvalue = chatString.split("&");
            for (int i = 0; i < splitvalue.length; i++) {
                if (!splitvalue[i].equals(value)) {
                    //加上
                    result += splitvalue[i] + "&";
                }
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("discover", result);
        editor.commit();
    }

    /**
     * 删除 全部的发现的ID
     */
    public static void deleteDiscoverAll(Context context) {
        // Writes an empty string instead of removing the key, and getDiscover returns "" in both
        // cases.
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("discover", "");
        editor.commit();
    }
}
