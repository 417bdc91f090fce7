/*
 * Builds side menu rows from parallel title and icon lists and reports each tap to clickListener
 * as a row position, leaving the action to the implementer. The row whose title is exactly
 * "Version" shows a fixed version text in place of the arrow, and every other row shows the arrow.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralsalia.radiopunjabtoday2018.R

/**
 * titleList and imgList are parallel; the row count comes from titleList, so imgList needs at
 * least as many entries. A tap reports the row position to clickListener.
 */
class SideMenuAdapter(
    private val context: Context,
    private val titleList: List<String>,
    private val imgList: List<Int>,
    private val clickListener: clickInterface
) :
    RecyclerView.Adapter<SideMenuAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle = view.findViewById(R.id.tv_title) as TextView
        val ivIcon = view.findViewById(R.id.iv_icon) as ImageView
        val ivArrow = view.findViewById(R.id.iv_arrow) as ImageView
        val tvVersion = view.findViewById(R.id.tv_version) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.side_menu_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return titleList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Both branches set both views, so a recycled holder never keeps the previous row's
        // visibility; the regex needs the whole title to be "Version".
        if (titleList[position].matches("Version".toRegex())) {
            holder.ivArrow.visibility = View.GONE
            holder.tvVersion.visibility = View.VISIBLE
            holder.tvVersion.text = "0.1"
        } else {
            holder.ivArrow.visibility = View.VISIBLE
            holder.tvVersion.visibility = View.GONE
        }

        holder.tvTitle.text = titleList[position]
        // Entries of imgList are drawable resource ids.
        holder.ivIcon.setImageResource(imgList[position])

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reports the position captured when the row was bound.
                clickListener.onClick(position)
            }
        })
    }

    /**
     * Only the position is passed, so any receiver that maps positions to actions depends on the
     * order of titleList.
     */
    interface clickInterface{
        fun onClick(position : Int)
    }
}
