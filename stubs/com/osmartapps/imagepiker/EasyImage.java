// Stands in for the image picker library's EasyImage (not served): a small working replacement
// with only what AddPostActivity calls. A chooser of the gallery and the camera; the picked image
// is copied (the camera's photo taken) into the configured folder of the app's external files.
package com.osmartapps.imagepiker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {
    public enum ImageSource {GALLERY, CAMERA}

    /** Own request codes: this base with the caller's type (0-255) in the low byte; never 1. */
    private static final int REQUEST_BASE = 0x3400;

    /** Folder name and the camera's pending file are kept here, so they outlive the process. */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easy_image", Context.MODE_PRIVATE);
    }

    public static class Configuration {
        private final Context context;

        Configuration(Context context) {
            this.context = context;
        }

        public Configuration setImagesFolderName(String name) {
            prefs(context).edit().putString("folder", name).apply();
            return this;
        }

        /** The app's external files folder is the only place supported. */
        public Configuration saveInAppExternalFilesDir() {
            return this;
        }

        /** Only false (no public copy) is supported. */
        public Configuration setCopyExistingPicturesToPublicLocation(boolean copy) {
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    private static File folder(Context context) {
        File dir = new File(context.getExternalFilesDir(null), prefs(context).getString("folder", "EasyImage"));
        dir.mkdirs();
        return dir;
    }

    public static void openChooserIntent(Activity activity, String title, int type) {
        File photo = new File(folder(activity), System.currentTimeMillis() + ".jpg");
        prefs(activity).edit().putString("photo", photo.getPath()).apply();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photo))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent chooser = Intent.createChooser(gallery, title)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQUEST_BASE | (type & 0xff));
    }

    /** The camera's file of the last chooser (null if none), to delete after a cancel. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString("photo", null);
        return path == null ? null : new File(path);
    }

    /** Handles only EasyImage's own request codes. A result without a Uri is the camera's. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            DefaultCallback callback) {
        if ((requestCode & ~0xff) != REQUEST_BASE) return;
        int type = requestCode & 0xff;
        Uri uri = data == null ? null : data.getData();
        ImageSource source = uri == null ? ImageSource.CAMERA : ImageSource.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled(source, type);
            return;
        }
        try {
            File file;
            if (uri == null) {
                file = lastlyTakenButCanceledPhoto(activity);
                if (file == null || file.length() == 0) throw new IOException("no photo taken");
                prefs(activity).edit().remove("photo").apply();
            } else {
                String ext = MimeTypeMap.getSingleton()
                        .getExtensionFromMimeType(activity.getContentResolver().getType(uri));
                if (ext == null) ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                file = new File(folder(activity), System.currentTimeMillis() + "." + (ext.isEmpty() ? "jpg" : ext));
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            callback.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (IOException | SecurityException e) {
            callback.onImagePickerError(e, source, type);
        }
    }
}
