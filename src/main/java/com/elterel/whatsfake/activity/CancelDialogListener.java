/*
 * Dialog button handler that only cancels its dialog; the one static instance serves as the
 * permission dialog's negative button.
 */
package com.elterel.whatsfake.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    public static final CancelDialogListener cancelListener = new CancelDialogListener();

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    CancelDialogListener() {}
}
