/*
 * Shows social links as rows built from parallel title and icon arrays. A tap on the row titled
 * exactly "Email us" starts an email, and any other row opens a WebviewFragment that receives the
 * title under "text". Email goes through sentEmail, which first tries an explicit intent aimed at
 * one mail app's compose screen. If starting that intent throws, it falls back to a generic
 * ACTION_SEND intent that is started only when some activity can handle it. The fragment path
 * casts context to HomeActivity, so it needs that activity.
 */
package com.ralsalia.radiopunjabtoday2018.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralsalia.radiopunjabtoday2018.R
import com.ralsalia.radiopunjabtoday2018.activities.HomeActivity
import com.ralsalia.radiopunjabtoday2018.fragments.WebviewFragment

class SocialAdapter(private val context: Context, private val titleList: Array<String>,
                   private val imgList: Array<Int>) :
    RecyclerView.Adapter<SocialAdapter.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivSocial = view.findViewById(R.id.iv_social) as ImageView
        val tvSocialName = view.findViewById(R.id.tv_social_name) as TextView

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.social_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Rows are counted from titleList, so imgList needs at least as many entries.
     */
    override fun getItemCount(): Int {
        return titleList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvSocialName.text = titleList[position]
        holder.ivSocial.setImageResource(imgList[position])
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The regex requires the whole title to equal "Email us".
                if (titleList[position].matches("Email us".toRegex())){
                    // The subject is the app name, and the body is an empty string rather than
                    // null, so EXTRA_TEXT is still added.
                    sentEmail(context,
                        arrayOf("contact@mail.example"),
                        context.getString(R.string.app_name),"")
                }else {
                    val fragment = WebviewFragment()
                    val bundle = Bundle()
                    // Only the row title is passed, so the fragment must work out what to show
                    // from that text.
                    bundle.putString("text", titleList[position])
                    fragment.arguments = bundle
                    (context as HomeActivity).supportFragmentManager.beginTransaction()
                        .replace(R.id.frm_layout, fragment).addToBackStack("fragBack")
                        .commitAllowingStateLoss()
                }
            }
        })
    }

    /**
     * addresses goes both into the intent data and into EXTRA_EMAIL.
     */
    fun sentEmail(
        mContext: Context,
        addresses: Array<String>, subject: String?,
        body: String?
    ) {
        try {
            val mailClient = Intent(Intent.ACTION_VIEW)
            mailClient.type = "plain/text"
            // Addresses are joined with commas, so two addresses a and b become the single data
            // string a,b.
            mailClient.data = Uri.parse(TextUtils.join(",", addresses))
            // The intent names an explicit component; if that app is absent, startActivity throws
            // and control moves to the catch block.
            mailClient.setClassName(
                "com.google.android.gm",
                "com.google.android.gm.ComposeActivityGmail"
            )
            mailClient.putExtra(Intent.EXTRA_EMAIL, addresses)
            // A null subject or body leaves that extra out instead of adding an empty one.
            if (subject != null) mailClient.putExtra(Intent.EXTRA_SUBJECT, subject)
            if (body != null) mailClient.putExtra(Intent.EXTRA_TEXT, body)
            mContext.startActivity(mailClient)
        } catch (e: Exception) {
            val mailIntent = Intent(Intent.ACTION_SEND)
            // The wildcard type lets any app that accepts ACTION_SEND be offered, not only mail
            // clients.
            mailIntent.type = "*/*"
            mailIntent.putExtra(Intent.EXTRA_EMAIL, addresses)
            if (subject != null) mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            if (body != null) mailIntent.putExtra(Intent.EXTRA_TEXT, body)
            // The check stops startActivity from throwing when no app can handle the intent; in
            // that case the tap does nothing.
            if (mailIntent.resolveActivity(mContext.packageManager) != null) {
                mContext.startActivity(mailIntent)
            }
        }
    }
}
