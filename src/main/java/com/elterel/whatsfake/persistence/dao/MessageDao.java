package com.elterel.whatsfake.persistence.dao;

import com.elterel.whatsfake.persistence.entity.Message;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Message rows: insert, update, delete by messageId, the observable list of one chat's messages
 * (oldest first) and a lookup by id.
 */
public interface MessageDao {

    void insertMessage(Message message);

    void updateMessage(Message message);

    void deleteMessage(Message message);

    Flow<List<Message>> observeMessagesByUser(int userId);

    Message findMessageById(int messageId);
}
