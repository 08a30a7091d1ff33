package com.elterel.whatsfake.activity;

import android.content.SharedPreferences;

import com.elterel.whatsfake.time.Constants;

import e.x.c.b_2;
import e.x.d.g;
import e.x.d.h;

/**
 * Does the same write as ResetWallpaperEditor. It is used when saving without a picked image, and
 * one stateless instance is shared.
 */
final class ClearWallpaperEditor extends h<SharedPreferences.Editor> implements b_2<SharedPreferences.Editor, SharedPreferences.Editor> {

    public static final ClearWallpaperEditor clearWallpaperAction = new ClearWallpaperEditor();

    public SharedPreferences.Editor a(SharedPreferences.Editor receiver) {
        g.b(receiver, "$receiver");
        SharedPreferences.Editor editor = receiver.putString(Constants.PreferenceNames.getWallpaperKey(), "");
        g.a(editor, "putString(Constants.PERSISTENCE_WALPAPER, \"\")");
        return editor;
    }

    ClearWallpaperEditor() {
        super(1);
    }

}
