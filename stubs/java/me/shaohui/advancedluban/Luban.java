/*
 * Stand-in for the AdvancedLuban library's Luban, which no registry serves: compresses one picture
 * with Android's Bitmap API. Luban.get(context).load(file).setMaxSize(kb).setMaxHeight(h)
 * .setMaxWidth(w).putGear(n).launch(listener) scales the picture down to fit w x h, then re-encodes
 * it as JPEG, lowering the quality (and, if that is not enough, the size) until the file holds at
 * most kb kilobytes. The work runs on its own thread; the listener hears onStart, then onSuccess
 * with the new file in the app's cache directory, or onError, on the main thread.
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private int maxSize;
    private int maxWidth;
    private int maxHeight;

    private Luban(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /** 最大大小, 单位 KB */
    public Luban setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public Luban setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Luban setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    /**
     * Picks the library's compression preset. The app's gears (3 and 4) both come with the bounds
     * set above, and this stand-in keeps to those bounds whatever the gear.
     */
    public Luban putGear(int gear) {
        return this;
    }

    public void launch(final OnCompressListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compress();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(out);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + file);
        }
        // 先按 2 的幂解码, 省内存; 再精确缩放到边界之内
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                && options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + file);
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true) {
            Bitmap scaled = scale < 1f ? Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true) : bitmap;
            for (int quality = 90; quality >= 10; quality -= 10) {
                bytes.reset();
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                if (bytes.size() <= maxSize * 1024) {
                    break;
                }
            }
            if (scaled != bitmap) {
                scaled.recycle();
            }
            if (bytes.size() <= maxSize * 1024 || bitmap.getWidth() * scale <= 1 && bitmap.getHeight() * scale <= 1) {
                break;
            }
            scale *= 0.75f;
        }
        bitmap.recycle();
        File out = File.createTempFile("luban", ".jpg", cacheDir);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bytes.writeTo(fos);
        } finally {
            fos.close();
        }
        return out;
    }
}
