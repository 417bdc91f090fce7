/*
 * Shows news items either as a short preview on the home screen or as a full list, chosen by
 * whether text is exactly "Home". The mode picks the row layout, caps the count at three in
 * preview, shortens the date to day and month, and decides whether rows open a detail screen.
 * Tapping a full-list row hands the item's fields to ShowNewsDetailFragment inside HomeActivity.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.fragments.ShowNewsDetailFragment
import com.ralsalia.radiopunjabtoday2018.models.News
import java.text.SimpleDateFormat

class ShowNewsListAdapter(
    private val context: Context,
    private val newsList: ArrayList<News>,
    val text: String
) :
    RecyclerView.Adapter<ShowNewsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // matches needs the whole string to equal "Home", so values such as "home" or "Home page"
        // select the full-list layout.
        if (text.matches("Home".toRegex())) {

            val view =
                LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false)
            return ViewHolder(view)
        } else {

            val view =
                    LayoutInflater.from(context).inflate(R.layout.view_all_news_item, parent, false)
            return ViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // The home screen shows only the first three news items, or fewer while fewer arrived
        if (text.matches("Home".toRegex())) {
            return minOf(3, newsList.size)
        } else {

            return newsList.size
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The plain title is set first and then replaced by the HTML-parsed version, so markup and
        // entities are rendered; FROM_HTML_MODE_LEGACY exists only from API 24, hence the version
        // check.
        holder.tvTitle.text = newsList[position].title
        // Full-list format; the click handler below reads this same variable, which keeps this
        // format because handlers are only attached outside Home mode.
        var sdf = SimpleDateFormat("hh:mm:a dd MMM yyyy")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tvTitle.text =
                Html.fromHtml(newsList[position].title, Html.FROM_HTML_MODE_LEGACY)
        } else {
            holder.tvTitle.text = Html.fromHtml(newsList[position].title)
        }
        // Input shaped "yyyy-MM-ddTHH:mm:ss+hh:mm" becomes "yyyy-MM-ddHH:mm:ss". A value without
        // "+" (for example "Z" or a negative offset) makes substring throw. The dropped offset
        // means the time is read in the device zone.
        val sdfTemp = SimpleDateFormat("yyyy-MM-ddHH:mm:ss")
        // Drop the "T" separator and the timezone offset before parsing
        val finalDateTime = newsList[position].dateTime.replace("T", "")
        val dateToCompare = finalDateTime.substring(0, finalDateTime.indexOf("+"))
        val date = sdfTemp.parse(dateToCompare)!!
        if (text.matches("Home".toRegex())) {
            sdf = SimpleDateFormat("dd MMM")
            holder.tvDateTime.text = sdf.format(date)
        } else {
            holder.tvDateTime.text = sdf.format(date)
        }
        // Both Glide caches are turned off, so the image is fetched again on every bind.
        Glide.with(context).load(newsList[position].imgUrl).diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true).into(holder.ivImg)
      // Home rows get no click handler and only preview the items.
      if (!text.matches("Home".toRegex())) {
          holder.itemView.setOnClickListener {
              val showNewsDetailFragment = ShowNewsDetailFragment()
              val bundle = Bundle()
              bundle.putString("title", newsList[position].title)
              bundle.putString("dateTime", sdf.format(date))
              bundle.putString("desc", newsList[position].detail)
              bundle.putString("imgUrl", newsList[position].imgUrl)
              // context must be a HomeActivity or this cast throws. commitAllowingStateLoss lets
              // the transaction run after the activity's state was saved, at the cost of it not
              // being restored; the back stack entry lets Back return to the list.
              showNewsDetailFragment.arguments = bundle
              (context as HomeActivity).supportFragmentManager.beginTransaction()
                  .replace(R.id.frm_layout, showNewsDetailFragment).addToBackStack("fragBack")
                  .commitAllowingStateLoss()
          }

      }


    }

    /**
     * Both layouts must provide these three ids, since one holder type serves both modes.
     */
    class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle = view.findViewById(R.id.tv_desc) as TextView
        val ivImg = view.findViewById(R.id.iv_video) as ImageView
        val tvDateTime = view.findViewById(R.id.tv_date_time) as TextView
    }
}
