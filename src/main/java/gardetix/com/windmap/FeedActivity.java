/*
 * Feed screen. onResume enqueues getFeed, and on success it rebuilds the feeds list, which the
 * adapter shares, putting a null entry after each block of AD_EVERY posts before telling the
 * adapter to redraw. The shown flag records that a real feed has arrived, so later resumes refresh
 * without placeholders, and a failure removes placeholders only before the first success.
 */
package gardetix.com.windmap;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

import gardetix.com.windmap.Api.ApiUtil;
import gardetix.com.windmap.Api.RetrofitCallBack;
import gardetix.com.windmap.Api.response.Feed;
import gardetix.com.windmap.adapter.FeedAdapter;

/**
 * The server's posts as cards, with an ad slot after every AD_EVERY posts. The feed is read again
 * each time the screen comes to the front; placeholders show only while nothing has been shown.
 */
public class FeedActivity extends BaseActivity {
    /**
     * With 5, the posts at indexes 4 and 9 are each followed by a null, so 12 posts become 14 list
     * entries.
     */
    static final int AD_EVERY = 5;
    /**
     * Number of placeholder cards asked of the adapter while the first load runs.
     */
    static final int LOADING = 3;
    /**
     * Passed by reference to FeedAdapter, so it is changed only in main-thread callbacks, each
     * followed by a notify call.
     */
    private final ArrayList<Feed> feeds = new ArrayList<>();
    private FeedAdapter adapter;
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        RecyclerView list = findViewById(R.id.feedList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedAdapter(this, feeds);
        list.setAdapter(adapter);
        findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                location[0] += v.getWidth() / 2;
                // location now holds the horizontal centre of the write button on screen, with its
                // top edge as y, and goes to the compose screen together with the button view.
                AddPostActivity.startActivity(location, FeedActivity.this, v);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            adapter.showLoading(LOADING);
        }
        ApiUtil.getServices(this).getFeed().enqueue(new RetrofitCallBack<ArrayList<Feed>>() {
            @Override
            public void onSuccess(Call<ArrayList<Feed>> call, ArrayList<Feed> posts) {
                shown = true;
                feeds.clear();
                for (int i = 0; i < posts.size(); i++) {
                    feeds.add(posts.get(i));
                    if (i % AD_EVERY == AD_EVERY - 1) {
                        feeds.add(null);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onUnauthorized(Call<ArrayList<Feed>> call, Response<ArrayList<Feed>> response) {
                failed();
            }

            @Override
            public void onNotFound(Call<ArrayList<Feed>> call, Response<ArrayList<Feed>> response) {
                failed();
            }

            @Override
            public void onFailure(Call<ArrayList<Feed>> call, Throwable t) {
                super.onFailure(call, t);
                failed();
            }
        });
    }

    // Drops the placeholders; posts already shown stay.
    private void failed() {
        if (!shown) {
            adapter.showLoading(0);
        }
    }
}
