/*
 * Declares a serializable contract for loading an image by source id into an ImageView.
 */
package com.mitanix.activity;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    /**
     * Implementations receive the Context to resolve the source id before displaying it.
     */
    public void displayImage(Context context, String sourceId, ImageView imageView);
}
