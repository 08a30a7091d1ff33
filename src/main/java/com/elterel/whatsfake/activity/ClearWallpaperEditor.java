/*
 * Editor step that puts an empty string under the wallpaper key and returns the same editor for
 * chaining. SettingsActivity applies it on save when no image has been picked, so the stored
 * wallpaper becomes empty.
 */
package com.elterel.whatsfake.activity;

import android.content.SharedPreferences;

import com.elterel.whatsfake.time.Constants;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ClearWallpaperEditor extends Lambda<SharedPreferences.Editor> implements Function1<SharedPreferences.Editor, SharedPreferences.Editor> {

    public static final ClearWallpaperEditor clearWallpaperAction = new ClearWallpaperEditor();

    public SharedPreferences.Editor invoke(SharedPreferences.Editor receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        SharedPreferences.Editor editor = receiver.putString(Constants.PreferenceNames.getWallpaperKey(), "");
        Intrinsics.checkExpressionValueIsNotNull(editor, "putString(Constants.PERSISTENCE_WALPAPER, \"\")");
        return editor;
    }

    /**
     * Arity 1 for the Lambda base, matching invoke's single editor argument.
     */
    ClearWallpaperEditor() {
        super(1);
    }

}
