package com.elterel.whatsfake.extensions;

import android.content.SharedPreferences;

import e.x.c.b_2;
import e.x.d.g;

public final class PreferencesKt {
   /**
    * Passes a new editor to func and applies the editor it returns.
    */
   public static final void applyFunc(SharedPreferences $this$applyFunc,
         b_2<? super SharedPreferences.Editor, ? extends SharedPreferences.Editor> func) {
      g.b($this$applyFunc, "$this$applyFunc");
      g.b(func, "func");
      SharedPreferences.Editor editor = $this$applyFunc.edit();
      g.a(editor, "edit()");
      // The editor that func returns is the one applied, not necessarily the one passed in.
      // apply() writes in the background and reports no failure.
      func.a(editor).apply();
   }

}
