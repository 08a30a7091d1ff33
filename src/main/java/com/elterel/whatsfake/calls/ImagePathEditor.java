package com.elterel.whatsfake.calls;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;

// Writes the chosen status photo URI into the preferences editor.
final class ImagePathEditor implements Function1<SharedPreferences.Editor, SharedPreferences.Editor> {
   /**
    * The key written below must match the one setupProfilePhoto reads. Committing is left to the
    * caller.
    */
   final String path;

   ImagePathEditor(String path) {
      this.path = path;
   }

   @Override
   public SharedPreferences.Editor invoke(SharedPreferences.Editor receiver) {
      return receiver.putString("my_status_image", this.path);
   }
}
