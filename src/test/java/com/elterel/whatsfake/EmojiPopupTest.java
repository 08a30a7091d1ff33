/*
 * Checks that the smiley button on the chat screen opens an emoji popup, swaps its icon to a
 * keyboard, types a tapped emoji into the message box and closes again on a second tap. A shadow
 * input method manager reports a keyboard height while soft input is visible, so code asking for
 * that height gets a nonzero value. A recursive search finds the first emoji view inside the popup
 * to tap.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elterel.whatsfake.activity.ChatDetail;
import com.vanniktech.emoji.EmojiImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp", shadows = EmojiPopupTest.Keyboard.class)
public class EmojiPopupTest {

    /** The platform reports the height of the soft keyboard while it is shown. */
    @Implements(InputMethodManager.class)
    public static class Keyboard extends ShadowInputMethodManager {
        @Implementation
        public int getInputMethodWindowVisibleHeight() {
            // 700 pixels while the soft keyboard is shown, and 0 otherwise.
            return isSoftInputVisible() ? 700 : 0;
        }
    }

    /**
     * Depth-first, pre-order search that returns the view itself if it matches, else the first
     * match among its descendants, else null.
     */
    private static View first(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void smileyTogglesEmojiPopupThatTypesIntoTheMessage() {
        ChatDetail screen = ConversationTest.openChat(TestSupport.freshDatabase(),
                ConversationTest.chat("Ann", false, false, "today"));
        ImageView smiley = screen.findViewById(R.id.newMsgSmiley);
        EditText box = screen.findViewById(R.id.edtNewMsgTxt);
        assertEquals(R.drawable.smiley, ConversationTest.drawable(smiley));

        smiley.performClick();
        // Forces a layout pass and drains the looper so the popup is showing before it is read.
        smiley.getRootView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(R.drawable.keyboard, ConversationTest.drawable(smiley));

        // Tapping the first emoji in the popup puts that emoji's character into the message box.
        first(popup.getContentView(), EmojiImageView.class).performClick();
        assertEquals("\uD83D\uDE00", box.getText().toString());

        // The second tap closes the popup and restores the smiley icon.
        smiley.performClick();
        assertFalse(popup.isShowing());
        assertEquals(R.drawable.smiley, ConversationTest.drawable(smiley));
    }
}
