/*
 * Calls each ApiService endpoint, plus StormsApi, through the Retrofit services that ApiUtil
 * builds against a local backend. Rec records which RetrofitCallBack hook fired and whether it ran
 * on the main looper; send enqueues a call and polls until a hook fires. signIn logs in at the
 * server and copies the identity into UserInfoManager, and later calls authenticate with what is
 * stored there, so switching users just means calling signIn again. The backend.admins property is
 * set for every test and cleared afterwards.
 */
package gardetix.com.windmap.Api;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import gardetix.com.windmap.Api.requsts.Id;
import gardetix.com.windmap.Api.requsts.SignUpReq;
import gardetix.com.windmap.Api.response.Feed;
import gardetix.com.windmap.Api.response.Storm;
import gardetix.com.windmap.Api.response.User;
import gardetix.com.windmap.TestUtil;
import gardetix.com.windmap.utils.UserInfoManager;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ApiService api;

    /**
     * Captures the outcome of one enqueued call: the name of the hook that fired, the body on
     * success and the thread it ran on.
     */
    static class Rec<T> extends RetrofitCallBack<T> {
        String got;
        T body;
        boolean onMain;

        void hit(String what) {
            // onMain is set before got because got is the field waitFor polls; once got is
            // non-null the thread flag is already in place.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            got = what;
        }

        @Override public void onSuccess(Call<T> c, T b) { body = b; hit("ok"); }
        @Override public void onUnauthorized(Call<T> c, Response<T> r) { hit("401"); }
        @Override public void onNotFound(Call<T> c, Response<T> r) { hit("404"); }
        /**
         * Calls the base onFailure first so its own failure handling still runs before the outcome
         * is recorded.
         */
        @Override public void onFailure(Call<T> c, Throwable t) { super.onFailure(c, t); hit("fail"); }
    }

    @Before
    public void setUp() {
        // Lists boss, whose later delete of another user's post succeeds in
        // callbacksRouteByStatus.
        System.setProperty("backend.admins", "boss");
        server = TestUtil.startServer(ctx);
        api = ApiUtil.getServices(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("backend.admins");
    }

    private <T> String run(Call<T> call) {
        return send(call).got;
    }

    private <T> Rec<T> send(Call<T> call) {
        Rec<T> rec = new Rec<>();
        call.enqueue(rec);
        TestUtil.waitFor(() -> rec.got != null);
        // Every callback, whether success or error, is expected on the main looper.
        assertTrue(rec.onMain);
        return rec;
    }

    private <T> T ok(Call<T> call) {
        Rec<T> rec = send(call);
        assertEquals("ok", rec.got);
        return rec.body;
    }

    private int signIn(String fbid, String token) {
        // login returns the numeric user id; the name is "N" plus the fbid and the picture URL
        // ends with the fbid, which the feed assertions check. Signing the same fbid in with a new
        // token acts as that same user again.
        int id = ok(api.login(new SignUpReq("N" + fbid, fbid, "http://pic/" + fbid, token, ""))).getUser();
        UserInfoManager user = UserInfoManager.get(ctx);
        user.setUser(new User(fbid, "N" + fbid, "", token));
        user.setUserId(id);
        user.setUserSignIn(true);
        return id;
    }

    private static RequestBody t(String s) {
        return RequestBody.create(MediaType.parse("text/plain"), s);
    }

    @Test
    public void callsOfEachKindReachBackend() throws Exception {
        int ann = signIn("ann", "t1");
        // The bytes include CR, LF and dashes, which look like multipart boundary syntax, so a
        // byte-exact download later shows the upload was not altered.
        byte[] jpeg = {1, 2, '\r', '\n', '-', '-', 3};
        ok(api.addPost(MultipartBody.Part.createFormData("image", "a.jpg",
                RequestBody.create(MediaType.parse("image/jpg"), jpeg)), t("with image"), t("en"), t("US"), t("1.5"), t("-2.5")));
        ok(api.addPost(null, t("no image"), t("fr"), t("FR"), t("0.0"), t("0.0")));

        ArrayList<Feed> feed = ok(api.getFeed());
        // Newest posts come first: "no image" was posted second and sits at index 0 with an empty
        // image URL.
        assertEquals("no image", feed.get(0).getText());
        assertEquals("", feed.get(0).getImageUrl());
        Feed first = feed.get(1);
        assertEquals(ann, first.getUserId());
        assertEquals("Nann", first.getUserName());
        assertEquals("http://pic/ann", first.getUserImageUrl());
        assertEquals(1, first.getUserType());
        // Lat and lng sent as the text "1.5" and "-2.5" come back as numbers; canDelete is true
        // because ann wrote the post.
        assertEquals("en US 1.5 -2.5 true", first.getLang() + " " + first.getCountry() + " "
                + first.getLat() + " " + first.getLng() + " " + first.isCanDelete());
        assertTrue(first.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(first.getImageUrl().startsWith("http://127.0.0.1:" + server.getPort() + "/images/"));
        // Fetches the image from the URL the feed reports and compares it with the uploaded bytes.
        assertArrayEquals(jpeg, new OkHttpClient().newCall(new Request.Builder().url(first.getImageUrl()).build())
                .execute().body().bytes());

        // like toggles per user: ann's like gives 1, bob's gives 2, and bob liking again takes it
        // back to 1.
        assertEquals(1, ok(api.like(new Id(first.getId()))).getLikes());
        signIn("bob", "t2");
        assertEquals(2, ok(api.like(new Id(first.getId()))).getLikes());
        assertEquals(1, ok(api.like(new Id(first.getId()))).getLikes());
        assertEquals(1, ok(api.report(new Id(first.getId()))).getReports());
        Feed seen = ok(api.getFeed()).get(1);
        // Seen by bob after his unlike, the post is neither liked nor deletable.
        assertFalse(seen.isIsLiked() || seen.isCanDelete());

        List<List<Storm>> storms = new ArrayList<>();
        // StormsApi hands its result to a callback; waitFor polls until the first list has been
        // added.
        StormsApi.with(ctx).call(storms::add);
        TestUtil.waitFor(() -> !storms.isEmpty());
        assertEquals(12, storms.get(0).get(0).getStormId());
        assertFalse(storms.get(0).get(0).isInvest());
        assertTrue(storms.get(0).get(2).isInvest());

        // ann signs in again with a new token and, as author, can delete the post, leaving one.
        signIn("ann", "t3");
        ok(api.delete(new Id(first.getId())));
        assertEquals(1, ok(api.getFeed()).size());
    }

    @Test
    public void callbacksRouteByStatus() {
        signIn("ann", "t1");
        ok(api.addPost(null, t("hi"), t("en"), t("US"), t("0"), t("0")));
        Id post = new Id(ok(api.getFeed()).get(0).getId());
        signIn("bob", "t2");
        // A 403 has no hook of its own in Rec, so it ends up in onFailure.
        assertEquals("fail", run(api.delete(post)));  // 403: not the author
        // A token that does not match the stored user makes the backend answer 401, routed to
        // onUnauthorized.
        UserInfoManager.get(ctx).setToken("wrong");
        assertEquals("401", run(api.like(post)));
        signIn("boss", "t3");
        ok(api.delete(post));
        // Deleting the already-deleted post gives 404, routed to onNotFound.
        assertEquals("404", run(api.delete(post)));
        server.stop();
        // With the server stopped the connection fails and onFailure is called.
        assertEquals("fail", run(api.getFeed()));
    }
}
