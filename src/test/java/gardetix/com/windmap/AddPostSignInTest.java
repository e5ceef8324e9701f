/*
 * Drives the compose-post screen under Robolectric against a local backend that setUp starts for
 * each test. Each test opens the activity through its static launcher from a throwaway host
 * activity, then most sign in with the login button and check what reaches the backend feed.
 * Sign-in and posting are asynchronous, so the tests poll with TestUtil.waitFor on visible state
 * such as the compose layout or the post button. Tear-down stops the server and clears the static
 * location and city in Const, which some tests set.
 */
package gardetix.com.windmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import gardetix.com.windmap.Api.ApiUtil;
import gardetix.com.windmap.Api.response.Feed;
import gardetix.com.windmap.utils.UserInfoManager;
import gardetix.com.windmap.utils.city.City;

@RunWith(RobolectricTestRunner.class)
public class AddPostSignInTest {
    /**
     * Application context shared by the server, the Retrofit services and UserInfoManager.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private AddPostActivity activity;

    @Before
    public void setUp() {
        server = TestUtil.startServer(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
        // Const.latlong and Const.mCity are static and survive between tests in the same process,
        // so clearing them keeps one test's location fix out of the next.
        Const.latlong = null;
        Const.mCity = null;
    }

    /** Opens the compose screen as the app does and lets the reveal finish. */
    private void open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startActivity only records an intent on the host; the next line takes that intent so
        // AddPostActivity is built with the same extras the app would pass.
        AddPostActivity.startActivity(new int[]{100, 200}, host, new View(host));
        Intent intent = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(AddPostActivity.class, intent).setup().get();
        // Advances the main looper clock by two seconds so work posted with a delay when the
        // screen opens has run before any view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void signIn() {
        open();
        view(R.id.login_button).performClick();
        // The login answer arrives asynchronously; addlay turning visible is the sign that sign-in
        // has completed.
        TestUtil.waitFor(() -> view(R.id.addlay).getVisibility() == View.VISIBLE);
    }

    private List<Feed> feed() throws Exception {
        return ApiUtil.getServices(ctx).getFeed().execute().body();
    }

    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginButtonSignsInAtServerAndShowsComposeWithRules() {
        open();
        assertEquals(View.VISIBLE, view(R.id.fblay).getVisibility());
        assertEquals(View.GONE, view(R.id.addlay).getVisibility());
        view(R.id.login_button).performClick();
        TestUtil.waitFor(() -> view(R.id.addlay).getVisibility() == View.VISIBLE);
        UserInfoManager user = UserInfoManager.get(ctx);
        assertTrue(user.isSignedIn());
        assertEquals(1, user.getUserId());
        assertEquals("10001", user.getFbid());
        assertEquals("Stand-in User", user.getName());
        assertEquals(View.GONE, view(R.id.fblay).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ctrlLay).getVisibility());
        // The posting rules dialog is already up right after sign-in.
        assertEquals(ctx.getString(R.string.postRules), latestDialogMessage());
    }

    @Test
    public void rulesComeFirstThenTextLanguageCountryAndLocationArePublished() throws Exception {
        signIn();
        // Dismissing rather than accepting leaves the rules unaccepted, so the first post attempt
        // below shows them again instead of sending.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // With a fix and a city set before addLocation is clicked, the post carries coordinates
        // 25.05, -77.35 and country BS, which the feed must echo back.
        Const.latlong = new LatLong(25.05, -77.35, null, null, null);
        Const.mCity = new City("Nassau", "BS");
        view(R.id.addLocation).performClick();
        String text = "Heavy rain and strong wind here since the morning, the streets near the river are flooded.";
        ((EditText) view(R.id.input_text)).setText(text);
        // The counter shows the characters left out of 150: this text is 90 characters long, so it
        // reads "60".
        assertEquals("" + (150 - text.length()), ((TextView) view(R.id.charCount)).getText().toString());

        view(R.id.addPost).performClick();
        // The post button is disabled while a submit is being handled and re-enabled afterwards;
        // waiting for it avoids checking the dialog too early.
        assertFalse(view(R.id.addPost).isEnabled());
        TestUtil.waitFor(() -> view(R.id.addPost).isEnabled());
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rules.isShowing());
        assertEquals(ctx.getString(R.string.postRules), latestDialogMessage());
        // Because the rules were not yet accepted, nothing was sent.
        assertTrue(feed().isEmpty());

        // Accepting the rules and posting again sends the post; the activity finishing marks a
        // successful send.
        rules.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        view(R.id.addPost).performClick();
        TestUtil.waitFor(activity::isFinishing);
        Feed post = feed().get(0);
        assertEquals(text, post.getText());
        // The test never sets a language, yet "en" is expected in the published post.
        assertEquals("en", post.getLang());
        assertEquals("BS", post.getCountry());
        assertEquals(25.05, post.getLat(), 1e-9);
        assertEquals(-77.35, post.getLng(), 1e-9);
    }

    @Test
    public void locationOnWithoutFixSendsNothingAndLetsUserRetry() throws Exception {
        signIn();
        // The rules are accepted here, so the only thing that can stop the send is the missing
        // fix.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Location is switched on while Const.latlong is null, so no fix is available.
        view(R.id.addLocation).performClick();
        ((EditText) view(R.id.input_text)).setText("Storm clouds are building over the bay this evening.");
        view(R.id.addPost).performClick();
        TestUtil.waitFor(() -> view(R.id.addPost).isEnabled());
        // No dialog left showing, the screen still open and an empty feed together show the user
        // can simply retry.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(feed().isEmpty());
    }

    @Test
    public void emptyTextWithoutImageShowsErrorAndSendsNothing() throws Exception {
        signIn();
        view(R.id.addPost).performClick();
        // Empty text is rejected at once: the error sits on the input field and the button never
        // becomes disabled.
        assertEquals(ctx.getString(R.string.pleaseWrite), ((EditText) view(R.id.input_text)).getError().toString());
        assertTrue(view(R.id.addPost).isEnabled());
        // Runs any pending main-thread work so a request, had one been queued, would have reached
        // the backend before the feed is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feed().isEmpty());
    }

    @Test
    public void privacyPolicyOpensInCustomTab() {
        open();
        view(R.id.privacyPolicy).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://www.app-site.example/app/privacypolicy"), tab.getData());
        // The session extra marks the launch as a Custom Tab rather than a plain browser view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }
}
