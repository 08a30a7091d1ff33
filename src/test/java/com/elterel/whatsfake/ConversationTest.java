/*
 * Drives the conversation screen ChatDetail, the chat editor, the call screen and the message
 * editor under Robolectric against a fresh database. Chats built by chat() are reached either
 * through the chats list, as openChat and openFromList do, or by starting ChatDetail directly with
 * the chat as an extra. Results are read from the screens and from storage: stored() formats a
 * message by id, and chatColumn() reads one column of the chat table with raw SQL.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elterel.whatsfake.activity.CallVoice;
import com.elterel.whatsfake.activity.ChatActivity;
import com.elterel.whatsfake.activity.ChatDetail;
import com.elterel.whatsfake.activity.EditMessage;
import com.elterel.whatsfake.activity.NewChatActivity;
import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.elterel.whatsfake.persistence.entity.Chat;
import com.elterel.whatsfake.persistence.entity.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ConversationTest {
    private FakeChatDbManager db;

    @Before
    public void setUp() {
        db = TestSupport.freshDatabase();
    }

    /**
     * The image path comes from the name, and date, time and conversation info are fixed; lastSeen
     * fills the chat status the header may show.
     */
    static Chat chat(String name, boolean online, boolean typing, String lastSeen) {
        Chat c = new Chat();
        c.setName(name);
        c.setImagePath("content://media/" + name);
        c.setOnline(online);
        c.setTyping(typing);
        c.setChatStatus(lastSeen);
        c.setReleaseDate("01.02.2024");
        c.setReleaseTime("10:00");
        c.setConversationInfo("today");
        return c;
    }

    /** Saves the chat and opens it from its row in the chats list, as the user does. */
    static ChatDetail openChat(FakeChatDbManager db, Chat c) {
        db.getChatDao().insertChat(c);
        return openFromList(Robolectric.buildActivity(ChatActivity.class).setup().get());
    }

    static ChatDetail openFromList(ChatActivity main) {
        RecyclerView rows = main.findViewById(R.id.chatList);
        // Rows arrive asynchronously from the database, so it waits for one before clicking the
        // first, the newest chat.
        TestSupport.waitUntil(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        // The row click must start ChatDetail; the screen is then built from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatDetail.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChatDetail.class, intent).setup().get();
    }

    static int drawable(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private String chatColumn(String column) {
        // Gives the column of the first chat row as a string, or null when the table is empty,
        // which the delete test relies on.
        try (Cursor c = db.query("SELECT " + column + " FROM chat", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Type, sender, tick, text, voice length and image of a stored message. */
    private String stored(int id) {
        // Fields are joined by spaces: a null text prints null and an empty image path leaves a
        // trailing space, as in "1 0 2 hi null ".
        Message m = db.getMessageDao().findMessageById(id);
        return m.getMessageType() + " " + m.getMessageSender() + " " + m.getMessageStatus() + " " + m.getMessageText()
                + " " + m.getVoiceMessageDistance() + " " + m.getMessageImagePath();
    }

    private static View row(RecyclerView list, int i, int layout) {
        View v = list.getChildAt(i).findViewById(layout);
        // The layout must exist in the row and be visible; the caller may then read its text.
        assertEquals(View.VISIBLE, v.getVisibility());
        return v;
    }

    @Test
    public void sendsTextVoiceAndPictureFromEitherSide() {
        ChatDetail screen = openChat(db, chat("Ana", true, false, "last seen today"));
        View bar = screen.getSupportActionBar().getCustomView();
        assertEquals("Ana", ((TextView) bar.findViewById(R.id.txtDetailUserName)).getText().toString());
        assertEquals("online", ((TextView) bar.findViewById(R.id.txtDetailLastSeen)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEncryptInfoDefault).getVisibility());
        // Opening a chat that has no messages stores lastMessageId -1.
        TestSupport.waitUntil(() -> "-1".equals(chatColumn("lastMessageId")));

        EditText box = screen.findViewById(R.id.edtNewMsgTxt);
        ImageView sendType = screen.findViewById(R.id.imgSendType);
        View send = screen.findViewById(R.id.llnewMsgSend);
        // Text in the box switches the icon to send; after sending, the box clears, the icon
        // returns to mic and the text is stored trimmed.
        box.setText(" hi ");
        assertEquals(R.drawable.send, drawable(sendType));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgMsgSendOptions).getVisibility());
        send.performClick();
        assertEquals("", box.getText().toString());
        assertEquals(R.drawable.mic, drawable(sendType));

        box.setText("yo");
        // The send-options icon swaps sides: the next messages are stored with sender 1 instead of
        // 0.
        screen.findViewById(R.id.imgMsgSendOptions).performClick();
        assertEquals(R.drawable.sendyou, drawable(screen.findViewById(R.id.imgSender)));
        send.performClick();
        // This second click comes with an empty box and stores message 3 as type 2, length 00:12,
        // with the chat's image path.
        send.performClick();
        TestSupport.grantStorage();
        // Camera tap, permission answer and picked URI give message 4, type 3 with the picked
        // image path.
        screen.findViewById(R.id.imgCamera).performClick();
        TestSupport.answerDexter(screen);
        TestSupport.pickImage(screen, "content://media/picked/7");

        // Each string reads type, sender, status, text, voice length, image path.
        assertEquals("1 0 2 hi null ", stored(1));
        assertEquals("1 1 2 yo null ", stored(2));
        assertEquals("2 1 2 null 00:12 content://media/Ana", stored(3));
        assertEquals("3 1 2 null null content://media/picked/7", stored(4));

        RecyclerView list = screen.findViewById(R.id.chatDetailList);
        TestSupport.waitUntil(() -> list.getChildCount() == 4);
        // Once messages exist the default encryption notice hides and the first row carries its
        // own notice.
        assertEquals(View.GONE, screen.findViewById(R.id.llEncryptInfoDefault).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlConversationInfo).getVisibility());
        row(list, 0, R.id.llEncryptInfo);
        // Row 0 from sender 0 uses the Out layout; the rows from sender 1 use In layouts.
        row(list, 0, R.id.llParentOut);
        assertEquals("hi", ((TextView) row(list, 0, R.id.txtSimpleOutMsg)).getText().toString());
        assertEquals(R.drawable.crtick, drawable(list.getChildAt(0).findViewById(R.id.imgSimpleOutSendStatus)));
        assertEquals("yo", ((TextView) row(list, 1, R.id.txtSimpleInMsg)).getText().toString());
        row(list, 1, R.id.llParentIn);
        row(list, 2, R.id.llVoiceInContinue);
        assertEquals("00:12", ((TextView) row(list, 2, R.id.voiceIntimeContinue)).getText().toString());
        row(list, 3, R.id.llPhotoInContinue);
        // The chat's lastMessageId follows the newest message, here 4.
        assertEquals("4", chatColumn("lastMessageId"));
    }

    @Test
    public void chatSavedFromTheHeaderKeepsTheNewestMessage() {
        ChatDetail screen = openChat(db, chat("Eve", false, false, "x"));
        ((EditText) screen.findViewById(R.id.edtNewMsgTxt)).setText("First draft is ready");
        screen.findViewById(R.id.llnewMsgSend).performClick();
        TestSupport.waitUntil(() -> "1".equals(chatColumn("lastMessageId")));
        // A new list screen gives ChatDetail the chat as stored after message 1 was sent.
        ChatActivity main = Robolectric.buildActivity(ChatActivity.class).setup().get();
        screen = openFromList(main);
        ((EditText) screen.findViewById(R.id.edtNewMsgTxt)).setText("Sending it now");
        screen.findViewById(R.id.llnewMsgSend).performClick();
        TestSupport.waitUntil(() -> "2".equals(chatColumn("lastMessageId")));
        // The header opens the editor with the chat; saving it unchanged must keep lastMessageId
        // at 2, and the list preview must show the newest message.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.llchatDetailUserInfo).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(NewChatActivity.class, edit).setup().get().findViewById(R.id.btnNewChatSave).performClick();
        TestSupport.settle();
        assertEquals("2", chatColumn("lastMessageId"));
        RecyclerView rows = main.findViewById(R.id.chatList);
        TestSupport.waitUntil(() -> "Sending it now".equals(
                ((TextView) rows.getChildAt(0).findViewById(R.id.txtChatDesc)).getText().toString()));
    }

    /** Android brings a screen back first in a new process: only the application has started. */
    @Test
    public void conversationAndEditorWorkWhenRecreatedFirstInANewProcess() {
        // Closing the database, clearing the singleton and rerunning the application's onCreate
        // leaves only what the application sets up, as at a process start.
        db.close();
        FakeChatDbManager.Companion.setInstance(null);
        RuntimeEnvironment.getApplication().onCreate();
        db = FakeChatDbManager.Companion.getInstance();
        Chat c = chat("Ida", false, false, "x");
        db.getChatDao().insertChat(c);
        // The chat passed to the screen carries id 1, the id the first insert receives.
        c.setChatId(1);
        // Opened directly with select_user, skipping the chats list.
        ChatDetail screen = open(c);
        ((EditText) screen.findViewById(R.id.edtNewMsgTxt)).setText("hi");
        screen.findViewById(R.id.llnewMsgSend).performClick();
        assertEquals("1 0 2 hi null ", stored(1));

        // EditMessage gets the stored message as select_message and changes its text in place,
        // keeping type, sender and status.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMessage.class)
                .putExtra("select_message", db.getMessageDao().findMessageById(1));
        EditMessage edit = Robolectric.buildActivity(EditMessage.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.edtStandartMsgInput)).setText("bye");
        edit.findViewById(R.id.btnMessageSave).performClick();
        assertEquals("1 0 2 bye null ", stored(1));
    }

    private ChatDetail open(Chat c) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDetail.class).putExtra("select_user", c);
        return Robolectric.buildActivity(ChatDetail.class, intent).setup().get();
    }

    private static TextView lastSeen(ChatDetail screen) {
        return screen.getSupportActionBar().getCustomView().findViewById(R.id.txtDetailLastSeen);
    }

    @Test
    public void headerPrefersTypingThenOnlineThenLastSeen() {
        // Typing wins over online; when offline the chat status shows as it is, and an empty or
        // null status hides the line.
        assertEquals("typing…", lastSeen(open(chat("A", true, true, "seen"))).getText().toString());
        TextView seen = lastSeen(open(chat("B", false, false, "last seen at 9")));
        assertEquals("last seen at 9", seen.getText().toString());
        assertEquals(View.VISIBLE, seen.getVisibility());
        assertEquals(View.GONE, lastSeen(open(chat("C", false, false, ""))).getVisibility());
        assertEquals(View.GONE, lastSeen(open(chat("D", false, false, null))).getVisibility());
    }

    @Test
    public void callIconAndHeaderOpenTheirScreens() {
        ChatDetail screen = openChat(db, chat("Bo", false, false, "x"));
        View bar = screen.getSupportActionBar().getCustomView();
        // The call icon starts CallVoice with the chat as active_user; CallVoice runs without an
        // action bar.
        bar.findViewById(R.id.detailCallVoice).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallVoice.class.getName(), call.getComponent().getClassName());
        assertEquals("Bo", ((Chat) call.getSerializableExtra("active_user")).getName());
        assertNull(Robolectric.buildActivity(CallVoice.class, call).setup().get().getSupportActionBar());
        // The header starts the editor with select_chat and finishes the conversation screen.
        bar.findViewById(R.id.llchatDetailUserInfo).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Bo", ((Chat) edit.getSerializableExtra("select_chat")).getName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void conversationInfoIsSavedAndMenuDeletesTheChat() {
        ChatDetail screen = openChat(db, chat("Cy", false, false, "x"));
        screen.findViewById(R.id.rlConversationInfo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText info = dialog.findViewById(R.id.edtConversationInfo);
        // A blank entry confirmed with the negative button keeps today; the padded entry below is
        // trimmed to Monday on screen and in storage.
        info.setText("   ");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets posted work finish before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("today", ((TextView) screen.findViewById(R.id.txtConversationInfo)).getText().toString());
        screen.findViewById(R.id.rlConversationInfo).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtConversationInfo)).setText(" Monday ");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Monday", ((TextView) screen.findViewById(R.id.txtConversationInfo)).getText().toString());
        assertEquals("Monday", chatColumn("conversationInfo"));

        // Delete from the menu asks for confirmation; the positive button finishes the screen and
        // empties the chat table.
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertNull(chatColumn("chatId"));
    }
}
