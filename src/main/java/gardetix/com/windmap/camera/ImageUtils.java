package gardetix.com.windmap.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import gardetix.com.windmap.utils.logger.Log;

public class ImageUtils {
    /** Longest side of an uploaded image. */
    private static final int UPLOAD_SIZE = 1024;

    /** The EXIF rotation in degrees (0 when there is none or the file can't be read). */
    public static int detectImgOrientationOnly(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    /** Writes the bitmap turned by degrees (clockwise) to newPath. */
    public static void rotateImage(Bitmap bitmap, String newPath, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        storeImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true),
                new File(newPath));
    }

    /** Decodes, halving the size while both sides stay at least size. */
    public static Bitmap decodeFile(File f, int size) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        int scale = 1;
        while (o.outWidth / scale / 2 >= size && o.outHeight / scale / 2 >= size) scale *= 2;
        o = new BitmapFactory.Options();
        o.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getPath(), o);
    }

    public static Bitmap decodeFile(String path) {
        return decodeFile(new File(path), UPLOAD_SIZE);
    }

    /** Scaled so the longer side is at most UPLOAD_SIZE. */
    public static Bitmap decodeScale(Bitmap bitmap) {
        float ratio = (float) UPLOAD_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio >= 1) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }

    /** Saves as JPEG, making the file's folder. */
    public static void storeImage(Bitmap bitmap, File file) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("storeImage", e.toString());
        }
    }
}
