/*
 * Base callback that sorts Retrofit outcomes by HTTP status into three abstract handlers. Codes
 * that are not 2xx, 401 or 404 are wrapped in an HttpException and sent down the same onFailure
 * path as network errors, which by default only logs them.
 */
package gardetix.com.windmap.Api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import gardetix.com.windmap.utils.logger.Log;

/**
 * Routes a response: 2xx to onSuccess, 401 to onUnauthorized, 404 to onNotFound, and any other
 * code or a failed connection to onFailure.
 */
public abstract class RetrofitCallBack<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            // body() can be null on a successful reply with no content, so subclasses must check
            // it.
            onSuccess(call, response.body());
        } else if (response.code() == 401) {
            onUnauthorized(call, response);
        } else if (response.code() == 404) {
            onNotFound(call, response);
        } else {
            onFailure(call, new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("RetrofitCallBack", call.request().url() + " " + t);
    }

    public abstract void onSuccess(Call<T> call, T body);

    public abstract void onUnauthorized(Call<T> call, Response<T> response);

    public abstract void onNotFound(Call<T> call, Response<T> response);
}
