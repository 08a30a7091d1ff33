/*
 * Binds twelve fixed messages to MessageAdapter in a bare RecyclerView and checks which of twelve
 * bubble layouts each row shows, plus the tick icon on outgoing rows. The bubble depends on
 * message type, on sender, and on whether the previous message has the same sender, which selects
 * the "continue" variant. Only the first row shows the encryption note.
 */
package com.elterel.whatsfake;

import static com.elterel.whatsfake.ConversationTest.drawable;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elterel.whatsfake.adapter.MessageAdapter;
import com.elterel.whatsfake.persistence.entity.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class MessageAdapterTest {
    /**
     * Message types and senders as the adapter reads them: sender 0 draws outgoing bubbles and
     * sender 1 incoming ones.
     */
    private static final int TEXT = 1, VOICE = 2, PICTURE = 3, ME = 0, THEM = 1;
    /**
     * Every bubble container a row holds. Each one must be GONE except the expected bubble.
     */
    private static final int[] BUBBLES = {R.id.llParentIn, R.id.llParentOut, R.id.llParentInContinue,
            R.id.llParentOutContinue, R.id.llPhotoIn, R.id.llPictureOut, R.id.llPhotoInContinue,
            R.id.llPhotoOutContinue, R.id.llVoiceIn, R.id.llVoiceOut, R.id.llVoiceInContinue, R.id.llVoiceOutContinue};

    private static Message m(int type, int sender, Integer status) {
        Message m = new Message();
        m.setMessageType(type);
        m.setMessageSender(sender);
        m.setMessageStatus(status);
        m.setMessageText("t");
        m.setMessageTime("12:00");
        return m;
    }

    /**
     * Ordered so that each of the twelve bubbles appears exactly once. Status null on the third
     * message covers an unknown status.
     */
    private final List<Message> messages = new ArrayList<>(Arrays.asList(
            m(TEXT, ME, 1), m(TEXT, ME, 0), m(PICTURE, ME, null), m(VOICE, ME, 1),
            m(PICTURE, THEM, 2), m(PICTURE, THEM, 2), m(VOICE, THEM, 2), m(TEXT, THEM, 2),
            m(VOICE, ME, 0), m(VOICE, THEM, 2), m(PICTURE, ME, 1), m(TEXT, THEM, 2)));

    /**
     * Hosts the list in a plain activity on the 4000dp-tall screen so all twelve rows lay out, and
     * idles so layout finishes.
     */
    private RecyclerView show(MessageAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The row shows the expected bubble and no other; only the first shows the encryption note. */
    private static void assertBubble(View row, int expected, boolean first) {
        for (int bubble : BUBBLES) {
            assertEquals(bubble == expected ? View.VISIBLE : View.GONE, row.findViewById(bubble).getVisibility());
        }
        assertEquals(first ? View.VISIBLE : View.GONE, row.findViewById(R.id.llEncryptInfo).getVisibility());
    }

    private static int tick(RecyclerView list, int row, int id) {
        return drawable((ImageView) list.getChildAt(row).findViewById(id));
    }

    @Test
    public void bubbleFollowsTypeDirectionAndPreviousSenderWhateverTheRowShowedBefore() {
        MessageAdapter adapter = new MessageAdapter(messages, null);
        RecyclerView list = show(adapter);
        // Traced from the list: message 0 is text from me with nothing before it, so llParentOut.
        // Message 1 follows another message from me, so llParentOutContinue, whatever the previous
        // type. Message 4 is a picture from them after a message from me, so llPhotoIn.
        int[] expected = {R.id.llParentOut, R.id.llParentOutContinue, R.id.llPhotoOutContinue,
                R.id.llVoiceOutContinue, R.id.llPhotoIn, R.id.llPhotoInContinue, R.id.llVoiceInContinue,
                R.id.llParentInContinue, R.id.llVoiceOut, R.id.llVoiceIn, R.id.llPictureOut, R.id.llParentIn};
        assertEquals(expected.length, list.getChildCount());
        // Each row's holder is bound at one position and then rebound at every other. This proves
        // no visibility set by the earlier bind survives: for example, a holder first bound to
        // llPhotoIn and then to position 0 must show only llParentOut.
        for (int before = 0; before < expected.length; before++) {
            for (int now = 0; now < expected.length; now++) {
                MessageAdapter.MessageViewHolder row =
                        (MessageAdapter.MessageViewHolder) list.getChildViewHolder(list.getChildAt(before));
                adapter.onBindViewHolder(row, before);
                adapter.onBindViewHolder(row, now);
                assertBubble(row.itemView, expected[now], now == 0);
            }
        }
    }

    @Test
    public void tickFollowsStatusWithReadForUnknown() {
        RecyclerView list = show(new MessageAdapter(messages, null));
        // Status 1 shows cstick, 0 shows cnsend, and null shows crtick, the read tick.
        assertEquals(R.drawable.cstick, tick(list, 0, R.id.imgSimpleOutSendStatus));
        assertEquals(R.drawable.cnsend, tick(list, 1, R.id.imgSimpleOutContinueSendStatus));
        assertEquals(R.drawable.crtick, tick(list, 2, R.id.imgPhotoOutSendStatusContinue));
        assertEquals(R.drawable.cstick, tick(list, 3, R.id.readStatusOutContinue));
        assertEquals(R.drawable.cnsend, tick(list, 8, R.id.readStatusOut));
        assertEquals(R.drawable.cstick, tick(list, 10, R.id.imgPhotoOutSendStatus));
    }
}
