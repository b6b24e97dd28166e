package cn.calberia.CalbeRiaSeller.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the album or takes one with the camera, then crops it in the centre to the
 * asked aspect, scales it to the asked size and keeps it in {@link #file} for upload. The host
 * activities hand request codes 801 to 803 on to the fragment that asked.
 */
public class SelectPicUtil {

    private static final int ALBUM = 801;
    private static final int CAMERA = 802;

    /** The last picture handed back by onActivityResult, as a JPEG file. */
    public static File file;
    private static File cameraFile;

    public static void getByAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ALBUM);
    }

    public static void getByCamera(Activity activity) {
        cameraFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, CAMERA);
    }

    /**
     * For an album or camera result: the picture cropped to aspectX:aspectY and scaled to
     * outputX x outputY (also saved in {@link #file}); null for any other or a cancelled result.
     */
    public static Bitmap onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                          int outputX, int outputY, int aspectX, int aspectY) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Uri uri;
        if (requestCode == ALBUM && data != null && data.getData() != null) {
            uri = data.getData();
        } else if (requestCode == CAMERA && cameraFile != null) {
            uri = Uri.fromFile(cameraFile);
        } else {
            return null;
        }
        try {
            // Read the size first, so that a big photo is sampled down while decoding.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(activity, uri, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / outputX, options.outHeight / outputY));
            Bitmap picture = decode(activity, uri, options);
            if (picture == null) {
                return null;
            }
            int w = picture.getWidth();
            int h = picture.getHeight();
            if (w * aspectY > h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2,
                    (picture.getHeight() - h) / 2, w, h);
            Bitmap bitmap = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
            file = FileUtils.saveBitmapFile(bitmap, activity.getCacheDir());
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(Activity activity, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream is = activity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }
}
