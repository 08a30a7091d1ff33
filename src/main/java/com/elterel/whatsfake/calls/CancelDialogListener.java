/*
 * Dismisses a dialog when its button is pressed; one shared stateless instance can serve several
 * dialogs.
 */
package com.elterel.whatsfake.calls;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
   public static final CancelDialogListener cancelListener = new CancelDialogListener();

   @Override
   public final void onClick(DialogInterface dialog, int id) {
      dialog.cancel();
   }
}
