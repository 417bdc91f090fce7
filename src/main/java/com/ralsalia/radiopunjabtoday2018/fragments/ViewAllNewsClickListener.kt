/*
 * Opens the full news list by passing the fragment's newsList, as a Serializable, to
 * ShowAllNewsFragment and swapping it into frm_layout on the back stack. The per-click counter is
 * also kept on the owning fragment.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import com.ralsalia.radiopunjabtoday2018.R
import java.io.Serializable

internal class ViewAllNewsClickListener(private val outer: NewsResponseCallback,private val viewAllFragment: ShowAllNewsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {

        outer.fragment.viewAllNewsCount = outer.fragment.viewAllNewsCount + 1
        // Once the counter reaches 4 it is reset to 1, so after that it cycles through 2, 3 and
        // then 1 again.
        if (outer.fragment.viewAllNewsCount == 4) {
            outer.fragment.loadAd()
            outer.fragment.viewAllNewsCount = 1
        }
        Log.i("viewAllNewsCount", "" + outer.fragment.viewAllNewsCount)

        outer.fragment.loadAd()
        val bundle = Bundle()
        bundle.putSerializable("news", outer.fragment.newsList as Serializable)
        viewAllFragment.arguments = bundle
        // commitAllowingStateLoss lets the swap go through even if the activity state has already
        // been saved.
        outer.fragment.activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.frm_layout, viewAllFragment).addToBackStack("fragBack").commitAllowingStateLoss()
    }

}
