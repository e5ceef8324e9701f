package gardetix.com.windmap.Api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import gardetix.com.windmap.utils.SettingsManager;
import gardetix.com.windmap.utils.UserInfoManager;

/**
 * Builds the server API. Each request carries the signed-in user's id and token as the "User-Id"
 * and "Token" headers; callbacks run on the main thread.
 */
public class ApiUtil {
    // Shared so that all services reuse one connection pool and dispatcher.
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static ApiService getServices(Context context) {
        final Context app = context.getApplicationContext();
        OkHttpClient client = CLIENT.newBuilder().addInterceptor(chain -> {
            UserInfoManager user = UserInfoManager.get(app);
            Request.Builder request = chain.request().newBuilder();
            if (user.isSignedIn()) {
                request.header("User-Id", "" + user.getUserId())
                        .header("Token", String.valueOf(user.getToken()));
            }
            return chain.proceed(request.build());
        }).build();
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(SettingsManager.Companion.get(app).getServer())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(ApiService.class);
    }
}
