/*
 * Feeds a RecyclerView with post rows and ad rows from one shared list, where a null entry stands
 * for an ad slot. The list is changed in place by failed ads, server deletes and showLoading, and
 * each change is followed by a notify call so the view stays in step. Post rows get a delete click
 * that asks the server to delete the post and, on success, drops it from the list by id.
 */
package gardetix.com.windmap.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.MobileAds

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

import gardetix.com.windmap.Api.ApiUtil
import gardetix.com.windmap.Api.RetrofitCallBack
import gardetix.com.windmap.Api.requsts.Id
import gardetix.com.windmap.Api.response.Feed
import gardetix.com.windmap.BaseActivity
import gardetix.com.windmap.R
import gardetix.com.windmap.adapter.viewHolder.FeedItemHolder
import gardetix.com.windmap.utils.AdsManager
import gardetix.com.windmap.views.ViewClick

/**
 * feeds is the caller's own list, not a copy, so every removal or clear here also changes the list
 * the caller holds.
 */
class FeedAdapter(private val mContext: BaseActivity, internal var feeds: ArrayList<Feed>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    init {

        // Runs each time an adapter is constructed, before any AdHolder asks for a banner.
        MobileAds.initialize(mContext.applicationContext, "ca-app-pub-0000000000000000~0000000000")
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than POST_VIEW gets an ad row.
        if (viewType == POST_VIEW) {
            return FeedItemHolder(mContext, LayoutInflater.from(mContext), parent)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.ad_item, parent, false)
            return AdHolder(view)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad rows do nothing on bind; their content is set once, in AdHolder's init.
        if (holder.itemViewType == POST_VIEW) {
            // The feed is captured here so a later delete tap sends this post's id even if rows
            // have shifted since binding.
            var feed = feeds[position]

            (holder as FeedItemHolder).tagData(feed)
            holder.updateView()

            holder.setDeleteClick(object : ViewClick {
                override fun onClick() {
                    delete(feed.id)
                }
            })


        }

    }

    // A null entry in the list marks an ad slot
    override fun getItemViewType(position: Int): Int {
        return if (feeds[position] == null) AD_VIEW else POST_VIEW
    }

    override fun getItemCount(): Int {
        return feeds.size
    }

    inner class AdHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var adsContainer : FrameLayout =  itemView.findViewById(R.id.adsContainer)

        init {
            // The banner is requested once per holder creation, not per bind.
            AdsManager.getBigBanner(mContext, { loadAdResult, adView ->
                if (loadAdResult == AdsManager.loaded) {
                    adsContainer.visibility = View.VISIBLE
                    adsContainer.removeAllViews()
                    adsContainer.addView(adView)
                } else if (loadAdResult == AdsManager.failedToLoad) {
                    // Drop the ad slot when no ad could be loaded
                    try {
                        // adapterPosition is NO_POSITION (-1) while the holder is not attached to
                        // a position, and removeAt(-1) throws; the catch keeps that from escaping
                        // the callback.
                        feeds.removeAt(adapterPosition)
                        notifyItemRemoved(adapterPosition)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })

        }
    }


    private fun delete(id: Int) {
        // When the server succeeds, the post with that id is removed wherever it sits by then,
        // and every row is rebound.
        ApiUtil.getServices(mContext).delete(Id(id)).enqueue(object : RetrofitCallBack<ResponseBody>() {
            override fun onSuccess(call: Call<ResponseBody>, response: ResponseBody) {
                // Matching by id rather than by position works even if the list changed during the
                // request; null ad slots give a null id, which never equals id, so they stay.
                feeds.removeAll { feed: Feed? -> feed?.id == id }
                // The removed index is not tracked, so all rows are rebound.
                notifyDataSetChanged()
            }

            override fun onNotFound(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            }

            override fun onUnauthorized(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            }
        })

    }

    fun showLoading(num: Int) {
        // Replaces everything, ads included, with num placeholder posts; for example, num = 3
        // gives three POST_VIEW rows, and num = 0 leaves the list empty.
        feeds.clear()
        for (i in 0 until num) {
            feeds.add(Feed(true))
        }
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Returned by getItemViewType, which maps a null entry to this value and any other entry
         * to POST_VIEW.
         */
        private val AD_VIEW = 0
        private val POST_VIEW = 1
    }
}
