/*
 * Lists sticker thumbnails from asset paths and tracks one selected index, where -1 means none.
 * Clicking an unselected row selects it, and clicking the selected row clears the choice. Either
 * way the listener gets the new index and every row is rebound so the highlight moves.
 * PictureSaveTask reads indexSticker when a photo is saved.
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
import kotlinx.android.synthetic.main.item_sticker.view.*

class StickerAdapter(var context : Context, var listSticker : List<String>) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    var indexSticker = -1
    var listener : StickerAdapterListener? = null
    interface StickerAdapterListener{
        fun onClickView(position: Int)
    }
    class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val view =
        LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false)
        return StickerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listSticker.size
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        Glide.with(context).load(Uri.parse("file:///android_asset/${listSticker[position]}")).into(holder.itemView.img_thumb_sticker)
        // The selected row gets the tab background and every other row has its background removed,
        // because rows are recycled.
        if(indexSticker == position){
            holder.itemView.img_thumb_sticker.setBackgroundResource(R.drawable.background_tab_selected)
        }else{
            holder.itemView.img_thumb_sticker.background = null

        }
        holder.itemView.setOnClickListener {
            if (indexSticker != holder.adapterPosition) {
                indexSticker = holder.adapterPosition
            } else {
                indexSticker = -1
            }
            // listener must be set before any click, and it receives -1 when the choice is
            // cleared.
            listener!!.onClickView(indexSticker)
            notifyDataSetChanged()
        }
    }
}
