package com.elterel.whatsfake.extensions;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PreferencesKt {
   /**
    * Passes a new editor to func and applies the editor it returns.
    */
   public static final void applyEdit(SharedPreferences $this$applyFunc,
         Function1<? super SharedPreferences.Editor, ? extends SharedPreferences.Editor> func) {
      Intrinsics.checkParameterIsNotNull($this$applyFunc, "$this$applyFunc");
      Intrinsics.checkParameterIsNotNull(func, "func");
      SharedPreferences.Editor editor = $this$applyFunc.edit();
      Intrinsics.checkExpressionValueIsNotNull(editor, "edit()");
      // The editor that func returns is the one applied, not necessarily the one passed in.
      // apply() writes in the background and reports no failure.
      func.invoke(editor).apply();
   }

}
