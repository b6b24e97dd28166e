/*
 * A Dialog built with a given theme and content view. Its window is centred and sized either to
 * the given pixel values or to its content.
 */
package cn.calberia.CalbeRiaSeller.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框: 以给定的布局为内容、给定的样式显示在屏幕中央
 */
public class MyDialog extends Dialog {

    /**
     * @param width  宽(像素), 0 表示随内容
     * @param height 高(像素), 0 表示随内容
     */
    public MyDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Any value at or below zero falls back to WRAP_CONTENT, not only 0.
        params.width = width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The edited attributes must be set back on the window to take effect.
        window.setAttributes(params);
    }
}
