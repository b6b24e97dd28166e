package cn.calberia.CalbeRiaSeller.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mitanix.activity.ImageLoader;

import cn.calberia.CalbeRiaSeller.R;

/**
 * The picture picker's ImageLoader, done with Glide. It keeps no state, so it stays serializable.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Context context, String sourceId, ImageView imageView) {
        Glide.with(context).load(sourceId).centerCrop().placeholder(R.drawable.logo_square)
                .error(R.drawable.logo_square).into(imageView);
    }
}
