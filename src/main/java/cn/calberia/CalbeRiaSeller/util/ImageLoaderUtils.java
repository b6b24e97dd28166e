/*
 * Builds the Universal Image Loader display options: the square logo is shown while loading, for
 * an empty address and on failure, and caching in memory and on disk is turned on.
 */
package cn.calberia.CalbeRiaSeller.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import cn.calberia.CalbeRiaSeller.R;

/**
 * Universal Image Loader 显示配置
 */
public class ImageLoaderUtils {

    /**
     * A new options object is built on every call.
     */
    public static DisplayImageOptions initOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.logo_square)
                .showImageForEmptyUri(R.drawable.logo_square)
                .showImageOnFail(R.drawable.logo_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
