/*
 * Stand-in for the AdvancedLuban library's OnCompressListener, which no registry serves: the
 * answers of Luban.launch, all given on the main thread.
 */
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
