/*
 * A shared dialog button listener that only dismisses the dialog it belongs to.
 */
package com.ralsalia.radiopunjabtoday2018.fragments

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
