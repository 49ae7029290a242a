/*
 * Saves raw image bytes, written as given with no re-encoding, into the device's public Pictures
 * collection, choosing the storage API by Android version.
 */
package com.lanralor.tool;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GDPictureUtils {
    /**
     * Writes the image bytes into the gallery's Pictures under fileName: through MediaStore from
     * Android 10 on, as a file in the public Pictures folder before. Returns 1 on success and 0
     * on failure.
     */
    public static int saveImageToGallery(byte[] buffer, String fileName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 on, the resolver comes from UnityPlayer.currentActivity, so that
                // activity must exist.
                ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If insert returns null, opening the stream fails and the method returns 0;
                // try-with-resources closes the stream on both paths.
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    out.write(buffer);
                }
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // mkdirs' result is ignored; if the folder is still missing, opening the file
                // throws and the method returns 0.
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                    out.write(buffer);
                }
            }
            return 1;
        } catch (Exception e) {
            Log.e(GDToolUtils.TAG, "saveImageToGallery error:" + e.getMessage());
            return 0;
        }
    }
}
