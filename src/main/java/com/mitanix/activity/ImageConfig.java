/*
 * Holds the picker's settings; the Builder fills one instance through chained setters,
 * ImageSelector.open puts it in the intent, and ImageSelectorActivity reads its fields directly
 * from the same package.
 */
package com.mitanix.activity;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片选择器的配置, 由 Builder 构建, 作为 Serializable 传给 ImageSelectorActivity
 */
public class ImageConfig implements Serializable {
    ImageLoader loader;
    int titleBgColor = Color.BLACK;
    int titleTextColor = Color.WHITE;
    int titleSubmitTextColor = Color.WHITE;
    /**
     * False by default, so the picker is single-select unless mutiSelect() is called.
     */
    boolean mutiSelect;
    /**
     * Defaults to 0; with multi-select left at 0, every tap on an unselected picture, and on the
     * camera cell, only shows the limit toast.
     */
    int maxSize;
    ArrayList<String> pathList = new ArrayList<String>();
    /** 拍照保存的目录, 在应用的外部图片目录之下 */
    String filePath = "/ImageSelector/Pictures";
    /**
     * When true, the grid gets a camera cell at position 0, ahead of every picture.
     */
    boolean showCamera;
    int requestCode;

    private ImageConfig() {
    }

    public int getRequestCode() {
        return requestCode;
    }

    public static class Builder {
        /**
         * build() hands back this same instance, so setters called after build() still change the
         * config already built.
         */
        private final ImageConfig config = new ImageConfig();

        public Builder(ImageLoader loader) {
            config.loader = loader;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            config.titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        public Builder singleSelect() {
            config.mutiSelect = false;
            return this;
        }

        public Builder mutiSelect() {
            config.mutiSelect = true;
            return this;
        }

        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        /** 已选中的图片路径, 打开时回显为选中 */
        public Builder pathList(ArrayList<String> pathList) {
            // The list is kept as given; the activity works on its own copy, so this list is not
            // changed by taps.
            config.pathList = pathList;
            return this;
        }

        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public Builder showCamera() {
            config.showCamera = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
