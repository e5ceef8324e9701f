/*
 * Full-screen viewer started with an image URL in the "image" extra and a title in "Cap". Glide
 * loads the image with dontTransform, so Glide does not crop or refit it.
 */
package gardetix.com.windmap;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

/** Shows the "image" extra full screen with the "Cap" extra as its title. */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("Cap"));
        Glide.with(this).load(getIntent().getStringExtra("image")).dontTransform()
                .into((ImageView) findViewById(R.id.image));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing after the transition lets a shared-element animation play back on the way out.
        supportFinishAfterTransition();
        return true;
    }
}
