/*
 * Robolectric tests of the post composer's media and location handling. Each test opens the screen
 * through its start method and drives it by clicking views and feeding back activity results,
 * permission answers and GPS fixes. It then checks the shown image, files on disk, dialogs,
 * Const's location fields or the posts a local backend received. A shadow Geocoder answers every
 * lookup with Cairo, EG, and tearDown clears the static location fields so tests don't see each
 * other's results.
 */
package gardetix.com.windmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;
import android.widget.ImageView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import backend.BackendServer;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import gardetix.com.windmap.Api.ApiUtil;
import gardetix.com.windmap.Api.requsts.SignUpReq;
import gardetix.com.windmap.Api.response.Feed;
import gardetix.com.windmap.utils.UserInfoManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddPostMediaTest.CairoGeocoder.class)
public class AddPostMediaTest {
    /**
     * Listed in the order the screen requests them, because one test compares the arrays directly.
     */
    private static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<AddPostActivity> controller;
    private AddPostActivity activity;

    /** The geocoder: every point is in Cairo. */
    @Implements(Geocoder.class)
    public static class CairoGeocoder {
        /**
         * Answers without any network, so place lookups finish inside the test.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.ENGLISH);
            a.setLocality("Cairo");
            a.setCountryCode("EG");
            return Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts signed in.
        UserInfoManager.get(ctx).setUserSignIn(true);
    }

    @After
    public void tearDown() {
        // Static fields outlive each test, so they are reset here.
        Const.latlong = null;
        Const.mCity = null;
    }

    private void open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is launched from a plain host activity, and its intent is taken from the host
        // to build the real screen.
        AddPostActivity.startActivity(new int[]{100, 200}, host, new View(host));
        controller = Robolectric.buildActivity(AddPostActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
        // Runs main-looper work due within two seconds, so delayed startup work has finished
        // before the test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private LocationManager lm() {
        return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    private Bitmap shown() {
        // Works only for bitmap images; a GIF's drawable would fail this cast.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    /** A 40x20 JPEG, with the EXIF orientation given. */
    private static void writeJpeg(File file, int orientation) throws Exception {
        // The pixels are always 40 wide and 20 high; only the EXIF tag says how to turn them.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
        exif.saveAttributes();
    }

    @Test
    public void cameraPhotoIsShownThenRemoved() throws Exception {
        open();
        click(R.id.takeImage);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 1 marks the camera, and the gallery test checks that it uses another code.
        assertEquals(1, camera.requestCode);
        controller.pause(); // the camera app is in front
        // The file the output Uri names (content Uris' streams need --add-opens java.io here).
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The Uri path starts with "/external_files/", and the rest is relative to the external
        // files folder, where the photo is written as if by the camera.
        File photo = new File(activity.getExternalFilesDir(null), out.getPath().replace("/external_files/", ""));
        writeJpeg(photo, ExifInterface.ORIENTATION_NORMAL);
        controller.resume();
        // The camera returns no data intent, and the screen reads the file it named.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Width 40 means normal orientation, so the image isn't turned.
        assertEquals(40, shown().getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeImage).getVisibility());
        controller.pause().resume(); // the screen turns off and on; no keyboard subtype; the server is away
        // The photo must survive the pause and resume.
        assertTrue(photo.exists());
        UserInfoManager.get(ctx).setTermAgreed(true);
        click(R.id.addPost);
        // No server is running here, so the test waits until the button is enabled again after the
        // attempt.
        TestUtil.waitFor(() -> activity.findViewById(R.id.addPost).isEnabled());

        click(R.id.removeImage);
        assertEquals(View.GONE, activity.findViewById(R.id.removeImage).getVisibility());
        // The pics folder must still exist, since listFiles gives null for a missing one; only its
        // files are removed.
        assertFalse(new File(activity.getExternalFilesDir(null), "pics").listFiles().length > 0);
        click(R.id.addPost); // empty text and no image left: the error, and nothing is sent
        assertEquals(ctx.getString(R.string.pleaseWrite), ((EditText) activity.findViewById(R.id.input_text)).getError().toString());
        assertTrue(activity.findViewById(R.id.addPost).isEnabled());
    }

    @Test
    public void galleryJpegTurnedOnItsSideIsShownUpright() throws Exception {
        open();
        click(R.id.selectImage);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser wraps the real get-content intent in EXTRA_INTENT.
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertNotEquals(1, chooser.requestCode);

        File picked = new File(ctx.getCacheDir(), "picked.jpg");
        writeJpeg(picked, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A 90-degree turn swaps the sides, so the 40x20 pixels show as 20x40.
        assertEquals(20, shown().getWidth());
        assertEquals(40, shown().getHeight());
        // Exactly one file is written to OutImgs for the pick.
        assertEquals(1, new File(activity.getExternalCacheDir(), "OutImgs").listFiles().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeImage).getVisibility());
    }

    @Test
    public void locationOnWithFixKeepsPlaceAndCountry() {
        // Granted before opening, so the screen doesn't ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        open();
        click(R.id.addLocation);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.04);
        fix.setLongitude(31.24);
        // The fix goes to listeners of the GPS provider, and the shadow geocoder turns it into
        // Cairo, EG.
        shadowOf(lm()).simulateLocation(fix);
        // The city is looked up on a background thread and set from the main thread, so the test
        // waits for it.
        TestUtil.waitFor(() -> Const.mCity != null);
        assertEquals("EG", Const.mCity.getCountryCode());
        // Const.latlong holds the fix's coordinates.
        assertEquals(30.04, Const.latlong.getLatitude(), 1e-9);
    }

    @Test
    public void noProviderOffersLocationSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Permissions are granted but no provider is on, so opening the screen shows the open-GPS
        // dialog.
        shadowOf(lm()).setLocationEnabled(false);
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.openGPS), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are handled through a Handler message, so the looper runs before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationLookupRunsAgainOnlyWhenAllPermissionsAreGranted() {
        shadowOf(lm()).setLocationEnabled(false);
        open();
        // Without permissions, opening asks for both location permissions.
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // 141 is the screen's location request code, and a full denial runs nothing, so no dialog
        // appears.
        activity.onRequestPermissionsResult(141, PERMS, denied);
        assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());

        // Granted in the shadow too, so permission checks made during the rerun pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(141, PERMS, granted);
        // setUpLocation ran from onPermissionsGranted and as @AfterPermissionGranted(141): each
        // run finds no provider and offers the settings.
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void pickedGifPlaysAndPostsAloneInTheKeyboardLanguage() throws Exception {
        // A local backend; the login returns the new user's id, which is stored with token t7 so
        // the post is sent as this user.
        BackendServer server = TestUtil.startServer(ctx);
        UserInfoManager user = UserInfoManager.get(ctx);
        user.setUserId(ApiUtil.getServices(ctx).login(new SignUpReq("Ann", "7", "", "t7", "")).execute().body().getUser());
        user.setToken("t7");
        user.setTermAgreed(true);
        // Sets the keyboard's language tag to fr-FR, and the post should carry its language part,
        // fr.
        shadowOf((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).setCurrentInputMethodSubtype(
                new InputMethodSubtype.InputMethodSubtypeBuilder().setLanguageTag("fr-FR").build());
        open();
        click(R.id.selectImage);
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        File gif = new File(ctx.getCacheDir(), "picked.gif");
        // A 40x20 GIF written with ImageIO.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "gif", gif);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gif)));
        // Glide loads the GIF asynchronously, so the test waits until the image view holds a
        // GifDrawable.
        TestUtil.waitFor(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() instanceof GifDrawable);

        click(R.id.addPost);
        // The test waits until the screen is finishing, which follows the send.
        TestUtil.waitFor(activity::isFinishing);
        Feed post = ApiUtil.getServices(ctx).getFeed().execute().body().get(0);
        assertEquals("fr", post.getLang());
        // Image only: the text is empty.
        assertEquals("", post.getText());
        // The image URL points at the test server's own address and port.
        assertTrue(post.getImageUrl().startsWith("http://127.0.0.1:" + server.getPort() + "/"));
        server.stop();
    }
}
