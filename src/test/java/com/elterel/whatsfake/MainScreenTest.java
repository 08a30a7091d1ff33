/*
 * Exercises the main activity. It checks the title in the custom action bar view, the four tabs
 * with a fixed start on CHATS and an intro shown only on the first start. It also checks that
 * tablets are refused and that a rename dialog trims and stores the app title in shared
 * preferences, where new main screens and the voice call screen pick it up. The star menu is
 * checked to open a store link, or a web page when only a browser handles the link.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.elterel.whatsfake.activity.CallVoice;
import com.elterel.whatsfake.activity.ChatActivity;
import com.elterel.whatsfake.persistence.entity.Chat;
import com.google.android.material.tabs.TabLayout;
import com.vanniktech.emoji.EmojiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // Only the reset matters here. Each test builds its own activity through start().
        TestSupport.freshDatabase();
    }

    /**
     * setup() takes the activity through create, start and resume.
     */
    private static ChatActivity start() {
        return Robolectric.buildActivity(ChatActivity.class).setup().get();
    }

    /**
     * The title is a TextView inside the action bar's custom view, not the standard action bar
     * title.
     */
    private static TextView title(ChatActivity activity) {
        return activity.getSupportActionBar().getCustomView().findViewById(R.id.txtAppName);
    }

    /**
     * Depth-first search for any TextView whose text equals the string. contentEquals compares a
     * CharSequence, so styled text also matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The runnable opens the rename dialog, by menu item or by tapping the title. The name is
     * typed, confirmed and the looper idled so the title and preferences update.
     */
    private static void rename(Runnable open, String name) {
        open.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtChangeAppName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTitleTabsOnChatsAndIntroOnce() {
        // Confirms that the emoji manager turns the one emoji in the string into a single span.
        SpannableStringBuilder text = new SpannableStringBuilder("hi \uD83D\uDE00");
        EmojiManager.getInstance().replaceWithImages(RuntimeEnvironment.getApplication(), text, 20, 20);
        assertEquals(1, text.getSpans(0, text.length(), Object.class).length);

        ChatActivity activity = start();
        assertEquals("Fake Chat", title(activity).getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertEquals("", tabs.getTabAt(0).getText().toString());
        assertEquals("CHATS", tabs.getTabAt(1).getText().toString());
        assertEquals("STATUS", tabs.getTabAt(2).getText().toString());
        assertEquals("CALLS", tabs.getTabAt(3).getText().toString());
        // The pager opens on CHATS, at index 1.
        assertEquals(1, tabs.getSelectedTabPosition());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Moving to page 0 is undone: the pager and tabs go back to index 1.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, pager.getCurrentItem());

        String intro = activity.getString(R.string.introAppName);
        // The intro appears after a delay, so one second is idled. A second activity does not show
        // it, which means the first showing is remembered beyond the activity instance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shows(activity.getWindow().getDecorView(), intro));
        ChatActivity again = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shows(again.getWindow().getDecorView(), intro));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletIsRefused() {
        ChatActivity activity = start();
        assertEquals(activity.getString(R.string.notTabletAvailable), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renameIgnoresBlankKeepsTrimmedNameEverywhere() {
        ChatActivity activity = start();
        // A blank name leaves the title unchanged and writes no preference key.
        rename(() -> shadowOf(activity).clickMenuItem(R.id.action_appname), "   ");
        assertEquals("Fake Chat", title(activity).getText().toString());
        assertFalse(activity.getSharedPreferences("whatsfake_preferences", Context.MODE_PRIVATE).contains("app_new_title"));

        // Tapping the title also opens the dialog. The name is stored trimmed under app_new_title
        // and read by a newly started activity.
        rename(() -> title(activity).performClick(), "  My Fakes ");
        assertEquals("My Fakes", title(activity).getText().toString());
        assertEquals("My Fakes", activity.getSharedPreferences("whatsfake_preferences", Context.MODE_PRIVATE)
                .getString("app_new_title", null));
        assertEquals("My Fakes", title(start()).getText().toString());

        Chat chat = new Chat();
        chat.setName("Anna");
        Intent intent = new Intent(activity, CallVoice.class).putExtra("active_user", chat);
        CallVoice call = Robolectric.buildActivity(CallVoice.class, intent).setup().get();
        // The call screen shows the stored title in upper case followed by " VOICE CALL".
        assertEquals("MY FAKES VOICE CALL", ((TextView) call.findViewById(R.id.appVoiceTitle)).getText().toString());
    }

    @Test
    public void starOpensStoreOrElseWebPage() {
        ChatActivity activity = start();
        // With no activity checks, the market link is simply recorded as started.
        shadowOf(activity).clickMenuItem(R.id.action_star);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elterel.whatsfake", store.getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.elterel.whatsfake";
        // A browser is registered only for the web URL. With checkActivities on, the market intent
        // finds no handler, so the menu falls back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = shadowOf(activity.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.browser", "com.browser.Main"));
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_star);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        // Only the web intent was started on the second click.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
