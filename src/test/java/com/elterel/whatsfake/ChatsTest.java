/*
 * Drives the chats list screen and its chat editor under Robolectric against a fresh database,
 * checking what each row shows for a chat and its last message. Chats and messages are written
 * straight through the DAOs, then start() builds ChatActivity and the tests read the RecyclerView
 * children, newest chat first. Helpers drive the long-press dialog, follow the NewChatActivity
 * launches and let the main looper settle. chats() reads the stored list back through a new
 * ChatsViewModel observer. The last test binds ChatListAdapter by hand to cover each message type,
 * direction and status.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elterel.whatsfake.activity.ChatActivity;
import com.elterel.whatsfake.activity.NewChatActivity;
import com.elterel.whatsfake.adapter.ChatListAdapter;
import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.elterel.whatsfake.persistence.entity.Chat;
import com.elterel.whatsfake.persistence.entity.Message;
import com.elterel.whatsfake.viewmodel.ChatsViewModel;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {
    /**
     * A content URI that serveImage() registers with real image bytes; it serves both as Ann's row
     * photo and as the picked photo.
     */
    private static final String PHOTO = "content://media/external/images/media/7";
    private FakeChatDbManager db;
    private ChatActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        db = TestSupport.freshDatabase();
    }

    @Test
    public void chatsListShowsRowsNewestFirstWithPreviewTicksAndBadge() {
        start();
        TextView prompt = main.findViewById(R.id.txtFirstChatMsg);
        // With no chats the prompt shows and the list is hidden; the prompt and the floating
        // button both open an editor with no chat passed.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        prompt.performClick();
        assertOpensNewChat(null);
        main.findViewById(R.id.fabNewChat).performClick();
        assertOpensNewChat(null);

        // Registered before the chat is inserted, so the row can decode Ann's photo when it binds.
        serveImage(PHOTO);
        // message(id, type, sender, status, text, time): message 1 is a type 1 text from sender 1
        // with status 2, and Ann's chat points at it.
        message(1, 1, 1, 2, "Hi there", "10:15");
        insertChat(new Chat(0, "Ann", PHOTO, false, false, null, false, null, "09:00", 1, null));
        // Message 2 is type 3 from sender 0, so Bob's row previews Photo and never shows its text.
        message(2, 3, 0, 2, "ignored", "11:30");
        insertChat(new Chat(0, "Bob", "", false, false, null, false, null, "09:30", 2, null));
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Bob got id 2 and sits on top; both rows show the message time (11:30, 10:15) instead of
        // the chat's release time (09:30, 09:00).
        View bob = row(0), ann = row(1);
        assertRow(bob, "Bob", "11:30", "Photo");
        assertIcon(bob, R.id.imgChatOtherType, R.drawable.sendp);
        assertIcon(bob, R.id.imgChatTick, R.drawable.crtick);
        // Both chats are unread, but Bob's row, whose last message is from sender 0, has no badge,
        // while Ann's, from sender 1, shows the badge and a green time.
        assertEquals(View.GONE, bob.findViewById(R.id.chatUnreadMsgLyt).getVisibility());
        assertRow(ann, "Ann", "10:15", "Hi there");
        assertEquals(View.GONE, ann.findViewById(R.id.imgChatTick).getVisibility());
        assertEquals(View.GONE, ann.findViewById(R.id.imgChatOtherType).getVisibility());
        assertEquals(View.VISIBLE, ann.findViewById(R.id.chatUnreadMsgLyt).getVisibility());
        int green = main.getResources().getColor(R.color.colorFabNewChat);
        assertEquals(green, ((TextView) ann.findViewById(R.id.txtChatTime)).getCurrentTextColor());
        assertNotEquals(green, ((TextView) bob.findViewById(R.id.txtChatTime)).getCurrentTextColor());
        ImageView photo = ann.findViewById(R.id.imgChatUserPhoto);
        // The photo loads asynchronously, so the test polls until the avatar placeholder is
        // replaced by a decoded bitmap; Bob's empty path keeps the avatar.
        TestSupport.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.avatar);
        assertEquals(R.drawable.avatar, shadowOf(((ImageView) bob.findViewById(R.id.imgChatUserPhoto)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newChatNeedsANameAndIsSavedWithItsSettingsAndTheCurrentMoment() {
        start();
        main.findViewById(R.id.fabNewChat).performClick();
        NewChatActivity editor = assertOpensNewChat(null);
        assertEquals("New chat", editor.getSupportActionBar().getTitle());
        assertEquals(View.GONE, editor.findViewById(R.id.newChatDelete).getVisibility());

        ((EditText) editor.findViewById(R.id.edtNewChatName)).setText("   ");
        editor.findViewById(R.id.btnNewChatSave).performClick();
        TestSupport.settle();
        TextView snack = editor.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Name is required", snack.getText().toString());
        assertFalse(editor.isFinishing());

        // The photo tap is followed by the permission answer and the picked result; the picker
        // intent it starts must use ACTION_OPEN_DOCUMENT.
        TestSupport.grantStorage();
        editor.findViewById(R.id.imgNewChatPhoto).performClick();
        TestSupport.answerDexter(editor);
        Intent picker = TestSupport.pickImage(editor, PHOTO);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Both switches start unchecked and are flipped with touch events through tap(), so the
        // saved chat must be online and typing.
        tap(editor.findViewById(R.id.swNewChatOnline));
        tap(editor.findViewById(R.id.swNewChatTyping));
        ((EditText) editor.findViewById(R.id.edtNewChatName)).setText(" Carl ");
        ((EditText) editor.findViewById(R.id.edtNewChatLastSeen)).setText("last seen at 8");
        // Times taken on both sides of the save: if the minute turns over meanwhile, the stored
        // HH:mm still matches one of them.
        String before = hhmm();
        editor.findViewById(R.id.btnNewChatSave).performClick();
        String after = hhmm();
        assertTrue(editor.isFinishing());

        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        // A null time skips the time check here, since it is compared with the stored time below;
        // the preview is empty because the chat has no message.
        assertRow(row(0), "Carl", null, "");
        Chat saved = chats().get(0);
        assertEquals("Carl", saved.getName());
        assertEquals(PHOTO, saved.getImagePath());
        assertTrue(saved.isOnline());
        assertTrue(saved.isTyping());
        assertEquals("last seen at 8", saved.getLastSeen());
        // The name is stored trimmed (" Carl " becomes Carl), conversation info defaults to TODAY
        // and the date uses dd.MM.yyyy.
        assertEquals("TODAY", saved.getConversationInfo());
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date()), saved.getDate());
        assertTrue(saved.getTime().equals(before) || saved.getTime().equals(after));
        assertEquals(saved.getTime(), ((TextView) row(0).findViewById(R.id.txtChatTime)).getText().toString());
    }

    @Test
    public void chatOptionsToggleReadEditAndDelete() {
        // Ann's message 1 is from sender 1 and her chat is unread, so her row at index 1 starts
        // with the badge; Bob's lastMessageId 0 matches no stored message.
        message(1, 1, 1, 2, "Hi there", "10:15");
        insertChat(new Chat(0, "Ann", "", false, false, "seen", false, null, "09:00", 1, "Info"));
        insertChat(new Chat(0, "Bob", "", true, false, null, false, null, "09:30", 0, null));
        start();
        TestSupport.waitUntil(() -> list.getChildCount() == 2);

        AlertDialog options = options(1);
        // The neutral label follows the read flag: Mark as read while unread, Mark as unread once
        // read.
        press(options, AlertDialog.BUTTON_NEUTRAL, "Mark as read");
        TestSupport.waitUntil(() -> row(1).findViewById(R.id.chatUnreadMsgLyt).getVisibility() == View.GONE);
        assertTrue(chats().get(1).isReaded());

        press(options(1), AlertDialog.BUTTON_NEUTRAL, "Mark as unread");
        TestSupport.waitUntil(() -> row(1).findViewById(R.id.chatUnreadMsgLyt).getVisibility() == View.VISIBLE);

        press(options(1), AlertDialog.BUTTON_NEGATIVE, "Edit");
        // Edit passes the chat as select_chat, so the editor is titled Edit chat, shows Delete and
        // fills name, last seen, conversation info and the online switch from the chat.
        NewChatActivity editor = assertOpensNewChat("Ann");
        assertEquals("Edit chat", editor.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.newChatDelete).getVisibility());
        assertEquals("Ann", ((EditText) editor.findViewById(R.id.edtNewChatName)).getText().toString());
        assertEquals("seen", ((EditText) editor.findViewById(R.id.edtNewChatLastSeen)).getText().toString());
        assertEquals("Info", ((EditText) editor.findViewById(R.id.edtConversationInfo)).getText().toString());
        assertFalse(((SwitchButton) editor.findViewById(R.id.swNewChatOnline)).isChecked());
        ((EditText) editor.findViewById(R.id.edtNewChatName)).setText("Anna");
        editor.findViewById(R.id.btnNewChatSave).performClick();
        assertTrue(editor.isFinishing());
        TestSupport.waitUntil(() -> name(row(1)).equals("Anna"));
        // Order and the lastMessageId of 1 are kept, so the save updated the existing chat rather
        // than adding one.
        assertEquals(Arrays.asList("Bob", "Anna"), names(chats()));
        assertEquals(1, chats().get(1).getLastMessageId());

        press(options(0), AlertDialog.BUTTON_NEGATIVE, "Edit");
        editor = assertOpensNewChat("Bob");
        assertTrue(((SwitchButton) editor.findViewById(R.id.swNewChatOnline)).isChecked());
        // Deleting from the editor finishes it and leaves only Anna's row.
        editor.findViewById(R.id.newChatDelete).performClick();
        assertTrue(editor.isFinishing());
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("Anna"), names(chats()));

        // Removing the last chat from the dialog brings the empty-state prompt back.
        press(options(0), AlertDialog.BUTTON_POSITIVE, "Delete");
        TestSupport.waitUntil(() -> main.findViewById(R.id.txtFirstChatMsg).getVisibility() == View.VISIBLE);
        assertTrue(chats().isEmpty());
    }

    /** Rows stay with their own chat when a chat's last message is missing. */
    @Test
    public void rowWithMissingLastMessageKeepsItsPlace() {
        message(1, 1, 0, 1, "Yo", "10:15");
        insertChat(new Chat(0, "Dan", "", false, false, null, false, null, "07:00", 1, null));
        // Cat points at message 99, which does not exist; it was inserted later, so it is row 0.
        insertChat(new Chat(0, "Cat", "", false, false, null, false, null, "08:00", 99, null));
        start();
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        // Cat's row falls back to the chat's own 08:00 with an empty preview and no badge, while
        // Dan's row below still shows message 1.
        assertRow(row(0), "Cat", "08:00", "");
        assertEquals(View.GONE, row(0).findViewById(R.id.chatUnreadMsgLyt).getVisibility());
        assertRow(row(1), "Dan", "10:15", "Yo");
        // Message 1 is from sender 0 with status 1, which maps to the cstick tick.
        assertIcon(row(1), R.id.imgChatTick, R.drawable.cstick);
    }

    /** Preview, icons, ticks, badge and divider per message type, direction and status; a reused row is reset. */
    @Test
    public void adapterPreviewFollowsTypeDirectionAndStatus() {
        // The activity only supplies a context for inflating rows; the adapter gets its lists
        // directly, with no database involved.
        main = Robolectric.buildActivity(ChatActivity.class).setup().get();
        List<Chat> chats = new ArrayList<>();
        // Five chats whose read flags pair by position with the five last messages below; the
        // fifth message is null.
        for (boolean read : new boolean[]{false, false, true, false, true}) {
            chats.add(new Chat(0, "C", "", false, false, null, read, null, "06:00", 0, null));
        }
        // Arguments follow message(): id, 1, text, time, status, type, sender, then three more;
        // every row shows time t, and type 2 rows preview the ninth value.
        ArrayList<Message> last = new ArrayList<>(Arrays.asList(
                new Message(1, 1, null, "t", 1, 2, 0, "", "00:07", ""),
                new Message(2, 1, null, "t", 2, 2, 1, "", "00:09", ""),
                new Message(3, 1, "x", "t", 2, 3, 1, "", null, ""),
                new Message(4, 1, "me", "t", 0, 1, 0, "", null, ""), null));
        ChatListAdapter adapter = new ChatListAdapter(chats, last, c -> { }, c -> { });
        // Only four holders are made; holder 1 is later rebound to position 4 to check that a
        // reused row is reset.
        ChatListAdapter.ChatViewHolder[] holders = new ChatListAdapter.ChatViewHolder[4];
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            holders[i] = adapter.onCreateViewHolder(new FrameLayout(main), 0);
            adapter.onBindViewHolder(holders[i], i);
            rows[i] = holders[i].itemView;
        }
        // Type 2 from sender 0 with status 1: the preview is the voice length 00:07, with the
        // cmicro icon, the cstick tick and no badge although the chat is unread.
        assertRow(rows[0], "C", "t", "00:07");
        assertIcon(rows[0], R.id.imgChatOtherType, R.drawable.cmicro);
        assertIcon(rows[0], R.id.imgChatTick, R.drawable.cstick);
        assertEquals(View.GONE, rows[0].findViewById(R.id.chatUnreadMsgLyt).getVisibility());

        // Type 2 from sender 1 on an unread chat: gmic icon, no tick and a visible badge.
        assertRow(rows[1], "C", "t", "00:09");
        assertIcon(rows[1], R.id.imgChatOtherType, R.drawable.gmic);
        assertEquals(View.GONE, rows[1].findViewById(R.id.imgChatTick).getVisibility());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.chatUnreadMsgLyt).getVisibility());

        // Type 3 from sender 1 on a read chat previews Photo with neither tick nor badge.
        assertRow(rows[2], "C", "t", "Photo");
        assertEquals(View.GONE, rows[2].findViewById(R.id.imgChatTick).getVisibility());
        assertEquals(View.GONE, rows[2].findViewById(R.id.chatUnreadMsgLyt).getVisibility());

        // Type 1 from sender 0 with status 0 previews its text with the cnsend tick and no type
        // icon.
        assertRow(rows[3], "C", "t", "me");
        assertIcon(rows[3], R.id.imgChatTick, R.drawable.cnsend);
        assertEquals(View.GONE, rows[3].findViewById(R.id.imgChatOtherType).getVisibility());
        assertEquals(View.VISIBLE, rows[3].findViewById(R.id.viewBottomLine).getVisibility());

        // Rebinding the voice row to the null message must undo it: time falls back to the chat's
        // 06:00 in grey, icons and badge hide, and the bottom line is gone.
        adapter.onBindViewHolder(holders[1], 4);
        assertRow(rows[1], "C", "06:00", "");
        assertNotEquals(View.VISIBLE, rows[1].findViewById(R.id.imgChatOtherType).getVisibility());
        assertNotEquals(View.VISIBLE, rows[1].findViewById(R.id.imgChatTick).getVisibility());
        assertEquals(View.GONE, rows[1].findViewById(R.id.chatUnreadMsgLyt).getVisibility());
        assertEquals(main.getResources().getColor(R.color.textGrey), ((TextView) rows[1].findViewById(R.id.txtChatTime)).getCurrentTextColor());
        assertEquals(View.GONE, rows[1].findViewById(R.id.viewBottomLine).getVisibility());
    }

    private void start() {
        // setup() runs create, start and resume so the views exist; the list is kept for row().
        main = Robolectric.buildActivity(ChatActivity.class).setup().get();
        list = main.findViewById(R.id.chatList);
        TestSupport.settle();
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    private AlertDialog options(int i) {
        // The long press must be consumed and must show a dialog, taken from Robolectric's latest
        // dialog.
        assertTrue(row(i).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(AlertDialog dialog, int which, String label) {
        // Checking the label first ties each button constant to its expected action.
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        TestSupport.settle();
    }

    private NewChatActivity assertOpensNewChat(String chatName) {
        // Takes the next launch recorded for main, so consecutive calls check launches in order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), intent.getComponent().getClassName());
        Chat chat = (Chat) intent.getSerializableExtra("select_chat");
        // A missing select_chat extra means the editor was opened for a new chat.
        assertEquals(chatName, chat == null ? null : chat.getName());
        return Robolectric.buildActivity(NewChatActivity.class, intent).setup().get();
    }

    private static void tap(View v) {
        // A down and, 10 ms later, an up at the same point form a tap; idling the main looper for
        // a second lets posted work run.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.txtChatUserName)).getText().toString();
    }

    private static void assertRow(View row, String name, String time, String preview) {
        assertEquals(name, name(row));
        if (time != null) {
            assertEquals(time, ((TextView) row.findViewById(R.id.txtChatTime)).getText().toString());
        }
        assertEquals(preview, ((TextView) row.findViewById(R.id.txtChatDesc)).getText().toString());
    }

    private static void assertIcon(View row, int id, int drawable) {
        ImageView icon = row.findViewById(id);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Robolectric's drawable shadow records the resource id the drawable came from, which
        // identifies the icon.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private void insertChat(Chat chat) {
        db.getChatDao().insertChat(chat);
    }

    private void message(int id, int type, int sender, int status, String text, String time) {
        // Sets the second argument to 1 and the last three fields to fixed values, and reorders
        // the rest into Message's constructor.
        db.getMessageDao().insertMessage(new Message(id, 1, text, time, status, type, sender, "", null, ""));
    }

    private List<Chat> chats() {
        List<List<Chat>> box = new ArrayList<>();
        // A new view model and observer read the stored list; the first emission is returned,
        // newest chat first.
        new ChatsViewModel(db.getChatDao()).getChatData().observeForever(box::add);
        TestSupport.waitUntil(() -> !box.isEmpty());
        return box.get(0);
    }

    private static String hhmm() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    private static List<String> names(List<Chat> chats) {
        List<String> names = new ArrayList<>();
        for (Chat c : chats) {
            names.add(c.getName());
        }
        return names;
    }

    private static void serveImage(String uri) {
        // Encodes an 8x8 bitmap as PNG and registers the bytes for the URI on the shadow content
        // resolver, so opening that URI yields a decodable image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse(uri), new ByteArrayInputStream(out.toByteArray()));
    }
}
