/*
 * An Android screen for writing and publishing a post made of text, an optional picture and an
 * optional location. It opens with a reveal animation that grows from a point the caller supplies.
 * When the animation ends, it shows either a Facebook login button or the compose controls,
 * depending on whether the user is signed in. A new Facebook token leads to a Graph "me" request
 * and a server login, which store the user and then show the compose controls. Pictures from the
 * camera or the EasyImage chooser set imagePath. createPost uploads that file with the text, a
 * language code, a country code and the coordinates that setUpLocation keeps in latlong and mCity.
 */
package gardetix.com.windmap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.osmartapps.imagepiker.DefaultCallback;
import com.osmartapps.imagepiker.EasyImage;

import java.io.File;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import gardetix.com.windmap.Api.ApiUtil;
import gardetix.com.windmap.Api.RetrofitCallBack;
import gardetix.com.windmap.Api.requsts.SignUpReq;
import gardetix.com.windmap.Api.response.User;
import gardetix.com.windmap.Api.response.UserId;
import gardetix.com.windmap.camera.Camera;
import gardetix.com.windmap.camera.ImageUtils;
import gardetix.com.windmap.dialog.PostRules;
import gardetix.com.windmap.dialog.ProgressD;
import gardetix.com.windmap.facebook.FacebookLogin;
import gardetix.com.windmap.facebook.FacebookLoginPermission;
import gardetix.com.windmap.facebook.GraphAPICall;
import gardetix.com.windmap.facebook.GraphAPICallback;
import gardetix.com.windmap.utils.DrawableHelper;
import gardetix.com.windmap.utils.SettingsManager;
import gardetix.com.windmap.utils.UserInfoManager;
import gardetix.com.windmap.utils.Utils;
import gardetix.com.windmap.utils.city.City;
import gardetix.com.windmap.utils.city.GetNearestCity;
import gardetix.com.windmap.utils.lang.LangDetector;
import gardetix.com.windmap.utils.logger.Log;
import gardetix.com.windmap.utils.premissions.AfterPermissionGranted;
import gardetix.com.windmap.utils.premissions.EasyPermissions;
import gardetix.com.windmap.views.RevealBackgroundView;

/**
 * Implements EasyPermissions.PermissionCallbacks so that onRequestPermissionsResult can report
 * location grants and denials back into this activity.
 */
public class AddPostActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Intent extra key for the int array that setupRevealBackground reads and hands to
     * RevealBackgroundView.startFromLocation.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    private static final int RC_LOCATION_PERM = 141;

    private RevealBackgroundView vRevealBackground;
    private FacebookLogin facebookLogin;
    private LoginButton loginbutton;
    private FrameLayout activityaddpost, imageHolder;
    private TextView privacyPolicy;
    private FrameLayout fblay, addlay;
    private View infoTb;
    private LinearLayout addPost, ctrlLay;
    private EditText mTextInput;
    private ImageView image, selectImage, takeImage, addLocation, removeImage;
    private TextView charCount;
    /**
     * Starts at 0,0. Both createPost and setUpLocation read a latitude of 0 as meaning there is no
     * location fix yet.
     */
    private LatLong latlong = new LatLong(0, 0, null, null, null);
    /**
     * Switched by the addLocation button. When it is false, createPost sends zero coordinates.
     */
    private boolean enableLocation;
    /**
     * Used for the sign-in check in checkUserLogin and the terms check in createPost. infoManager
     * is a second instance that the Facebook login flow uses.
     */
    private UserInfoManager manager;
    private Toolbar toolbar;
    private static String TAG = "facebook";
    /**
     * Nearest city found for the current location, or copied from Const. createPost takes the
     * country code from it, or from the device locale when it is null.
     */
    private City mCity;
    private AnimationSet growAndShrink;
    private SPLocation myLocation;
    private Camera camera;
    /**
     * imagePath is the file that will be uploaded; null or empty means a text-only post. textS
     * holds the text as read when the post button is tapped.
     */
    private String imagePath, textS;
    private UserInfoManager infoManager;
    /**
     * Set to true when a picture is shown and set back to false when the remove button is tapped.
     */
    private boolean imageTaken;

    /**
     * Puts the int array into the intent as is. setupRevealBackground later passes it to the
     * reveal view.
     */
    public static void startActivity(int[] startingLocation, Activity callingActivity, View callingView) {
        Intent intent = new Intent(callingActivity, AddPostActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        callingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the activity does not follow sensor rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        super.onCreate(savedInstanceState);

        // The SDK is initialized before setContentView because the inflated layout contains a
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        facebookLogin = new FacebookLogin(this);
        facebookLogin.init();
        setContentView(R.layout.activity_add_post);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        infoManager = new UserInfoManager(this);

        // Must run before setupRevealBackground, because that method and its listener use the
        // vRevealBackground and toolbar fields that initialize assigns.
        initialize();
        setupRevealBackground(savedInstanceState);
        manager = new UserInfoManager(this);
        // The toolbar is moved up by one 56dp action bar height so it starts hidden. The reveal
        // listener slides it back to 0.
        int actionbarSize = Utils.dpToPx(getApplicationContext(), 56);

        toolbar.setTranslationY(-actionbarSize);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Connects the login button to facebookLogin, which reports token changes for this screen.
        facebookLogin.setUpLoginButton(loginbutton);
    }


    /**
     * Runs when the reveal animation finishes. If the user is signed in, it shows the compose
     * views, moves them off screen with prepareAnimate, starts a location lookup and then slides
     * them in with animateAddLay. The order matters: animateAddLay animates to translation 0, so
     * the views must first be moved away. If the user is not signed in, only the Facebook login
     * layout is shown.
     */
    private void checkUserLogin() {
        if (manager == null) manager = new UserInfoManager(this);
        if (manager.isSignedIn()) {
            Drawable upArrow = DrawableHelper.withContext(this)
                    .withColor(R.color.colorAccent)
                    .withDrawable(R.drawable.ic_close)
                    .tint().get();
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            fblay.setVisibility(View.GONE);
            addlay.setVisibility(View.VISIBLE);
            ctrlLay.setVisibility(View.VISIBLE);
            prepareAnimate();
            setUpLocation();
            animateAddLay();
        } else {
            fblay.setVisibility(View.VISIBLE);
            addlay.setVisibility(View.GONE);
            ctrlLay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The main content stays invisible for every state except STATE_FINISHED. At that state it
     * appears, the toolbar slides in and the sign-in check runs.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setFillPaintColor(getResources().getColor(R.color.grey_800));
        vRevealBackground.setOnStateChangeListener(new RevealBackgroundView.OnStateChangeListener() {
            @Override
            public void onStateChange(int state) {
                if (RevealBackgroundView.STATE_FINISHED == state) {
                    activityaddpost.setVisibility(View.VISIBLE);
                    toolbar.animate().translationY(0).setDuration(500).setStartDelay(300).start();
                    checkUserLogin();
                } else {
                    activityaddpost.setVisibility(View.INVISIBLE);
                }
            }
        });
        // On the first creation the reveal waits for the pre-draw pass, so the view has been laid
        // out before it starts from the given point. On re-creation the view jumps straight to its
        // finished frame.
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so the reveal starts only once.
                            vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                            vRevealBackground.startFromLocation(startingLocation);
                            return true;
                        }
                    });
        } else {
            vRevealBackground.setToFinishedFrame();
        }
    }


    /**
     * If the token is valid but the user is not signed in locally, the profile is fetched and the
     * user is logged in. If the token is invalid while the user is signed in locally, the Facebook
     * session is logged out and the screen closes. Gaining the publish permission takes no action.
     */
    public void onLoginStateChanged(AccessToken oldToken, AccessToken newToken) {
        if (FacebookLogin.isAccessTokenValid() && !infoManager.isSignedIn()) {
            fetchUserInformationAndLogin();
        } else if (!FacebookLogin.isAccessTokenValid() && infoManager.isSignedIn()) {
            facebookLogin.logout();
            finish();
        } else if (FacebookLogin.testTokenHasPermission(newToken, FacebookLoginPermission.PUBLISH_ACTIONS) && !FacebookLogin.testTokenHasPermission(oldToken, FacebookLoginPermission.PUBLISH_ACTIONS)) {
            //my permission changed
        }
    }

    /**
     * Asks the Graph API for id, name and email, but only while the access token is valid.
     * optString returns an empty string for a field that is missing. The User is built with the
     * token that infoManager already holds, and it is stored before logUser and login run. Errors
     * are only logged.
     */
    private void fetchUserInformationAndLogin() {
        if (FacebookLogin.isAccessTokenValid()) {
            GraphAPICall meCall = GraphAPICall.callMe("id,name,email", new GraphAPICallback() {
                @Override
                public void handleResponse(GraphResponse response) {
                    JSONObject obj = response.getJSONObject();
                    Log.e(TAG, "meCall " + obj.toString());
                    String meId = obj.optString("id");
                    String meMail = obj.optString("email");
                    String userName = obj.optString("name");
                    User user = new User(meId, userName, meMail, infoManager.getToken());
                    infoManager.setUser(user);
                    logUser(user);
                    login(user);
                }

                @Override
                public void handleError(FacebookRequestError error) {
                    android.util.Log.e(TAG, "meCall " + error.toString());
                }
            });
            meCall.executeAsync();
        }
    }

    /**
     * Sends the name, Facebook id, a 512 by 512 profile picture address built from the id, the
     * token and the stored player id. On success the user is marked signed in, the returned id is
     * saved and updateView shows the compose screen. An unauthorized reply logs out and closes the
     * screen. A not-found reply does nothing.
     */
    private void login(final User user) {
        final String userpicture = "http://graph.facebook.com/" + user.getFbid() + "/picture?height=512&type=normal&width=512";
        ApiUtil.getServices(this)
                .login(new SignUpReq(user.getName(),
                        user.getFbid(), userpicture, user.getToken(), SettingsManager.Companion.get(this).getPlayerId()))
                .enqueue(new RetrofitCallBack<UserId>() {
                    @Override
                    public void onSuccess(Call<UserId> call, UserId response) {
                        infoManager.setUserSignIn(true);
                        infoManager.setUserId(response.getUser());
                        updateView();
                    }

                    @Override
                    public void onUnauthorized(Call<UserId> call, Response<UserId> response) {
                        facebookLogin.logout();
                        AddPostActivity.this.finish();
                        Toast.makeText(AddPostActivity.this, "something went wrong", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Call<UserId> call, Throwable t) {
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onNotFound(Call<UserId> call, Response<UserId> response) {

                    }
                });


    }

    /**
     * The compose setup used after a new login. ctrlLay is made visible before prepareAnimate
     * moves the views, and the post rules dialog is shown at the end. Unlike checkUserLogin, it
     * does not start a location lookup.
     */
    private void updateView() {
        ctrlLay.setVisibility(View.VISIBLE);
        prepareAnimate();
        Drawable upArrow = DrawableHelper.withContext(this)
                .withColor(R.color.colorAccent)
                .withDrawable(R.drawable.ic_close)
                .tint().get();
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        fblay.setVisibility(View.GONE);
        addlay.setVisibility(View.VISIBLE);
        animateAddLay();
        postRules();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Facebook token tracking is active only while the activity is resumed.
        facebookLogin.deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        facebookLogin.activate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the captured camera file, if one was taken.
        if (camera != null)
            camera.deleteImage();
    }

    /**
     * Creates a new Camera on each tap, replacing the previous one. The picture is stored under
     * "pics" with a file name based on the current time, as JPEG at compression 75.
     * onActivityResult treats request code 1 as the result of this capture.
     */
    private void camera() {
        camera = new Camera(this);
        camera.builder()
                .setDirectory("pics")
                .setName("photo_" + System.currentTimeMillis())
                .setImageFormat("jpeg")
                .setCompression(75);
        camera.takePicture();
    }

    /**
     * Every result goes to the Facebook callback manager and to EasyImage, whatever its code. Only
     * request code 1 with RESULT_OK is read as a camera capture, which sets the preview and
     * imagePath.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bitmap cameraBitmap = camera.getCameraBitmap();
            imagePath = camera.getCameraBitmapPath();
            // check whether the image is taken or not sucessfully
            if (cameraBitmap != null) {
                image.setImageBitmap(cameraBitmap);
                imageTaken = true;
                removeImage.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), "Picture not taken!", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        // EasyImage handles its own results from the chooser opened in initialize.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                //Handle the images
                String path = imageFiles.get(0).getPath();
                // Only the first picked file is used.
                imagePath = path;
                Log.e("onImagesPicked", path);
                // Any path containing ".gif" is loaded as an animated GIF through Glide. The view
                // is sized from the first frame, and the animation plays once.
                if (path.contains(".gif")) {
                    Glide.with(AddPostActivity.this)
                            .load(path)
                            .asGif()
                            .dontTransform()
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<GifDrawable>() {
                                @Override
                                public void onResourceReady(GifDrawable drawable, GlideAnimation<? super GifDrawable> glideAnimation) {
                                    calcImgSize(image, drawable.getFirstFrame());
                                    image.setImageDrawable(drawable);
                                    drawable.setLoopCount(1);
                                    drawable.start();
                                }
                            });
                } else {
                    // For other images the EXIF orientation is read. When it is not 0, a rotated
                    // copy is written to OutImgs in the external cache under a time-based name,
                    // and imagePath is pointed at that copy so the upload uses it. The preview is
                    // decoded with a size limit of 750.
                    int ort = ImageUtils.detectImgOrientationOnly(path);
                    if (ort != 0) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        String newPathDir = getApplicationContext().getExternalCacheDir() + "/OutImgs/";
                        Utils.checkAppFolder(newPathDir);
                        String newPath = newPathDir + System.currentTimeMillis() + ".jpg";
                        ImageUtils.rotateImage(bitmap, newPath, ort);
                        imagePath = newPath;

                    }
                    //Load Image to ImageView
                    Bitmap m = ImageUtils.decodeFile(new File(imagePath), 750);
                    calcImgSize(image, m);
                }
                // Both the GIF path and the still-image path mark the picture as present and show
                // the remove button.
                imageTaken = true;
                removeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                //Cancel handling, you might wanna remove taken photo if it was canceled
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(AddPostActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });


    }

    /**
     * Resizes the ImageView to the full screen width and keeps the bitmap's aspect ratio. For
     * example, a 1000 by 750 bitmap on a 1080-pixel-wide screen gives a ratio of 0.75 and a height
     * of 810. It then sets the bitmap and plays the scale_up animation.
     */
    private void calcImgSize(ImageView image, Bitmap myBitmap) {
        double w = myBitmap.getWidth();
        double h = myBitmap.getHeight();
        Log.e("W:H>>", " w=" + w + " h=" + h);
        double ratio = h / w;
        int wi = getResources().getDisplayMetrics().widthPixels;
        double height = wi * ratio;
        image.getLayoutParams().width = wi;
        image.getLayoutParams().height = (int) height;
        image.setImageBitmap(myBitmap);
        image.requestLayout();
        Animation iAnim = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        image.startAnimation(iAnim);
    }

    /**
     * Slides the compose views back to translation 0 over 500 ms each, with start delays from 300
     * ms to 650 ms, so the last one finishes at 1150 ms. The keyboard is requested at 1250 ms,
     * after all of them have settled.
     */
    private void animateAddLay() {
        mTextInput.animate().translationY(0).setDuration(500).setStartDelay(300).start();
        charCount.animate().translationY(0).setDuration(500).setStartDelay(400).start();
        takeImage.animate().translationY(0).setDuration(500).setStartDelay(500).start();
        selectImage.animate().translationY(0).setDuration(500).setStartDelay(550).start();
        addLocation.animate().translationY(0).setDuration(500).setStartDelay(600).start();
        addPost.animate().translationY(0).setDuration(500).setStartDelay(650).start();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTextInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTextInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 1250);
    }

    private void prepareAnimate() {
        // The text field and the counter both move up by twice the field's Y plus 100. For
        // example, a Y of 40 gives -280. The counter uses the field's Y, so the two move together.
        mTextInput.setTranslationY(-2 * (mTextInput.getY() + 100));
        charCount.setTranslationY(-2 * (mTextInput.getY() + 100));
        // The four bottom buttons move down by twice the sendBarH dimension, which puts them below
        // the screen before animateAddLay brings them back.
        int sendBarOffset = 2 * getResources().getDimensionPixelOffset(R.dimen.sendBarH);
        takeImage.setTranslationY(sendBarOffset);
        selectImage.setTranslationY(sendBarOffset);
        addLocation.setTranslationY(sendBarOffset);
        addPost.setTranslationY(sendBarOffset);
    }

    private void initialize() {
        vRevealBackground = findViewById(R.id.vRevealBackground);
        loginbutton = findViewById(R.id.login_button);

        fblay = findViewById(R.id.fblay);

        infoTb = findViewById(R.id.info);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        mTextInput = findViewById(R.id.input_text);
        charCount = findViewById(R.id.charCount);
        image = findViewById(R.id.image);
        addlay = findViewById(R.id.addlay);
        takeImage = findViewById(R.id.takeImage);
        selectImage = findViewById(R.id.selectImage);
        addLocation = findViewById(R.id.addLocation);
        removeImage = findViewById(R.id.removeImage);
        addPost = findViewById(R.id.addPost);
        ctrlLay = findViewById(R.id.ctrlLay);
        activityaddpost = findViewById(R.id.activity_add_post);
        imageHolder = findViewById(R.id.imageHolder);
        toolbar = findViewById(R.id.toolbar);

        takeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera();
            }
        });
        // EasyImage is configured again on each tap. Files go into the app's external files folder
        // under "WindMap" and are not copied to a public location. The chooser is opened with type
        // 0.
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EasyImage.configuration(AddPostActivity.this)
                        .setImagesFolderName("WindMap")
                        .saveInAppExternalFilesDir()
                        .setCopyExistingPicturesToPublicLocation(false);
                EasyImage.openChooserIntent(AddPostActivity.this, getString(R.string.selectImage), 0);
            }
        });
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imageTaken and imagePath are cleared, while the bitmap is only dropped when the
                // scale-down animation ends, so the shrink still shows the picture.
                removeImage.setVisibility(View.GONE);
                if (camera != null)
                    camera.deleteImage();
                imageTaken = false;
                imagePath = null;
                Animation animation = AnimationUtils.loadAnimation(AddPostActivity.this, R.anim.scale_down);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        image.setImageBitmap(null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                image.startAnimation(animation);
            }
        });
        // Plays a pulse on the button, then switches location sharing. Turning it off tints the
        // icon gray. Turning it on shows a toast and calls setUpLocation, which tints the icon
        // with the accent color once a location and city are known.
        addLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                ScaleAnimation grow = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The shrink part scales from half size back to full over 250 ms and starts after
                // a 250 ms offset.
                ScaleAnimation shrink = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrink.setDuration(250);
                shrink.setStartOffset(250);
                growAndShrink = new AnimationSet(true);
                growAndShrink.setInterpolator(new LinearInterpolator());
                growAndShrink.addAnimation(grow);
                growAndShrink.addAnimation(shrink);
                addLocation.startAnimation(growAndShrink);
                if (enableLocation) {
                    DrawableHelper.withContext(AddPostActivity.this)
                            .withColor(R.color.icongray)
                            .withDrawable(R.drawable.ic_local_search)
                            .tint().applyTo(addLocation);
                    enableLocation = false;
                } else {
                    enableLocation = true;
                    Toast.makeText(AddPostActivity.this, R.string.shareLocation, Toast.LENGTH_SHORT).show();
                    setUpLocation();
                }
            }
        });
        // The post is rejected only when both the text and imagePath are empty. In both accepted
        // branches the button is disabled and a progress dialog is shown until createPost or its
        // callbacks restore them. With text, the language is detected asynchronously first. With
        // only a picture, createPost gets null and works out the language itself.
        addPost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                textS = mTextInput.getText().toString();
                if (TextUtils.isEmpty(textS) && TextUtils.isEmpty(imagePath)) {
                    mTextInput.setError(getString(R.string.pleaseWrite));
                } else {
                    if (!TextUtils.isEmpty(textS)) {
                        ProgressD.ShowProgressDialog(AddPostActivity.this, R.string.pulishpost);
                        addPost.setClickable(false);
                        addPost.setEnabled(false);
                        LangDetector.getLanguage(textS, new LangDetector.OnLangDetect() {
                            @Override
                            public void OnLangDetect(String lang) {
                                createPost(lang);
                            }
                        });
                    } else {
                        addPost.setClickable(false);
                        addPost.setEnabled(false);
                        ProgressD.ShowProgressDialog(AddPostActivity.this, R.string.pulishpost);
                        createPost(null);

                    }
                }
            }
        });
        mTextInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remaining characters of the 150 allowed
                // Example: 12 characters typed shows 138.
                charCount.setText(String.valueOf(150 - s.length()));
            }
        });
        // Opens the privacy policy in a Custom Tab that uses the primary color and slide
        // animations.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // change the color
                builder.setToolbarColor(AddPostActivity.this.getResources().getColor(R.color.colorPrimary));
                // add start, exit animation
                builder.setStartAnimations(AddPostActivity.this, R.anim.pull_in_right, R.anim.push_out_left);
                builder.setExitAnimations(AddPostActivity.this, R.anim.pull_in_left, R.anim.push_out_right);
                builder.build().launchUrl(AddPostActivity.this, Uri.parse("http://www.app-site.example/app/privacypolicy"));
            }
        });
        // The info view opens the posting rules dialog again.
        infoTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postRules();
            }
        });
    }

    /**
     * Shows the PostRules dialog. It is used by the info button, after a new login, and when the
     * terms have not been agreed.
     */
    public void postRules() {
        PostRules dl = new PostRules(this);
        dl.show();
    }

    /**
     * When the terms have not been agreed, the rules dialog is shown, and the progress dialog and
     * post button are restored before returning without sending anything.
     */
    private void createPost(String lang) {
        if (!manager.isTermAgreed()) {
            postRules();
            ProgressD.HideProgressDialog();
            addPost.setClickable(true);
            addPost.setEnabled(true);
            return;
        }

        // No language was detected from text, so the active keyboard subtype is used, or the
        // device language when there is none. Its language tag is available from API 24; older
        // versions give a locale string.
        if (lang == null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            InputMethodSubtype ims = inputMethodManager.getCurrentInputMethodSubtype();
            if (ims == null) {
                lang = Locale.getDefault().getLanguage();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                lang = ims.getLanguageTag();
            } else {
                String locale = ims.getLocale();
                Locale mLocale = new Locale(locale);
                lang = mLocale.getLanguage();
            }
        }
        // Comes from the nearest city when one is known, otherwise from the device locale's
        // country.
        String countryCode;
        if (mCity == null)
            countryCode = Locale.getDefault().getCountry();
        else
            countryCode = mCity.getCountryCode();


        // When there is a picture, it is decoded, scaled with decodeScale and stored as a new file
        // in OutImgs with a time-based name, and imagePath is set to that file. It is sent as the
        // "image" form part. Without a picture, body stays null.
        MultipartBody.Part body = null;
        if (imagePath != null) {
            Bitmap original = ImageUtils.decodeFile(imagePath);
            imagePath = getApplicationContext().getExternalCacheDir() + "/OutImgs/" + System.currentTimeMillis() + ".jpg";
            Bitmap out = ImageUtils.decodeScale(original);
            File imageFile = new File(imagePath);
            ImageUtils.storeImage(out, imageFile);
            ImageUtils.decodeFile(imagePath);

            String fileName = imageFile.getName();

            // The media type comes from the file extension. For example, "123.jpg" has its last
            // dot at index 3, giving "jpg" and "image/jpg". A name with no dot, or with a dot only
            // at index 0, gives an empty extension.
            String ex = "";
            int i = fileName.lastIndexOf('.');
            if (i > 0)
                ex = fileName.substring(i + 1);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/" + ex), imageFile);

            // MultipartBody.Part is used to send also the actual file name
            body = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
        }


        // When location sharing is off, latlong is replaced with 0,0, so the post carries zero
        // coordinates. A later switch back on then falls through in setUpLocation to a new lookup.
        if (enableLocation) {
            // Location is on but there is no fix yet. The lookup starts again, this pass sends
            // nothing, and the progress dialog and button are reset so the user can post again.
            if (latlong.getLatitude() == 0) {
                setUpLocation();
                ProgressD.HideProgressDialog();
                addPost.setClickable(true);
                addPost.setEnabled(true);
                return;
            }
        } else
            latlong = new LatLong(0, 0, null, null, null);

        RequestBody textR =
                RequestBody.create(
                        MediaType.parse("text/plain"), textS);
        // The language is cut to at most two characters. For example, "en-US" becomes "en", and
        // "de" stays "de".
        RequestBody langR =
                RequestBody.create(
                        MediaType.parse("text/plain"), lang.substring(0, Math.min(lang.length(), 2)));
        RequestBody cityR =
                RequestBody.create(
                        MediaType.parse("text/plain"), countryCode);
        // The coordinates are sent as the string form of a double. For example, a reset latlong
        // gives "0.0".
        RequestBody latR =
                RequestBody.create(
                        MediaType.parse("text/plain"), "" + latlong.getLatitude());
        RequestBody longR =
                RequestBody.create(
                        MediaType.parse("text/plain"), "" + latlong.getLongitude());


        // Success hides the progress dialog and closes the screen. Unauthorized also logs out of
        // Facebook before closing. A failure or a not-found reply keeps the screen open and
        // re-enables the button so the user can try again.
        ApiUtil.getServices(this)
                .addPost(body,
                        textR,
                        langR,
                        cityR,
                        latR,
                        longR)
                .enqueue(new RetrofitCallBack<ResponseBody>() {

                    @Override
                    public void onSuccess(Call<ResponseBody> call, ResponseBody response) {
                        ProgressD.HideProgressDialog();
                        AddPostActivity.this.finish();
                    }

                    @Override
                    public void onUnauthorized(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ProgressD.HideProgressDialog();
                        facebookLogin.logout();
                        AddPostActivity.this.finish();
                        Toast.makeText(AddPostActivity.this, "something went wrong", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                        ProgressD.HideProgressDialog();
                        addPost.setClickable(true);
                        addPost.setEnabled(true);
                    }

                    @Override
                    public void onNotFound(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ProgressD.HideProgressDialog();
                        addPost.setClickable(true);
                        addPost.setEnabled(true);
                    }
                });

    }


    /**
     * When a fix and a city are already held, this method only tints the icon if sharing is on.
     * Otherwise it copies the values cached in Const, when both are present, and still goes on to
     * a fresh lookup. With the location permissions it asks SPLocation for a location. Without
     * them it requests them, and the annotation lets EasyPermissions run this method again after
     * they are granted.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void setUpLocation() {
        if (latlong.getLatitude() != 0 && mCity != null) {
            if (enableLocation)
                DrawableHelper.withContext(AddPostActivity.this)
                        .withColor(R.color.colorAccent)
                        .withDrawable(R.drawable.ic_local_search)
                        .tint().applyTo(addLocation);
            return;
        }
        if (Const.latlong != null && Const.mCity != null) {
            latlong = Const.latlong;
            mCity = Const.mCity;
            if (enableLocation)
                DrawableHelper.withContext(AddPostActivity.this)
                        .withColor(R.color.colorAccent)
                        .withDrawable(R.drawable.ic_local_search)
                        .tint().applyTo(addLocation);
        }


        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            SPLocation.LocationResult locationResult = new SPLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // The coordinates are stored as soon as they arrive. The city lookup with "en"
                    // follows, and when it completes it sets mCity, tints the icon and stops the
                    // button's pulse if sharing is on.
                    if (location != null) {
                        latlong = new LatLong(location.getLatitude(), location.getLongitude(), null, null, null);
                        GetNearestCity.getNearestCity(location.getLatitude(), location.getLongitude(), "en", new GetNearestCity.OnCityFound() {
                            @Override
                            public void onCityFound(City city) {
                                Log.e("onCityFound", city.toString());
                                mCity = city;
                                if (enableLocation) {
                                    DrawableHelper.withContext(AddPostActivity.this)
                                            .withColor(R.color.colorAccent)
                                            .withDrawable(R.drawable.ic_local_search)
                                            .tint().applyTo(addLocation);
                                    addLocation.clearAnimation();
                                }
                            }
                        });
                    } else {
                        // When there is no location, a dialog offering the system location
                        // settings is built on the UI thread.
                        AddPostActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(AddPostActivity.this)
                                        .setTitle(R.string.checkGps)
                                        .setMessage(R.string.openGPS)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AddPostActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        });


                    }
                }
            };
            // A new SPLocation is created for each lookup.
            myLocation = new SPLocation();
            myLocation.getLocation(this, locationResult);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location),
                    RC_LOCATION_PERM, perms);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // After a grant, the lookup runs again.
        setUpLocation();
    }

    /**
     * On denial nothing happens, and the location stays unset.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Empty. fetchUserInformationAndLogin calls it with each fetched user before login.
     */
    public void logUser(User user) {
    }
}
