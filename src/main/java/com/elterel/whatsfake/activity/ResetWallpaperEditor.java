package com.elterel.whatsfake.activity;

import android.content.SharedPreferences;

import com.elterel.whatsfake.time.Constants;

import e.x.c.b_2;
import e.x.d.g;
import e.x.d.h;

/**
 * Stores an empty wallpaper string, which loadWallpaper treats as no custom image. It is used when
 * the default button is pressed, and one stateless instance is shared.
 */
final class ResetWallpaperEditor extends h<SharedPreferences.Editor> implements b_2<SharedPreferences.Editor, SharedPreferences.Editor> {

    public static final ResetWallpaperEditor clearWallpaperAction = new ResetWallpaperEditor();

    public SharedPreferences.Editor a(SharedPreferences.Editor receiver) {
        g.b(receiver, "$receiver");
        SharedPreferences.Editor editor = receiver.putString(Constants.PreferenceNames.getWallpaperKey(), "");
        g.a(editor, "putString(Constants.PERSISTENCE_WALPAPER, \"\")");
        return editor;
    }

    ResetWallpaperEditor() {
        super(1);
    }

}
