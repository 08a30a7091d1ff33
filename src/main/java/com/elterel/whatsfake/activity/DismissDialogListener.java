package com.elterel.whatsfake.activity;

import android.content.DialogInterface;

/**
 * Holds no state, so one shared instance serves as the cancel button of the permission dialog.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener dismissAction = new DismissDialogListener();

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    DismissDialogListener() {}
}
