/*
 * Base activity that lets each screen extending it share a remote image. Glide loads the URL as a
 * bitmap, the bitmap is written to the cache folder, and the file is offered through a
 * FileProvider URI in a system chooser together with the text.
 */
package gardetix.com.windmap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;

import gardetix.com.windmap.utils.logger.Log;

public class BaseActivity extends AppCompatActivity {

    /**
     * Fetches the image and shares it with the text.
     */
    public void shareImage(String url, final String text) {
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                try {
                    // Every share reuses the same cache file name, so each new share overwrites
                    // the previous image.
                    File file = new File(getCacheDir(), "share.jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    resource.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // The authority must match a FileProvider declared for this package. The read
                    // grant flag added below is what lets the receiving app open the content URI.
                    Uri uri = FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, null));
                } catch (Exception e) {
                    Log.e("shareImage", e.toString());
                }
            }
        });
    }
}
