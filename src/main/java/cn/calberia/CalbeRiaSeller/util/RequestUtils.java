package cn.calberia.CalbeRiaSeller.util;

import android.content.Context;
import android.content.Intent;

import cn.calberia.CalbeRiaSeller.activity.LoginActivity;

/**
 * 服务器返回 -9（未登录或登录已失效）时的处理
 */
public class RequestUtils {

    /**
     * Forgets the session, closes the open screens and opens the login screen.
     */
    public static void logout(Context context) {
        GlobalVariable.sessionId = null;
        SharedPreferencesFile.setString(context, "sessionId", "");
        context.startActivity(new Intent(context, LoginActivity.class));
        ActivityManager.getInstance().popAllActivity();
    }
}
