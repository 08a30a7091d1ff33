// Stand-in for the emoji-keyboard toggle (not served here): hands the work on to vanniktech's
// EmojiPopup; the button toggles it and shows the keyboard icon while it is open.
package d.a.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.vanniktech.emoji.EmojiPopup;

public class a_2 {

    private final EmojiPopup.Builder builder;
    private final EditText editText;
    private final ImageView button;
    private int keyboardIcon;
    private int smileyIcon;

    public a_2(Context context, View rootView, EditText editText, ImageView button,
            String iconColor, String dividerColor, String backgroundColor) {
        this.editText = editText;
        this.button = button;
        builder = EmojiPopup.Builder.fromRootView(rootView)
                .setIconColor(Color.parseColor(iconColor))
                .setDividerColor(Color.parseColor(dividerColor))
                .setBackgroundColor(Color.parseColor(backgroundColor))
                .setOnEmojiPopupShownListener(() -> button.setImageResource(keyboardIcon))
                .setOnEmojiPopupDismissListener(() -> button.setImageResource(smileyIcon));
    }

    public void a(int keyboardIcon, int smileyIcon) {
        this.keyboardIcon = keyboardIcon;
        this.smileyIcon = smileyIcon;
    }

    public void a() {
        final EmojiPopup popup = builder.build(editText);
        button.setImageResource(smileyIcon);
        button.setOnClickListener(v -> popup.toggle());
    }
}
