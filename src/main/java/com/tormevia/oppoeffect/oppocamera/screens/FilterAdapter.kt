/*
 * Shows the filters from FilterGenerate as a row of named thumbnails and tracks which one is
 * chosen. The chosen row's index and its raw filter resource are kept in public fields that other
 * code reads; PictureSaveTask, for example, reads filterRes when a photo is saved. A click updates
 * both fields, tells the optional listener, and rebinds every row so the tick follows the new
 * choice.
 */
package com.tormevia.oppoeffect.oppocamera.screens

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormevia.oppoeffect.oppocamera.R
import com.tormevia.oppoeffect.oppocamera.utils.generate.FilterGenerate
import com.tormevia.s10camera.s10galaxycamera.models.FilterModel
import kotlinx.android.synthetic.main.item_filter.view.*
import java.util.ArrayList

class FilterAdapter(private val context: Context) : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
    private var listFilter: ArrayList<FilterModel> = FilterGenerate.getListFilter(context)
    var listener: FilterAdapterListener? = null
    /**
     * Starts at the default camera filter resource and is replaced only when a row is clicked.
     */
    var filterRes = R.raw.camera_fragment_filter
    /**
     * Index of the ticked row; 0 marks the first filter as chosen before any click.
     */
    var filterIndex = 0

    interface FilterAdapterListener {
        fun onItemClick(position: Int)
    }

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false)
        return FilterViewHolder(view)
    }

    override fun getItemCount() = listFilter.size


    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = listFilter[position]
        holder.itemView.tv_filter_name.text = filter.filterName

        // Thumbnails are loaded from the app's assets folder, so filterThumb is a path relative to
        // assets.
        Glide.with(context).load(Uri.parse("file:///android_asset/${filter.filterThumb}")).into(holder.itemView.img_thumb_filter)
        if (filterIndex == position) {
            holder.itemView.img_tick.visibility = View.VISIBLE
        } else {
            holder.itemView.img_tick.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            try {
                // Index and resource are updated before the listener runs, so the listener can
                // already read the new filterRes. A row with no position, during a data change,
                // changes nothing.
                val position = holder.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                filterIndex = position
                filterRes = listFilter[position].filterRes
                listener?.onItemClick(position)
                // Rebinding every row is what hides the old tick and shows the new one.
                notifyDataSetChanged()
            } catch (e: Exception) {
                // Any failure during the click is printed and otherwise ignored, and fields
                // already set by then keep their new values.
                e.printStackTrace()
            }
        }
    }

}
