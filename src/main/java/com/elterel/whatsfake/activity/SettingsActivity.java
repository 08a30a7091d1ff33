/*
 * Lets the user pick, preview, save or reset a chat wallpaper. onCreate loads a banner ad, then
 * loadWallpaper opens the private preferences, keeps them in a field and previews the saved
 * address before the preview and two buttons are wired. Tapping the preview requests storage read
 * access through Dexter; once it is granted, a system picker returns an address that
 * onActivityResult keeps in selectedImage with lasting read access. Save writes that address, or
 * an empty string, and the default button writes an empty string; both then close the screen.
 * Static forwarders let the inner listeners reach private members.
 */
package com.elterel.whatsfake.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elterel.whatsfake.R;
import com.elterel.whatsfake.ViewIds;
import com.elterel.whatsfake.extensions.PreferencesKt;
import com.elterel.whatsfake.time.Constants;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.List;

public final class SettingsActivity extends AppCompatActivity {

    /**
     * Stays null until a pick returns data; a later cancelled pick keeps the previous value
     * because onActivityResult ignores results other than RESULT_OK.
     */
    private Uri selectedImage;
    /**
     * Assigned only by loadWallpaper, which onCreate runs before attaching any click listener.
     */
    private SharedPreferences preferences;

    private HashMap viewCache;


    /**
     * isDefault is checked first, so the default button writes an empty value even after a pick.
     * With no pick, save also writes an empty value. Every branch throws Kotlin's
     * uninitialized-property exception if preferences is still null.
     */
    private final void saveWallpaper(boolean isDefault) {
        kotlin.jvm.functions.Function1<SharedPreferences.Editor, SharedPreferences.Editor> setEditorActions;
        SharedPreferences whichSharedPreference;

if (isDefault) {
            whichSharedPreference = this.preferences;
            if (whichSharedPreference == null)
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
            setEditorActions = ResetWallpaperEditor.resetWallpaperAction;
        } else if (selectedImage != null) {
            whichSharedPreference = this.preferences;
            if (whichSharedPreference == null)
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
            // A new inner editor that reads selectedImage when it is invoked.
            setEditorActions = new SettingsActivity.SelectedImageEditor();
        } else {
            whichSharedPreference = this.preferences;
            if (whichSharedPreference == null)
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
            setEditorActions = ClearWallpaperEditor.clearWallpaperAction;
        }


        // finish follows the edit in all three branches, closing this screen.
        PreferencesKt.applyEdit(whichSharedPreference, setEditorActions);
        finish();
    }

    /**
     * Request code 102 ties the result to onActivityResult. From API 21 the document picker is
     * used, and its returned addresses can carry the persistable read grant taken there. Older
     * versions use ACTION_GET_CONTENT.
     */
    private final void pickImage() {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 102);
    }

    /**
     * Opens the system details page for this package, built as a package address, so a permanently
     * denied permission can be granted there. onActivityResult acts only on code 102, so returning
     * from this page changes nothing on screen.
     */
    private final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.fromParts(\"package\", packageName, null)");
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * A missing key reads as an empty string. Glide shows default_bg while loading and when the
     * load fails, and it bypasses the memory cache while caching on disk.
     */
    private final void loadWallpaper() {
        SharedPreferences sharedPrefs = this.getSharedPreferences(
                Constants.PreferenceNames.getPreferencesName(),
                Context.MODE_PRIVATE
        );

        Intrinsics.checkExpressionValueIsNotNull(sharedPrefs, "getSharedPreferences(Con…EY, Context.MODE_PRIVATE)");
        this.preferences = sharedPrefs;

        String wallpaper = preferences.getString(
                Constants.PreferenceNames.getWallpaperKey(),
                ""
        );

        // If parsing or starting the load throws, the catch sets default_bg directly.
        try {
            Uri wallpaperUri = Uri.parse(wallpaper);
            com.bumptech.glide.Glide.with(this).load(wallpaperUri).placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true)
                    .into((ImageView) findCachedViewById(ViewIds.imgChatWallpaper));
            return;
        } catch (Exception e) {
            ((ImageView) findCachedViewById(ViewIds.imgChatWallpaper)).setImageResource(R.drawable.default_bg);
        }

    }

    /**
     * onSameThread makes Dexter deliver callbacks on the calling thread. Here that is the main
     * thread of a click, so the listeners can start activities and show dialogs.
     */
    private final void requestStoragePermission() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    public void onPermissionRationaleShouldBeShown(
                            List<PermissionRequest> permissions,
                            PermissionToken token
                    ) {
                        // No rationale is shown; the request just continues.
                        if (token != null)
                            token.continuePermissionRequest();
                    }


                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        Intrinsics.checkParameterIsNotNull(report, "report");
                        // The two checks are independent ifs. A full grant opens the picker, and a
                        // permanent denial shows the settings dialog.
                        if (report.areAllPermissionsGranted())
                            pickImage(SettingsActivity.this);

                        if (report.isAnyPermissionPermanentlyDenied())
                            showPermissionDialog(SettingsActivity.this);

                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    // Any Dexter error shows a short generic error toast.
                    public final void onError(DexterError errorCode) {
                        AppCompatActivity activity = SettingsActivity.this;
                        Toast toast = Toast.makeText
                                (activity,
                                        activity.getResources().getString(
                                                R.string.generalError),
                                        Toast.LENGTH_SHORT
                                );

                        toast.show();
                    }
                })
                .onSameThread().check();
    }

    private final void loadBannerAd() {
        com.google.android.gms.ads.AdRequest adRequest = (new com.google.android.gms.ads.AdRequest.Builder()).build();
        ((AdView) this.findCachedViewById(ViewIds.bannerAdSettings)).loadAd(adRequest);
    }

    /**
     * The positive button cancels the dialog and then opens the app settings page. The negative
     * button only cancels, through the shared CancelDialogListener.
     */
    private final void showPermissionDialog() {
        AlertDialog.Builder builderPermission = new AlertDialog.Builder(this);
        builderPermission.setTitle(this.getResources().getString(R.string.apppermissions));
        builderPermission.setMessage(this.getResources().getString(R.string.apppermissionsdesc));
        DialogInterface.OnClickListener onClickListener =
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openAppSettings();
                    }
                };
        builderPermission.setPositiveButton(this.getResources().getString(R.string.gosettings), onClickListener);
        builderPermission.setNegativeButton(this.getResources().getString(R.string.cancel),
                CancelDialogListener.cancelListener
        );
        builderPermission.show();
    }

    /**
     * Each id is found once and kept under its boxed id. A null lookup is stored too, but get
     * returns null again, so such an id is looked up on every call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }


    /**
     * Acts only on RESULT_OK for request 102. A result without data sets selectedImage to null and
     * takes no grant. Otherwise the read grant is made persistable before Glide previews the
     * image, with default_bg as placeholder and error image.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            this.selectedImage = data != null ? data.getData() : null;
            if (this.selectedImage != null) {
                // Kept read access lets the saved address open again after a restart.
                getContentResolver().takePersistableUriPermission(this.selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            com.bumptech.glide.Glide.with(this).load(this.selectedImage).placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true)
                    .into((ImageView) findCachedViewById(ViewIds.imgChatWallpaper));
        }

    }


    /**
     * The layout must be set before any findCachedViewById call, and loadWallpaper must run before
     * the listeners so that preferences is assigned before a save.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.getResources().getString(R.string.settingsHint));
        }


        loadBannerAd();
        loadWallpaper();
        this.findCachedViewById(ViewIds.imgChatWallpaper)
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {

                        requestStoragePermission(SettingsActivity.this);
                    }
                });
        this.findCachedViewById(ViewIds.btnDefaultBack)
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        // true selects the reset branch; the save button below passes false.
                        applyWallpaperChange(SettingsActivity.this, true);
                    }
                });
        this.findCachedViewById(ViewIds.btnSettingsSave)
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View it) {
                        saveWallpaper(false);
                    }
                });
    }

    /**
     * Static forwarders called from the anonymous listeners and from SelectedImageEditor, which
     * reads the picked address through getSelectedImage.
     */
    public static final Uri getSelectedImage(SettingsActivity activity) {
        return activity.selectedImage;
    }

    public static final void applyWallpaperChange(SettingsActivity activity, boolean isDefault) {
        activity.saveWallpaper(isDefault);
    }

    public static final void pickImage(SettingsActivity activity) {
        activity.pickImage();
    }

    public static final void openAppSettings(SettingsActivity activity) {
        activity.openAppSettings();
    }

    public static final void requestStoragePermission(SettingsActivity activity) {
        activity.requestStoragePermission();
    }

    public static final void showPermissionDialog(SettingsActivity activity) {
        activity.showPermissionDialog();
    }

    /**
     * Inner class bound to this activity, so it writes the current selectedImage as text.
     * String.valueOf would give "null" for a null address, but saveWallpaper builds this editor
     * only when selectedImage is set.
     */
    final class SelectedImageEditor extends Lambda<SharedPreferences.Editor>
            implements kotlin.jvm.functions.Function1<SharedPreferences.Editor, SharedPreferences.Editor> {
        public SharedPreferences.Editor invoke(SharedPreferences.Editor receiver) {
            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
            SharedPreferences.Editor editor =
                    receiver.putString(Constants.PreferenceNames.getWallpaperKey(),
                            String.valueOf(SettingsActivity.getSelectedImage(SettingsActivity.this))
                    );

            Intrinsics.checkExpressionValueIsNotNull(editor, "putString(Constants.PERS…selectedImage.toString())");
            return editor;
        }

        /**
         * Arity 1 for the Lambda base, matching invoke's single editor argument.
         */
        SelectedImageEditor() {
            super(1);
        }
    }
}
