package cn.calberia.CalbeRiaSeller.util;

import android.app.Activity;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.customView.UpdateManager;

/**
 * 通用工具
 */
public class Utils {

    /**
     * Escapes the control characters (line breaks, tabs...) that free text can bring raw inside
     * the string values of a server answer, which JSONObject would reject. Valid JSON has none
     * there, so it comes back unchanged.
     */
    public static String formatSpecialString(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        boolean inString = false, escaped = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString && c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
                continue;
            }
            if (escaped) {
                escaped = false;
            } else if (c == '\\') {
                escaped = inString;
            } else if (c == '"') {
                inString = !inString;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String formatString(String json) {
        return formatSpecialString(json);
    }

    /**
     * A contact made of digits only is a phone number: the view shows it with its middle digits
     * hidden (13812345678 gives 138****5678) and true comes back; any other contact gives false
     * and the caller shows it as it is.
     */
    public static boolean isNumeric(String str, TextView textView) {
        if (str == null || !str.matches("\\d+")) {
            return false;
        }
        textView.setText(str.replaceAll("^(\\d{3})\\d+(\\d{4})$", "$1****$2"));
        return true;
    }

    /**
     * Below the smallest version the server accepts, the update dialog is offered. Versions are
     * compared part by part as numbers (1.10 is above 1.9); a missing part counts as 0.
     */
    public static void versionUpdate(String installed, String smallest, Activity activity) {
        String[] a = installed.split("\\.");
        String[] b = smallest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                if (x < y) {
                    new UpdateManager(activity).checkUpdateInfo();
                }
                return;
            }
        }
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
