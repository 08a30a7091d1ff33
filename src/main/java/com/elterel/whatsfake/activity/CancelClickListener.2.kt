package com.elterel.whatsfake.activity

import android.content.DialogInterface

/**
 * This class is stateless, so one shared instance can serve any dialog's negative button.
 */
class CancelClickListener : DialogInterface.OnClickListener {

    companion object {
        val cancelListener = CancelClickListener()
    }

    override fun onClick(d: DialogInterface?, which: Int) {
        // cancel() fires the dialog's cancel listener before dismissing it.
        d!!.cancel()
    }

}
