package cn.calberia.CalbeRiaSeller.util;

import android.app.Activity;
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
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        ActivityManager.getInstance().popAllActivity();
    }
}
