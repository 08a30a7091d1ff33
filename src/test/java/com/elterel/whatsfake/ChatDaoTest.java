/*
 * Checks the chat DAO against a fresh database from TestSupport, reading chat writes back through
 * the LiveData that ChatsViewModel exposes. setUp appends each emitted list to seen, so latest()
 * is the newest snapshot. expect() polls that snapshot until its rows, written as id:name joined
 * by bars, match. Writes reach the list asynchronously, so every assertion waits on the snapshot
 * rather than reading once.
 */
package com.elterel.whatsfake;

import static org.junit.Assert.*;

import com.elterel.whatsfake.persistence.FakeChatDbManager;
import com.elterel.whatsfake.persistence.dao.ChatDao;
import com.elterel.whatsfake.persistence.entity.Chat;
import com.elterel.whatsfake.viewmodel.ChatsViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatDaoTest {
    private FakeChatDbManager db;
    private ChatDao dao;
    private final List<List<Chat>> seen = new ArrayList<>();

    @Before
    public void setUp() {
        db = TestSupport.freshDatabase();
        dao = db.getChatDao();
        // observeForever needs no lifecycle owner, so the observer stays active for the whole test
        // and records every emission.
        new ChatsViewModel(dao).getChatData().observeForever(seen::add);
    }

    /** Ids are generated for id 0, the list is newest first and re-runs on each change; update and delete go by id. */
    @Test
    public void insertUpdateDeleteByIdNewestFirst() {
        for (String name : new String[]{"A", "B", "C"}) {
            dao.insertChat(new Chat(0, name, "", false, false, null, false, null, null, 0, null));
        }
        expect("3:C|2:B|1:A");
        dao.updateChat(new Chat(2, "B2", "p", true, true, "s", true, "d", "t", 7, "i"));
        expect("3:C|2:B2|1:A");
        Chat b = latest().get(1);
        assertEquals("p|true|true|s|true|d|t|7|i", b.getImagePath() + "|" + b.isOnline() + "|" + b.isTyping() + "|"
                + b.getChatStatus() + "|" + b.isReaded() + "|" + b.getReleaseDate() + "|" + b.getReleaseTime() + "|"
                + b.getLastMessageId() + "|" + b.getConversationInfo());
        // The name differs from the stored row C, yet row 3 is removed, so deletion matches on the
        // id alone.
        dao.deleteChat(new Chat(3, "other name", "", false, false, null, false, null, null, 0, null));
        expect("2:B2|1:A");
    }

    /** The single-column updates change only the chat they name. */
    @Test
    public void singleColumnUpdatesChangeOnlyTheirChat() {
        dao.insertChat(new Chat(0, "A", "", false, false, null, false, null, null, 0, "a"));
        dao.insertChat(new Chat(0, "B", "", false, false, null, false, null, null, 0, "b"));
        expect("2:B|1:A");
        dao.updateReadStatus(1, true);
        dao.updateChatStatus(1, 42);
        dao.updateConversationInfo(1, "new");
        // Waits for the last of the three writes to show before checking the other two.
        TestSupport.waitUntil(() -> latest().get(1).getConversationInfo().equals("new"));
        // Newest first: index 1 is A (id 1), the chat every update named, and index 0 is B (id 2),
        // which must keep its defaults.
        Chat a = latest().get(1), b = latest().get(0);
        assertTrue(a.isReaded());
        assertEquals(42, a.getLastMessageId());
        assertFalse(b.isReaded());
        assertEquals(0, b.getLastMessageId());
        assertEquals("b", b.getConversationInfo());
    }

    @Test
    public void findMessageByIdOfAMissingMessageIsNull() {
        assertNull(db.getMessageDao().findMessageById(5));
    }

    private List<Chat> latest() {
        // Before the first emission an empty list stands in, so expect() keeps waiting instead of
        // failing.
        return seen.isEmpty() ? new ArrayList<>() : seen.get(seen.size() - 1);
    }

    private void expect(String rows) {
        TestSupport.waitUntil(() -> {
            StringBuilder s = new StringBuilder();
            for (Chat c : latest()) {
                // Ids 3, 2, 1 named C, B, A render as 3:C|2:B|1:A, the format every expect() call
                // compares against.
                s.append(s.length() == 0 ? "" : "|").append(c.getChatId()).append(':').append(c.getName());
            }
            return s.toString().equals(rows);
        });
    }
}
