/*
 * Editor step that puts an empty string under the wallpaper key and returns the same editor for
 * chaining. SettingsActivity applies it when the default button is pressed, whether or not an
 * image was picked.
 */
package com.elterel.whatsfake.activity;

import android.content.SharedPreferences;

import com.elterel.whatsfake.time.Constants;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ResetWallpaperEditor extends Lambda<SharedPreferences.Editor> implements Function1<SharedPreferences.Editor, SharedPreferences.Editor> {

    public static final ResetWallpaperEditor resetWallpaperAction = new ResetWallpaperEditor();

    public SharedPreferences.Editor invoke(SharedPreferences.Editor receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        SharedPreferences.Editor editor = receiver.putString(Constants.PreferenceNames.getWallpaperKey(), "");
        Intrinsics.checkExpressionValueIsNotNull(editor, "putString(Constants.PERSISTENCE_WALPAPER, \"\")");
        return editor;
    }

    /**
     * Arity 1 for the Lambda base, matching invoke's single editor argument.
     */
    ResetWallpaperEditor() {
        super(1);
    }

}
