/*
 * Fetches the storm list asynchronously. with wraps a context, and call builds the service and
 * enqueues getStorms. The RetrofitCallBack passes only a non-null list on to
 * StormCallBack.onStorms. A 401, a 404 or a failure produces no callback at all, and the failure
 * is only logged by the base class, so callers cannot tell an error apart from an answer that has
 * not come yet.
 */
package gardetix.com.windmap.Api;

import android.content.Context;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import gardetix.com.windmap.Api.response.Storm;

/**
 * Reads the storms from the server. The callback runs only when the server answers with a list.
 */
public class StormsApi {
    private final Context context;

    private StormsApi(Context context) {
        this.context = context;
    }

    public static StormsApi with(Context context) {
        return new StormsApi(context);
    }

    public void call(final StormCallBack callBack) {
        ApiUtil.getServices(context).getStorms().enqueue(new RetrofitCallBack<ArrayList<Storm>>() {
            @Override
            public void onSuccess(Call<ArrayList<Storm>> call, ArrayList<Storm> storms) {
                if (storms != null) callBack.onStorms(storms);
            }

            @Override
            public void onUnauthorized(Call<ArrayList<Storm>> call, Response<ArrayList<Storm>> response) {
            }

            @Override
            public void onNotFound(Call<ArrayList<Storm>> call, Response<ArrayList<Storm>> response) {
            }
        });
    }

    public interface StormCallBack {
        void onStorms(ArrayList<Storm> storms);
    }
}
