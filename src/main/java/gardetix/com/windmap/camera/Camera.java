/*
 * Builder-style wrapper around the system capture intent. The setters fix the folder, name, format
 * and compression. takePicture creates the folder and asks the camera app to write into the file
 * through a FileProvider URI. Once the result is back, getCameraBitmap decodes that file and
 * rewrites it with the chosen settings.
 */
package gardetix.com.windmap.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the system camera app into externalFiles/directory/name.format. The file
 * is made by the camera app and stays until deleteImage.
 */
public class Camera {
    private final Activity activity;
    /**
     * With no setter called, the photo goes to externalFiles/photo.jpeg at quality 100.
     */
    private String directory = "", name = "photo", format = "jpeg";
    private int compression = 100;
    private File file;

    public Camera(Activity activity) {
        this.activity = activity;
    }

    public Camera builder() {
        return this;
    }

    public Camera setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public Camera setName(String name) {
        this.name = name;
        return this;
    }

    /** "jpeg"/"jpg" or "png". */
    public Camera setImageFormat(String format) {
        this.format = format;
        return this;
    }

    public Camera setCompression(int compression) {
        this.compression = compression;
        return this;
    }

    public void takePicture() {
        File dir = new File(activity.getExternalFilesDir(null), directory);
        dir.mkdirs();
        // The same name is reused each time, so a new capture replaces the earlier file.
        file = new File(dir, name + "." + format);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, "gardetix.com.windmap.fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 1 is what the calling activity sees in onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    /** The photo taken, written back in the set format and compression; null if there is none. */
    public Bitmap getCameraBitmap() {
        String path = getCameraBitmapPath();
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        // The path is non-null as soon as takePicture has run, even if no photo was saved, so a
        // missing or unreadable file is caught here by the null decode.
        if (bitmap == null) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any format other than "png", "jpg" included, is written as JPEG. compression is a
            // quality from 0 to 100, and PNG ignores it.
            bitmap.compress(format.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    compression, out);
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    public String getCameraBitmapPath() {
        return file == null ? null : file.getPath();
    }

    public void deleteImage() {
        if (file != null) file.delete();
    }
}
