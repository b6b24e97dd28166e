/*
 * Stand-in for the PhotoPicker library's PhotoPickerIntent, which no registry serves: an Intent
 * that opens the project's own picture picker (com.mitanix.activity.ImageSelectorActivity) with
 * the chosen options as its "config" extra. The picker answers RESULT_OK with the chosen paths in
 * the string list extra "select_result".
 */
package com.foamtrace.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.foamtrace.photopicker.SelectModel;
import com.mitanix.activity.ImageConfig;
import com.mitanix.activity.ImageSelectorActivity;

import java.util.ArrayList;

import cn.calberia.CalbeRiaSeller.util.GlideLoader;

public class PhotoPickerIntent extends Intent {
    private SelectModel selectModel;
    private boolean showCamera;
    private int maxTotal;
    private ArrayList<String> selectedPaths;

    public PhotoPickerIntent(Context context) {
        super(context, ImageSelectorActivity.class);
        putConfig();
    }

    public void setSelectModel(SelectModel selectModel) {
        this.selectModel = selectModel;
        putConfig();
    }

    public void setShowCarema(boolean showCamera) {
        this.showCamera = showCamera;
        putConfig();
    }

    public void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
        putConfig();
    }

    /** 已选中的图片, 打开时回显; 传副本, 如同 extra 经过 Parcel */
    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = new ArrayList<String>(selectedPaths);
        putConfig();
    }

    private void putConfig() {
        ImageConfig.Builder builder = new ImageConfig.Builder(new GlideLoader()).mutiSelectMaxSize(maxTotal);
        if (selectModel == SelectModel.MULTI) {
            builder.mutiSelect();
        }
        if (showCamera) {
            builder.showCamera();
        }
        if (selectedPaths != null) {
            builder.pathList(selectedPaths);
        }
        putExtra("config", builder.build());
    }
}
