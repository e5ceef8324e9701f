/*
 * Fetches the current storm list, shows a storm icon that reflects it, and flags whether the list
 * has changed since the user last opened the storms dialog. swapData starts a StormsApi call. Its
 * callback builds a dash-joined id string, compares it through checkStorms with the string saved
 * in UserInfoManager, picks a spinning or static icon, and attaches a click handler to the parent
 * container. Tapping saves the current id string and marks the storms as opened, so the next
 * matching fetch hides the newfeed badge.
 */
package gardetix.com.windmap.views.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import gardetix.com.windmap.Api.StormsApi;
import gardetix.com.windmap.Api.response.Storm;
import gardetix.com.windmap.MainActivity;
import gardetix.com.windmap.R;
import gardetix.com.windmap.utils.UserInfoManager;
import gardetix.com.windmap.views.dialogs.StormsDialog;

public class StormsPresenter {
    MainActivity context;
    private final ViewGroup mParent;
    private ArrayList<Storm> mStorms;
    private View view;
    private AppCompatImageView storm;
    private View newfeed;

    public StormsPresenter(MainActivity context, ViewGroup parent) {
        this.context = context;
        mParent = parent;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.storms, parent, false);
        storm = view.findViewById(R.id.storm);
        newfeed = view.findViewById(R.id.newfeed);
    }

    public View getView() {
        return view;
    }

    public void swapData() {
        StormsApi.with(context).call(new StormsApi.StormCallBack() {
            @Override
            public void onStorms(ArrayList<Storm> storms) {
                // An empty result leaves the icon, badge, stored list and click handler as an
                // earlier call left them.
                if (!storms.isEmpty()) {
                    mStorms = storms;
                    String ids = "";
                    boolean hasActiveStorm = false;
                    for (Storm storm : storms) {
                        // Each id gets a leading dash, so storms A then B give "-A-B". The list
                        // order therefore affects the comparison in checkStorms.
                        ids = ids + "-" + storm.getStormId();
                        if (!storm.isInvest()) {
                            hasActiveStorm = true;
                        }
                    }
                    checkStorms(ids);
                    storm.setVisibility(View.VISIBLE);
                    if (hasActiveStorm) {
                        // if have active storm
                        storm.setImageResource(R.drawable.ic_hurricane_north);
                        // Rotates from 359 to 0 degrees about the icon's centre, one full turn
                        // every 10 s at constant speed, repeating without end.
                        RotateAnimation rotate = new RotateAnimation(359, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(10000);
                        rotate.setRepeatMode(Animation.INFINITE);
                        rotate.setRepeatCount(Animation.INFINITE);
                        rotate.setInterpolator(new LinearInterpolator());
                        storm.startAnimation(rotate);
                    } else {
                        storm.setImageResource(R.drawable.ic_italic_i);
                    }
                    // The handler goes on the parent rather than the inflated view, and each
                    // non-empty fetch replaces it. It reads mStorms at click time, so it uses the
                    // latest stored list.
                    mParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfoManager.get(context).setStormOpen(true);
                            String nums = "";
                            for (Storm storm : mStorms) {
                                nums += "-" + storm.getStormId();
                            }
                            newfeed.setVisibility(View.GONE);
                            UserInfoManager.get(context).setStorms(nums);
                            new StormsDialog(context, mStorms).show();

                        }
                    });
                }
            }
        });
    }

    private void checkStorms(String ids) {
        // Any difference in the string, including a new order or a storm added or removed, shows
        // the badge and clears the opened flag.
        if (!UserInfoManager.get(context).getStorms().equals(ids)) {
            newfeed.setVisibility(View.VISIBLE);
            UserInfoManager.get(context).setStormOpen(false);
        } else {
            newfeed.setVisibility(View.GONE);
        }
    }
}
