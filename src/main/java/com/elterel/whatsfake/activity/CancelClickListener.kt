/*
 * Shared dialog button listener that only cancels the dialog it is attached to, so callers can
 * reuse one instance.
 */
package com.elterel.whatsfake.activity

import android.content.DialogInterface

internal class CancelClickListener : DialogInterface.OnClickListener {

    companion object {
        val instance = CancelClickListener()
        val cancelListener = CancelClickListener()
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel()
    }
}
