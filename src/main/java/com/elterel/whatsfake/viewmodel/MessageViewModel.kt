/*
 * Feeds one chat's messages to the UI: init runs fetchMessages, which passes the chatId fixed at
 * construction to the DAO query and puts the resulting LiveData in messageData.
 */
package com.elterel.whatsfake.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.elterel.whatsfake.persistence.dao.MessageDao
import com.elterel.whatsfake.persistence.entity.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Exposes only the messages that observeMessagesByUser returns for the chatId given at
 * construction.
 */
class MessageViewModel(private var messageDao: MessageDao, private var chatId: Int) : ViewModel() {

    /**
     * Stays null until the coroutine in fetchMessages has run, so readers should check for null
     * before observing.
     */
    var messageData: LiveData<List<Message>>? = null
        private set
        
    init {
        messageData = fetchMessages()
    }

    private fun fetchMessages(): LiveData<List<Message>>? {
        viewModelScope.launch {
            // When the observer falls behind, conflate passes on only the newest list.
            messageData = messageDao.observeMessagesByUser(chatId)
                .map { it }
                .flowOn(Dispatchers.IO)
                .conflate()
                .asLiveData()
        }
        return messageData
    }
}
