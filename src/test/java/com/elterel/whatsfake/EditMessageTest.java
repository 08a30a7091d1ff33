/*
 * Drives the message editing screen end to end under Robolectric. Each test stores a message in a
 * fresh database, opens its chat, taps the bubble and builds the edit screen from the intent the
 * chat started. Helpers set times through the time picker dialog and press save, idling the main
 * looper so posted work runs before any assertion. Tests then read the row back through the
 * message DAO and in some cases check that the chat list redraws the changed bubble. The tick and
 * sender icons are checked as they cycle on each tap.
 */
package com.elterel.whatsfake;

import static com.elterel.whatsfake.ConversationTest.drawable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elterel.whatsfake.activity.ChatDetail;
import com.elterel.whatsfake.activity.EditMessage;
import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.elterel.whatsfake.persistence.entity.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test here runs on a 360dp by 2000dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class EditMessageTest {
    /**
     * Reset before each test and shared by the helpers and the assertions.
     */
    private FakeChatDbManager db;
    /**
     * Chat screen opened by tapBubble, kept so a test can inspect its list after the edit screen
     * finishes.
     */
    private ChatDetail screen;

    @Before
    public void setUp() {
        // Each test starts empty, which is why the tests can look their single inserted message up
        // by id 1.
        db = TestSupport.freshDatabase();
    }

    /**
     * Raw ints as the edit screen reads them: type 1 shows the text editor, 2 the voice editor and
     * 3 the photo editor. Sender 0 shows the sendme icon and 1 the sendyou icon. Status 0 shows
     * cnsend, 1 cstick and 2 crtick.
     */
    private static Message message(int type, int sender, int status) {
        Message m = new Message();
        m.setUserId(1);
        m.setMessageType(type);
        m.setMessageSender(sender);
        m.setMessageStatus(status);
        m.setMessageTime("10:00");
        return m;
    }

    /** Opens the chat holding the message and taps its bubble. */
    private EditMessage tapBubble(Message m) {
        db.getMessageDao().insertMessage(m);
        screen = ConversationTest.openChat(db, ConversationTest.chat("Ed", false, false, "x"));
        RecyclerView list = screen.findViewById(R.id.chatDetailList);
        // The chat list fills asynchronously, so the click must wait until the one row exists.
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Robolectric records the intent instead of launching the activity, so it is taken here
        // and the edit screen is built from it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(EditMessage.class, intent).setup().get();
    }

    /**
     * Taps the field to open its time picker, sets the time and confirms, then idles so the field
     * updates. For example, hour 21 and minute 5 end up stored as "21:05", and 0 and 42 as
     * "00:42".
     */
    private static void pickTime(EditMessage edit, int id, int hour, int minute) {
        edit.findViewById(id).performClick();
        // This cast holds only if the click just showed a TimePickerDialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling lets the save handler's database write and finish() complete before the caller
     * asserts.
     */
    private static void save(EditMessage edit) {
        edit.findViewById(R.id.btnMessageSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void textMessageEditsTextTimeSenderAndTick() {
        Message m = message(1, 0, 2);
        m.setMessageText("hello");
        EditMessage edit = tapBubble(m);
        EditText input = edit.findViewById(R.id.edtStandartMsgInput);
        assertEquals("hello", input.getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llStandartEditMsg).getVisibility());
        assertEquals("10:00", ((TextView) edit.findViewById(R.id.txtStandartMsgSendTime)).getText().toString());

        // A blank message is refused: the screen stays open and a snackbar explains why.
        input.setText("  ");
        save(edit);
        assertFalse(edit.isFinishing());
        TextView snack = edit.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Message is required", snack.getText().toString());

        // Surrounding spaces are trimmed on save, so " bye " is stored as "bye".
        input.setText(" bye ");
        pickTime(edit, R.id.txtStandartMsgSendTime, 21, 5);
        ImageView sender = edit.findViewById(R.id.imgStandartMsgEditSender);
        // One tap moves sender 0 to 1. The tick tap then wraps status 2 around to 0, shown as
        // cnsend.
        sender.performClick();
        assertEquals(R.drawable.sendyou, drawable(sender));
        ImageView tick = edit.findViewById(R.id.imgStandartMsgEditStatus);
        tick.performClick();
        assertEquals(R.drawable.cnsend, drawable(tick));
        save(edit);
        assertTrue(edit.isFinishing());

        Message saved = db.getMessageDao().findMessageById(1);
        assertEquals("bye", saved.getMessageText());
        assertEquals("21:05", saved.getMessageTime());
        assertEquals(Integer.valueOf(1), saved.getMessageSender());
        assertEquals(Integer.valueOf(0), saved.getMessageStatus());
        RecyclerView list = screen.findViewById(R.id.chatDetailList);
        // The list refreshes asynchronously. Because the sender is now 1, the row switches to the
        // incoming bubble llParentIn.
        TestSupport.waitUntil(() -> list.getChildAt(0).findViewById(R.id.llParentIn).getVisibility() == View.VISIBLE);
        assertEquals("bye", ((TextView) list.getChildAt(0).findViewById(R.id.txtSimpleInMsg)).getText().toString());
    }

    @Test
    public void voiceMessageEditsLengthTimeSenderAndTick() {
        Message m = message(2, 0, 2);
        m.setVoiceMessageDistance("00:07");
        m.setMessageImagePath("content://them");
        m.setMyVoiceImagePath("content://me");
        EditMessage edit = tapBubble(m);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llVoiceEditMsg).getVisibility());
        assertEquals("00:07", ((TextView) edit.findViewById(R.id.txtVoiceEditRecordTime)).getText().toString());
        // On a voice message this field edits the recording length, not the clock, so 0 and 42
        // become "00:42".
        pickTime(edit, R.id.txtVoiceEditRecordTime, 0, 42);
        pickTime(edit, R.id.txtStandartMsgSendTime, 9, 30);
        edit.findViewById(R.id.imgStandartMsgEditSender).performClick();
        edit.findViewById(R.id.imgStandartMsgEditStatus).performClick();
        save(edit);
        assertTrue(edit.isFinishing());

        Message saved = db.getMessageDao().findMessageById(1);
        assertEquals("00:42", saved.getVoiceMessageDistance());
        assertEquals("09:30", saved.getMessageTime());
        assertEquals(Integer.valueOf(1), saved.getMessageSender());
        assertEquals(Integer.valueOf(0), saved.getMessageStatus());
        // After the sender flips to 1, the stored path for my voice picture is empty while the
        // other party's path is kept.
        assertEquals("", saved.getMyVoiceImagePath());
        assertEquals("content://them", saved.getMessageImagePath());
    }

    @Test
    public void voiceMessagePictureIsPickedAndShownOnTheSendersBubble() {
        // Two voice messages, one from each sender. Each pass taps one row, picks a picture for it
        // and waits until that row's sender-side picture view changes.
        db.getMessageDao().insertMessage(message(2, 0, 2));
        db.getMessageDao().insertMessage(message(2, 1, 2));
        screen = ConversationTest.openChat(db, ConversationTest.chat("Ed", false, false, "x"));
        RecyclerView list = screen.findViewById(R.id.chatDetailList);
        // Storage access is granted before the photo tap so the Dexter permission prompt that
        // answerDexter handles can pass.
        TestSupport.grantStorage();
        // Row 0 (sender 0) shows its picture on the outgoing bubble, and row 1 (sender 1) on the
        // incoming one.
        int[] pictures = {R.id.msgVoicePictureOut, R.id.msgVoicePictureIn};
        for (int i = 0; i < 2; i++) {
            // The lambda below needs an effectively final copy of the loop index.
            int row = i;
            TestSupport.waitUntil(() -> list.getChildCount() == 2);
            list.getChildAt(row).performClick();
            EditMessage edit = Robolectric.buildActivity(EditMessage.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            assertEquals(View.VISIBLE, edit.findViewById(R.id.llPhotoEditMsg).getVisibility());
            edit.findViewById(R.id.imgEditPhotoMessage).performClick();
            TestSupport.answerDexter(edit);
            TestSupport.pickImage(edit, TestSupport.image("content://media/voice/" + row));
            save(edit);
            // The loop ends when shownRes reports -1 for the picture on this row.
            TestSupport.waitUntil(() -> TestSupport.shownRes(
                    ((ImageView) list.getChildAt(row).findViewById(pictures[row])).getDrawable()) == -1);
        }
    }

    @Test
    public void pictureMessageEditsPictureTimeSenderAndTick() {
        // A picture from sender 1 with status 1. One tap of each toggle gives sender 0 and status
        // 2.
        Message m = message(3, 1, 1);
        m.setMessageImagePath("content://old");
        EditMessage edit = tapBubble(m);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llPhotoEditMsg).getVisibility());
        TestSupport.grantStorage();
        edit.findViewById(R.id.imgEditPhotoMessage).performClick();
        TestSupport.answerDexter(edit);
        TestSupport.pickImage(edit, "content://new");
        pickTime(edit, R.id.txtStandartMsgSendTime, 8, 0);
        edit.findViewById(R.id.imgStandartMsgEditSender).performClick();
        edit.findViewById(R.id.imgStandartMsgEditStatus).performClick();
        save(edit);
        assertTrue(edit.isFinishing());

        Message saved = db.getMessageDao().findMessageById(1);
        assertEquals("content://new", saved.getMessageImagePath());
        assertEquals("08:00", saved.getMessageTime());
        assertEquals(Integer.valueOf(0), saved.getMessageSender());
        assertEquals(Integer.valueOf(2), saved.getMessageStatus());
    }

    @Test
    public void deleteRemovesTheMessage() {
        Message m = message(1, 0, 2);
        m.setMessageText("gone");
        EditMessage edit = tapBubble(m);
        // Delete needs no save: the screen finishes at once and the row is gone.
        edit.findViewById(R.id.btnMessageDelete).performClick();
        assertTrue(edit.isFinishing());
        assertNull(db.getMessageDao().findMessageById(1));
        // Once the chat has no messages, it shows its default encryption note.
        TestSupport.waitUntil(() -> screen.findViewById(R.id.llEncryptInfoDefault).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unknownValuesShowAsReadFromMeAndTickAndSenderCycle() {
        // Sender 9 and status 7 are outside the known values. They display as sendme and crtick,
        // and the next tick tap starts the normal cycle at cnsend.
        Message m = message(1, 9, 7);
        m.setMessageText("odd");
        EditMessage edit = tapBubble(m);
        ImageView tick = edit.findViewById(R.id.imgStandartMsgEditStatus);
        ImageView sender = edit.findViewById(R.id.imgStandartMsgEditSender);
        assertEquals(R.drawable.crtick, drawable(tick));
        assertEquals(R.drawable.sendme, drawable(sender));
        int[] cycle = {R.drawable.cnsend, R.drawable.cstick, R.drawable.crtick, R.drawable.cnsend};
        for (int icon : cycle) {
            tick.performClick();
            assertEquals(icon, drawable(tick));
        }
        sender.performClick();
        assertEquals(R.drawable.sendyou, drawable(sender));
        sender.performClick();
        assertEquals(R.drawable.sendme, drawable(sender));
        // This tap moves the tick from cnsend to cstick, so status 1 is stored. The two sender
        // taps leave sender 0.
        tick.performClick();
        save(edit);
        Message saved = db.getMessageDao().findMessageById(1);
        assertEquals(Integer.valueOf(1), saved.getMessageStatus());
        assertEquals(Integer.valueOf(0), saved.getMessageSender());
    }
}
