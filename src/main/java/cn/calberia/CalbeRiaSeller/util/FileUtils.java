package cn.calberia.CalbeRiaSeller.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件：压缩保存、保存、删除
 */
public class FileUtils {

    /**
     * Saves the bitmap as a JPEG in the folder, lowering the quality step by step until it is at
     * most 200 KB (or the quality is down to 10), and gives back the new file; null if it cannot
     * be written.
     */
    public static File compressImage(Bitmap bitmap, File dir) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > 200 && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        try {
            File file = File.createTempFile("IMG_", ".jpg", dir);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                baos.writeTo(fos);
            } finally {
                fos.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Saves the bitmap as a new JPEG file in the folder and gives it back; null if it cannot be
     * written.
     */
    public static File saveBitmapFile(Bitmap bitmap, File dir) {
        try {
            File file = File.createTempFile("IMG_", ".jpg", dir);
            write(bitmap, Bitmap.CompressFormat.JPEG, file);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the bitmap as name.png in the shared Pictures folder (where the gallery finds it).
     */
    public static void saveMyBitmap(String name, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try {
            write(bitmap, Bitmap.CompressFormat.PNG, new File(dir, name + ".png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the share picture as pic_share.png in the folder.
     */
    public static void saveShareImage(Bitmap bitmap, File dir) throws IOException {
        write(bitmap, Bitmap.CompressFormat.PNG, new File(dir, "pic_share.png"));
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(format, 100, fos);
        } finally {
            fos.close();
        }
    }
}
