/*
 * Covers the chat wallpaper setting under Robolectric. The settings screen is reached from the
 * main activity's menu. Tapping the wallpaper asks for storage access through Dexter and then
 * opens the image picker. The save or default button writes the chosen URI, or an empty string, to
 * the app preferences, and the chat screen draws its background from that value.
 */
package com.elterel.whatsfake;

import static com.elterel.whatsfake.TestSupport.image;
import static com.elterel.whatsfake.TestSupport.shownRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.elterel.whatsfake.activity.ChatActivity;
import com.elterel.whatsfake.activity.ChatDetail;
import com.elterel.whatsfake.activity.SettingsActivity;
import com.elterel.whatsfake.persistence.entity.Chat;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @Before
    public void setUp() {
        // Drops the database of an earlier test before any activity starts.
        TestSupport.freshDatabase();
    }

    private static String stored() {
        // Returns the saved wallpaper URI, or null while none was ever saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences(
                com.elterel.whatsfake.time.Constants.PreferenceNames.getPreferencesName(), Context.MODE_PRIVATE)
                .getString(com.elterel.whatsfake.time.Constants.PreferenceNames.getWallpaperKey(), null);
    }

    private static SettingsActivity openSettings() {
        ChatActivity main = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // The action_status menu item starts the settings screen, whose intent is taken from the
        // main activity's queue.
        shadowOf(main).clickMenuItem(R.id.action_status);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.settle();
        return settings;
    }

    private static ImageView wallpaper(Activity settings) {
        return settings.findViewById(R.id.imgChatWallpaper);
    }

    @Test
    public void pickedWallpaperIsSavedShownAndUsedByTheChat() {
        SettingsActivity settings = openSettings();
        // Before any pick, the preview shows the default_bg resource.
        assertEquals(R.drawable.default_bg, shownRes(wallpaper(settings).getDrawable()));

        TestSupport.grantStorage();
        wallpaper(settings).performClick();
        TestSupport.answerDexter(settings);
        Intent picker = TestSupport.pickImage(settings, image("content://media/external/images/media/41"));
        // The picker is asked for any image type.
        assertEquals("image/*", picker.getType());
        TestSupport.waitUntil(() -> shownRes(wallpaper(settings).getDrawable()) == -1);
        settings.findViewById(R.id.btnSettingsSave).performClick();
        assertEquals("content://media/external/images/media/41", stored());
        assertTrue(settings.isFinishing());

        // The chat screen takes its chat from the select_user extra, and its root background then
        // loads the stored URI.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatDetail.class)
                .putExtra("select_user", new Chat(1, "Ada", "", false, false, null, false, null, null, 0, null));
        ChatDetail chat = Robolectric.buildActivity(ChatDetail.class, open).setup().get();
        TestSupport.waitUntil(() -> shownRes(chat.findViewById(R.id.rlChatDetailRoot).getBackground()) == -1);

        SettingsActivity again = openSettings();
        TestSupport.waitUntil(() -> shownRes(wallpaper(again).getDrawable()) == -1);
        again.findViewById(R.id.btnDefaultBack).performClick();
        // The default button stores an empty string rather than removing the key, and closes the
        // screen.
        assertEquals("", stored());
        assertTrue(again.isFinishing());
    }

    @Test
    public void savingWithoutAPickResetsAndACancelledPickKeepsTheLastPick() {
        SettingsActivity settings = openSettings();
        TestSupport.grantStorage();
        wallpaper(settings).performClick();
        TestSupport.answerDexter(settings);
        TestSupport.pickImage(settings, image("content://media/external/images/media/42"));
        wallpaper(settings).performClick();
        TestSupport.answerDexter(settings);
        ShadowActivity shadow = shadowOf(settings);
        // A cancelled second pick returns no data, and saving then keeps the first pick.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settings.findViewById(R.id.btnSettingsSave).performClick();
        assertEquals("content://media/external/images/media/42", stored());

        SettingsActivity again = openSettings();
        // A new settings screen starts with no pick, so saving at once stores the empty string
        // even though a URI was saved before.
        again.findViewById(R.id.btnSettingsSave).performClick();
        assertEquals("", stored());
    }

    @Test
    public void permanentlyDeniedStorageOffersTheAppSettingsPage() {
        // There is no grantStorage call here, so the permission is not granted.
        SettingsActivity settings = openSettings();
        wallpaper(settings).performClick();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Answers Dexter's request as denied, the way the system would.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        TestSupport.settle();

        // The denial shows the app-permissions dialog, and its positive button opens this app's
        // settings page.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.apppermissionsdesc), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent opened;
        // Other activities may have been started for a result first, so they are skipped until the
        // app-details intent; an empty queue fails the test with a NullPointerException.
        do {
            opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        } while (!android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(opened.getAction()));
        assertEquals("package:com.elterel.whatsfake", opened.getDataString());
    }

    @Test
    public void aSecondRequestWhileOneIsOpenShowsTheErrorToast() {
        SettingsActivity settings = openSettings();
        wallpaper(settings).performClick();
        // The second click comes while the first request still waits for Dexter, which shows the
        // general error toast.
        wallpaper(settings).performClick();
        assertEquals(settings.getString(R.string.generalError), ShadowToast.getTextOfLatestToast());

        TestSupport.grantStorage();
        TestSupport.answerDexter(settings);
        // Once answered, the first request still goes on to open the picker.
        assertNotNull(shadowOf(settings).getNextStartedActivityForResult());
    }
}
