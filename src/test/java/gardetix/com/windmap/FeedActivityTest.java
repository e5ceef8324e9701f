/*
 * Tests the feed screen end to end: posts are created directly through the API against a local
 * backend, then FeedActivity is opened and its RecyclerView is inspected. The at helper measures
 * and lays out the list at 480 by 4000 pixels before each lookup, so holders exist for every
 * position of these small feeds. Card helpers read a card's texts, tap a view and return the next
 * started intent, or open a post's popup menu and pick an entry by index. signIn uses the fbid as
 * the login token and stores the identity in UserInfoManager, so later API and screen actions run
 * as that user.
 */
package gardetix.com.windmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;
import gardetix.com.windmap.Api.ApiService;
import gardetix.com.windmap.Api.ApiUtil;
import gardetix.com.windmap.Api.requsts.Id;
import gardetix.com.windmap.Api.requsts.SignUpReq;
import gardetix.com.windmap.Api.response.Feed;
import gardetix.com.windmap.Api.response.User;
import gardetix.com.windmap.adapter.viewHolder.FeedItemHolder;
import gardetix.com.windmap.dialog.ProfileActivityDialog;
import gardetix.com.windmap.utils.SettingsManager;
import gardetix.com.windmap.utils.UserInfoManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ApiService api;
    private ActivityController<FeedActivity> controller;
    private FeedActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestUtil.startServer(ctx);
        api = ApiUtil.getServices(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String fbid) throws IOException {
        UserInfoManager user = UserInfoManager.get(ctx);
        // The fbid doubles as the token, and the returned user id is stored before the user is
        // marked signed in.
        user.setUserId(api.login(new SignUpReq("N" + fbid, fbid, "", fbid, "")).execute().body().getUser());
        user.setUser(new User(fbid, "N" + fbid, "", fbid));
        user.setUserSignIn(true);
    }

    private static RequestBody t(Object s) {
        return RequestBody.create(MediaType.parse("text/plain"), "" + s);
    }

    private void post(String text, boolean image, double lat, double lng) throws IOException {
        // The image variant uploads a real PNG from the module's resources; the path is relative,
        // so it resolves against the working directory the tests run from.
        MultipartBody.Part part = !image ? null : MultipartBody.Part.createFormData("image", "a.png", RequestBody.create(
                MediaType.parse("image/png"), Files.readAllBytes(Paths.get("src/main/res/drawable/place_holder.png"))));
        assertTrue(api.addPost(part, t(text), t("en"), t("US"), t(lat), t(lng)).execute().isSuccessful());
    }

    private void open() {
        controller = Robolectric.buildActivity(FeedActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.feedList);
        // Placeholder cards show a blank user name, so a non-empty name on card 0 means real posts
        // have been bound.
        TestUtil.waitFor(() -> card(0) != null && card(0).getUserName().length() > 0);
    }

    private RecyclerView.ViewHolder at(int pos) {
        // The list is laid out 4000 pixels tall so every card of these feeds fits;
        // findViewHolderForAdapterPosition gives null for positions that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(pos);
    }

    private FeedItemHolder card(int pos) {
        return (FeedItemHolder) at(pos);
    }

    private String text(int pos, int id) {
        return ((TextView) card(pos).itemView.findViewById(id)).getText().toString();
    }

    private Intent tap(int pos, int id) {
        card(pos).itemView.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String likes() {
        return ((TextView) card(0).getTsLikesCounter().getCurrentView()).getText().toString();
    }

    private ListView menu(int pos) {
        card(pos).itemView.findViewById(R.id.postMenu).performClick();
        // The post menu is shown as a popup window whose content view is a ListView, read from the
        // application shadow.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void pick(int pos, int item) {
        // The entry index is passed as both position and id, with no clicked view.
        menu(pos).performItemClick(null, item, item);
    }

    private String items(int pos) {
        ListView menu = menu(pos);
        String out = "";
        // Builds a comma-terminated list such as "Report,Share,".
        for (int i = 0; i < menu.getCount(); i++) out += menu.getItemAtPosition(i) + ",";
        return out;
    }

    @Test
    public void feedShowsPlaceholdersThenCardsAndAdSlotAndReloadsOnResume() throws IOException {
        signIn("bob");
        // AD_EVERY + 1 posts are enough for the feed to show one ad slot, giving AD_EVERY + 2
        // items in all.
        for (int i = 0; i <= FeedActivity.AD_EVERY; i++) post("p" + i, false, 0, 0);
        // A server that takes the request but never answers keeps the placeholders up until it fails.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Kept so the real backend can be restored after the failing load.
        String backend = SettingsManager.Companion.get(ctx).getServer();
        SettingsManager.Companion.get(ctx).setServer("http://127.0.0.1:" + silent.getLocalPort() + "/");
        controller = Robolectric.buildActivity(FeedActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.feedList);
        // While the request is pending the adapter shows LOADING placeholder items.
        assertEquals(FeedActivity.LOADING, list.getAdapter().getItemCount());
        assertTrue(((ShimmerFrameLayout) card(0).itemView).isAnimationStarted());
        assertEquals("", text(0, R.id.userName));
        // Closing the socket makes the pending request fail, after which the placeholders are
        // cleared and the list is empty.
        silent.close();
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 0);

        SettingsManager.Companion.get(ctx).setServer(backend);
        // Pausing and resuming reloads the feed, now from the real backend.
        controller.pause().resume();
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == FeedActivity.AD_EVERY + 2);
        assertFalse(((ShimmerFrameLayout) card(0).itemView).isAnimationStarted());
        // Newest first: the top post is p5 because AD_EVERY + 1 posts p0 to p5 were made, so
        // AD_EVERY is 5 here; with no likes the count reads "0 likes" and with one it reads "1
        // like".
        assertEquals("Nbob p5 0 minutes ago 0 likes", text(0, R.id.userName) + " " + text(0, R.id.feedDesc)
                + " " + text(0, R.id.time) + " " + likes());
        // Six posts plus the ad slot at index 5 put the oldest post, p0, at index 6.
        assertEquals("p0", text(FeedActivity.AD_EVERY + 1, R.id.feedDesc));
        // The ad slot becomes visible only once its content has loaded, so the test waits for it.
        TestUtil.waitFor(() -> at(FeedActivity.AD_EVERY).itemView.getVisibility() == View.VISIBLE);
        assertEquals("Ad", ((TextView) ((FrameLayout) at(FeedActivity.AD_EVERY).itemView).getChildAt(0)).getText().toString());

        activity.findViewById(R.id.write).performClick();
        assertEquals(AddPostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        post("new", false, 0, 0);
        controller.pause().resume();
        // The post made while away appears on top after the next resume.
        TestUtil.waitFor(() -> "new".equals(text(0, R.id.feedDesc)));
    }

    @Test
    public void likeAndUnlikeShowServerCountAndSignedOutOpensCompose() throws IOException {
        signIn("bob");
        post("x", false, 0, 0);
        api.like(new Id(api.getFeed().execute().body().get(0).getId())).execute();
        signIn("ann");
        open();
        assertEquals("1 like", likes());
        card(0).getBtnLike().performClick();
        // Each tap toggles the like and the counter shows the count the server returns, 1 to 2 and
        // back.
        TestUtil.waitFor(() -> likes().equals("2 likes"));
        card(0).getBtnLike().performClick();
        TestUtil.waitFor(() -> likes().equals("1 like"));

        // Once signed out, tapping like or the menu opens the compose screen instead of acting.
        UserInfoManager.get(ctx).setUserSignIn(false);
        assertEquals(AddPostActivity.class.getName(), tap(0, R.id.btnLike).getComponent().getClassName());
        assertEquals(AddPostActivity.class.getName(), tap(0, R.id.postMenu).getComponent().getClassName());
    }

    @Test
    public void menuReportsSharesImageAndDeletesOwnPost() throws IOException {
        signIn("bob");
        for (int i = 0; i < 2; i++) post("p" + i, false, 0, 0); // five posts, so the ad slot follows
        post("img", true, 0, 0);
        post("plain", false, 0, 0);
        signIn("ann");
        post("mine", false, 0, 0);
        open();
        // Items run mine, plain, img, p1, p0, then the ad; entry 0 of plain's menu is Report.
        pick(1, 0);
        TestUtil.waitFor(() -> "Reported".equals(ShadowToast.getTextOfLatestToast()));

        // img is at position 2 and its menu is Report, Share, so entry 1 shares it.
        pick(2, 1);
        TestUtil.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser that wraps the real send intent under EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " img", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Five posts plus the ad slot.
        assertEquals(6, list.getAdapter().getItemCount());
        // ann's own text post has Report, Delete, so entry 1 deletes it; the list drops to 5 items
        // while the backend keeps 4 posts.
        pick(0, 1);
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(4, api.getFeed().execute().body().size());
    }

    @Test
    public void imageOpensFullScreenWithCaption() throws IOException {
        signIn("bob");
        post("pic", true, 0, 0);
        open();
        Intent intent = tap(0, R.id.ivFeedImage);
        assertEquals(api.getFeed().execute().body().get(0).getImageUrl(), intent.getStringExtra("image"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        assertEquals("Nbob photo", image.getTitle().toString());
        assertEquals("image", image.findViewById(R.id.image).getTransitionName());
    }

    @Test
    public void avatarOpensProfile() throws IOException {
        signIn("bob");
        post("x", false, 0, 0);
        open();
        ProfileActivityDialog profile = Robolectric.buildActivity(ProfileActivityDialog.class,
                tap(0, R.id.ivUserProfile)).setup().get();
        assertEquals("Nbob", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
    }

    @Test
    public void translateSendsTheWholeText() throws IOException {
        signIn("bob");
        post("a/b #c", false, 0, 0);
        open();
        Intent intent = tap(0, R.id.translate);
        // Slash, space and hash in the text are percent-encoded, so the fragment decodes back to
        // the whole text rather than stopping at the hash.
        assertEquals("https://translate.google.com/#auto/en/a%2Fb%20%23c", intent.getDataString());
        assertEquals("auto/en/a/b #c", intent.getData().getFragment());
    }

    @Test
    public void locationOpensMapAtPost() throws IOException {
        signIn("bob");
        post("x", false, 12.5, -30.25);
        open();
        // The map intent carries a LatLong under this extra key, with the scale set to 800.
        LatLong at = (LatLong) tap(0, R.id.location).getSerializableExtra("APPNOTIFICATION");
        assertEquals("12.5 -30.25 800", at.getLatitude() + " " + at.getLongitude() + " " + at.getScale());
    }

    @Test
    public void menuItemsAndIndicesFollowImageAndOwnership() throws IOException {
        signIn("bob");
        post("plain", false, 0, 0);
        post("img", true, 0, 0);
        signIn("ann");
        post("own", false, 0, 0);
        post("ownimg", true, 0, 0);
        open();
        // Order is ownimg, own, img, plain: Share appears only for posts with an image and Delete
        // only for the signed-in user's own posts.
        assertEquals("Report,Share,Delete,|Report,Delete,|Report,Share,|Report,",
                items(0) + "|" + items(1) + "|" + items(2) + "|" + items(3));
        pick(0, 2);
        // Both deletes are picked before either answer arrives, so positions 0 and 1 still mean
        // ownimg and own; afterwards two posts remain with img on top.
        pick(1, 1); // before either answer
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("img", text(0, R.id.feedDesc));
    }

    @Test
    public void badgeByUserTypeAndReportCountOnlyWhenDeletable() {
        // No backend data is needed: holders are built and bound directly on this activity's list.
        activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        String[] shown = new String[4];
        for (int type = 1; type <= 3; type++) {
            FeedItemHolder holder = new FeedItemHolder(activity, LayoutInflater.from(activity),
                    (RecyclerView) activity.findViewById(R.id.feedList));
            // Gson accepts this loose JSON with unquoted keys and single quotes; only type 2 is
            // marked deletable.
            holder.tagData(new Gson().fromJson("{text:'t',time:'2020-01-01 00:00:00',reportsCount:2,userType:" + type
                    + ",canDelete:" + (type == 2) + "}", Feed.class));
            holder.updateView();
            TextView admin = holder.itemView.findViewById(R.id.admin), reports = holder.itemView.findViewById(R.id.reportNum);
            shown[type] = (admin.getVisibility() == View.VISIBLE ? admin.getText() + "/" + admin.getCurrentTextColor() : "-")
                    + " " + (reports.getVisibility() == View.VISIBLE ? reports.getText() : "-");
        }
        // Type 1 shows no badge and no count; type 2 shows Admin in the admin colour plus the
        // report count, since it is deletable; type 3 shows Moderator but no count because it is
        // not deletable.
        assertEquals("- -", shown[1]);
        assertEquals("Admin/" + activity.getColor(R.color.admin) + " 2 Reports", shown[2]);
        assertEquals("Moderator/" + activity.getColor(R.color.moderator) + " -", shown[3]);
    }
}
