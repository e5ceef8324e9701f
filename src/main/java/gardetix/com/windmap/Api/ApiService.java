/*
 * Declares the server endpoints as Retrofit calls. Login posts the sign-up body and gets back a
 * user id. Posts are read, created from multipart form parts, and deleted, liked or reported by
 * post id. The storms list is read as well. Paths are relative, so they resolve against whatever
 * base URL the Retrofit instance was built with.
 */
package gardetix.com.windmap.Api;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import gardetix.com.windmap.Api.requsts.Id;
import gardetix.com.windmap.Api.requsts.SignUpReq;
import gardetix.com.windmap.Api.response.Feed;
import gardetix.com.windmap.Api.response.LikeCount;
import gardetix.com.windmap.Api.response.ReportCount;
import gardetix.com.windmap.Api.response.Storm;
import gardetix.com.windmap.Api.response.UserId;

public interface ApiService {
    @POST("api/login")
    Call<UserId> login(@Body SignUpReq req);

    /** A null image sends no image part. */
    @Multipart
    @POST("api/posts")
    Call<ResponseBody> addPost(@Part MultipartBody.Part image, @Part("text") RequestBody text,
                               @Part("lang") RequestBody lang, @Part("country") RequestBody country,
                               @Part("lat") RequestBody lat, @Part("lng") RequestBody lng);

    @POST("api/posts/delete")
    Call<ResponseBody> delete(@Body Id id);

    /**
     * Answers with a body that Gson reads as LikeCount, in the same way that report answers with a
     * ReportCount.
     */
    @POST("api/posts/like")
    Call<LikeCount> like(@Body Id id);

    @POST("api/posts/report")
    Call<ReportCount> report(@Body Id id);

    @GET("api/posts")
    Call<ArrayList<Feed>> getFeed();

    @GET("api/storms")
    Call<ArrayList<Storm>> getStorms();
}
