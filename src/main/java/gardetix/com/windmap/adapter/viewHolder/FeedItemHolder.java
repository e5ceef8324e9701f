/*
 * Renders one post of a feed list as a RecyclerView row and turns taps on that row into actions.
 * tagData stores the Feed, and updateView copies its author, text, time, like count, image and
 * badges into the cached views. The click listeners registered in the constructor read that same
 * Feed when a tap happens, so a row must be bound before it can be used. Like and report send
 * requests through ApiUtil and react in asynchronous callbacks. Signing in is checked before
 * liking or opening the menu; when the user is not signed in, gotoLogin opens AddPostActivity
 * instead.
 */
package gardetix.com.windmap.adapter.viewHolder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

import gardetix.com.windmap.AddPostActivity;
import gardetix.com.windmap.Api.ApiUtil;
import gardetix.com.windmap.Api.RetrofitCallBack;
import gardetix.com.windmap.Api.requsts.Id;
import gardetix.com.windmap.Api.response.Feed;
import gardetix.com.windmap.Api.response.LikeCount;
import gardetix.com.windmap.Api.response.ReportCount;
import gardetix.com.windmap.BaseActivity;
import gardetix.com.windmap.ImageActivity;
import gardetix.com.windmap.LatLong;
import gardetix.com.windmap.MainActivity;
import gardetix.com.windmap.R;
import gardetix.com.windmap.dialog.ProfileActivityDialog;
import gardetix.com.windmap.utils.DateUtil;
import gardetix.com.windmap.utils.DrawableHelper;
import gardetix.com.windmap.utils.UserInfoManager;
import gardetix.com.windmap.views.RoundedCornersTransformation;
import gardetix.com.windmap.views.ViewClick;

public class FeedItemHolder extends RecyclerView.ViewHolder {

    private final TextView reportNum;
    private final ShimmerFrameLayout loadingLay;
    private final ImageView location;
    private final TextView time;
    private final TextView admin;
    /**
     * Assigned only by the three-arg constructor and read by the like and menu listeners to check
     * sign-in.
     */
    private UserInfoManager manager;

    private ImageView ivFeedImage;
    private ImageView ivUserProfile;
    private TextView userName;
    private TextSwitcher tsLikesCounter;
    private ImageView btnLike;
    private TextView feedDesc;
    private CardView cardView;
    private ImageView menu;
    private ImageView translate;
    private BaseActivity mContext;
    /**
     * The post currently bound through tagData; every listener reads this field at tap time, so it
     * always refers to the latest bound post.
     */
    private Feed feed;
    /**
     * Holds the most recently shown menu so that its item listeners can dismiss it after handling
     * a choice.
     */
    private PopupWindow popup;
    /**
     * May be null, in which case the Delete menu item closes the menu without doing anything else.
     */
    private ViewClick deleteClick;
    /**
     * Inflates feed_item without attaching it, since RecyclerView attaches rows itself, then
     * delegates to the one-view constructor. The listeners registered there read mContext and
     * manager only when tapped, after this constructor has assigned both.
     */
    public FeedItemHolder(BaseActivity context, LayoutInflater layoutInflater,
                          ViewGroup parent) {
        this(layoutInflater.inflate(R.layout.feed_item, parent, false));
        mContext = context;
        manager = new UserInfoManager(context);
    }

    public FeedItemHolder(View itemView) {
        super(itemView);

        // The shimmer starts right away so that a row still loading shows a placeholder;
        // updateView stops it once the post has loaded.
        loadingLay = itemView.findViewById(R.id.shimmer_view_container);
        loadingLay.useDefaults();
        loadingLay.setDuration(800);
        loadingLay.startShimmerAnimation();
        cardView = itemView.findViewById(R.id.card_view);
        ivUserProfile = cardView.findViewById(R.id.ivUserProfile);
        userName = cardView.findViewById(R.id.userName);
        reportNum = cardView.findViewById(R.id.reportNum);
        admin = cardView.findViewById(R.id.admin);
        time = cardView.findViewById(R.id.time);
        feedDesc = cardView.findViewById(R.id.feedDesc);
        ivFeedImage = cardView.findViewById(R.id.ivFeedImage);
        menu = cardView.findViewById(R.id.postMenu);
        btnLike = cardView.findViewById(R.id.btnLike);
        location = cardView.findViewById(R.id.location);
        translate = cardView.findViewById(R.id.translate);
        tsLikesCounter = cardView.findViewById(R.id.tsLikesCounter);

        ivUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the avatar and name views along with the bound post's image URL, user
                // name and user id.
                ProfileActivityDialog.start(mContext,ivUserProfile,userName,feed.getUserImageUrl(),
                        feed.getUserName(),feed.getUserId());
            }
        });

        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not signed in, the login screen opens and the like is neither
                // toggled nor sent.
                if (!manager.isSignedIn()) {
                    gotoLogin(v);

                    return;

                }

                btnLike.startAnimation(AnimationUtils.loadAnimation(cardView.getContext(),R.anim.shake));

                // The liked state and heart tint flip locally before the request; the count is
                // replaced later, when Like() gets the server's answer.
                if (feed.isIsLiked()) {
                    DrawableCompat.setTint(btnLike.getDrawable(), ContextCompat.getColor(mContext, R.color.icongray));
                    feed.setIsLiked(false);
                } else {
                    DrawableCompat.setTint(btnLike.getDrawable(), ContextCompat.getColor(mContext, R.color.likeColor));
                    feed.setIsLiked(true);
                }

                Like();
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!manager.isSignedIn()) {
                    gotoLogin(v);

                    return;

                }

                // Menu entries depend on two conditions: whether the post can be deleted and
                // whether it has an image. Each listener's indexes must match its array order. For
                // example, a deletable post with no image gets [Report, Delete], so index 1 means
                // delete here, while with an image index 1 means share.
                if (feed.isCanDelete()) {
                    if (!TextUtils.isEmpty(feed.getImageUrl())) {
                        String strings[] = {mContext.getString(R.string.Report) ,mContext.getString(R.string.share), mContext.getString(R.string.Delete)};
                        displayPopupWindow(v, strings, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                switch(i){
                                    case 0:
                                        report();
                                        break;
                                    case 1:
                                        // The image URL's host prefix is rewritten before sharing,
                                        // the same rewrite updateView applies before loading the
                                        // image.
                                        String url  = feed.getImageUrl().replace("http://203.0.113.10/",
                                                "http://media.example/");
                                        mContext.shareImage(url,feed.getText());
                                        break;

                                    case 2:
                                        if(deleteClick!=null){
                                            deleteClick.onClick();
                                        }
                                        break;


                                }
                                // Dismissal runs for every index, so any choice closes the menu.
                                popup.dismiss();

                            }
                        });

                    } else {
                        String strings[] = {mContext.getString(R.string.Report) , mContext.getString(R.string.Delete)};
                        displayPopupWindow(v, strings, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                switch(i){
                                    case 0:
                                        report();
                                        break;
                                    case 1:
                                        if(deleteClick!=null){
                                            deleteClick.onClick();
                                        }
                                        break;


                                }

                                popup.dismiss();

                            }
                        });
                    }
                } else {

                    if (!TextUtils.isEmpty(feed.getImageUrl())) {

                        String strings[] = {mContext.getString(R.string.Report) , mContext.getString(R.string.share)};
                        displayPopupWindow(v, strings, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                switch(i){
                                    case 0:
                                        report();
                                        break;
                                    case 1:

                                        String url  = feed.getImageUrl().replace("http://203.0.113.10/",
                                                "http://media.example/");
                                        mContext.shareImage(url,feed.getText());
                                        break;


                                }
                                popup.dismiss();

                            }
                        });
                    } else {

                        String strings[] = {mContext.getString(R.string.Report)};
                        displayPopupWindow(v, strings, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if(i==0) {
                                    report();
                                }
                                popup.dismiss();


                            }
                        });
                    }
                }
            }
        });


        ivFeedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ImageActivity receives the image URL under "image" and a caption made of the
                // user name, a space, and the photo string under "Cap".
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("image",feed.getImageUrl());
                intent.putExtra("Cap",feed.getUserName()+" "+mContext.getString(R.string.photo));

                // From Jelly Bean on, the feed image is a shared element named "image" in the
                // transition; older versions start the activity without animation options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(mContext, ivFeedImage, "image");
                    mContext.startActivity(intent, options.toBundle());

                } else {
                    mContext.startActivity(intent);
                }
            }
        });

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map opens only when both coordinates are non-zero; otherwise the tap does
                // nothing.
                if(feed.getLat()!=0&&feed.getLng()!=0){
                    Intent mapIntent = new Intent(mContext, MainActivity.class);
                    // The LatLong travels under the "APPNOTIFICATION" key. NEW_TASK with CLEAR_TOP
                    // brings an existing MainActivity forward and removes any activities above it.
                    mapIntent.putExtra("APPNOTIFICATION",
                            new LatLong(feed.getLat(),feed.getLng(),"800",null,null));

                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(mapIntent);
                }

            }
        });

        translate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The translate URL always asks for auto-detection of the source language.
                String text = feed.getText();
                // The target language comes from the device locale, and the text is URI-encoded so
                // that spaces, slashes or '#' cannot break the URL. For example, text "hola amigo"
                // on an "en" device gives ".../#auto/en/hola%20amigo".
                String userLang=  Locale.getDefault().getLanguage();
                String url ="https://translate.google.com/#auto/"+userLang+"/"+Uri.encode(text);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // modify toolbar color
                builder.setToolbarColor(mContext.getResources().getColor(R.color.colorPrimary));

                // add start and exit animations
                builder.setStartAnimations(mContext, R.anim.pull_in_right,
                        R.anim.push_out_left);
                // The exit animations are set up for when the user leaves the custom tab.
                builder.setExitAnimations(mContext, R.anim.pull_in_left,
                        R.anim.push_out_right);

                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(mContext, Uri.parse(url));

            }
        });


    }

    /**
     * Builds a screen point from the tapped view: the x value is moved to the view's horizontal
     * centre and the y value stays at its top. A view at x=100 with width 40 yields x=120, and
     * that point is passed to AddPostActivity.
     */
    private void gotoLogin(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        location[0] += v.getWidth() / 2;
        AddPostActivity.startActivity(location,mContext,v);

        // Zero resource ids turn off the default window animation for the activity just started.
        mContext.overridePendingTransition(0, 0);
    }

    private void Like() {
        // The bound post is captured before the request, because a recycled holder may point at
        // another post when the callback runs.
        final Feed liked = feed;
        ApiUtil.getServices(mContext).like(new Id(feed.getId())).enqueue(new RetrofitCallBack<LikeCount>() {
            @Override
            public void onSuccess(Call<LikeCount> call, LikeCount likeCount) {
                // The holder may show another post by now; then only the liked post's data changes.
                if (feed == liked)
                    updateLikesCounter(false,likeCount.getLikes());
                else
                    liked.setLikesCount(""+likeCount.getLikes());
            }

            // A not-found or unauthorized answer is ignored, so the locally toggled liked state
            // and tint stay as they are.
            @Override public void onNotFound(Call<LikeCount> call, Response<LikeCount> response) {

            }

            @Override public void onUnauthorized(Call<LikeCount> call, Response<LikeCount> response) {

            }
        });
    }

    /**
     * Requires tagData to have been called first. A post that is still loading only restarts the
     * shimmer and leaves every other view as it was.
     */
    public void updateView(){

        if(!feed.isLoading()){
            loadingLay.stopShimmerAnimation();
            if(!TextUtils.isEmpty(feed.getUserImageUrl())) {
                // The avatar loads with a rounded-corners transformation and disk caching; when
                // the URL is empty, the placeholder drawable is set directly.
                Glide.with(mContext)
                        .load(feed.getUserImageUrl())
                        .dontTransform().crossFade()
                        .bitmapTransform(new RoundedCornersTransformation(mContext,25,0))
                        .placeholder(R.drawable.place_holder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(getIvUserProfile());
            }else
            {
                getIvUserProfile().setImageResource(R.drawable.place_holder);
            }
            getUserName().setText(feed.getUserName());
            getFeedDesc().setText(feed.getText());


            time.setText(DateUtil.formatDate2View(feed.getTime()));
            // The stored count is shown without animation; updateLikesCounter also writes it back
            // into the post.
            updateLikesCounter(false,feed.getLikesCount());

            // Both branches tint the same heart drawable, with the like colour or gray depending
            // on the liked state.
            if(feed.isIsLiked()){
                DrawableHelper.withContext(mContext)
                        .withColor(R.color.likeColor)
                        .withDrawable(R.drawable.ic_heart_gray)
                        .tint()
                        .applyTo(btnLike);
            }else
            {
                DrawableHelper.withContext(mContext)
                        .withColor(R.color.icongray)
                        .withDrawable(R.drawable.ic_heart_gray)
                        .tint()
                        .applyTo(btnLike);
            }


            // The location icon depends only on a non-zero latitude.
            if(feed.getLat()!=0){

                DrawableHelper.withContext(mContext)
                        .withColor(R.color.colorAccent)
                        .withDrawable(R.drawable.ic_local_search)
                        .tint()
                        .applyTo(location);
                location.setVisibility(View.VISIBLE);
            }else{
                location.setVisibility(View.GONE);
            }

            // Rows are reused, so every branch below sets visibility explicitly; otherwise a view
            // shown for one post would stay visible on the next one.
            if (!TextUtils.isEmpty(feed.getImageUrl())) {
                getIvFeedImage().setVisibility(View.VISIBLE);
                String url  = feed.getImageUrl().replace("http://203.0.113.10/",
                        "http://media.example/");
                Glide.with(mContext).load(url)
                        .dontTransform().crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(getIvFeedImage());


            } else {
                getIvFeedImage().setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(feed.getText()))
            {
                translate.setVisibility(View.GONE);
            }else
            {
                translate.setVisibility(View.VISIBLE);
            }

            // User type 2 shows the admin badge and type 3 the moderator badge, each with its own
            // colour; every other type hides the badge.
            if(feed.getUserType()==2){
                admin.setVisibility(View.VISIBLE);
                admin.setText(R.string.admin);
                admin.setTextColor(mContext.getResources().getColor(R.color.admin));
            }else if(feed.getUserType()==3){
                admin.setText(R.string.moderator);
                admin.setTextColor(mContext.getResources().getColor(R.color.moderator));
                admin.setVisibility(View.VISIBLE);
            }else
            {
                admin.setVisibility(View.GONE);
            }


            // The report count is visible only on posts the user can delete; for example, a count
            // of 4 shows "4 Reports".
            if(feed.isCanDelete()){
                reportNum.setText(feed.getReportsCount()+ " Reports");
                reportNum.setVisibility(View.VISIBLE);
            }else {
                reportNum.setVisibility(View.GONE);
            }

        }else
        {
            loadingLay.startShimmerAnimation();
        }

    }


    /**
     * getQuantityString picks the plural form for count and formats count into it. setText plays
     * the switcher's animations, while setCurrentText swaps the text without animation.
     */
    private void updateLikesCounter(boolean isAnimated,int count) {
        String likesCount = mContext.getResources().getQuantityString(R.plurals.likes_count, count,count);

        if (isAnimated) {
            getTsLikesCounter().setText(likesCount);
        } else {
            getTsLikesCounter().setCurrentText(likesCount);
        }
        // The count is saved into the bound post as a string so that rebinding the row shows the
        // latest value.
        feed.setLikesCount(""+count);
    }


    public ImageView getIvFeedImage() {
        return ivFeedImage;
    }

    public ImageView getIvUserProfile() {
        return ivUserProfile;
    }

    public TextView getUserName() {
        return userName;
    }

    public ImageView getBtnLike() {
        return btnLike;
    }

    public TextView getFeedDesc() {
        return feedDesc;
    }

    public CardView getCardView() {
        return cardView;
    }

    public TextSwitcher getTsLikesCounter() {
        return tsLikesCounter;
    }
    /**
     * Only stores the post; the views change only when updateView is called afterwards.
     */
    public void tagData(Feed feed){
        this.feed=feed;

    }

    /**
     * Each call replaces the popup field with a new window built from the given strings.
     */
    private void displayPopupWindow(View anchorView,final String[] strings ,AdapterView.OnItemClickListener itemClickListener) {
        popup = new PopupWindow(mContext,null);
        ListView listView = new ListView(mContext);
        listView.setAdapter(new ArrayAdapter(mContext, R.layout.list_item_text, strings));
        listView.setOnItemClickListener(itemClickListener);

        popup.setContentView(listView);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The menu is three times as wide as the anchor; for example, a 48 px menu icon gives a
        // 144 px menu.
        popup.setWidth(anchorView.getWidth()*3);
        // Being focusable and outside-touchable, the menu closes when the user touches outside it
        // or presses back.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.showAsDropDown(anchorView);
    }


    /**
     * Only a successful report shows a toast; not-found and unauthorized answers give no feedback.
     */
    private void report() {
        ApiUtil.getServices(mContext).report(new Id(feed.getId())).enqueue(new RetrofitCallBack<ReportCount>() {
            @Override
            public void onSuccess(Call<ReportCount> call, ReportCount reportCount) {
                    Toast.makeText(mContext,mContext.getString(R.string.reported),Toast.LENGTH_SHORT).show();

            }

            @Override public void onNotFound(Call<ReportCount> call, Response<ReportCount> response) {

            }

            @Override public void onUnauthorized(Call<ReportCount> call, Response<ReportCount> response) {

            }
        });
    }

    /**
     * The callback is shared by the Delete entries of both deletable menus.
     */
    public void setDeleteClick(ViewClick deleteClick) {
        this.deleteClick = deleteClick;
    }
}
