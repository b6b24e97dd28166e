/*
 * Stand-in for the Android-ViewBadger library's BadgeView, which no registry serves: a small text
 * badge; the app only hides it.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
