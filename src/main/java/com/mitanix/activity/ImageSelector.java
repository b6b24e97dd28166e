/*
 * Starts ImageSelectorActivity with the config as the "config" extra, under the config's request
 * code, so the caller can tell this result apart.
 */
package com.mitanix.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开图片选择器, 结果(选中的路径, "select_result")回到 activity 的 onActivityResult
 */
public class ImageSelector {

    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, config.getRequestCode());
    }
}
