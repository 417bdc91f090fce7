/*
 * Keeps string settings in one private SharedPreferences file and builds a boolean online flag on
 * top of it, stored as the text "true" or "false". getOnline and setOnline go through getSetting
 * and saveSetting with the same key.
 */
package com.ralsalia.radiopunjabtoday2018.service

import android.content.Context
import com.ralsalia.radiopunjabtoday2018.interfaces.IStreamConstants

class SettingManager : IStreamConstants {
    companion object {

        val DOBAO_SHARPREFS = "dobao_prefs"

        fun saveSetting(mContext: Context, mKey: String, mValue: String) {
            val mEditor = mContext.getSharedPreferences(DOBAO_SHARPREFS, Context.MODE_PRIVATE)
                    .edit()
            mEditor.putString(mKey, mValue)
            // apply updates the in-memory value at once and writes to disk in the background.
            mEditor.apply()
        }

        fun getSetting(mContext: Context, mKey: String, mDefValue: String): String? {
            val mPrefs = mContext.getSharedPreferences(DOBAO_SHARPREFS, Context.MODE_PRIVATE)
            return mPrefs.getString(mKey, mDefValue)

        }

        fun getOnline(mContext: Context): Boolean {
            // parseBoolean ignores case and treats null or any other text as false, so a missing
            // key gives false.
            return java.lang.Boolean.parseBoolean(SettingManager.getSetting(mContext, IStreamConstants.KEY_ONLINE, "false"))
        }

        fun setOnline(mContext: Context, mValue: Boolean) {
            SettingManager.saveSetting(mContext, IStreamConstants.KEY_ONLINE, mValue.toString())
        }
    }

}
