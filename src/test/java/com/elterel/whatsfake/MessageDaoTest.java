/*
 * Checks the message DAO against a fresh Room database. Rows inserted with id 0 get generated ids,
 * and update and delete match rows by id alone. The per-user query delivers messages in ascending
 * id order and emits again after each insert, update and delete.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.LiveData;

import com.elterel.whatsfake.persistence.dao.MessageDao;
import com.elterel.whatsfake.persistence.entity.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    /**
     * The chat argument goes into the user id, the column that observeMessagesByUser filters on.
     */
    private static Message message(int id, int chat, String text) {
        Message m = new Message();
        m.setMessageId(id);
        m.setUserId(chat);
        m.setMessageText(text);
        return m;
    }

    /**
     * Writes each message as its id followed by its text, with a space between messages, so ids 3
     * and 5 with texts early and late give "3early 5late".
     */
    private static String texts(List<Message> list) {
        StringBuilder s = new StringBuilder();
        for (Message m : list) {
            s.append(m.getMessageId()).append(m.getMessageText()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void newIdsAreGeneratedAndUpdateAndDeleteGoByTheId() {
        MessageDao dao = TestSupport.freshDatabase().getMessageDao();
        dao.insertMessage(message(0, 1, "a"));
        dao.insertMessage(message(0, 1, "b"));
        assertEquals("b", dao.findMessageById(2).getMessageText());
        dao.updateMessage(message(1, 1, "A"));
        assertEquals("A", dao.findMessageById(1).getMessageText());
        assertEquals("b", dao.findMessageById(2).getMessageText());
        // Only the id is set, yet the row is removed, so deletion matches by key.
        dao.deleteMessage(message(2, 0, null));
        assertNull(dao.findMessageById(2));
        assertEquals("A", dao.findMessageById(1).getMessageText());
    }

    @Test
    public void chatMessagesComeInIdOrderAndFollowChanges() {
        MessageDao dao = TestSupport.freshDatabase().getMessageDao();
        dao.insertMessage(message(5, 1, "late"));
        dao.insertMessage(message(4, 2, "other"));
        dao.insertMessage(message(3, 1, "early"));
        LiveData<List<Message>> live = FlowLiveDataConversions.asLiveData(dao.observeMessagesByUser(1));
        List<String> seen = new ArrayList<>();
        // Every emission is kept and waitUntil only checks contains, so intermediate lists do no
        // harm; Room delivers from a background thread, hence the waiting.
        live.observeForever(list -> seen.add(texts(list)));
        TestSupport.waitUntil(() -> seen.contains("3early 5late"));
        // Id 0 again takes the id after the highest one, 5, so the new row is 6.
        dao.insertMessage(message(0, 1, "new"));
        TestSupport.waitUntil(() -> seen.contains("3early 5late 6new"));
        dao.updateMessage(message(3, 1, "edited"));
        TestSupport.waitUntil(() -> seen.contains("3edited 5late 6new"));
        dao.deleteMessage(message(5, 1, null));
        TestSupport.waitUntil(() -> seen.contains("3edited 6new"));
    }
}
