/*
 * Helper for one-step SharedPreferences edits: applyEdit hands a new editor to a function and
 * applies what it returns.
 */
package com.elterel.whatsfake.extensions;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PreferencesKt {
   /**
    * Passes a new editor to func and applies the editor it returns.
    */
   public static final void applyEdit(SharedPreferences preferences,
         Function1<? super SharedPreferences.Editor, ? extends SharedPreferences.Editor> func) {
      Intrinsics.checkParameterIsNotNull(preferences, "preferences");
      Intrinsics.checkParameterIsNotNull(func, "func");
      SharedPreferences.Editor editor = preferences.edit();
      Intrinsics.checkExpressionValueIsNotNull(editor, "edit()");
      // Whatever editor func returns gets apply(), which updates memory at once and writes to disk
      // in the background.
      func.invoke(editor).apply();
   }

}
