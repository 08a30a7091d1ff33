package com.elterel.whatsfake.persistence.dao;

import com.elterel.whatsfake.persistence.entity.Chat;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Chat rows: insert, update, delete by chatId, a newest-first observable list, and updates of
 * single columns of one chat.
 */
public interface ChatDao {

    void insertChat(Chat chat);

    void updateChat(Chat chat);

    void deleteChat(Chat chat);

    Flow<List<Chat>> observeChats();

    void updateReadStatus(int chatId, boolean isReaded);

    void updateChatStatus(int chatId, int lastMessageId);

    void updateConversationInfo(int chatId, String info);
}
