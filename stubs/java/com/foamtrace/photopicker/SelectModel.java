/*
 * Stand-in for the PhotoPicker library's SelectModel, which no registry serves: how many pictures
 * a PhotoPickerIntent lets the user choose (the app always asks for several).
 */
package com.foamtrace.photopicker;

public enum SelectModel {
    MULTI
}
