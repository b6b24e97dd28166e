/*
 * Builds and shows modal progress dialogs from the dialog layout, and dismisses them. Each show
 * method inflates a fresh view, wraps it in a new MyDialog with the dialog style, shows it and
 * then makes it non-cancelable. The caller keeps the returned dialog and later passes it to
 * hideDialog.
 */
package cn.calberia.CalbeRiaSeller.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;
import cn.calberia.CalbeRiaSeller.customView.MyDialog;

public class DialogUtils {

    /**
     * 稍等
     */
    public static MyDialog showDialog(final MyDialog builder,Context mContext) {
        View view = View.inflate(mContext, R.layout.dialog,
                null);
        MyDialog dialog = new MyDialog(mContext, 0, 0, view, R.style.dialog);
        dialog.show();
        dialog.setCancelable(false);
        return dialog;
    }

    public static MyDialog uploadDialog(final MyDialog builder,Context mContext){
        View view = View.inflate(mContext, R.layout.dialog,
                null);
        MyDialog dialog = new MyDialog(mContext, 0, 0, view, R.style.dialog);

        // The only difference from showDialog: the layout's text view gets the upload text before
        // the dialog is shown.
        TextView textView = (TextView) view.findViewById(R.id.foot_view_item_tv);
        textView.setText("正在上传");

        dialog.show();
        dialog.setCancelable(false);
        return dialog;
    }



    /** 隐藏对话框 */
    public static void hideDialog(final MyDialog builder) {
         builder.dismiss();
    }
}
