/*
 * Opens a screen that shows a user's picture and name, animated out of the views that were tapped.
 * start packs the image URL and the name into the intent and launches with a scene transition.
 * onCreate reads both back, sets the name and has Glide load the picture with rounded corners.
 */
package gardetix.com.windmap.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;

import gardetix.com.windmap.BaseActivity;
import gardetix.com.windmap.R;
import gardetix.com.windmap.views.RoundedCornersTransformation;

/** The poster's picture and name in a dialog, entered with shared-element transitions. */
public class ProfileActivityDialog extends BaseActivity {

    @SuppressWarnings("unchecked")
    public static void start(BaseActivity activity, ImageView image, TextView name, String imageUrl,
                             String userName, int userId) {
        // The keys "image" and "name" must match the ones onCreate reads.
        Intent intent = new Intent(activity, ProfileActivityDialog.class);
        intent.putExtra("image", imageUrl);
        intent.putExtra("name", userName);
        // Each view is paired with a transition name, and the matching views in the started layout
        // need the same names for the shared-element animation.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                Pair.create((View) image, "profile_image"), Pair.create((View) name, "profile_name"));
        activity.startActivity(intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ((TextView) findViewById(R.id.profileName)).setText(getIntent().getStringExtra("name"));
        Glide.with(this).load(getIntent().getStringExtra("image"))
                .bitmapTransform(new RoundedCornersTransformation(this, 25, 0))
                .placeholder(R.drawable.place_holder)
                .into((ImageView) findViewById(R.id.profileImage));
    }
}
