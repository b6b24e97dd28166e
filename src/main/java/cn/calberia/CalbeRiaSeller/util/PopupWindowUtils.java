package cn.calberia.CalbeRiaSeller.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calberia.CalbeRiaSeller.R;

/**
 * Bottom popup to choose a picture from the album or take one with the camera. The dim view is
 * shown while it is open. The listener is read when an item is tapped, so callers may set it
 * (on any instance) after showPopupWindow.
 */
public class PopupWindowUtils {

    private static OnPopClickListener listener;

    public interface OnPopClickListener {
        void onPictureClick();

        void onCameraClick();
    }

    public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
        listener = onPopClickListener;
    }

    public static void showPopupWindow(Activity activity, View parent, final View bgView) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addItem(content, "从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onPictureClick();
            }
        });
        addItem(content, "拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onCameraClick();
            }
        });
        addItem(content, activity.getString(android.R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim);
        // A background lets outside touches and the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (bgView != null) {
                    bgView.setVisibility(View.GONE);
                }
            }
        });
        // The host fragments leave the dim view null when they sit in neither host activity.
        if (bgView != null) {
            bgView.setVisibility(View.VISIBLE);
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private static void addItem(LinearLayout content, String text, View.OnClickListener onClick) {
        TextView item = new TextView(content.getContext());
        int height = (int) (50 * content.getResources().getDisplayMetrics().density);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.BLACK);
        item.setTextSize(16);
        item.setText(text);
        item.setOnClickListener(onClick);
        content.addView(item);
    }
}
