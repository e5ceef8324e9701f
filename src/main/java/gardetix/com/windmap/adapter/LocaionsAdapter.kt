/*
 * Lists saved user locations by name. Tapping a row hands that location's link to the
 * BookmarkClick callback, and tapping its delete icon deletes the stored record and removes the
 * row.
 */
package gardetix.com.windmap.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gardetix.com.windmap.R
import gardetix.com.windmap.database.data.UserLocations

class LocaionsAdapter(private val mContext: Activity, private val locations: ArrayList<UserLocations>, internal var bookmarkClick: LocaionsAdapter.BookmarkClick) : RecyclerView.Adapter<LocaionsAdapter.ItemHolder>() {


    interface BookmarkClick {
        fun onBookmarkClick(link: String)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var icon: ImageView

        init {
            name = itemView.findViewById(R.id.Name)
            // This view serves as the delete button for the row.
            icon = itemView.findViewById(R.id.delete)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.user_loc_item, parent, false)
        return ItemHolder(view)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.name.text = locations[position].name
        holder.icon.setOnClickListener { view ->
            val currentPosition = holder.adapterPosition
            // NO_POSITION means the row is being removed or is not laid out, so there is no entry
            // to act on.
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener

            // The record is deleted before removeAt, while the index still points at it;
            // notifyItemRemoved then shifts the later rows.
            locations[currentPosition].delete()
            locations.removeAt(currentPosition)
            notifyItemRemoved(currentPosition)
        }

        holder.itemView.setOnClickListener { v ->
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) bookmarkClick.onBookmarkClick(locations[currentPosition].link)
        }
    }

    override fun getItemCount(): Int {
        return locations.size
    }


}
